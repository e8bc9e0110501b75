/*
 * A setup screen where the user picks the attendance date, the kiosk mode flag and the group, each
 * written straight into BarcodeAttendanceActivity's public fields. onResume marks the frame as
 * GroupSelect and runs fragmentSetup only when the application has connection info; otherwise the
 * spinner stays visible. fragmentSetup shows the date, defaulting to today, then either fetches
 * groups through AttendanceGroupAPI or reuses the list cached on BaseApplication. On a successful
 * fetch, requestFinished calls loadSets, which caches and displays the list. Tapping a group
 * stores it, switches the frame to BarcodeScanner and reruns the activity's init, which replaces
 * this fragment with the scanner.
 */
package com.ralbenix.base.barcodeattendance.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralbenix.base.API.AttendanceGroupAPI;
import com.ralbenix.base.R;
import com.ralbenix.base.application.BaseApplication;
import com.ralbenix.base.barcodeattendance.BarcodeAttendanceActivity;
import com.ralbenix.base.barcodeattendance.BarcodeAttendanceViewModel;
import com.ralbenix.base.models.AttendanceGroups;
import com.ralbenix.base.models.AttendanceGroupsAdapter;
import com.ralbenix.base.models.DatePickerFragment;
import com.ralbenix.base.models.Groups;
import com.ralbenix.base.stickylistheaders.StickyListHeadersListView;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.RalbenixApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BarcodeAttendanceSetupFragment extends Fragment implements RalbenixSession.SessionResponseHandler, DatePickerFragment.onDateSelectedListener {
    View view;
    StickyListHeadersListView groupList;
    AttendanceGroupAPI groupInfo;
    AttendanceGroupsAdapter adapter;
    TextView TextView_Date;
    Button Button_Date;
    Switch Switch_KioskMode;
    ProgressBar progressBar;

    /**
     * Last date picked, with the month kept as the date picker passed it in.
     */
    int yyyy;
    int mm;
    int dd;

    public BarcodeAttendanceSetupFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_barcode_setup, container, false);
        groupList = view.findViewById(R.id.lvGroups);
        TextView_Date = view.findViewById(R.id.tvDate);
        Button_Date = view.findViewById(R.id.bDate);
        progressBar = view.findViewById(R.id.pbSpinner);
        return view;
    }

    @Override
    public void onResume() {
        ((BarcodeAttendanceActivity) requireActivity()).barcodeAttendanceViewModel.frame = BarcodeAttendanceViewModel.Frame.GroupSelect;
        super.onResume();
        progressBar.setVisibility(View.VISIBLE);
        // Without connection info nothing is wired up, including the date button and the kiosk
        // switch.
        if (((RalbenixApplication) requireActivity().getApplication()).getConnectionInfo() != null) {
            fragmentSetup();
        }
    }

    public void fragmentSetup() {
        Button_Date.setOnClickListener(view -> setDate());

        Switch_KioskMode = view.findViewById(R.id.switchKiosk);
        // The listener is attached before setChecked below, so restoring a true value fires it and
        // writes the same preference again.
        Switch_KioskMode.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            ((BarcodeAttendanceActivity) requireActivity()).kioskMode = isChecked;
            SharedPreferences.Editor prefsEditor = requireActivity().getSharedPreferences("MyProvision", Context.MODE_PRIVATE).edit();
            // The activity reads this same "MyProvision" file and "kioskMode" key in init.
            prefsEditor.putBoolean("kioskMode", ((BarcodeAttendanceActivity) requireActivity()).kioskMode);
            prefsEditor.apply();
        });
        Switch_KioskMode.setChecked(((BarcodeAttendanceActivity) requireActivity()).kioskMode);

        // Set default date of today
        SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        // An existing date, such as one set before the scanner was opened, is kept and only
        // redisplayed: the yyyy-MM-dd string is parsed and shown in "EEE, dd MMM yyyy" form.
        if (((BarcodeAttendanceActivity) requireActivity()).date != null) {
            try {
                Date weekStartDate = fullDateFormat.parse(((BarcodeAttendanceActivity) requireActivity()).date);
                TextView_Date.setText(DateFormat.format("EEE, dd MMM yyyy", weekStartDate).toString());
            } catch (ParseException pe) {
                // A date that does not parse leaves the label as it was.
                pe.printStackTrace();
            }
        } else {
            ((BarcodeAttendanceActivity) requireActivity()).date = fullDateFormat.format(new Date());
            // Print to UI
            try {
                // Today is stored in server form first and then parsed back for display, so the
                // shown day comes from the stored string.
                Date weekStartDate = fullDateFormat.parse(((BarcodeAttendanceActivity) requireActivity()).date);
                TextView_Date.setText(DateFormat.format("EEE, dd MMM yyyy", weekStartDate).toString());
            } catch (ParseException pe) {
                pe.printStackTrace();
            }
        }

        if (((RalbenixApplication) requireActivity().getApplication()).getConnectionInfo() != null) {
            // Groups are fetched once and cached on BaseApplication; later visits reuse the cached
            // list without a request.
            if (((BaseApplication) requireContext().getApplicationContext()).attendanceGroups == null) {
                getGroups();
            } else {
                loadGroupsDirectly();
            }
        }
    }

    private void loadGroupsDirectly() {
        displayGroups((ArrayList) ((BaseApplication) requireContext().getApplicationContext()).attendanceGroups);
    }

    private void getGroups() {
        progressBar.setVisibility(View.VISIBLE);
        groupInfo = new AttendanceGroupAPI(((RalbenixApplication) requireActivity().getApplication()).session);
        groupInfo.sessionResponseHandler = this;
        groupInfo.execute();
    }

    private void loadSets() {
        ((BaseApplication) requireContext().getApplicationContext()).attendanceGroups = groupInfo.groupNames;
        displayGroups((ArrayList) groupInfo.groupNames);
    }

    private void displayGroups(ArrayList<AttendanceGroups> groups) {
        progressBar.setVisibility(View.INVISIBLE);
        // A new adapter is built on each display.
        adapter = new AttendanceGroupsAdapter(requireActivity(), R.layout.groups_list_row, groups);
        groupList.setAdapter(adapter);

        groupList.setOnItemClickListener((adapterView, view, i, l) -> {
            // The clicked position goes to setRecord, which reads the item back through
            // groupList.getItemAtPosition.
            setRecord(i);
            adapter.notifyDataSetChanged();
        });
    }

    /**
     * Hands control to the scanner. selectedGroup must be set before init, because the scanner
     * reads it for its label and when marking attendance.
     */
    private void setRecord(int group) {
        ((BarcodeAttendanceActivity) requireActivity()).selectedGroup = (Groups) groupList.getItemAtPosition(group);
        ((BarcodeAttendanceActivity) requireActivity()).barcodeAttendanceViewModel.frame = BarcodeAttendanceViewModel.Frame.BarcodeScanner;
        ((BarcodeAttendanceActivity) requireActivity()).init();
    }

    private void setDate() {
        DatePickerFragment dateFragment = new DatePickerFragment();
        // The target fragment and the listener route the picked date back to onDateSelected.
        dateFragment.setTargetFragment(this, 0);
        dateFragment.setOnDateSelectedListener(this);
        dateFragment.show(getFragmentManager(), "datePicker");
    }

    @Override
    public void onDateSelected(String weekStart, int year, int month, int day) {
        yyyy = year;
        mm = month;
        dd = day;
        String serverDate;

        serverDate = yyyy + "";

        // Month and day are zero-padded to two digits: month 3 and day 7 append "-03-07", while
        // month 11 and day 15 append "-11-15". The month is used as passed in, with no offset
        // added.
        serverDate += (mm < 10) ? "-0" + mm : "-" + mm;
        serverDate += (dd < 10) ? "-0" + dd : "-" + dd;

        ((BarcodeAttendanceActivity) requireActivity()).date = serverDate;
        SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        if (((BarcodeAttendanceActivity) requireActivity()).date != null) {
            try {
                Date weekStartDate = fullDateFormat.parse(((BarcodeAttendanceActivity) requireActivity()).date);
                TextView_Date.setText(DateFormat.format("EEE, dd MMM yyyy", weekStartDate).toString());
            } catch (ParseException pe) {
                pe.printStackTrace();
            }
        } else {
            TextView_Date.setText("No Date");
        }
    }

    @Override
    public void requestFinished(RalbenixSession.ResponseType instruction) {
        // Only OK loads the groups. NOT_LOGGED_IN shows error 13 and any other response shows
        // error 14, and in both cases the spinner stays visible.
        if (instruction == RalbenixSession.ResponseType.OK) {
            loadSets();
        } else if (instruction == RalbenixSession.ResponseType.NOT_LOGGED_IN) {
            ((RalbenixApplication) requireActivity().getApplication()).displayError(13);
        } else {
            ((RalbenixApplication) requireActivity().getApplication()).displayError(14);
        }
    }
}
