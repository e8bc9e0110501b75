/*
 * Extends Groups with location, leaders, event time and area, and carries these through a Parcel
 * after the base fields.
 */
package com.ralbenix.base.models;

import android.os.Parcel;
import android.os.Parcelable;

public class IndividualGroups extends Groups {
    public String location;
    public String leaders;
    public String eventTime;
    public String area;

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Base fields go first, and the Parcel constructor reads back in this same order, so both
        // sides must keep the four strings in this sequence.
        super.writeToParcel(out,flags);
        out.writeString(location);
        out.writeString(leaders);
        out.writeString(eventTime);
        out.writeString(area);
    }

    /**
     * Android reads this CREATOR field to rebuild objects from a Parcel.
     */
    public static Parcelable.Creator<IndividualGroups> CREATOR
            = new Parcelable.Creator<IndividualGroups>() {
        public IndividualGroups createFromParcel(Parcel in) {
            return new IndividualGroups(in);
        }

        public IndividualGroups[] newArray(int size) {
            return new IndividualGroups[size];
        }
    };
    protected IndividualGroups(Parcel in) {
       super(in);
        location = in.readString();
        leaders = in.readString();
        eventTime = in.readString();
        area = in.readString();
    }

    public IndividualGroups() {
    }
}
