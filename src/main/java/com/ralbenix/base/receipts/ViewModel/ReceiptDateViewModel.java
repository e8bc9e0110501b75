/*
 * Keeps the receipt date as a Calendar that starts at the current date and time in the default
 * time zone.
 */
package com.ralbenix.base.receipts.ViewModel;

import androidx.lifecycle.ViewModel;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class ReceiptDateViewModel extends ViewModel {

    // Set the default date to today.
    public Calendar receiptCalendar;

    public ReceiptDateViewModel() {
        receiptCalendar = new GregorianCalendar();
    }
}
