/*
 * An Individual that also records whether the person is already in attendance.
 */
package com.ralbenix.base.models;

public class BarcodeAttendanceIndividual extends Individual {
    public boolean isAlreadyInAttendance;
}
