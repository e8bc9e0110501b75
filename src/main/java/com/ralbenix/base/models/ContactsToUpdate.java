/*
 * Pairs an individual's ID with the contact numbers to update.
 */
package com.ralbenix.base.models;

import java.util.ArrayList;

public class ContactsToUpdate {

    public int individualID;
    public ArrayList<ContactNumber> contactNumbers;

}
