/*
 * Fetches all visitations of one individual with a GET and maps each JSON entry onto a
 * VisitationRecord. The constructor fixes the endpoint and the model type. handleGSONResponse
 * casts its argument to that model and copies and converts the attributes: the string id and
 * mileage become numbers, a missing follow-up date or time becomes an empty string, and the time
 * is cut out of a date-time string. It then sorts the list by visit date string in descending
 * order.
 */
package com.ralbenix.base.API.Visitation;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ralbenix.base.models.VisitationRecord;
import com.ralbenix.surancore.API.RalbenixAPI;
import com.ralbenix.surancore.API.RalbenixSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VisitationRecordAPI extends RalbenixAPI {

    /**
     * The top level of the reply, whose "data" key holds the array of visitation entries.
     */
    private static class VisitationRecordListModel {
        @SerializedName("data")
        ArrayList<VisitationRecordModel> visitationRecordList;
    }

    private static class VisitationRecordModel {
        public String id;
        public String type;
        public Attributes attributes;
    }

    private static class Attributes {
        @SerializedName("fguser-id")
        public int fgUserId;
        public String owner;
        @SerializedName("fmindividual-id")
        public int fmIndividualId;
        @SerializedName("fmaddress-id")
        public int fmAddressId;
        /**
         * Arrives as a string and is parsed to a double in handleGSONResponse.
         */
        public String mileage;
        @SerializedName("numberofvisits")
        public int numOfVisits;
        @SerializedName("needsreminder")
        public int needsReminder;
        @SerializedName("accessoption")
        public int accessOption;
        @SerializedName("reminderoption")
        public int reminderOption;
        @SerializedName("staffcode-id")
        public int staffCodeId;
        @SerializedName("visittype")
        public int visitTypeId;
        @SerializedName("visitdate")
        public String visitDate;
        @SerializedName("staffcode-id-desc")
        public String staffCodeIdDesc;
        @SerializedName("visittype-desc")
        public String visitTypeDesc;
        @SerializedName("visitname")
        public String visitName;
        public String comment;
        @SerializedName("followupdate")
        public String followupDate;
        @SerializedName("followupmemo")
        public String followupMemo;
        @SerializedName("followuptime")
        public String followupTime;
        @SerializedName("accessid")
        public String accessId;
        @SerializedName("reminderid")
        public String reminderId;
        /**
         * The reply's "can-see-reminder" flag is stored as canUpdate on the record.
         */
        @SerializedName("can-see-reminder")
        public boolean canUpdate;
    }

    /**
     * Filled only by handleGSONResponse, which only appends, so repeated calls add to the earlier
     * entries.
     */
    public List<VisitationRecord> visitationRecords = new ArrayList<VisitationRecord>();

    public VisitationRecordAPI(RalbenixSession ralbenixSession, int indvID) {
        super(ralbenixSession);

        requestMethod = "GET";
        endpoint = "individuals/" + indvID + "/visitations";
        // handleGSONResponse casts its argument to VisitationRecordListModel, so this type and
        // that cast must stay the same class.
        jsonDataType = new TypeToken<VisitationRecordListModel>(){}.getType();
    }

    public void handleGSONResponse(Object obj) {
        VisitationRecordListModel list = (VisitationRecordListModel)obj;

        for (VisitationRecordModel visitationRecordModel : list.visitationRecordList) {
            VisitationRecord visitationRecord = new VisitationRecord();
            // The string id is parsed to int, and a non-numeric id throws NumberFormatException,
            // which stops the whole conversion.
            visitationRecord.visitationID = Integer.parseInt(visitationRecordModel.id);
            visitationRecord.userID = visitationRecordModel.attributes.fgUserId;
            visitationRecord.owner = visitationRecordModel.attributes.owner;
            // The individual ID comes from each entry's attributes. The constructor's indvID is
            // used only to build the endpoint.
            visitationRecord.indvID = visitationRecordModel.attributes.fmIndividualId;
            visitationRecord.addressID = visitationRecordModel.attributes.fmAddressId;
            // parseDouble takes forms such as "12" or "3.5". A null or non-numeric mileage throws,
            // and no further entries are converted.
            visitationRecord.mileage = Double.parseDouble(visitationRecordModel.attributes.mileage);
            visitationRecord.number = visitationRecordModel.attributes.numOfVisits;
            visitationRecord.needsReminder = visitationRecordModel.attributes.needsReminder;
            visitationRecord.accessOption = visitationRecordModel.attributes.accessOption;
            visitationRecord.reminderOption = visitationRecordModel.attributes.reminderOption;
            visitationRecord.staffID = visitationRecordModel.attributes.staffCodeId;
            visitationRecord.typeID = visitationRecordModel.attributes.visitTypeId;
            visitationRecord.visitdate = visitationRecordModel.attributes.visitDate;
            visitationRecord.staffcode_id_desc = visitationRecordModel.attributes.staffCodeIdDesc;
            visitationRecord.visittype_desc = visitationRecordModel.attributes.visitTypeDesc;
            visitationRecord.indvName = visitationRecordModel.attributes.visitName;
            visitationRecord.visComment = visitationRecordModel.attributes.comment;
            visitationRecord.remindMemo = visitationRecordModel.attributes.followupMemo;
            visitationRecord.accessIds = visitationRecordModel.attributes.accessId;
            visitationRecord.reminderIds = visitationRecordModel.attributes.reminderId;
            visitationRecord.canUpdate = visitationRecordModel.attributes.canUpdate;
            visitationRecord.selected = false;

            // A missing follow-up date becomes "", so remindDate holds a string rather than null.
            if (visitationRecordModel.attributes.followupDate != null) {
                visitationRecord.remindDate = visitationRecordModel.attributes.followupDate;
            } else {
                visitationRecord.remindDate = "";
            }

            // The follow-up time is a date-time string; the time is taken as
            // everything after the first 'T'
            if (visitationRecordModel.attributes.followupTime != null) {
                String regForTime = "(.*?)T(.*?)";
                Pattern p = Pattern.compile(regForTime);
                Matcher m = p.matcher(visitationRecordModel.attributes.followupTime);
                // Without a 'T' the match fails and remindTime is not assigned here, e.g. "09:30"
                // leaves it unset while "00T09:30" gives "09:30".
                if (m.matches())
                    visitationRecord.remindTime = m.group(2);
            } else {
                visitationRecord.remindTime = "";
            }

            visitationRecords.add(visitationRecord);
        }

        // Comparing rhs to lhs gives a descending plain string order of visit dates, e.g. "10"
        // before "09".
        Collections.sort(visitationRecords, new Comparator<VisitationRecord>() {
            @Override
            public int compare(VisitationRecord lhs, VisitationRecord rhs) {
                return rhs.visitdate.compareTo(lhs.visitdate);
            }
        });
    }
}
