/*
 * Holds one pending contact change for the server: the contact's ID, type fields, number, and a
 * condition code that the edit fragment turns into POST, PUT or DELETE. It can be written to and
 * rebuilt from a Parcel.
 */
package com.ralbenix.base.individuals.Contacts.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactForDB implements Parcelable{

    public int ID;
    public String codeType;
    public String typeDescr;
    public String fgMasterCodeID;
    public String number;
    public int condition;
    //Number for condition can be:
//    - new = 0
//    - edited = 1
//    - deleted = 2

    public ContactForDB() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; if one side changes without
     * the other, every later field is misread.
     */
    public ContactForDB(Parcel in) {
        this.ID = in.readInt();
        this.codeType = in.readString();
        this.typeDescr = in.readString();
        this.fgMasterCodeID = in.readString();
        this.number = in.readString();
        this.condition = in.readInt();
    }


    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(ID);
        out.writeString(codeType);
        out.writeString(typeDescr);
        out.writeString(fgMasterCodeID);
        out.writeString(number);
        out.writeInt(condition);
    }

    public static final Parcelable.Creator<ContactForDB> CREATOR
            = new Parcelable.Creator<ContactForDB>() {
        public ContactForDB createFromParcel(Parcel in) {
            return new ContactForDB(in);
        }

        @Override
        public ContactForDB[] newArray(int size) {
            return new ContactForDB[size];
        }

    };

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only ints and strings, with no file descriptors.
        return 0;
    }
}
