/*
 * Fetches the phone entries of one individual group and exposes them in indvPhones once the
 * response is parsed. A search string and a phone type can narrow the request.
 */
package com.ralbenix.base.API;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ralbenix.base.models.IndividualPhone;
import com.ralbenix.surancore.API.RalbenixAPI;
import com.ralbenix.surancore.API.RalbenixSession;

import java.util.ArrayList;
import java.util.List;

public class IndvGroupPhonesAPI extends RalbenixAPI {
    public List<IndividualPhone> indvPhones = new ArrayList<>();

    public IndvGroupPhonesAPI(RalbenixSession session, int groupID, String searchString, String phoneType) {
        super(session);

        endpoint = "individual_groups/" + groupID + "/phones";

        // A null or empty search sends no search key at all.
        if (searchString != null && !searchString.equals(""))
            addUrlParam("search", searchString);

        // phoneType must not be null, since equals is called on it; the value "All" leaves out the
        // type parameter, and any other value is sent as it is.
        if (!phoneType.equals("All"))
            addUrlParam("type", phoneType);

        jsonDataType = new TypeToken<IndvPhoneListModel>() {}.getType();
    }

    @Override
    protected void handleGSONResponse(Object indvPhoneList) {
        IndvPhoneListModel indvPhones = (IndvPhoneListModel) indvPhoneList;
        this.indvPhones = indvPhones.indvWithPhones;
    }

    private static class IndvPhoneListModel {
        @SerializedName("data")
        ArrayList<IndividualPhone> indvWithPhones;
    }
}
