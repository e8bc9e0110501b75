/*
 * Shows a time picker dialog, preset from an optional "H:m" argument. When the user confirms, it
 * writes the time back to the host activity in two forms: an unpadded 24-hour string in
 * setReminderTime and a 12-hour label in the tvTime view. onCreate parses the argument before
 * onCreateDialog reads it, and the host activity must be an IndividualInfoSuper.
 */
package com.ralbenix.base.models;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.ralbenix.base.R;
import com.ralbenix.base.individuals.IndividualInfoSuper;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    /**
     * Both stay null unless the argument splits into at least two parts; in that case they hold
     * the raw text of the first two parts.
     */
    String presetHourStr, presetMinStr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // Take the preset time from the "H:m" argument, if given
        if (args != null) {

            String dateTime = args.getString("dateString");
            String[] tempArr = dateTime.split(":");
            // Extra parts are ignored, so "10:15:00" presets hour 10 and minute 15.
            if (tempArr.length >= 2) {
                presetHourStr = tempArr[0];
                presetMinStr = tempArr[1];
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // These defaults apply only when no preset was parsed.
        int hour = 9;
        int minute = 30;

        if (presetHourStr != null && presetMinStr != null) {
            hour = Integer.valueOf(presetHourStr);
            minute = Integer.valueOf(presetMinStr);
        }

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), R.style.DatePickerDialogTheme, this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);

        String am = "";
        if (c.get(Calendar.AM_PM) == 0)
            am = "AM";
        if (c.get(Calendar.AM_PM) == 1)
            am = "PM";

        // HOUR runs from 0 to 11, so midnight and noon show as 12. For example, 13:05 gives HOUR 1
        // and PM, producing the label "1:05 PM".
        String hour = "" + (c.get(Calendar.HOUR) == 0 ? 12 : c.get(Calendar.HOUR));

        // store the chosen time in "H:m" form on the activity
        ((IndividualInfoSuper) getActivity()).setReminderTime = c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE);

        // Only the label pads the minutes; for 13:05 the stored reminder string is "13:5".
        String minutes = String.format("%02d", c.get(Calendar.MINUTE));
        ((TextView) getActivity().findViewById(R.id.tvTime)).setText(hour + ":" + minutes + " " + am);
    }
}
