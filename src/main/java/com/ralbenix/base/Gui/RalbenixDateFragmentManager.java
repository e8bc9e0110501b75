package com.ralbenix.base.Gui;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.ralbenix.base.models.DatePickerFragment;

import java.util.Calendar;
import java.util.GregorianCalendar;

/*
    handles retaining date info and properly updating the button
 */
public class RalbenixDateFragmentManager {

    private int yyyy;
    private int mm;
    private int dd;

    private DateDisplayer dateDisplayer;

    public RalbenixDateFragmentManager() {
        // Starts at the current date.
        setDateFromCalendar(new GregorianCalendar());
    }

    public void setDateDisplayer(DateDisplayer displayer) {
        dateDisplayer = displayer;
        // displayer must be non-null, because it is called at once with the stored date.
        displayer.displayDate(dateStringFromDate(yyyy, mm, dd), yyyy, mm, dd);
    }

    public void displayDateFragment(FragmentManager manager) {
        DatePickerFragment datepicker = new DatePickerFragment();

        Bundle bundle = new Bundle();
        bundle.putString("dateString", dateStringFromDate(yyyy, mm, dd));
        datepicker.setArguments(bundle);

        datepicker.setOnDateSelectedListener((date, year, month, day) -> {
            // The stored date is updated before the displayer is told, so getDisplayedDate matches
            // what is shown.
            // The picker hands on a one-based month; mm is kept zero-based, as in Calendar.
            yyyy = year;
            mm = month - 1;
            dd = day;
            if (dateDisplayer != null) {
                dateDisplayer.displayDate(dateStringFromDate(year, mm, day), yyyy, mm, dd);
            }
        });

        datepicker.show(manager, "datePicker");
    }

    /**
     * This does not notify the displayer. The shown text changes only on the next pick or the next
     * setDateDisplayer.
     */
    public void setDateFromCalendar(Calendar cal) {
        yyyy = cal.get(Calendar.YEAR);
        mm = cal.get(Calendar.MONTH);
        dd = cal.get(Calendar.DATE);
    }

    // month is zero-based, as in Calendar
    public static String dateStringFromDate(int yyyy, int mm, int dd) {
        // mm 8 gives "09" and mm 9 gives "10". dd 5 gives "05".
        String mmStr = "" + (mm<9 ? "0"+(mm+1) : mm+1);
        String ddStr = "" + (dd<10 ? "0"+(dd) : dd);
        return yyyy + "-" + mmStr + "-" + ddStr;
    }

    public interface DateDisplayer {
        void displayDate(String dateString, int year, int month, int day);
    }

    public String getDisplayedDate() { return dateStringFromDate(yyyy, mm, dd); }
}
