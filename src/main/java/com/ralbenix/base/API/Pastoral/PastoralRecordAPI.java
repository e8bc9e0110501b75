/*
 * Fetches every pastoral record of one individual with a GET and turns the JSON reply into
 * PastoralRecord objects. The constructor sets the endpoint and the type the reply is read into.
 * handleGSONResponse casts its argument to that same type, copies each entry's attributes across
 * and sorts the result by visit date string in descending order.
 */
package com.ralbenix.base.API.Pastoral;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ralbenix.base.individuals.pastoral.models.PastoralRecord;
import com.ralbenix.surancore.API.RalbenixAPI;
import com.ralbenix.surancore.API.RalbenixSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PastoralRecordAPI extends RalbenixAPI {

    /**
     * Mirrors the top level of the reply, where the entries sit in a "data" array.
     */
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
        public String owner;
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

    /**
     * Filled by handleGSONResponse. Entries are only appended and never cleared, so a second call
     * adds to the earlier ones.
     */
    public List<PastoralRecord> pastoralRecords = new ArrayList<PastoralRecord>();
    private int indvID;

    public PastoralRecordAPI(RalbenixSession ralbenixSession, int indvID) {
        super(ralbenixSession);

        this.indvID = indvID;
        requestMethod = "GET";
        endpoint = "individuals/" + indvID + "/pastorals";
        // handleGSONResponse casts its argument to PastoralRecordListModel, so this type and that
        // cast must name the same class.
        jsonDataType = new TypeToken<PastoralRecordListModel>(){}.getType();
    }

    public void handleGSONResponse(Object obj) {
        PastoralRecordListModel list = (PastoralRecordListModel)obj;

        for (PastoralRecordModel pastoralRecordModel : list.recordList) {
            PastoralRecord pastoralRecord = new PastoralRecord();
            // The reply's id is a string, so a non-numeric id makes parseInt throw
            // NumberFormatException.
            pastoralRecord.pastoralID = Integer.parseInt(pastoralRecordModel.id);
            pastoralRecord.pastoraldate = pastoralRecordModel.attributes.visitDate;
            pastoralRecord.userID = pastoralRecordModel.attributes.fgUserId;
            pastoralRecord.owner = pastoralRecordModel.attributes.owner;
            // indvID comes from the constructor rather than the reply, because this attributes
            // model has no individual field.
            pastoralRecord.indvID = indvID;
            pastoralRecord.addressID= pastoralRecordModel.attributes.fmAddressId;
            pastoralRecord.accessOption = pastoralRecordModel.attributes.accessOption;
            pastoralRecord.pasComment = pastoralRecordModel.attributes.comment;
            pastoralRecord.accessIds = pastoralRecordModel.attributes.accessIds;
            pastoralRecord.selected = false;

            pastoralRecords.add(pastoralRecord);
        }

        // Compares rhs to lhs, so the order is descending by plain string comparison of the visit
        // dates, e.g. "10" sorts before "09".
        Collections.sort(pastoralRecords, new Comparator<PastoralRecord>() {
            @Override
            public int compare(PastoralRecord lhs, PastoralRecord rhs) {
                return rhs.pastoraldate.compareTo(lhs.pastoraldate);
            }
        });
    }
}
