/*
 * Posts a single check-in of one individual into one event and group, sending every value as a URL
 * query parameter to the cicos endpoint; the class adds no response handling of its own.
 */
package com.ralbenix.base.API;

import android.net.Uri;

import com.ralbenix.surancore.API.RalbenixAPI;
import com.ralbenix.surancore.API.RalbenixSession;

public class CheckInIndividualAPI extends RalbenixAPI {
    public CheckInIndividualAPI(RalbenixSession session, int individualID, int addressID, boolean visitor,
                                int groupID, String groupDesc, int eventID, String familyCheckInRef, boolean markForPrint)
    {
        super(session);
        requestMethod = "POST";
        endpoint = "cicos";
        addUrlParam("individual_id", Integer.toString(individualID));
        addUrlParam("address_id", Integer.toString(addressID));
        addUrlParam("is_visitor", visitor ? "true":"false");
        addUrlParam("mastercode_id", Integer.toString(groupID));
        // Uri.encode percent-escapes the description, e.g. a space becomes %20, so the whole
        // description travels as one query value.
        addUrlParam("mastercode_desc", Uri.encode(groupDesc));
        addUrlParam("event_id", Integer.toString(eventID));
        addUrlParam("family_checkin_reference", "0");
        addUrlParam("marked_for_print", markForPrint ? "true":"false");
    }
}
