/*
 * Gson-mapped entry for one person's email. It holds type and id at the top level, and a nested
 * Attributes object that reads the display name, last name, email address and its numeric ID from
 * hyphenated JSON keys.
 */
package com.ralbenix.base.models;

import com.google.gson.annotations.SerializedName;

public class IndividualEmail {
    public String type;
    public String id;
    public boolean selected;

    public Attributes attributes;

    public class Attributes {
        @SerializedName("preferred-full-name")
        public String preferredFullName;

        @SerializedName("lastname")
        public String lastName;

        @SerializedName("contactnum")
        public String contactEmail;

        @SerializedName("fmcontactnumber-id")
        public int contactEmailId;

    }

    public String getName(){

        // Splitting on single spaces turns "Ann Lee" into "Lee, Ann". A one-word name is returned
        // unchanged, and beyond two parts only the first two are used, so "Ann Marie Lee" gives
        // "Marie, Ann".
        String[] parts = attributes.preferredFullName.split(" ");

        if(parts.length <= 1) return attributes.preferredFullName;
        return parts[1] + ", " + parts[0];
    }

    public boolean hasEmail() {
        // A null or empty address both count as no email; a null attributes object throws
        // NullPointerException.
        return (!(this.attributes.contactEmail==null || this.attributes.contactEmail.equals("")));
    }

}
