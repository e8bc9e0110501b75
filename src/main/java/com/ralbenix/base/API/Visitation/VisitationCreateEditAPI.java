/*
 * Builds a create or edit request for one visitation from a VisitationRecord. When createRecord is
 * true it POSTs to the individual's visitation collection; otherwise it PUTs to that collection
 * plus the record's visitationID. The record's fields are copied into a "visitation" object inside
 * the body, with several numeric fields sent as strings.
 */
package com.ralbenix.base.API.Visitation;

import com.ralbenix.base.models.VisitationRecord;
import com.ralbenix.surancore.API.RalbenixSession;

import org.json.JSONException;
import org.json.JSONObject;

public class VisitationCreateEditAPI extends VisitationSuperAPI {
    public VisitationCreateEditAPI(RalbenixSession ralbenixSession, VisitationRecord visRight, boolean createRecord) {
        super(ralbenixSession);

        endpoint = "individuals/" + visRight.indvID + "/visitations";
        if (createRecord == false) {
            // visitationID is used only for an edit, e.g. indvID 5 and visitationID 9 give
            // individuals/5/visitations/9.
            endpoint += "/" + visRight.visitationID;
        }
        requestMethod = createRecord ? "POST" : "PUT";

        JSONObject postParams = new JSONObject();
        JSONObject visitationEdit = new JSONObject();

        try {
            // needsreminder, accessoption, reminderoption and numberofvisits are sent as decimal
            // strings, so 1 becomes "1". visittype and staffcode_id go in unchanged.
            visitationEdit.put("needsreminder", Integer.toString(visRight.needsReminder));
            visitationEdit.put("accessoption", Integer.toString(visRight.accessOption));
            visitationEdit.put("reminderoption", Integer.toString(visRight.reminderOption));
            visitationEdit.put("visittype", visRight.typeID);
            visitationEdit.put("visitdate", visRight.visitdate);
            visitationEdit.put("visitname", visRight.indvName);
            visitationEdit.put("comment", visRight.visComment);
            visitationEdit.put("followupdate", visRight.remindDate);
            visitationEdit.put("followupmemo", visRight.remindMemo);
            visitationEdit.put("followuptime", visRight.remindTime);
            visitationEdit.put("accessid", visRight.accessIds);
            visitationEdit.put("reminderid", visRight.reminderIds);
            visitationEdit.put("staffcode_id", visRight.staffID);
            visitationEdit.put("numberofvisits", Integer.toString(visRight.number));
            visitationEdit.put("staffname", visRight.staffName);
            // Mileage is written with Double.toString, so 12 becomes "12.0".
            visitationEdit.put("mileage", Double.toString(visRight.mileage));
            // As in the pastoral request, a userID of 0 or less leaves fguser_id out.
            if (visRight.userID > 0) {
                visitationEdit.put("fguser_id", visRight.userID);
            }
            postParams.put("visitation", visitationEdit);
        } catch (JSONException e) {
            // Any JSONException leaves the body null, and that null is still handed to
            // setPostParams.
            postParams = null;
        }

        setPostParams(postParams);
    }
}
