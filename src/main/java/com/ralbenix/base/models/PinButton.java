package com.ralbenix.base.models;

import android.graphics.Bitmap;

/**
 * One key of the login pin pad: the label shown, the function tag the click handler checks
 * ("pinGo", "pinClear" or a digit's "pinN") and the key's background image.
 */
public class PinButton {
	String title;
	String func;
	Bitmap image;
	public PinButton(String title, String func, Bitmap image) {
		super();
		this.title = title;
		this.func = func;
		this.image = image;
	}
	public String getTitle() {
		return title;
	}
	public String getFunc() {
		return func;
	}
	public Bitmap getImage() {
		return image;
	}
}
