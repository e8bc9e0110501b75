/*
 * Loads a single visitation by its ID and unpacks it in two forms. The HTML summary, individual ID
 * and user ID go into plain fields, and the rest is assembled into a VisitationOccurrence with
 * nested owner, staff, visit type, access and reminder objects. The constructor sets the GET
 * endpoint and the model type, and handleGSONResponse casts its argument to that model and fills
 * each public field. Here the reply's "data" holds one object rather than an array.
 */
package com.ralbenix.base.API.Visitation;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ralbenix.base.individuals.visitation.models.Staff;
import com.ralbenix.base.individuals.visitation.models.VisitationAccess;
import com.ralbenix.base.individuals.visitation.models.VisitationOccurrence;
import com.ralbenix.base.individuals.visitation.models.VisitationOwner;
import com.ralbenix.base.individuals.visitation.models.VisitationReminder;
import com.ralbenix.base.individuals.visitation.models.VisitationType;
import com.ralbenix.surancore.API.RalbenixSession;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VisitationReminderAPI extends VisitationSuperAPI {

    /**
     * One visitation entry: a string id, a type and its attributes. The id is parsed to int for
     * visID.
     */
    private static class Visitation {
        public String id;
        public String type;
        public Attributes attributes;
    }

    private static class Attributes {
        @SerializedName("fguser-id")
        public int fgUserID;
        @SerializedName("fmindividual-id")
        public int indvID;
        public String owner;
        @SerializedName("fmaddress-id")
        public int fmAddressID;
        public String mileage;
        @SerializedName("staffcode-id")
        public int staffCodeID;
        @SerializedName("staffcode-id-desc")
        public String staffCodeDesc;
        @SerializedName("visittype")
        public int visitType;
        @SerializedName("visitname")
        public String indvName;
        @SerializedName("numberofvisits")
        public int numberOfVisits;
        @SerializedName("visitdate")
        public String visitDate;
        @SerializedName("visittype-desc")
        public String visitTypeDesc;
        public String comment;
        @SerializedName("followupdate")
        public String followupDate;
        @SerializedName("followupmemo")
        public String followupMemo;
        @SerializedName("followuptime")
        public String followupTime;
        @SerializedName("accessid")
        public String accessID;
        @SerializedName("reminderid")
        public String reminderID;
        @SerializedName("needsreminder")
        public int needsReminder;
        @SerializedName("accessoption")
        public int accessOption;
        @SerializedName("reminderoption")
        public int reminderOption;
        @SerializedName("html-summary")
        public String htmlSummary;
    }

    private static class VisitationModel {
        @SerializedName("data")
        public Visitation aVisitation;
    }

    /**
     * These fields are set from the reply by handleGSONResponse and keep their defaults until
     * then.
     */
    public int userID;
    public int indvID;
    public String visitationDetail;
    public VisitationOccurrence visitationOccurrence;

    public VisitationReminderAPI(RalbenixSession ralbenixSession, int visitationID) {
        super(ralbenixSession);

        requestMethod = "GET";
        // The path holds only the visitation ID, with no individual segment.
        endpoint = "visitations/" + visitationID;
        jsonDataType = new TypeToken<VisitationModel>(){}.getType();
    }

    public void handleGSONResponse(Object obj) {
        VisitationModel model = (VisitationModel) obj;

        visitationDetail = model.aVisitation.attributes.htmlSummary;
        indvID = model.aVisitation.attributes.indvID;
        userID = model.aVisitation.attributes.fgUserID;
            visitationOccurrence = new VisitationOccurrence();
            // A non-numeric id throws NumberFormatException here, after visitationDetail, indvID
            // and userID are already set, and leaves the occurrence partly filled.
            visitationOccurrence.visID = Integer.parseInt(model.aVisitation.id);
            visitationOccurrence.owner = new VisitationOwner();
            visitationOccurrence.owner.ownerID = model.aVisitation.attributes.fgUserID;
            visitationOccurrence.owner.ownerName = model.aVisitation.attributes.owner;
            // The mileage string is parsed only if it is digits with an optional minus sign and
            // decimal part. "12" and "-3.5" parse, while "12.", "1e3", "" and null all give 0.00,
            // so parseDouble cannot throw here.
            if (model.aVisitation.attributes.mileage != null && model.aVisitation.attributes.mileage.matches("-?\\d+(\\.\\d+)?")) {
                visitationOccurrence.mileage = Double.parseDouble(model.aVisitation.attributes.mileage);
            } else {
                visitationOccurrence.mileage = 0.00;
            }

            // Falls back to 0 when the attributes class has no public numberOfVisits field
            try {
                model.aVisitation.attributes.getClass().getField("numberOfVisits");
                visitationOccurrence.number = model.aVisitation.attributes.numberOfVisits;
            } catch (NoSuchFieldException e) {
                visitationOccurrence.number = 0;
            }

            visitationOccurrence.staff = new Staff();
            visitationOccurrence.staff.id = model.aVisitation.attributes.staffCodeID;
            // A missing staff description becomes "", so the staff name is never null.
            if (model.aVisitation.attributes.staffCodeDesc != null) {
                visitationOccurrence.staff.name = model.aVisitation.attributes.staffCodeDesc;
            } else {
                visitationOccurrence.staff.name = "";
            }

            visitationOccurrence.visitType = new VisitationType();
            visitationOccurrence.visitType.id = model.aVisitation.attributes.visitType;
            // An empty type description is shown as "None", and any other text is used as given.
            if (model.aVisitation.attributes.visitTypeDesc.equals("")) {
                visitationOccurrence.visitType.name = "None";
            } else {
                visitationOccurrence.visitType.name = model.aVisitation.attributes.visitTypeDesc;
            }

            visitationOccurrence.date = model.aVisitation.attributes.visitDate;
            visitationOccurrence.visComment = model.aVisitation.attributes.comment;
            String accessIDS = model.aVisitation.attributes.accessID;
            String reminderIDS = model.aVisitation.attributes.reminderID;
            // The access ID string and the reminder ID string are passed to the VisitationAccess
            // constructor together. The two options are set on it afterwards.
            visitationOccurrence.access = new VisitationAccess(accessIDS, reminderIDS);
            visitationOccurrence.access.accessOption = model.aVisitation.attributes.accessOption;
            visitationOccurrence.access.reminderOption = model.aVisitation.attributes.reminderOption;

            visitationOccurrence.reminder = new VisitationReminder();
            visitationOccurrence.reminder.reminderMemo = model.aVisitation.attributes.followupMemo;

            // A null follow-up date becomes "", as in the visitation list.
            if (model.aVisitation.attributes.followupDate != null) {
                visitationOccurrence.reminder.reminderDate = model.aVisitation.attributes.followupDate;
            } else {
                visitationOccurrence.reminder.reminderDate = "";
            }

            if (model.aVisitation.attributes.followupTime != null) {
                String regForTime = "(.*?)T(.*?)";
                Pattern p = Pattern.compile(regForTime);
                Matcher m = p.matcher(model.aVisitation.attributes.followupTime);
                // Only the part after the first 'T' is kept, e.g. "00T14:15" gives "14:15".
                // Without a 'T', reminderTime is not assigned.
                if (m.matches())
                    visitationOccurrence.reminder.reminderTime = m.group(2);
            } else {
                visitationOccurrence.reminder.reminderTime = "";
            }

            // Only a value of exactly 1 counts as needing a reminder, so 0, 2 or any other value
            // gives false.
            visitationOccurrence.reminder.needsReminder = (model.aVisitation.attributes.needsReminder == 1) ? true : false;
    }
}
