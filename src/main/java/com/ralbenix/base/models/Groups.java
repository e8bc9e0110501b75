/*
 * Parcelable record for a group, holding its IDs, name, type, module and a selected byte, so it
 * can travel in Bundles or Intents. writeToParcel and the Parcel constructor must use the same
 * field order: groupName, groupType, module, ID, groupID, then selected. If the orders differ,
 * values land in the wrong fields.
 */
package com.ralbenix.base.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Groups implements Parcelable {

    public Groups() {

    }

    protected Groups(Parcel in) {
        groupName = in.readString();
        groupType = in.readString();
        module = in.readInt();
        ID = in.readInt();
        groupID = in.readInt();
        selected = in.readByte();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupName);
        dest.writeString(groupType);
        dest.writeInt(module);
        dest.writeInt(ID);
        dest.writeInt(groupID);
        dest.writeByte(selected);

    }

    /**
     * Android looks up this CREATOR by name to rebuild Groups objects and arrays from a Parcel.
     */
    public static Creator<Groups> CREATOR = new Creator<Groups>() {
        @Override
        public Groups createFromParcel(Parcel in) {
            return new Groups(in);
        }

        @Override
        public Groups[] newArray(int size) {
            return new Groups[size];
        }
    };

    public int ID;
    public int groupID;
    public String groupName;
    public int module;
    public String groupType;
    public byte selected;

}
