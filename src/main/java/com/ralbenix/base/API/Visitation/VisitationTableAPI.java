/*
 * Fetches every visitation of one individual with a GET and keeps only the record whose id equals
 * visitId. Gson turns the body into the list model, and handleGSONResponse scans it and copies
 * that record's HTML summary and attributes into public fields.
 */
package com.ralbenix.base.API.Visitation;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ralbenix.surancore.API.RalbenixAPI;
import com.ralbenix.surancore.API.RalbenixSession;

import java.util.ArrayList;

public class VisitationTableAPI extends RalbenixAPI {

    private int visitId;

    public String visitationTable;
    public Attributes attributes;

    public VisitationTableAPI(RalbenixSession session, int indvId, int visitId) {
        super(session);
        this.visitId = visitId;

        requestMethod = "GET";
        endpoint = "individuals/" + indvId + "/visitations";
        jsonDataType = new TypeToken<VisitationRecordListModel>() {
        }.getType();
    }

    @Override
    public void handleGSONResponse(Object o) {
        VisitationRecordListModel list = (VisitationRecordListModel) o;

        for (VisitationRecordModel model : list.visitationRecordList) {
            // Ids arrive as strings, so a non-numeric id makes parseInt throw. The first match
            // wins; with no match, visitationTable and attributes stay null.
            if (Integer.parseInt(model.id) == visitId) {
                visitationTable = model.attributes.htmlSummary;
                attributes = model.attributes;
                break;
            }
        }
    }

    private static class VisitationRecordListModel {
        /**
         * Gson fills this from the top-level "data" array of the response.
         */
        @SerializedName("data")
        ArrayList<VisitationRecordModel> visitationRecordList;
    }

    private static class VisitationRecordModel {
        public String id;
        public String type;
        public Attributes attributes;
    }

    public static class Attributes {
        @SerializedName("html-summary")
        public String htmlSummary;
        public String comment;
        public String mileage;
        @SerializedName("accessoption")
        public int accessOption;
        @SerializedName("needsreminder")
        public int needsReminder;
        @SerializedName("reminderoption")
        public int reminderOption;
    }
}
