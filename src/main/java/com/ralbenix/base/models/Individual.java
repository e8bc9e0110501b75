/*
 * Plain record for one person in the individual lists, holding display name, family status, a
 * selection byte, visitor and group flags, and arrays of contact emails and phones with their IDs.
 * hasEmail and hasPhone treat a null array and an empty one alike.
 */
package com.ralbenix.base.models;

public class Individual {
    public String fk_table;
    public int ID = 0;
    public String name;
    public String familyStatus;
    public byte selected;
    public String firstName;
    public String lastName;
    public boolean isVisitor;
    public boolean inGroup;
    public int fmVisitorAddress_ID;
    public int fmAddress_ID;



    public String[] contactEmails;
    public String[] contactEmailIDs;
    public String[] contactPhones;
    public String[] contactPhoneIDs;

    public boolean hasEmail(){
        return (contactEmails != null && contactEmails.length != 0);
    }
    public boolean hasPhone(){
        return (contactPhones != null && contactPhones.length != 0);
    }

}
