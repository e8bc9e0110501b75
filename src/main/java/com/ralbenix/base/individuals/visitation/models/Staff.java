/*
 * Plain holder pairing a staff member's numeric id with a display name.
 */
package com.ralbenix.base.individuals.visitation.models;

public class Staff {
	public int id;
	public String name;
}
