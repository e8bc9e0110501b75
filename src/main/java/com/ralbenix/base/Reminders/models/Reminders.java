/*
 * Holds one reminder record as parsed by Gson, with its descriptive fields nested under attributes
 * whose hyphenated JSON keys are mapped through SerializedName.
 */
package com.ralbenix.base.Reminders.models;

import com.google.gson.annotations.SerializedName;

public class Reminders {
    public String id;
    public String type;
    public Attributes attributes;
    public int typeID;

    public class Attributes {
        public String description;
        
        @SerializedName("reminder-date")
        public String reminderDate;

        @SerializedName("reminder-type")
        public String reminderType;
        
        @SerializedName("resource-id")
        public String resourceID;
        
        @SerializedName("resource-type")
        public String resourceType;
    }
}
