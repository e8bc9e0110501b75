/*
 * Sends a PUT to a provision with the device UDID and fbToken passed in the endpoint's query, then
 * reads back the deviceudid that the server returns. A parse error leaves returnedDeviceID null.
 */
package com.ralbenix.surancore.API;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreDeviceInfoAPI extends RalbenixAPI {

    public String returnedDeviceID;

    public StoreDeviceInfoAPI(RalbenixSession session, String provisionID, String deviceUDID, String fbToken) {
        super(session);
        requestMethod = METHOD_PUT;
        // The query is part of endpoint itself; completeURL appends nothing more while urlParams
        // stays empty.
        endpoint = "provisions/" + provisionID + "?deviceudid=" + deviceUDID + "&fb_token="+fbToken;
    }

    @Override
    protected void handleJSONResponse(JSONObject responseJSON) {
        try {
            JSONObject data = responseJSON.getJSONObject("data");
            JSONObject attributes = data.getJSONObject("attributes");
            returnedDeviceID = attributes.getString("deviceudid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
