/*
 * Holds which barcode attendance screen is showing, starting at group selection, so the choice
 * lasts through activity recreation.
 */
package com.ralbenix.base.barcodeattendance;

import androidx.lifecycle.ViewModel;

public class BarcodeAttendanceViewModel extends ViewModel {
    public Frame frame;
    public enum Frame {
        GroupSelect,
        BarcodeScanner,
    }

    public BarcodeAttendanceViewModel(){
        frame = Frame.GroupSelect;
    }
}
