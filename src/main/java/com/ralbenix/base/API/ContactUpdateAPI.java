/*
 * Creates or updates one contact entry of an individual: the HTTP method chooses the endpoint, and
 * the values go nested under contact_input in a JSON body. After the request, onPostExecute sets
 * contactNotFound when the response text reports that the contact record does not exist.
 */
package com.ralbenix.base.API;

import com.ralbenix.surancore.API.RalbenixAPI;
import com.ralbenix.surancore.API.RalbenixSession;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUpdateAPI extends RalbenixAPI
{
    public boolean contactNotFound = false;

    public ContactUpdateAPI(RalbenixSession session, String method, int individualID, int contactID, String codeType, String typeCodeDescr, String masterCodeID, String contactNum) {
        super(session);
        requestMethod = method;
        // Only POST goes to the collection; any other method, e.g. PUT, addresses the contact by
        // its id.
        if (requestMethod.equals("POST"))
            endpoint = "individuals/" + individualID + "/contacts"; // POST
        else
            endpoint = "individuals/" + individualID + "/contacts/" + contactID;
        JSONObject data = new JSONObject();
        JSONObject contactInput = new JSONObject();
        try {
            contactInput.put("code_type", codeType);
            contactInput.put("typecode_desc", typeCodeDescr);
            contactInput.put("fgmastercode_id", masterCodeID);
            contactInput.put("contactnum", contactNum);
            data.put("contact_input", contactInput);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setPostParams(data);
    }

    @Override
    protected void onPostExecute(RalbenixSession.ResponseType response) {
        // The flag is set before super.onPostExecute runs, so it already holds its final value
        // when the base class completion handling starts.
        if (responseData.contains("Couldn't find ContactInfo with")) {
            contactNotFound = true;
        }
        super.onPostExecute(response);
    }
}
