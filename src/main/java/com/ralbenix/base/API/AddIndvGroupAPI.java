/*
 * Sends a POST to individuals/add_groups whose JSON body links one individual and address to the
 * given sub-group IDs. The IDs string goes into the body unchanged, as one value.
 */
package com.ralbenix.base.API;

import com.ralbenix.surancore.API.RalbenixAPI;
import com.ralbenix.surancore.API.RalbenixSession;

import org.json.JSONException;
import org.json.JSONObject;

public class AddIndvGroupAPI extends RalbenixAPI {

	public AddIndvGroupAPI(RalbenixSession ralbenixSession, int indvID, int addressID, String  subGroupIDs){
		super (ralbenixSession);
		requestMethod = "POST";
		endpoint = "individuals/add_groups";

		JSONObject body = new JSONObject();
		try {
			body.put("fmindividual_id", indvID);
			body.put("fmaddress_id", addressID);
			body.put("fgmastercode_ids", subGroupIDs);

		}
		catch (JSONException e) {
			// If any put fails, setPostParams receives null in place of a partly built body.
			body = null;
		}

		this.setPostParams(body);
	}



}
