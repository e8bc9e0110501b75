/*
 * Holds one church's full record for the app: name, primary and alternate address parts, contact
 * email, selection and photo state, coordinates and member lists.
 */
package com.ralbenix.base.churches.models;

import com.ralbenix.base.models.AddressCoordinates;
import com.ralbenix.base.models.ContactNumber;

import java.util.List;

public class ChurchRecord {
    public int churchID;
    public String name;
    public String mainAddress;
    public String altAddress;
    public String address1;
    public String address2;
    public String address3;
    public String city;
    public String state;
    public String zip;
    public String country;
    public String altAddress1;
    public String altAddress2;
    public String altAddress3;
    public String altCity;
    public String altState;
    public String altZip;
    public String altCountry;
    public String fullPrimaryAddress;
    public String contactEmail;
    /**
     * ChurchRecordAPI leaves contact numbers, fullPrimaryAddress, photo, coordinates and member
     * lists unset, so they stay null until assigned.
     */
    public List<ContactNumber> contactNumbers;
    public boolean selected;
    public boolean hasPhoto;
    public ChurchPhoto churchPhoto;
    public String datemodified;
    public boolean physicalSameAsMailing;
    public AddressCoordinates primaryAddressCoords;
    public AddressCoordinates altAddressCoords;
    public List<ChurchMember> currentMembers;
    public List<ChurchMember> pastMembers;
    public String churchInfo;

    /**
     * Tests the address text itself, unlike ChurchEmail, which tests the contact id.
     */
    public boolean hasEmail () {
        return (contactEmail != null && !contactEmail.equals(""));
    }
}
