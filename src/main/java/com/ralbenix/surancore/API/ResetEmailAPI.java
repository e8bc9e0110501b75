package com.ralbenix.surancore.API;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to email a transfer link for the session's provision (the provision header names
 * it) and reads back the address it was sent to.
 */
public class ResetEmailAPI extends RalbenixAPI {

    /**
     * Stays null if the reply lacks the address; callers treat null and "" as "no email found".
     */
    public String email;

    public ResetEmailAPI(RalbenixSession session) {
        super(session);
        requestMethod = METHOD_POST;
        endpoint = "provisions/reset_email";
    }

    @Override
    protected void handleJSONResponse(JSONObject responseJSON) {
        try {
            JSONObject attributes = responseJSON.getJSONObject("data").getJSONObject("attributes");
            email = attributes.getString("email");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
