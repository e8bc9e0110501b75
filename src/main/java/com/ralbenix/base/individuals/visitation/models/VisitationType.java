/*
 * Visitation type identified by id, and grouped by first letter of name in its adapter.
 */
package com.ralbenix.base.individuals.visitation.models;

public class VisitationType {

	public int id;
	public String name;

}
