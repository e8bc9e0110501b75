/*
 * Fetches the email entries of one individual group, filtered by a search string. The constructor
 * sets the endpoint, the query and the expected JSON shape, and handleGSONResponse then puts the
 * parsed list into indvEmails.
 */
package com.ralbenix.base.API;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ralbenix.base.models.IndividualEmail;
import com.ralbenix.surancore.API.RalbenixAPI;
import com.ralbenix.surancore.API.RalbenixSession;

import java.util.ArrayList;
import java.util.List;

public class IndvGroupEmailsAPI extends RalbenixAPI {
    public List<IndividualEmail> indvEmails = new ArrayList<>();

    public IndvGroupEmailsAPI(RalbenixSession session, int groupID, String searchString) {
        super(session);

        endpoint = "individual_groups/" + groupID + "/emails";
        // The search parameter is always added here, even when the string is empty, whereas the
        // phone request skips blank searches.
        addUrlParam("search", searchString);
        jsonDataType = new TypeToken<IndvEmailListModel>() {}.getType();
    }

    @Override
    protected void handleGSONResponse(Object indvEmailList) {
        IndvEmailListModel indvEmails = (IndvEmailListModel) indvEmailList;
        // Replaces the initial empty list with the parsed data array rather than appending to it.
        this.indvEmails = indvEmails.indvWithEmails;
    }

    private static class IndvEmailListModel {
        @SerializedName("data")
        ArrayList<IndividualEmail> indvWithEmails;
    }
}
