/*
 * Marks the individual behind a barcode as checked out with a PUT to cicos/<barcode>, sending the
 * individual id and the visitor flag as a JSON body.
 */
package com.ralbenix.base.API;

import com.ralbenix.surancore.API.RalbenixAPI;
import com.ralbenix.surancore.API.RalbenixSession;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckedOutIndividualAPI extends RalbenixAPI {
    public CheckedOutIndividualAPI(RalbenixSession session, int barcode, int individualID, boolean visitor)
    {
        super(session);
        requestMethod = "PUT";
        endpoint = "cicos/" + barcode;
        JSONObject payload = new JSONObject();
        try {
            // Both values are sent as strings, e.g. 42 becomes "42" and a visitor becomes "true".
            payload.put("individual_id", Integer.toString(individualID));
            payload.put("is_visitor", (visitor ? "true" : "false"));
        }
        catch (JSONException jex) {
            payload = null;
        }
        setPostParams(payload);
    }
}
