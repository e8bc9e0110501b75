/*
 * Posts a device transfer request with the new device UUID, the transfer code and the push token
 * as query parameters, and records whether the server reports the transfer as done.
 */
package com.ralbenix.surancore.API;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferAPI extends RalbenixAPI {
//region Properties
    public Boolean successfulTransfer;
//endregion

//region Init
    public TransferAPI(RalbenixSession ralbenixSession, String deviceUUID, String transferCode, String FBToken) {
        super(ralbenixSession);
        this.requestMethod = "POST";
        this.endpoint = "provisions/transfer?new_uuid="+deviceUUID+"&code="+transferCode+"&fb_token="+FBToken;
    }

    @Override
    public void handleJSONResponse(JSONObject json) {
        try {
            this.successfulTransfer = json.getBoolean("transferdevice");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
//endregion
}
