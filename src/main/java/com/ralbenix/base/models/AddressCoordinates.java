/*
 * Holds a latitude and longitude as two public doubles; the default constructor sets both to zero,
 * and the other constructor takes them as given.
 */
package com.ralbenix.base.models;

public class AddressCoordinates {
	public double latitude;		// latitude
	public double longitude;	// longitude

	/**
	 * Default constructor
	 */
	public AddressCoordinates() {
		latitude = longitude = 0;
	}
	
	//parameterized constructor
	public AddressCoordinates(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

}
