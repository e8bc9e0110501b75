/*
 * Phone contact record whose Attributes Gson fills from JSON by the SerializedName keys, with a
 * selected flag used by the share list.
 */
package com.ralbenix.base.models;

import com.google.gson.annotations.SerializedName;

public class IndividualPhone {

    public String id;
    public class Attributes {
        @SerializedName("fmcontactnumber-id")
        public int contactPhoneId;

        @SerializedName("lastname")
        public String lastName;

        @SerializedName("preferred-full-name")
        public String preferredFullName;

        @SerializedName("contactnum")
        public String contactPhone;

        @SerializedName("type-desc")
        public String type;
    }
    public Attributes attributes;


    public boolean selected;

    /**
     * Swaps the first two space-separated words, e.g. "Ann Smith" gives "Smith, Ann" and "Ann
     * Marie Smith" gives "Marie, Ann"; a single word is returned unchanged.
     */
    public String getName() {
        String fullNameParts[];
        fullNameParts = attributes.preferredFullName.split(" ");
        if (fullNameParts.length>1){
            return fullNameParts[1]+", "+fullNameParts[0];
        }
        return attributes.preferredFullName;
    }

    public boolean hasPhone() {
        if (attributes.contactPhone == null || attributes.contactPhone.equals("")) {
            return false;
        } else {
            return true;
        }
    }

    public String contactPhone() {
        String phone = attributes.contactPhone;

        // Test for null or empty value
        if (phone == null || phone.equals("")) {
            return "";
        }
        // Keeps digits only, e.g. "(555) 123-4567" gives "5551234567".
        phone = phone.replaceAll("[^0-9]","");

        return phone;
    }
    public String type;

}
