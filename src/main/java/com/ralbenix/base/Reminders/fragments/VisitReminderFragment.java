/*
 * Lets the user view and edit the reminder attached to the activity's current visit occurrence,
 * which holds a date, a time and a memo. onCreateView reads that reminder, creating an empty one
 * when it is absent. It fills the date and time labels from the reminder or from today at 9:30,
 * then wires buttons to a date picker, a time picker, Clear and Save. The chosen date lives in
 * yyyy, mm and dd, filled first from the parsed reminder and later by onDateSelected. Save writes
 * the memo, the zero-padded date and the activity's setReminderTime back into the shared reminder,
 * then pops the back stack.
 */
package com.ralbenix.base.Reminders.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.ralbenix.base.R;
import com.ralbenix.base.Reminders.RemindersInfoSuper;
import com.ralbenix.base.individuals.visitation.models.VisitationReminder;
import com.ralbenix.base.models.DatePickerFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class VisitReminderFragment extends Fragment implements DatePickerFragment.onDateSelectedListener {
	
	TextView TextView_Date, TextView_Time;
	/**
	 * Year, 1-based month and day of the chosen date, read by Save; a yyyy of -1 means Clear was
	 * pressed and Save should wipe the reminder.
	 */
	int yyyy, mm, dd;
	Button Button_SetDate, Button_SetTime, Button_Save, Button_Clear;
	EditText EditText_Memo;
	/**
	 * Today's date as unpadded year-month-day, built only when no stored date exists.
	 */
	private String date;
	/**
	 * Together with minute, the default 9:30 time used to build the parse string when no time is
	 * stored.
	 */
	private int hour;
	private int minute;
	
	/**
	 * Marks the host activity's tab, then derives the initial date and time from the shared
	 * reminder before wiring the buttons.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((RemindersInfoSuper) getActivity()).currentTab = RemindersInfoSuper.ReminderTabs.SETREMINDER;
		final View view = inflater.inflate(R.layout.fragment_visitation_reminder, container, false);
		EditText_Memo = (EditText) view.findViewById(R.id.etReminderMemo);
		TextView_Time = (TextView) view.findViewById(R.id.tvTime);
		TextView_Date = (TextView) view.findViewById(R.id.tvDate);
		
		Button_SetDate = (Button) view.findViewById(R.id.bDate);
		Button_SetDate.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				setDate();
			}
		});
		
		String dateString;
		Calendar cal = Calendar.getInstance();
		// There are three cases: a stored date with a stored time, a stored date without a time
		// (which defaults to 9:30), or no stored date (today at 9:30).
		if (((RemindersInfoSuper) getActivity()).visitOccurrence.reminder != null) {
			EditText_Memo.setText(((RemindersInfoSuper) getActivity()).visitOccurrence.reminder.reminderMemo);
			if (((RemindersInfoSuper) getActivity()).visitOccurrence.reminder.reminderDate != null && 
					!((RemindersInfoSuper) getActivity()).visitOccurrence.reminder.reminderDate.equals("")) {
				if (((RemindersInfoSuper) getActivity()).visitOccurrence.reminder.reminderTime != null && 
						!((RemindersInfoSuper) getActivity()).visitOccurrence.reminder.reminderTime.equals("")) {
					// The stored time becomes the one Save keeps, replacing any earlier record's.
					((RemindersInfoSuper) getActivity()).setReminderTime = ((RemindersInfoSuper) getActivity()).visitOccurrence.reminder.reminderTime;
					dateString = ((RemindersInfoSuper) getActivity()).visitOccurrence.reminder.reminderDate + "T" + ((RemindersInfoSuper) getActivity()).visitOccurrence.reminder.reminderTime;
				} else {
					hour = 9;
					minute = 30;
					((RemindersInfoSuper) getActivity()).setReminderTime = "09:30";
					// hour and minute are joined unpadded, giving for example "2024-03-05T9:30";
					// the parse below still accepts a single-digit hour.
					dateString = ((RemindersInfoSuper) getActivity()).visitOccurrence.reminder.reminderDate + "T" + hour + ":" + minute;
				}
			} else {
				hour = 9;
				minute = 30;
				((RemindersInfoSuper) getActivity()).setReminderTime = "09:30";
				date = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH)+1) + "-" + cal.get(Calendar.DAY_OF_MONTH);
				if (minute < 10) {
					dateString = date + "T" + hour + ":0" + minute;
				} else {
					dateString = date + "T" + hour + ":" + minute;
				}
				
			}
		} else {
			((RemindersInfoSuper) getActivity()).visitOccurrence.reminder = new VisitationReminder();
			((RemindersInfoSuper) getActivity()).visitOccurrence.reminder.reminderMemo = "";
			((RemindersInfoSuper) getActivity()).visitOccurrence.reminder.reminderDate = "";
			((RemindersInfoSuper) getActivity()).visitOccurrence.reminder.needsReminder = false;
			((RemindersInfoSuper) getActivity()).visitOccurrence.reminder.reminderTime = "";
			// The empty reminder created above means later reads of its fields, such as the time
			// button's, always find an object.
			hour = 9;
			minute = 30;
			((RemindersInfoSuper) getActivity()).setReminderTime = "09:30";
			date = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH)+1) + "-" + cal.get(Calendar.DAY_OF_MONTH);
			dateString = date + "T" + hour + ":" + minute;
		}
		
		Calendar calt = Calendar.getInstance();
		// SimpleDateFormat's parse ignores pattern width for non-adjacent numeric fields, so
		// unpadded strings like "2024-3-5T9:30" parse the same as padded ones.
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
		Date dt;
		try {
			dt = format1.parse(dateString);
			calt.setTime(dt);
			StringBuilder time = new StringBuilder();
			// Calendar.HOUR runs 0-11, so 0 is shown as 12; for example 14:05 gives HOUR 2, MINUTE
			// 5 and AM_PM 1, and displays "2:05PM".
			time.append(calt.get(Calendar.HOUR) == 0 ? 12 : calt.get(Calendar.HOUR));
			time.append(":");
			time.append(String.format("%02d", calt.get(Calendar.MINUTE)));
			if (calt.get(Calendar.AM_PM) == 0) {
				time.append("AM");
			} else {
				time.append("PM");
			}
			TextView_Time.setText(time.toString());
			
			// MONTH is 0-based, so mm is stored 1-based, matching what Save pads and what the
			// yyyy-MM-dd parse below expects.
			yyyy = calt.get(Calendar.YEAR);
			mm = calt.get(Calendar.MONTH) + 1;
			dd = calt.get(Calendar.DATE);
			

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date datet = new Date();

			// Rebuilding and reparsing the date yields a Date at midnight, which feeds the long
			// "EEE, dd MMM yyyy" label.
			String dateStrt = yyyy + "-" + mm + "-" + dd;
			Date dayt;
			try {
				dayt = sdf.parse(dateStrt);
				TextView_Date.setText(DateFormat.format("EEE, dd MMM yyyy", dayt).toString());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} catch (ParseException e) {
			TextView_Time.setText("9:30 AM");
			e.printStackTrace();
		}
		
		Button_Save = (Button) view.findViewById(R.id.bSave);
		Button_Save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Guards against the shared reminder being null before its fields are written.
				if (((RemindersInfoSuper) getActivity()).visitOccurrence.reminder == null) {
					((RemindersInfoSuper) getActivity()).visitOccurrence.reminder = new VisitationReminder();
				}
				
				((RemindersInfoSuper) getActivity()).visitOccurrence.reminder.reminderMemo = EditText_Memo.getText().toString().trim();
				
				// For example, yyyy 2024, mm 3 and dd 5 become "2024-03-05", with month and day
				// padded to two digits.
				if (yyyy != -1) {
					String dateText = "" + yyyy;
					
					if (mm < 10) {
						dateText += "-0" + mm;
					}
					else {
						dateText += "-" + mm;
					}
					
					if (dd < 10) {
						dateText += "-0" + dd;
					}
					else {
						dateText += "-" + dd;
					}
					((RemindersInfoSuper) getActivity()).visitOccurrence.reminder.reminderDate = dateText;
					// The activity's setReminderTime takes precedence; onCreateView sets it in
					// every branch, so the label text is used only if it was emptied elsewhere.
					if (((RemindersInfoSuper) getActivity()).setReminderTime != null && !((RemindersInfoSuper) getActivity()).setReminderTime.equals("")) {
						((RemindersInfoSuper) getActivity()).visitOccurrence.reminder.reminderTime = ((RemindersInfoSuper) getActivity()).setReminderTime;
					}
					else {
						String time = TextView_Time.getText().toString().trim();
						if (time != null && !time.equals("")) {
							((RemindersInfoSuper) getActivity()).visitOccurrence.reminder.reminderTime = time;
						}
					}
					((RemindersInfoSuper) getActivity()).visitOccurrence.reminder.needsReminder = true;
				} else {
					((RemindersInfoSuper) getActivity()).visitOccurrence.reminder.reminderDate = "";
					((RemindersInfoSuper) getActivity()).visitOccurrence.reminder.reminderTime = "";
					((RemindersInfoSuper) getActivity()).visitOccurrence.reminder.reminderMemo = "";
					((RemindersInfoSuper) getActivity()).visitOccurrence.reminder.needsReminder = false;
				}
				
				// Hides the keyboard opened by the memo field before leaving, then returns to the
				// previous screen by popping the back stack.
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(EditText_Memo.getWindowToken(), 0);
				getFragmentManager().popBackStack();
			}
		});
		
		Button_Clear = (Button) view.findViewById(R.id.bClear);
		Button_Clear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView_Date.setText("");
				TextView_Time.setText("");
				EditText_Memo.setText("");
				// The -1 flags the cleared state, and Save then blanks every reminder field and
				// sets needsReminder false, unless a new date is picked first, since
				// onDateSelected overwrites yyyy.
				yyyy = -1;
			}
		});
		
		Button_SetTime = (Button) view.findViewById(R.id.bTime);
		Button_SetTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

		        DialogFragment timePicker = new ReminderTimePickerFragment();
				
				// When a time is stored, it is handed to the picker under the key "dateString".
				if (((RemindersInfoSuper) getActivity()).visitOccurrence.reminder.reminderTime != null && 
						!((RemindersInfoSuper) getActivity()).visitOccurrence.reminder.reminderTime.equals("")) {
					Bundle bundle = new Bundle();
					bundle.putString("dateString", ((RemindersInfoSuper) getActivity()).visitOccurrence.reminder.reminderTime);
					timePicker.setArguments(bundle);
				}
		        
		        timePicker.show(getFragmentManager(), "timePicker");
			}
		});
		
		((RemindersInfoSuper) getActivity()).setNavBar("Set Reminder");
		return view;
	}
	
	/**
	 * Opens the date picker seeded with the stored reminder date, if there is one; the listener
	 * set here routes the result back to onDateSelected.
	 */
	private void setDate() {
		DialogFragment dialog = new DatePickerFragment();
		if (((RemindersInfoSuper) getActivity()).visitOccurrence.reminder != null && ((RemindersInfoSuper) getActivity()).visitOccurrence.reminder.reminderDate != null && !((RemindersInfoSuper) getActivity()).visitOccurrence.reminder.reminderDate.isEmpty()) {
			Bundle bundle = new Bundle();
			bundle.putString("dateString", ((RemindersInfoSuper) getActivity()).visitOccurrence.reminder.reminderDate);
			dialog.setArguments(bundle);
		}
		dialog.setTargetFragment(VisitReminderFragment.this, 0);
		((DatePickerFragment) dialog).setOnDateSelectedListener(this);
		dialog.show(getFragmentManager(), "datePicker");
	}
	

	/**
	 * Stores the picked date in yyyy, mm and dd for Save and reformats it for the label; both the
	 * yyyy-MM-dd parse and Save's padding read mm as 1-based.
	 */
	@Override
	public void onDateSelected(String dateString, final int year, final int monthOfYear, final int dayOfMonth) {
		yyyy = year;
		mm = monthOfYear;
		dd = dayOfMonth;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();

		String dateStr = yyyy + "-" + mm + "-" + dd;
		Date day;
		try {
			day = sdf.parse(dateStr);

				TextView_Date.setText(DateFormat.format("EEE, dd MMM yyyy", day).toString());
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
}
