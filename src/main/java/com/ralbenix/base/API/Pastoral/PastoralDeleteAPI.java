/*
 * Sends a DELETE with no request body for one pastoral record, addressed by the individual's ID
 * and the record's ID.
 */
package com.ralbenix.base.API.Pastoral;

import com.ralbenix.surancore.API.RalbenixAPI;
import com.ralbenix.surancore.API.RalbenixSession;

public class PastoralDeleteAPI extends RalbenixAPI {
    public PastoralDeleteAPI(RalbenixSession ralbenixSession, int indvID, int pastID) {
        super(ralbenixSession);
        requestMethod = "DELETE";
        endpoint = "individuals/" + indvID + "/pastorals/" + pastID;
    }
}
