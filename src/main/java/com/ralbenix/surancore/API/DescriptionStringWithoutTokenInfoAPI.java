/*
 * Fetches the provision record for the session's internal provisioning code and keeps only its
 * description. The Gson model classes mirror the data.attributes.description path of the reply.
 * After the request completes, onPostExecute records the response type and whether the raw reply
 * text mentions an unknown host.
 */
package com.ralbenix.surancore.API;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

/**
 * Reads only the provision description. Setting jsonDataType sends the reply through RalbenixAPI's
 * Gson path rather than handleJSONResponse.
 */
public class DescriptionStringWithoutTokenInfoAPI extends RalbenixAPI {

    public boolean invalidHost;
    public RalbenixSession.ResponseType responseType;
    public String descriptionString;

    public DescriptionStringWithoutTokenInfoAPI(RalbenixSession session) {
        super(session);

        jsonDataType = new TypeToken<MobileProvisionModel>() {
        }.getType();
        endpoint = "provisions/" + session.internalProvisioningCode;
    }

    @Override
    public void handleGSONResponse(Object provisionObj) {
        // A null model, as Gson returns for an empty reply body, leaves descriptionString null.
        if(provisionObj == null) return;
        MobileProvisionModel provision = (MobileProvisionModel)provisionObj;
        descriptionString = provision.mProvision.attributes.description;
    }

    @Override
    protected void onPostExecute(RalbenixSession.ResponseType responseType) {
        super.onPostExecute(responseType);

        this.responseType = responseType;

        // responseData is set in doInBackground before the error check, so this test also runs on
        // the text that a failed request left there.
        invalidHost = responseData != null && responseData.contains("UnknownHostException");
    }

    private static class MobileProvisionModel {
        @SerializedName("data")
        MobileProvisionData mProvision;
    }

    private static class MobileProvisionData {
        public Attributes attributes;

    }

    private static class Attributes {
        public String description;
    }
}
