/*
 * Gson model of a JSON object with an id, a type and a nested attributes object, whose hyphenated
 * or lower-case keys map to fields through SerializedName.
 */
package com.ralbenix.base.models;

import com.google.gson.annotations.SerializedName;

public class COGInfo {

    public String id;
    public String type;
    public class Attributes {

        @SerializedName("user-info-block")
        public String userInfoBlock;
        @SerializedName("customversion")
        public int customVersion;
        @SerializedName("databaseguid")
        public String databaseGUID;
        @SerializedName("subcustom")
        public int subCustom;

    }

    public Attributes attributes;
}
