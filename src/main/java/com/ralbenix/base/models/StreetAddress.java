package com.ralbenix.base.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One street address of an individual: the address record id, the address lines, city, state,
 * zip code and country, and the primary coordinates (0 when unknown). The empty constructor leaves
 * the strings null and the coordinates 0.
 */
public class StreetAddress implements Parcelable {

    public String id;
    public String address1;
    public String address2;
    public String address3;
    public String city;
    public String state;
    public String zipCode;
    public String country;
    public double primaryAddressLatitude;
    public double primaryAddressLongitude;

    public StreetAddress() {
    }

    /**
     * Must read in exactly the order writeToParcel writes.
     */
    public StreetAddress(Parcel in) {
        id = in.readString();
        address1 = in.readString();
        address2 = in.readString();
        address3 = in.readString();
        city = in.readString();
        state = in.readString();
        zipCode = in.readString();
        country = in.readString();
        primaryAddressLatitude = in.readDouble();
        primaryAddressLongitude = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(address1);
        dest.writeString(address2);
        dest.writeString(address3);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(zipCode);
        dest.writeString(country);
        dest.writeDouble(primaryAddressLatitude);
        dest.writeDouble(primaryAddressLongitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StreetAddress> CREATOR = new Creator<StreetAddress>() {
        @Override
        public StreetAddress createFromParcel(Parcel in) {
            return new StreetAddress(in);
        }

        @Override
        public StreetAddress[] newArray(int size) {
            return new StreetAddress[size];
        }
    };
}
