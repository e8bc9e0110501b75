/*
 * Uploads a photo for one individual by sending a PUT to that individual's endpoint. The image
 * string goes under "picture" in a JSON body, along with headers announcing a base64 transfer.
 */
package com.ralbenix.base.API;

import androidx.core.util.Pair;

import com.ralbenix.surancore.API.RalbenixAPI;
import com.ralbenix.surancore.API.RalbenixSession;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreIndvPhotoAPI extends RalbenixAPI {
    public StoreIndvPhotoAPI(RalbenixSession ralbenixSession, int indvID, String imageString) {
        super(ralbenixSession);
        headers = new ArrayList<>();
        headers.add(new Pair<>("Content-Type", "application/x-www-form-urlencoded"));
        headers.add(new Pair<>("Content-Type", "application/octet-stream"));
        headers.add(new Pair<>("Content-Transfer-Encoding", "base64"));

        JSONObject postParams = new JSONObject();

        try {
            // imageString is placed in the body as given, and no encoding happens here.
            postParams.put("picture", imageString);
        } catch (JSONException e) {
            postParams = null;
        }

        setPostParams(postParams);

        requestMethod = "PUT";
        endpoint = "individuals/" + indvID;
    }
}
