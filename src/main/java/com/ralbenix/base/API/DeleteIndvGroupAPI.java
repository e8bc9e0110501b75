/*
 * Removes an individual from groups with a DELETE to individuals/delete_groups, passing the
 * individual id and the master code ids as query parameters.
 */
package com.ralbenix.base.API;

import com.ralbenix.surancore.API.RalbenixAPI;
import com.ralbenix.surancore.API.RalbenixSession;

public class DeleteIndvGroupAPI extends RalbenixAPI
{
    public DeleteIndvGroupAPI(RalbenixSession session, int indvID, String masterCodeIDs)
    {
        super(session);
        requestMethod = "DELETE";
        endpoint = "individuals/delete_groups";
        addUrlParam("fmindividual_id", String.valueOf(indvID));
        // The master code ids are sent exactly as the caller formatted them.
        addUrlParam("fgmastercode_ids", masterCodeIDs);
    }
}
