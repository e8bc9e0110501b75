/*
 * Fetches the server's term list and stores the English label of each known term in a matching
 * field, so the app can show the database's own wording. handleJSONResponse walks the data array,
 * reads each item's term key and englishus label from its attributes, and assigns the label
 * through a switch on the key. A JSON error anywhere ends the walk, and the fields set so far are
 * kept.
 */
package com.ralbenix.surancore.API;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TermsAPI extends RalbenixAPI {
//region Properties
    public String term_contribution;
    public String term_notice;
    public String term_pledge;
    public String term_pastoral;

    public String term_givingUnit;
    public String term_givingFund;
    public String term_address;
    public String term_individual;

    public String term_event;
    public String term_membership;
    public String term_visitation;

    public String term_mileage;
    public String term_number;
//endregion

//region Init
    public TermsAPI(RalbenixSession session) {
        super(session);
        this.endpoint = "system/terms";
    }

    @Override
    protected void handleJSONResponse(JSONObject json) {
        try {
            // Expects {"data":[{"attributes":{"term":...,"englishus":...}},...]}; a missing key
            // throws JSONException and stops the loop.
            JSONArray data = json.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);

                JSONObject attributes = item.getJSONObject("attributes");
                String term = attributes.getString("term");
                String englishus = attributes.getString("englishus");

                // A repeated key overwrites the field, so its last occurrence wins.
                switch (term) {
                    case "Contribution":
                        term_contribution = englishus;
                        break;
                    case "Notice":
                        term_notice = englishus;
                        break;
                    case "Pledge":
                        term_pledge = englishus;
                        break;
                    case "Pastoral":
                        term_pastoral = englishus;
                        break;
                    case "GivingUnit":
                        term_givingUnit = englishus;
                        break;
                    case "GivingFund":
                        term_givingFund = englishus;
                        break;
                    case "Address":
                        term_address = englishus;
                        break;
                    case "Individual":
                        term_individual = englishus;
                        break;
                    case "Event":
                        term_event = englishus;
                        break;
                    case "Membership":
                        term_membership = englishus;
                        break;
                    case "Visitation":
                        term_visitation = englishus;
                        break;
                    case "Mileage":
                        term_mileage = englishus;
                        break;
                    case "NumberOfVisits":
                        term_number = englishus;
                        break;
                    default:
                        // Any term not listed above is ignored.
                        break;
                }

                // Runs after every item, so number and mileage fall back to "Number" and "Mileage"
                // whenever no label or an empty one was sent; with an empty data array the loop
                // body never runs and both stay null.
                if (term_number == null || term_number.equals("")) {
                    term_number = "Number";
                }

                if (term_mileage == null || term_mileage.equals("")) {
                    term_mileage = "Mileage";
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }
//endregion
}
