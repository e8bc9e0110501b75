/*
 * Keeps the out-of-attendance and in-attendance query results across configuration changes.
 */
package com.ralbenix.base.attendance;

import androidx.lifecycle.ViewModel;

import com.ralbenix.base.API.AttendanceAPI;

public class AttendanceViewModel extends ViewModel {
    public AttendanceAPI attendanceInfo;
    public AttendanceAPI inAttendanceInfo;
}
