/*
 * Gathers the data of one visitation: staff, date, type, owners, mileage, comment, the selected
 * individual, reminder and access. tmpOwner is a second owner slot.
 */
package com.ralbenix.base.individuals.visitation.models;

import com.ralbenix.base.models.IndividualFullInfo;

public class VisitationOccurrence {
	public int visID;
	public int number;
	public Staff staff;
	public String date;
	public VisitationType visitType;
	public VisitationOwner owner;
	public double mileage;
	public String visComment;
	public IndividualFullInfo selectedIndividual;
	public VisitationReminder reminder;
	public VisitationAccess access;
	public VisitationOwner tmpOwner;	

}
