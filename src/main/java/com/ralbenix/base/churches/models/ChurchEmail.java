/*
 * Gson model of one church's contact-email entry, plus a selected flag the list toggles; hasEmail
 * decides by the numeric contact id, not by the address text.
 */
package com.ralbenix.base.churches.models;

import com.google.gson.annotations.SerializedName;

public class ChurchEmail {
    public String type;
    public String id;
    public Attributes attributes;
    public boolean selected;

    public class Attributes {
        @SerializedName("churchname")
        public String name;
        @SerializedName("contactnum")
        public String contactEmail;
        @SerializedName("fmcontactnumber-id")
        public int contactEmailId;
    }

    public boolean hasEmail () {
        return (attributes.contactEmailId >0);
    }
}
