/*
 * Finds the HTML summary of one pastoral record. It requests the whole pastoral list of the
 * individual, and handleGSONResponse scans it for the entry whose id equals pastID, storing that
 * entry's summary in pastoralTable.
 */
package com.ralbenix.base.API.Pastoral;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ralbenix.surancore.API.RalbenixAPI;
import com.ralbenix.surancore.API.RalbenixSession;

import java.util.ArrayList;

public class PastoralTableAPI extends RalbenixAPI {

    private static class PastoralRecordListModel {
        @SerializedName("data")
        ArrayList<PastoralRecordModel> recordList;
    }

    private static class PastoralRecordModel {
        public String id;
        public String type;
        public Attributes attributes;
    }

    private static class Attributes {
        @SerializedName("fguser-id")
        public int fgUserId;
        @SerializedName("fmaddress-id")
        public int fmAddressId;
        @SerializedName("accessoption")
        public int accessOption;
        @SerializedName("accessid")
        public String accessIds;
        @SerializedName("html-summary")
        public String htmlSummary;
        @SerializedName("visitdate")
        public String visitDate;
        public String comment;
    }

    private int pastID;
    /**
     * Stays null when no entry in the reply has a matching id.
     */
    public String pastoralTable;

    public PastoralTableAPI(RalbenixSession ralbenixSession, int indvID, int pastID) {
        super(ralbenixSession);

        this.pastID = pastID;
        requestMethod = "GET";
        // pastID is not part of the path, so the match is made locally once the list arrives.
        endpoint = "individuals/" + indvID + "/pastorals";
        jsonDataType = new TypeToken<PastoralRecordListModel>(){}.getType();
    }

    public void handleGSONResponse(Object obj) {
        PastoralRecordListModel list = (PastoralRecordListModel)obj;

        for (PastoralRecordModel pastoralRecordModel : list.recordList) {

            // The id arrives as a string. A non-numeric id throws NumberFormatException during the
            // scan.
            int numPast = Integer.parseInt(pastoralRecordModel.id);
            // The loop stops at the first match, so a repeated id keeps only its first summary.
            if (pastID == numPast) {
                pastoralTable = pastoralRecordModel.attributes.htmlSummary;
                break;
            }
        }
    }
}
