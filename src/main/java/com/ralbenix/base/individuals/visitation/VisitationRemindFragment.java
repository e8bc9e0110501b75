/*
 * Lets the user edit the reminder on the hosting IndividualInfoSuper activity's visOccurrence: a
 * memo, a date and a time. onCreateView puts a blank reminder in place when none exists, shows the
 * stored or default date and time, and wires the date, time, clear and save buttons. The chosen
 * date lives in yyyy, mm and dd, which are filled first from the stored or default value and later
 * by onDateSelected after the date picker. Clear marks yyyy as -1. Save then either copies the
 * fields, the memo and the activity's setReminderTime into the reminder, or erases it when yyyy is
 * -1, and pops the back stack.
 */
package com.ralbenix.base.individuals.visitation;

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
import com.ralbenix.base.individuals.IndividualInfoSuper;
import com.ralbenix.base.individuals.visitation.models.VisitationReminder;
import com.ralbenix.base.models.DatePickerFragment;
import com.ralbenix.base.models.TimePickerFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class VisitationRemindFragment extends Fragment implements DatePickerFragment.onDateSelectedListener {
    TextView TextView_Date;
    TextView TextView_Time;
    EditText EditText_Memo;
    Button Button_SetDate;
    Button Button_SetTime;
    Button Button_Clear;
    Button Button_Save;
    /**
     * date holds today's date as unpadded year-month-day and is built only when no date is stored;
     * hour and minute hold the 9:30 default used to build the string that is parsed below.
     */
    private String date;
    private int hour;
    private int minute;

    /**
     * Selected year, 1-based month and day, written by onCreateView and onDateSelected and read by
     * Save; yyyy of -1 means Clear was pressed.
     */
    int yyyy, mm, dd;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View vw = inflater.inflate(R.layout.fragment_visitation_reminder, container, false);
        EditText_Memo = vw.findViewById(R.id.etReminderMemo);
        TextView_Time = vw.findViewById(R.id.tvTime);
        TextView_Date = vw.findViewById(R.id.tvDate);
        Button_SetDate = vw.findViewById(R.id.bDate);
        Button_SetDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDate();

            }
        });
        Calendar cal = Calendar.getInstance();
        String reminderDate;
        // An empty reminder is attached before any other branch reads it, so the reads below and
        // the Set Time handler find one.
        if (((IndividualInfoSuper) getActivity()).visOccurrence.reminder == null){
            ((IndividualInfoSuper) getActivity()).visOccurrence.reminder = new VisitationReminder();
            ((IndividualInfoSuper) getActivity()).visOccurrence.reminder.reminderMemo = "";
            ((IndividualInfoSuper) getActivity()).visOccurrence.reminder.reminderDate = "";
            ((IndividualInfoSuper) getActivity()).visOccurrence.reminder.needsReminder = false;
            ((IndividualInfoSuper) getActivity()).visOccurrence.reminder.reminderTime = "";
            // The default is built as "9:30" without padding; SimpleDateFormat still parses the
            // single-digit hour against HH.
            hour = 9;
            minute = 30;
            ((IndividualInfoSuper) getActivity()).setReminderTime = "09:30";
            // Calendar.MONTH counts from 0, hence the +1, and no part is padded: month index 2 and
            // day 7 give "-3-7".
            date = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH);
            reminderDate = date + "T" + hour + ":" + minute;
        }
        else{
            EditText_Memo.setText(((IndividualInfoSuper) getActivity()).visOccurrence.reminder.reminderMemo);
            // A stored date with no stored time defaults the view to 9:30. setReminderTime is
            // refreshed in both branches, so Save never keeps an earlier record's time.
            if (((IndividualInfoSuper) getActivity()).visOccurrence.reminder.reminderDate != null && !((IndividualInfoSuper) getActivity()).visOccurrence.reminder.reminderDate.equals("")){
                if (((IndividualInfoSuper) getActivity()).visOccurrence.reminder.reminderTime != null && !((IndividualInfoSuper) getActivity()).visOccurrence.reminder.reminderTime.equals("")){
                    ((IndividualInfoSuper) getActivity()).setReminderTime = ((IndividualInfoSuper) getActivity()).visOccurrence.reminder.reminderTime;
                    // Joins the stored date and time into the yyyy-MM-dd'T'HH:mm shape parsed
                    // below; if that parse fails, the catch shows 9:30 AM instead.
                    reminderDate = ((IndividualInfoSuper) getActivity()).visOccurrence.reminder.reminderDate + "T" + ((IndividualInfoSuper) getActivity()).visOccurrence.reminder.reminderTime;
                }
                else{
                    hour = 9;
                    minute = 30;
                    ((IndividualInfoSuper) getActivity()).setReminderTime = "09:30";
                    reminderDate = ((IndividualInfoSuper) getActivity()).visOccurrence.reminder.reminderDate + "T" + hour + ":" + minute;
                }
            }
            else{
                hour = 9;
                minute = 30;
                ((IndividualInfoSuper) getActivity()).setReminderTime = "09:30";
                date = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH);
                reminderDate = date + "T" + hour + ":" + minute;
            }
        }
        Calendar parsed = Calendar.getInstance();
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
        try {
            parsed.setTime(format1.parse(reminderDate));
            StringBuilder dateBuilder = new StringBuilder();
            // Calendar.HOUR is the 12-hour value 0 to 11, and minutes are padded to two digits, so
            // 13:05 gives "1:05" and then "PM".
            dateBuilder.append(parsed.get(Calendar.HOUR)).append(":").append(String.format("%02d",parsed.get(Calendar.MINUTE)));
            if(parsed.get(Calendar.AM_PM) == 0) {
                dateBuilder.append("AM");
            }
            else {
                dateBuilder.append("PM");
            }
            String time = dateBuilder.toString();
            // Noon and midnight come out with hour 0, so 00:15 becomes "0:15AM" and is shown as
            // "12:15AM", and 12:30 is shown as "12:30PM".
            if (time.startsWith("0:")) {
                time = "12" + time.substring(1);
            }
           TextView_Time.setText(time);
            // mm is shifted to 1-based so onCreateView, onDateSelected and Save all use the same
            // month scale.
            yyyy = parsed.get(Calendar.YEAR);
            mm = parsed.get(Calendar.MONTH)+1;
            dd = parsed.get(Calendar.DATE);
            SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
            Date convertedDate = new Date();
            // The date is rebuilt without the time and parsed again only to format the label as
            // "EEE, dd MMM yyyy": weekday, two-digit day, short month name, four-digit year.
            String proDate = yyyy + "-" + mm + "-" + dd;
            try {
                convertedDate = format2.parse(proDate);
                String dayOfTheWeek = (String) DateFormat.format("EEE", convertedDate);
                String day =          (String)  DateFormat.format("dd",   convertedDate);
                String monthString =  (String)  DateFormat.format("MMM",  convertedDate);
                String year =         (String)  DateFormat.format("yyyy", convertedDate);
                TextView_Date.setText(dayOfTheWeek + ", " + day + " " + monthString + " " + year);
            } catch (java.text.ParseException e) {
                e.printStackTrace();
            }
        } catch (java.text.ParseException e) {
            // When reminderDate cannot be parsed, the date label is not set and the time label
            // shows the 9:30 AM default.
            TextView_Time.setText("9:30" + " AM");
            e.printStackTrace();
        }
        Button_Save = vw.findViewById(R.id.bSave);
        Button_Save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                // Creates a reminder if none is attached, so the field writes below have a target.
                if (((IndividualInfoSuper) getActivity()).visOccurrence.reminder == null){
                    ((IndividualInfoSuper) getActivity()).visOccurrence.reminder = new VisitationReminder();
                }
                ((IndividualInfoSuper) getActivity()).visOccurrence.reminder.reminderMemo = EditText_Memo.getText().toString().trim();
                // yyyy is -1 only after Clear with no later date pick; otherwise the reminder is
                // saved with needsReminder set.
                if (yyyy != -1) {
                    String reminderDate = "";
                    reminderDate = reminderDate + yyyy;
                    // Month and day are zero-padded to two digits, so mm 3 and dd 5 give "-03-05",
                    // matching the yyyy-MM-dd form.
                    if(mm < 10){
                        reminderDate = reminderDate + "-0" + mm;
                    }
                    else{
                        reminderDate = reminderDate + "-" + mm;
                    }
                    if(dd < 10){
                        reminderDate = reminderDate + "-0" + dd;
                    }
                    else{
                        reminderDate = reminderDate + "-" + dd;
                    }
                    ((IndividualInfoSuper) getActivity()).visOccurrence.reminder.reminderDate = reminderDate;

                    // The activity's setReminderTime, which onCreateView always sets, is
                    // preferred; the label text, in its 12-hour form such as "9:30AM", is stored
                    // only when setReminderTime is null or empty.
                    if(((IndividualInfoSuper) getActivity()).setReminderTime != null &&!((IndividualInfoSuper) getActivity()).setReminderTime.equals("")){
                        ((IndividualInfoSuper) getActivity()).visOccurrence.reminder.reminderTime = ((IndividualInfoSuper) getActivity()).setReminderTime;
                    }
                    else{
                        String inputTime = TextView_Time.getText().toString().trim();
                        if (inputTime != null && !inputTime.equals("")){
                            ((IndividualInfoSuper) getActivity()).visOccurrence.reminder.reminderTime = inputTime;
                        }
                    }
                    ((IndividualInfoSuper) getActivity()).visOccurrence.reminder.needsReminder = true;
                }
                else{
                    ((IndividualInfoSuper) getActivity()).visOccurrence.reminder.reminderDate = "";
                    ((IndividualInfoSuper) getActivity()).visOccurrence.reminder.reminderTime = "";
                    ((IndividualInfoSuper) getActivity()).visOccurrence.reminder.reminderMemo = "";
                    ((IndividualInfoSuper) getActivity()).visOccurrence.reminder.needsReminder = false;
                }
                // Hides the soft keyboard left open by the memo field before the fragment leaves
                // the back stack.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(EditText_Memo.getWindowToken(),0);
                getFragmentManager().popBackStack();
            }
        });

        Button_SetTime = vw.findViewById(R.id.bTime);
        Button_SetTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogFragment newFragment = new TimePickerFragment();
                // The picker gets the stored reminder time under the key "dateString" only when
                // one is stored; otherwise it gets no arguments.
                if(((IndividualInfoSuper) getActivity()).visOccurrence.reminder.reminderTime != null && !((IndividualInfoSuper) getActivity()).visOccurrence.reminder.reminderTime.isEmpty()){
                    Bundle args = new Bundle();
                    args.putString("dateString", ((IndividualInfoSuper) getActivity()).visOccurrence.reminder.reminderTime);
                    newFragment.setArguments(args);
                }
                newFragment.show(getFragmentManager(), "timePicker");
            }
        });
        //clear date,time selected
        Button_Clear = vw.findViewById(R.id.bClear);
        Button_Clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //clear date, time, and memos
                TextView_Date.setText("");
                TextView_Time.setText("");
                EditText_Memo.setText("");
                // Only yyyy is reset; mm and dd keep old values but Save ignores them while yyyy
                // is -1. The stored reminder is blanked only when Save runs, and a later date pick
                // replaces -1 and saves again.
                yyyy = -1;
            }
        });

        return vw;
    }

    //set date for reminder
    private void setDate(){
        // The stored date goes to the picker as "dateString" when present, and this fragment is
        // registered as both target and listener so the choice reaches onDateSelected.
        DatePickerFragment newDateFragment = new DatePickerFragment();
        if (((IndividualInfoSuper) getActivity()).visOccurrence.reminder.reminderDate != null && !((IndividualInfoSuper) getActivity()).visOccurrence.reminder.reminderDate.isEmpty()){
            Bundle args = new Bundle();
            args.putString("dateString", ((IndividualInfoSuper) getActivity()).visOccurrence.reminder.reminderDate);
            newDateFragment.setArguments(args);
        }
        newDateFragment.setTargetFragment(this, 0);
        newDateFragment.setOnDateSelectedListener(this);
        newDateFragment.show(getFragmentManager(), "datePicker");
    }

    @Override
    public void onDateSelected(String date, int year, int month, int day) {
        // month is stored as given and treated as 1-based, since Save pads it as mm and the parse
        // below reads it with MM.
        yyyy = year;
        mm = month;
        dd = day;
        Date convertedDate = new Date();
        // Uses the same unpadded string and label format as onCreateView; on a parse failure the
        // fields keep the new values but the label is not updated.
        String proDate = yyyy + "-" + mm + "-" + dd;
        try {
            convertedDate = new SimpleDateFormat("yyyy-MM-dd").parse(proDate);
            String dayOfTheWeek = (String) DateFormat.format("EEE", convertedDate);
            String day2 = (String) DateFormat.format("dd", convertedDate);
            String monthString = (String) DateFormat.format("MMM", convertedDate);
            String year2 = (String) DateFormat.format("yyyy", convertedDate);
            TextView_Date.setText(dayOfTheWeek + ", " + day2 + " " + monthString + " " + year2);
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
    }
}
