/*
 * Loads the system endpoint and copies the fields the session needs, among them the plan flags
 * that postLogin checks before it sends a login. The type token set in the constructor describes
 * the expected JSON, and handleGSONResponse flattens the parsed record into public fields.
 * compareVersionStrings is a standalone helper for dotted version strings.
 */
package com.ralbenix.surancore.API;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

public class SystemAPI extends RalbenixAPI {
//region Models
    private static class SystemsModel {
        /**
         * The reply nests its single system record under "data".
         */
        @SerializedName("data")
        SystemsData systems;
    }

    private static class SystemsData {
        public String id;
        public String type;
        public Attributes attributes;
    }

    private static class Attributes {
        @SerializedName("database-name")
        public String databaseName;

        @SerializedName("user-info-block")
        public String userInfoBlock;

        @SerializedName("email-privacy-notice")
        public String privacyInfo;

        public String databaseguid;
        public String phonemask;

        /**
         * Boxed, so an absent field arrives as null rather than 0.
         */
        public Integer archivefile;

        public String version;

        @SerializedName("has-system-plan")
        public boolean hasSystemPlan;

        @SerializedName("access-to-mobile")
        public boolean accessToMobile;
    }
//endregion

//region Properties
    public String databaseName;
    public String userInfoBlock;
    public String privacyInfo;
    /**
     * Start empty and are overwritten, possibly with null, on each parse.
     */
    public String databaseGUID = "";
    public String phoneMask = "";
    public boolean isArchive = false;
    public String databaseVersion;
    public boolean hasSystemPlan;
    public boolean accessToMobile;

    public static final String MIN_DATABASE_VERSION = "11.0";
//endregion

//region Init
    public SystemAPI(RalbenixSession ralbenixSession) {
        super(ralbenixSession);
        endpoint = "system";
        jsonDataType = new TypeToken<SystemsModel>(){}.getType();
    }

    @Override
    public void handleGSONResponse(Object typeData) {
        SystemsModel systemsModel = (SystemsModel) typeData;
        SystemsData data = systemsModel.systems;

        this.userInfoBlock = data.attributes.userInfoBlock;
        this.databaseName = data.attributes.databaseName;
        this.privacyInfo = data.attributes.privacyInfo;

        this.databaseGUID = data.attributes.databaseguid;
        this.phoneMask = data.attributes.phonemask;

        // Only the value 1 marks an archive; 0 or 2 do not.
        this.isArchive = data.attributes.archivefile.intValue() == 1;
        // A server that sends no version is treated as "11.0", the same string as
        // MIN_DATABASE_VERSION.
        this.databaseVersion = (data.attributes.version != null) ? data.attributes.version : "11.0";

        this.hasSystemPlan = data.attributes.hasSystemPlan;
        this.accessToMobile = data.attributes.accessToMobile;
    }
//endregion

//region Functions
    public static int compareVersionStrings(String string1, String string2) throws IllegalArgumentException {
        // Accepts digit groups joined by single dots, such as "11" or "11.0.3"; "11." or "v11"
        // throw.
        if (!string1.matches("^((\\d+)(\\.)?)+\\d+$")) {
            throw new IllegalArgumentException("string1 must represent a version code, matching: ^((\\d+)(\\.)?)+\\d+$");
        }
        if (!string2.matches("^((\\d+)(\\.)?)+\\d+$")) {
            throw new IllegalArgumentException("string2 must represent a version code, matching: ^((\\d+)(\\.)?)+\\d+$");
        }

        int code = 0;

        if (string1.equals(string2)) {
            return code;
        }

        // Parts compare as numbers, so "11.2" is lower than "11.10" (2 < 10), and the loop stops
        // at the first part that differs.
        String[] thisParts = string1.split("\\.");
        String[] thatParts = string2.split("\\.");

        for (int i = 0, length = Math.min(thisParts.length, thatParts.length); i < length; i++) {
            if (Integer.parseInt(thisParts[i]) < Integer.parseInt(thatParts[i])) {
                code = -1;
                break;
            } else if (Integer.parseInt(thisParts[i]) > Integer.parseInt(thatParts[i])) {
                code = 1;
                break;
            }
        }
        // When the shared parts tie, the longer string wins: "11" against "11.1" gives -1.
        if (code == 0) {
            code = (thisParts.length >= thatParts.length) ? 1 : -1;
        }
        return code;
    }
//endregion
}
