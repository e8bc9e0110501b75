/*
 * Plain holder for one confirmation entry: a photo bitmap, a name, the class the person is checked
 * into, and whether a badge is needed, with a getter and setter for each. CICOConfirmGridAdapter
 * reads the four getters to fill each row.
 */
package com.ralbenix.base.models;

import android.graphics.Bitmap;

public class CICOConfirmProfile {
	Bitmap image;
	String name;
	String checkedInClass;
	boolean needsBadge;
	public CICOConfirmProfile(Bitmap image, String name, String checkedInClass, boolean needsBadge) {
		super();
		this.image = image;
		this.name = name;
		this.checkedInClass = checkedInClass;
		this.needsBadge = needsBadge;
	}
	public Bitmap getImage() {
		return image;
	}
	public void setImage(Bitmap image) {
		this.image = image;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCheckedInClass() {
		return checkedInClass;
	}
	public void setCheckedInClass(String checkedInClass) {
		this.checkedInClass = checkedInClass;
	}
	public boolean isNeedsBadge() {
		return needsBadge;
	}
	public void setNeedsBadge(boolean needsBadge) {
		this.needsBadge = needsBadge;
	}
	

}
