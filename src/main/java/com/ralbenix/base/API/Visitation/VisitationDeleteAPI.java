/*
 * Sends a DELETE with no request body for one visitation, addressed by individual ID and
 * visitation ID under the individuals path.
 */
package com.ralbenix.base.API.Visitation;

import com.ralbenix.surancore.API.RalbenixSession;

public class VisitationDeleteAPI extends VisitationSuperAPI {
    public VisitationDeleteAPI(RalbenixSession ralbenixSession, int indvID, int remID) {
        super(ralbenixSession);
        endpoint = "individuals/" + indvID + "/visitations/" + remID;
        requestMethod = "DELETE";
    }
}
