/*
 * Marks the request as hitting a deleted visitation when the response is NOT_FOUND and its body
 * contains a fixed message, then passes the response type on to the base class.
 */
package com.ralbenix.base.API.Visitation;

import com.ralbenix.surancore.API.RalbenixAPI;
import com.ralbenix.surancore.API.RalbenixSession;

public class VisitationSuperAPI extends RalbenixAPI {

    public boolean visitationDeleted = false;

    public VisitationSuperAPI(RalbenixSession session) {
        super(session);
    }

    @Override
    protected void onPostExecute(RalbenixSession.ResponseType responseType) {

        visitationDeleted = (responseType == RalbenixSession.ResponseType.NOT_FOUND &&
                responseData.contains("The visitation is no longer available"));

        super.onPostExecute(responseType);
    }
}
