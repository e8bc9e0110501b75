package com.ralbenix.base.models;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.ralbenix.base.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dialog fragment that shows a calendar-style date picker. It can start on a date passed in the
 * arguments as "dateString" in "yyyy-MM-dd" form, and it reports the chosen date through
 * onDateSelectedListener.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private boolean patchCheck = true;
    private onDateSelectedListener listener;
    private Date presetDate;

    public DatePickerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();


        //load the preset date that was passed in the arguments.
        if (bundle != null) {
            String dateString = bundle.getString("dateString");

            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

            try {
                // On a ParseException, presetDate stays null and the picker falls back to the
                // current date.
                if (dateString != null) {
                    presetDate = dateFormat.parse(dateString);
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //the patch check makes sure only one date selection is delivered per dialog.
        patchCheck = false;

        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();

        if (presetDate != null) {
            c.setTime(presetDate);
        }

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.DatePickerDialogTheme, this, year, month, day);
        dialog.getDatePicker().setCalendarViewShown(true);

        dialog.getDatePicker().setSpinnersShown(false);
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        //month starts at 0..

        //only accept exactly one selection if patchcheck is enable
        if (patchCheck) {
            return;
        }
        // onCreateDialog clears the flag and the first onDateSet sets it again. Further calls are
        // ignored until a new dialog is created.
        patchCheck = true;
        if (listener == null) {
            return;
        }

        // DatePicker months are zero-based, so one is added for the string and for the listener.
        // For example, month 0, day 5 and year Y give "1-5-Y", and the listener receives month 1.
        String cleanDateString = (month + 1) + "-" + day + "-" + year;
        listener.onDateSelected(cleanDateString, year, month + 1, day);
    }


    public void setOnDateSelectedListener(onDateSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the selected date, both as an "M-d-yyyy" string and as its parts.
     */
    public interface onDateSelectedListener {

        /**
         *
         * @param dateString the selected date as "M-d-yyyy"
         */

         void onDateSelected(String dateString, int yyyy, int mm, int dd);
    }
}
