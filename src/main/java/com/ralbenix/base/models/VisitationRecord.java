/*
 * Mutable record of one visit with its staff, type, reminder and access details, which can be
 * parceled between components and sorted by ID. A parcel carries only the date, staff description
 * and ID, type description and ID, and the visit ID. Every other field comes back as null, zero or
 * false after unparceling. isEqualTo compares the editable content of two records and replaces
 * nulls on both of them as it goes.
 */
package com.ralbenix.base.models;

import android.os.Parcel;
import android.os.Parcelable;

public class VisitationRecord implements Parcelable, Comparable<VisitationRecord> {

    public boolean selected, canUpdate;
    public String visitdate, staffcode_id_desc, visittype_desc, owner, staffName,
            visComment, remindMemo, remindDate, reminderIds, remindTime,
            accessIds, indvName;
    public int visitationID, staffID, typeID, addressID, needsReminder, userID,
            accessOption, reminderOption, indvID, number;
    public double mileage;

    /**
     * Sorts by visitationID in descending order, so the highest ID comes first; for IDs 5 and 9, 9
     * sorts before 5.
     */
    public int compareTo(VisitationRecord other) {
        if (this.visitationID < other.visitationID)
            return 1;
        if (this.visitationID > other.visitationID)
            return -1;
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) 
    {
        // The write order must match the read order in the Parcel constructor field by field;
        // otherwise values land in the wrong fields.
        out.writeString(visitdate);
        out.writeString(staffcode_id_desc);
        out.writeInt(staffID);
        out.writeString(visittype_desc);
        out.writeInt(typeID);
        out.writeInt(visitationID);
    }

    public static final Parcelable.Creator<VisitationRecord> CREATOR
            = new Parcelable.Creator<VisitationRecord>() {
        public VisitationRecord createFromParcel(Parcel in) {
            return new VisitationRecord(in);
        }

        public VisitationRecord[] newArray(int size) {
            return new VisitationRecord[size];
        }
    };

    /**
     * Reads the six values in exactly the order writeToParcel wrote them.
     */
    private VisitationRecord(Parcel in) 
    {
        visitdate = in.readString();
        staffcode_id_desc = in.readString();
        staffID = in.readInt();
        visittype_desc = in.readString();
        typeID = in.readInt();
        visitationID = in.readInt();
    }

    public VisitationRecord()
    {
    }

    /**
     * Replaces null text fields with empty strings on both this record and the argument before
     * comparing, so the call changes both objects. The argument must not be null.
     */
    public boolean isEqualTo(VisitationRecord visRecord)
    {
        if(accessIds == null)
            accessIds = "";
        if(remindDate == null)
            remindDate = "";
        if(visitdate == null)
            visitdate = "";
        if(visitdate == null)
            visitdate = "";
        if(remindMemo == null)
            remindMemo = "";
        if(visComment == null)
            visComment = "";

        if(visRecord.accessIds == null)
            visRecord.accessIds = "";
        if(visRecord.remindDate == null)
            visRecord.remindDate = "";
        if(visRecord.visitdate == null)
            visRecord.visitdate = "";
        if(visRecord.visitdate == null)
            visRecord.visitdate = "";
        if(visRecord.remindMemo == null)
            visRecord.remindMemo = "";
        if(visRecord.visComment == null)
            visRecord.visComment = "";

        // Mileage is compared after truncation to int, so 12.7 and 12.2 count as equal.
        // visitationID, staffName, remindTime, reminderIds and owner are not compared.
        if((int)mileage ==(int)visRecord.mileage && number == visRecord.number
                && staffID == visRecord.staffID && typeID == visRecord.typeID
                && needsReminder == visRecord.needsReminder && accessIds.equals(visRecord.accessIds)
                && accessOption == visRecord.accessOption && reminderOption == visRecord.reminderOption
                && remindDate.equals(visRecord.remindDate) && visitdate.equals(visRecord.visitdate)
                && remindMemo.equals(visRecord.remindMemo) && accessOption == visRecord.accessOption
                && visComment.equals(visRecord.visComment) && indvID == visRecord.indvID
            )
            return true;
        else
            return  false;
    }
}
