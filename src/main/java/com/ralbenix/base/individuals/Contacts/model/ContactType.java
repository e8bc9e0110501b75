package com.ralbenix.base.individuals.Contacts.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One contact type from the master codes (phone, email or contact types). All four values are
 * strings; the empty constructor leaves them null.
 */
public class ContactType implements Parcelable {

    public String typeID;
    public String fgMasterCodeID;
    public String name;
    public String codeType;

    public ContactType() {
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them: typeID, fgMasterCodeID,
     * name, codeType.
     */
    public ContactType(Parcel in) {
        this.typeID = in.readString();
        this.fgMasterCodeID = in.readString();
        this.name = in.readString();
        this.codeType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(typeID);
        out.writeString(fgMasterCodeID);
        out.writeString(name);
        out.writeString(codeType);
    }

    public static final Parcelable.Creator<ContactType> CREATOR
            = new Parcelable.Creator<ContactType>() {
        public ContactType createFromParcel(Parcel in) {
            return new ContactType(in);
        }

        @Override
        public ContactType[] newArray(int size) {
            return new ContactType[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }
}
