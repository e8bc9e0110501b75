/*
 * Reads the same system endpoint as SystemAPI but keeps only the database name, the user info
 * block and the privacy notice text. The type token set in the constructor describes the expected
 * JSON, and handleGSONResponse copies those three attributes from the parsed record into public
 * fields.
 */
package com.ralbenix.surancore.API;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

public class SystemsInfoWithoutTokenInfoAPI extends RalbenixAPI {
//region Models
    private static class SystemsModel {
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
    }
//endregion

//region Properties
    public String databaseName;
    public String userInfoBlock;
    public String privacyInfo;
//endregion

//region Init
    public SystemsInfoWithoutTokenInfoAPI(RalbenixSession ralbenixSession) {
        super(ralbenixSession);
        this.jsonDataType = new TypeToken<SystemsModel>(){}.getType();
        endpoint = "system";
    }

    @Override
    public void handleGSONResponse(Object typeData) {
        SystemsModel systemsModel = (SystemsModel) typeData;
        // Expects both "data" and its attributes to be present in the reply.
        SystemsData data = systemsModel.systems;

        this.userInfoBlock = data.attributes.userInfoBlock;
        this.databaseName = data.attributes.databaseName;
        this.privacyInfo = data.attributes.privacyInfo;
    }
//endregion
}
