/*
 * Reminder details held as strings; the Boolean flag may also be null.
 */
package com.ralbenix.base.individuals.visitation.models;

public class VisitationReminder {

	public Boolean needsReminder;
	public String reminderDate;
	public String reminderTime;
	public String reminderMemo;
					
}
