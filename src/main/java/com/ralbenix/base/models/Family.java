/*
 * Plain data for one family row shown by FamilyAdapter; that adapter highlights the row when
 * selected is 1.
 */
package com.ralbenix.base.models;

import android.graphics.Bitmap;

public class Family {
    public  Bitmap photo;
    public int id;
    public String name;
    public String photoUrl;
    public String familyStatus;
    public byte selected;
    public String dateModified;
}
