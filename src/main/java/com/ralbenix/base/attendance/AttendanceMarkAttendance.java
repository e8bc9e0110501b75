/*
 * Attendance-marking screen for one group and date taken from intent extras. A radio group
 * switches between two lists: individuals not yet in attendance ("Out") and those already in.
 * Tapping someone on the Out list marks them and tapping on the In list unmarks them. The
 * superclass sends the request and moves the person between the lists on success. Network results
 * arrive in requestFinished, which passes OK to handleAPIResults and maps other response types to
 * error codes. The radio labels show each list's current size.
 */
package com.ralbenix.base.attendance;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralbenix.base.R;
import com.ralbenix.base.application.BaseApplication;
import com.ralbenix.base.models.Individual;
import com.ralbenix.base.models.IndividualAttendanceAdapter;
import com.ralbenix.base.stickylistheaders.StickyListHeadersListView;
import com.ralbenix.surancore.API.RalbenixSession;

public class AttendanceMarkAttendance extends AttendanceMarkAttendanceSuper implements RalbenixSession.SessionResponseHandler, RadioGroup.OnCheckedChangeListener {

    private IndividualAttendanceAdapter adapter;
    private String date;
    /**
     * false shows the Out list and true the In list.
     */
    private boolean inAttendance = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set content view before setting up action bar
        setContentView(R.layout.activity_attendance_mark_attendance);

        indvList = (StickyListHeadersListView) findViewById(R.id.lvIndividuals);

        if(android.os.Build.VERSION.SDK_INT == 19)
            indvList.setFastScrollAlwaysVisible(true);

        // gets info from the last activity
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras, selectedGroup and date stay null, yet every request built by the
            // superclass reads selectedGroup.ID.
            selectedGroup = extras.getParcelable("SELECTED_GROUP");
            date = extras.getString("SELECTED_DATE");
        }

        RadioGroup radioAttendanceGroup = (RadioGroup) findViewById(R.id.radioAttendanceType);
        // Because the listener is attached here, init's check(R.id.rOut) triggers onCheckedChanged
        // whenever the selection actually changes. That redraws from whatever data is already
        // loaded.
        radioAttendanceGroup.setOnCheckedChangeListener(this);

    }

    @Override
    public void init(){
        super.init();
        // Each init starts on the "Out" list before fetching, and the radio shows it.
        inAttendance = false;
        ((RadioGroup) findViewById(R.id.radioAttendanceType)).check(R.id.rOut);
        getAttendance();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Any other id leaves the flag unchanged.
        if (i == R.id.rOut)
            inAttendance = false;
        else if (i == R.id.rIn) {
            inAttendance = true;
        }

        // Switching tabs only redraws from the lists already fetched and sends no new request.
        showAttendanceDisplay();
    }

    @Override
    protected String getDate() {
        // Replaces the superclass default of today's date with the date passed in, which is null
        // without that extra.
        return date;
    }

    @Override
    protected void showAttendanceDisplay() {
        if (inAttendance == false) {
            // The Out branch does nothing until the not-in list has loaded, leaving the spinner as
            // it is.
            if (attendanceViewModel.attendanceInfo != null && attendanceViewModel.attendanceInfo.indvNames != null) {
                adapter = new IndividualAttendanceAdapter(this, R.layout.attendance_list_row, attendanceViewModel.attendanceInfo.indvNames);
                indvList.setAdapter(adapter);

                indvList.setOnItemClickListener((adapterView, view, position, id) -> {
                    // The markingIndividual lock blocks further taps until updateAttendanceDisplay
                    // releases it after the response. Without it, a second tap could replace
                    // selectedIndividual while the first request is still pending.
                    if (markingIndividual == true) return;;
                    markingIndividual = true;

                    selectedIndividual = (Individual) indvList.getItemAtPosition(position);

                    markAttendanceForIndividual(selectedIndividual);
                });
                super.showAttendanceDisplay();
            }
        }else {
            // The In branch requires inAttendanceInfo and its list to be loaded already.
            adapter = new IndividualAttendanceAdapter(this, R.layout.attendance_list_row, attendanceViewModel.inAttendanceInfo.indvNames);
            indvList.setAdapter(adapter);

            indvList.setOnItemClickListener((adapterView, view, position, id) -> {
                if (markingIndividual == true) return;;
                markingIndividual = true;

                selectedIndividual = (Individual) indvList.getItemAtPosition(position);

                unMarkAttendanceForIndividual(selectedIndividual);
            });
            super.showAttendanceDisplay();
        }
    }

    @Override
    protected void updateAttendanceDisplay() {
        // adapter is only created in showAttendanceDisplay, so that must have run first.
        adapter.notifyDataSetChanged();

        super.updateAttendanceDisplay();
        setRadioButtonText();
    }

    private void setRadioButtonText() {
        RadioButton indvIn = ((RadioButton) findViewById(R.id.rIn));
        RadioButton indvOut = ((RadioButton) findViewById(R.id.rOut));
        // For example, with 3 in and 12 out, marking one person gives "In Attendance (4)" and the
        // individual term with an "s" and "(11)".
        indvIn.setText("In Attendance (" + attendanceViewModel.inAttendanceInfo.indvNames.size() + ")");
        indvOut.setText(getSession().termsAPI.term_individual + "s (" + attendanceViewModel.attendanceInfo.indvNames.size() + ")");
    }

    @Override
    public void requestFinished(RalbenixSession.ResponseType responseType) {
        // OK goes to handleAPIResults and NOT_LOGGED_IN shows error 13. NO_INTERNET shows error 1,
        // and every other type shows error 14.
        super.requestFinished(responseType);
        if(responseType == RalbenixSession.ResponseType.OK) {
            handleAPIResults();
        }else if(responseType == RalbenixSession.ResponseType.NOT_LOGGED_IN){
            ((BaseApplication)getApplication()).displayError(13);
        } else if(responseType == RalbenixSession.ResponseType.NO_INTERNET)
            ((BaseApplication) getApplication()).displayError(1);
        else
            ((BaseApplication) getApplication()).displayError(14);


    }

}
