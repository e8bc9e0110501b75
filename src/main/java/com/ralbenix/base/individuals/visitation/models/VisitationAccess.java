/*
 * Carries access and reminder ID strings, each with an option number that starts at zero.
 */
package com.ralbenix.base.individuals.visitation.models;

public class VisitationAccess {
	public String accessIds;
	public String reminderIds;
	public int accessOption = 0;
	public int reminderOption = 0;

	public VisitationAccess(String aIDs, String rIDs){
		accessIds = aIDs;
		reminderIds = rIDs;
	}
	
}
