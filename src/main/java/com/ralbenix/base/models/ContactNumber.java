/*
 * Parcelable record of one contact number or email. It carries a ContactType from the individuals
 * contacts model package, not the ContactType in this package.
 */
package com.ralbenix.base.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactNumber implements Parcelable {

    public int ID;
    public String number;
    public String codeType;
    public String typeDescr;
    public String fgMasterCodeID;
    public boolean isEmail;
    public boolean isIndividual;
    public com.ralbenix.base.individuals.Contacts.model.ContactType contactType;

    public boolean newContact;

    /**
     * A new contact starts with an empty ContactType, while one read from a Parcel takes whatever
     * was written, which may be null.
     */
    public ContactNumber() {
        contactType = new com.ralbenix.base.individuals.Contacts.model.ContactType();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, with booleans carried as ints
     * where 1 means true. Reordering either side corrupts every field after the change.
     */
    public ContactNumber(Parcel in) {
        ID = in.readInt();
        number = in.readString();
        codeType = in.readString();
        typeDescr = in.readString();
        fgMasterCodeID = in.readString();
        isEmail = in.readInt() == 1;
        isIndividual = in.readInt() == 1;
        newContact = in.readInt() == 1;
        contactType = in.readParcelable(getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ContactNumber> CREATOR = new Creator<ContactNumber>() {
        @Override
        public ContactNumber createFromParcel(Parcel in) {
            return new ContactNumber(in);
        }

        @Override
        public ContactNumber[] newArray(int size) {
            return new ContactNumber[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ID);
        dest.writeString(number);
        dest.writeString(codeType);
        dest.writeString(typeDescr);
        dest.writeString(fgMasterCodeID);
        dest.writeInt(isEmail ? 1 : 0);
        dest.writeInt(isIndividual ? 1 : 0);
        dest.writeInt(newContact ? 1 : 0);
        dest.writeParcelable(contactType == null ? null : contactType, flags);
    }

    /**
     * Matches on number and type description only, ignoring ID and the type codes; both of those
     * fields must be non-null on this object.
     */
    public boolean isEqualTo(ContactNumber object) {
        return number.equals(object.number) && typeDescr.equals(object.typeDescr);
    }
}
