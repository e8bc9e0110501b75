package com.ralbenix.base.Reminders.fragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.ralbenix.base.R;
import com.ralbenix.base.Reminders.RemindersInfoSuper;

import java.util.Calendar;

/**
 * The host activity must be a RemindersInfoSuper, because onTimeSet writes the chosen time to it.
 */
public class ReminderTimePickerFragment extends DialogFragment implements
		TimePickerDialog.OnTimeSetListener {
	
	String presetHourStr, presetMinStr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // Get the arguments
		Bundle args = getArguments();

		// Read the preset time from the "dateString" argument ("hour:minute")
		if (args != null) {
			// Expected format is "hour:minute"; for example, "14:05" gives "14" and "05". Parts
			// after the second are ignored.
			String[] dateString = args.getString("dateString").split(":");

			// Only use the preset when both hour and minute are present
			if (dateString.length >= 2) {
				presetHourStr = dateString[0];
				presetMinStr = dateString[1];
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// 9:30 is used when no preset was given or the preset had fewer than two parts.
		int mHour = 9;
		int mMin = 30;
		if (presetHourStr != null && presetMinStr != null) {
			mHour = Integer.valueOf(presetHourStr);
			mMin = Integer.valueOf(presetMinStr);
		}

		// Create a new instance of TimePickerDialog and return it
		return new TimePickerDialog(getActivity(),
				R.style.DatePickerDialogTheme, this, mHour, mMin,
				DateFormat.is24HourFormat(getActivity()));
	}

	/**
	 * setReminderTime stores the 24-hour hour and an unpadded minute, so 13:07 is stored as "13:7"
	 * while the label reads "1:07 PM".
	 */
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

		// Declares a base TextView
		TextView tvTimeElement;

		// *** Do something with the time chosen by the user ***

		// First, create a Calendar object to handle translating the time info
		// to a string
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);

		String amOrPM = "";
		// Calendar.AM is 0 and Calendar.PM is 1.
		if (calendar.get(Calendar.AM_PM) == 0) {
			amOrPM = "AM";
		} else if (calendar.get(Calendar.AM_PM) == 1) {
			amOrPM = "PM";
		}

		String hours = "";
		// HOUR runs from 0 to 11, so noon and midnight read 0 and are shown as 12.
		if (calendar.get(Calendar.HOUR) == 0) {
			hours = "12";
		} else {
			hours = "" + calendar.get(Calendar.HOUR);
		}

		// Set the Reminder Time variable
		
		((RemindersInfoSuper)getActivity()).
			setReminderTime = calendar.get(Calendar.HOUR_OF_DAY)
				+ ":" + calendar.get(Calendar.MINUTE);

		// *** Set the TV text ***

		// Next, set the TV text using the new information
		// This is shown with 2 digits for the minute - "02"
		final String strMinutes = String.format("%02d", calendar.get(Calendar.MINUTE));

		// tvTime is looked up in the activity's layout, not the dialog's. If it is absent, only
		// setReminderTime changes.
		tvTimeElement = (TextView) getActivity().findViewById(R.id.tvTime);
		if (tvTimeElement != null) {
			tvTimeElement.setText(hours + ":" + strMinutes + " " + amOrPM);
		}

	}
}
