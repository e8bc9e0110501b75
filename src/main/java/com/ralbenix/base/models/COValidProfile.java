package com.ralbenix.base.models;

import android.graphics.Bitmap;

/**
 * Values for one check-out tile: a person who may collect the child. ID -1 is the "Other" tile.
 */
public class COValidProfile {
	Bitmap image;
	String name;
	int ID;
	String relation;
	public COValidProfile(Bitmap image, String name, int ID, String relation) {
		super();
		this.image = image;
		this.name = name;
		this.ID = ID;
		this.relation = relation;
	}
	public Bitmap getImage() {
		return image;
	}
	public String getName() {
		return name;
	}
	public int getID() {
		return ID;
	}
	public String getRelation() {
		return relation;
	}
}
