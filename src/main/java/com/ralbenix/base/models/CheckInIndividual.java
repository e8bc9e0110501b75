/*
 * Plain holder for one individual being checked in: family, address and event ids, badge need,
 * photo and chosen group.
 */
package com.ralbenix.base.models;

import android.graphics.Bitmap;

public class CheckInIndividual {

    public String familyID;
    public int individualID;
    public String name;
    public int addressID;
    public int eventID;
    public boolean needsBadge;
    public Bitmap profileImage;
    public boolean isVisitor;
    public String selectedGroup;
    public int selectedGroupID;
}
