/*
 * A Groups subtype that adds no fields of its own. Its Parcelable CREATOR rebuilds instances
 * through the protected Parcel constructor, which leaves all reading to the Groups parent.
 */
package com.ralbenix.base.models;

import android.os.Parcel;
import android.os.Parcelable;

public class AttendanceGroups extends Groups {

    protected AttendanceGroups(Parcel in) {
        super(in);
    }

    public AttendanceGroups(){

    }

	/**
	 * Creating AttendanceGroups here, rather than plain Groups, keeps the subtype when the object
	 * is unparceled.
	 */
	public static Parcelable.Creator<AttendanceGroups> CREATOR = new Parcelable.Creator<AttendanceGroups>() {
        public AttendanceGroups createFromParcel(Parcel source) {
            return new AttendanceGroups(source);
        }

        public AttendanceGroups[] newArray(int size) {
            return new AttendanceGroups[size];
        }

    };
}
