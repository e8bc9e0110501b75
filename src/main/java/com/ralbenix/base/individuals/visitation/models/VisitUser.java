/*
 * Selectable person entry with an ID, a display name and a selection flag.
 */
package com.ralbenix.base.individuals.visitation.models;

public class VisitUser {
	public int ID;
	public String name;
	public boolean isSelected;
}
