/*
 * Searches church email addresses, sending the given text as the search query parameter, and
 * exposes the deserialized ChurchEmail list.
 */
package com.ralbenix.base.API;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ralbenix.base.churches.models.ChurchEmail;
import com.ralbenix.surancore.API.RalbenixAPI;
import com.ralbenix.surancore.API.RalbenixSession;

import java.util.ArrayList;
import java.util.List;

public class ChurchesEmailsAPI extends RalbenixAPI {

    public List<ChurchEmail> churchEmails = new ArrayList<>();

    public ChurchesEmailsAPI(RalbenixSession session, String search)
    {
        super(session);
        endpoint = "churches/emails";
        addUrlParam("search", search);
        jsonDataType = new TypeToken<ChurchEmailListModel>() {}.getType();
    }

    @Override
    public void handleGSONResponse(Object obj)
    {
        ChurchEmailListModel model = (ChurchEmailListModel)obj;
        // Replaces the list with the parsed one instead of appending to it, so the list is null
        // when the response has no data member.
        churchEmails = model.churchWithEmails;
    }

    private static class ChurchEmailListModel
    {
        @SerializedName("data")
        ArrayList<ChurchEmail> churchWithEmails;
    }
}
