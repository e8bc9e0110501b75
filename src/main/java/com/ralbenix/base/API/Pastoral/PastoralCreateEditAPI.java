/*
 * Builds one request that either creates a pastoral record for an individual with a POST to the
 * individual's pastoral collection, or updates an existing one with a PUT to that collection plus
 * remID, carrying the fields in a nested "pastoral" JSON object.
 */
package com.ralbenix.base.API.Pastoral;

import com.ralbenix.surancore.API.RalbenixAPI;
import com.ralbenix.surancore.API.RalbenixSession;

import org.json.JSONException;
import org.json.JSONObject;

public class PastoralCreateEditAPI extends RalbenixAPI {
    public PastoralCreateEditAPI(RalbenixSession ralbenixSession, boolean createRecord, int indvID, int remID, String pastoralDate, String comment, int accessOption, String accessIDs, int userID) {
        super(ralbenixSession);
        endpoint = "individuals/" + indvID + "/pastorals";
        // remID is appended only for an edit and is ignored on create, e.g. indvID 5 and remID 9
        // give individuals/5/pastorals/9 for PUT and individuals/5/pastorals for POST.
        if (createRecord == false) {
            endpoint += "/" + remID;
        }
        requestMethod = createRecord ? "POST" : "PUT";

        JSONObject postParams = new JSONObject();
        JSONObject pastoralEdit = new JSONObject();

        try {
            pastoralEdit.put("visitdate", pastoralDate);
            pastoralEdit.put("comment", comment);
            pastoralEdit.put("accessoption", accessOption);
            pastoralEdit.put("accessid", accessIDs);
            postParams.put("pastoral", pastoralEdit);

            // A userID of 0 or less leaves fguser_id out of the body.
            if (userID > 0) {
                pastoralEdit.put("fguser_id", userID);
            }
        } catch (JSONException e) {
            // Any JSONException makes the body null, and that null is still passed to
            // setPostParams.
            postParams = null;
        }

        setPostParams(postParams);
    }
}
