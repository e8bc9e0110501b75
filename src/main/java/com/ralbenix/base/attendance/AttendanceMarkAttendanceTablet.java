/*
 * Runs a single screen with three lists: attendance groups, individuals not in attendance and
 * individuals in attendance, all for one chosen date. init either fetches groups through
 * AttendanceGroupAPI or reuses the list cached on BaseApplication. Tapping a group reveals the
 * hidden labels and search bar and requests its "NOT IN" individuals. requestFinished is the one
 * network callback: while onLoad is set the response is treated as the group list, otherwise it
 * goes to handleAPIResults. The date picker writes yyyy, mm and dd, which getDate turns into the
 * request date string.
 */
package com.ralbenix.base.attendance;

import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.ralbenix.base.API.AttendanceGroupAPI;
import com.ralbenix.base.R;
import com.ralbenix.base.application.BaseApplication;
import com.ralbenix.base.models.AttendanceGroups;
import com.ralbenix.base.models.AttendanceGroupsAdapter;
import com.ralbenix.base.models.DatePickerFragment;
import com.ralbenix.base.models.Individual;
import com.ralbenix.base.models.IndividualAttendanceAdapter;
import com.ralbenix.base.stickylistheaders.StickyListHeadersListView;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.RalbenixApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AttendanceMarkAttendanceTablet extends AttendanceMarkAttendanceSuper implements RalbenixSession.SessionResponseHandler, DatePickerFragment.onDateSelectedListener {

    StickyListHeadersListView inAttendanceList;
    StickyListHeadersListView groupList;
    AttendanceGroupsAdapter adapterGroup;

    IndividualAttendanceAdapter adapterOut;
    IndividualAttendanceAdapter adapterIn;

    TextView messageLabel;
    TextView Label_individuals;
    TextView Label_inAttendance;
    Button Button_SetDate;
    TextView TextView_Date;
    /**
     * Set only by loadGroupsAndIndividuals and cleared after the next OK response, so exactly that
     * response is routed to showGroups.
     */
    boolean onLoad = false;
    /**
     * Guards onDateSelected: while true, further picks are ignored; showAttendanceDisplay clears
     * it, as does a pick made with no group selected.
     */
    boolean newDate = false;
    /**
     * yyyy, mm and dd hold the chosen date with mm counted from 1, as getDate expects.
     */
    int yyyy;
    int mm;
    int dd;
    AttendanceGroupAPI groupAPI;

    /**
     * Index of the group currently flagged selected, so the click handler can clear that flag
     * before setting a new one.
     */
    int selectedGroupPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_mark_attendance_tablet);
        Label_individuals = (TextView)findViewById(R.id.tvIndividuals);
        Label_inAttendance = (TextView)findViewById(R.id.tvInAttendance);
        messageLabel = (TextView)findViewById(R.id.tvMessage);
        indvList = (StickyListHeadersListView)findViewById(R.id.lvIndividuals);
        inAttendanceList = (StickyListHeadersListView)findViewById(R.id.lvInAttendance);
        groupList = (StickyListHeadersListView)findViewById(R.id.lvGroups);
        // Applies only when the device runs exactly API level 19; other versions keep the list
        // default.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            indvList.setFastScrollAlwaysVisible(true);
            inAttendanceList.setFastScrollAlwaysVisible(true);
            groupList.setFastScrollAlwaysVisible(true);
        }
        TextView_Date = (TextView)findViewById(R.id.tvDate);
        Calendar now = Calendar.getInstance();
        yyyy = now.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 turns March (2) into 3 for getDate.
        mm = now.get(Calendar.MONTH)+1;
        dd = now.get(Calendar.DAY_OF_MONTH);
        Date date = new java.util.Date();
        //set date
        TextView_Date.setText(DateFormat.format("EEE, dd MMM yyyy", date).toString());
        Button_SetDate = (Button)findViewById(R.id.bDate);
        Button_SetDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDate();

            }
        });

        // Both list labels stay hidden and the message shows until a group is tapped, which
        // reverses all three.
        Label_individuals.setVisibility(View.INVISIBLE);
        Label_inAttendance.setVisibility(View.INVISIBLE);
        messageLabel.setVisibility(View.VISIBLE);

    }

    public void init(){
        super.init();
        // The search bar stays disabled and hidden until a group is chosen, since it has nothing
        // to filter yet.
        searchBar.setEnabled(false);
        btnClearSearch.setVisibility(View.INVISIBLE);
        searchBar.setVisibility(View.INVISIBLE);
        // Without connection info no request can be made, so the user is sent back to the
        // launcher.
        if (((RalbenixApplication)getApplication()).getConnectionInfo() != null){

            // The group list is cached on the application by showGroups, so later visits skip the
            // network request.
            if (((BaseApplication)getApplication()).attendanceGroups == null){
                loadGroupsAndIndividuals();
            } else {

                showGroupsDirectly();

            }


        } else {
            goToLauncher();
        }
    }

    protected void showAttendanceDisplay(){

        // Clearing the guard here lets the next date pick through once a list load has shown.
        newDate = false;
        adapterOut = new IndividualAttendanceAdapter(this, R.layout.attendance_list_row, attendanceViewModel.attendanceInfo.indvNames);
        // Apply the adapter to the list
        indvList.setAdapter(adapterOut);


        adapterIn = new IndividualAttendanceAdapter(this, R.layout.attendance_list_row, attendanceViewModel.inAttendanceInfo.indvNames);
        // Apply the adapter to the list
        inAttendanceList.setAdapter(adapterIn);


        indvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // A tap is ignored while a mark or unmark is in progress; this class only ever
                // sets the flag to true.
                if (markingIndividual == false) {
                    markingIndividual = true;
                    selectedIndividual = (Individual) indvList.getItemAtPosition(position);
                    markAttendanceForIndividual(selectedIndividual);
                }
            }
        });

        inAttendanceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                if (markingIndividual == false) {
                    markingIndividual = true;
                    selectedIndividual = (Individual) inAttendanceList.getItemAtPosition(position);
                    unMarkAttendanceForIndividual(selectedIndividual);
                }
            }
        });

        super.showAttendanceDisplay();


    }



    /**
     * The picked date comes back through onDateSelected, because this activity is registered as
     * the listener.
     */
    private void setDate(){

        DatePickerFragment myFragment = new DatePickerFragment();
        myFragment.setTargetFragment(null, 0);
        myFragment.setOnDateSelectedListener(this);
        myFragment.show(getSupportFragmentManager(), "datePicker");

    }

    protected void updateAttendanceDisplay(){
        adapterIn.notifyDataSetChanged();
        adapterOut.notifyDataSetChanged();
        super.updateAttendanceDisplay();
        // Runs after the adapters are notified, so the label counts read the refreshed list sizes.
        setAttendanceNumbers();

    }

    private void showGroupsDirectly(){

        // Only the first group flagged 1 is cleared, so the reused list is shown with nothing
        // highlighted.
        for (AttendanceGroups group: ((BaseApplication)getApplication()).attendanceGroups ) {
            if (group.selected == 1){
                group.selected = 0;
                break;
            }
        }

        if (adapterGroup != null){
            adapterGroup.notifyDataSetChanged();
        }

        displayGroups(((BaseApplication)getApplication()).attendanceGroups);

    }

    private void showGroups(){
        ((BaseApplication)getApplication()).attendanceGroups = groupAPI.groupNames;

        displayGroups(groupAPI.groupNames);

    }

    private void displayGroups(List<AttendanceGroups> list){

        adapterGroup = new AttendanceGroupsAdapter(this, R.layout.groups_list_row, list);
        Log.d("groupAPI", String.valueOf(list.size()));
        // Apply the adapter to the list
        groupList.setAdapter(adapterGroup);

        groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // Clears the previous group's flag before flagging the new one, e.g. previous
                // position 2, tap 5: item 2 gets 0, item 5 gets 1, and selectedGroupPosition
                // becomes 5.
                int aux = selectedGroupPosition;
                selectedGroupPosition = position;
                selectedGroup = (AttendanceGroups) groupList.getItemAtPosition(aux);
                selectedGroup.selected = 0;
                selectedGroup = (AttendanceGroups) groupList.getItemAtPosition(position);
                searchBar.setEnabled(true);
                firstCall = true;
                selectedGroup.selected = 1;

                Label_individuals.setVisibility(View.VISIBLE);
                Label_inAttendance.setVisibility(View.VISIBLE);
                btnClearSearch.setVisibility(View.VISIBLE);
                searchBar.setVisibility(View.VISIBLE);
                messageLabel.setVisibility(View.INVISIBLE);

                getAttendanceIndividuals("NOT IN");

                // Redraws the list so the highlight moves to the newly tapped group.
                adapterGroup.notifyDataSetChanged();

            }
        });

    }

    /**
     * Builds a zero-padded yyyy-MM-dd string, e.g. mm 3 and dd 7 give the year followed by
     * "-03-07".
     */
    protected String getDate(){
        String date = ""+yyyy;
        if (mm < 10)
            date = date + "-0"+mm;
        else
            date = date + "-"+mm;
        if (dd < 10)
            date = date + "-0"+dd;
        else
            date = date + "-"+dd;

        return date;
    }

    private void loadGroupsAndIndividuals(){

        onLoad = true;
        getGroupResults2();

    }

    /**
     * Registers this activity as the handler, so the result arrives in requestFinished, where
     * onLoad decides how it is handled.
     */
    void getGroupResults2(){
        marking = 0;
        groupAPI = new AttendanceGroupAPI(((RalbenixApplication)getApplication()).session);
        groupAPI.sessionResponseHandler = this;
        groupAPI.execute();

    }

    public void setAttendanceNumbers(){

        // Counts are taken from the list views, so they match what each list currently shows.
        Label_individuals.setText(getSession().termsAPI.term_individual+"s ("+indvList.getCount()+")");
        Label_inAttendance.setText("In Attendance (" + inAttendanceList.getCount() + ")");

    }

    @Override
    public void onDateSelected(String data, int year, int month, int day) {
        // The new date is stored first, then formatted by getDate and parsed back into a Date for
        // the header text.
        if (!newDate){
            newDate = true;
            yyyy = year;
            mm = month;
            dd = day;
            String dateS = getDate();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new java.util.Date();
            //set date
            if (data != null){
                try {
                    date = format.parse(dateS);
                    TextView_Date.setText(DateFormat.format("EEE, dd MMM yyyy", date).toString());
                    // Reloads attendance for the new date; newDate stays true until
                    // showAttendanceDisplay runs.
                    if (selectedGroup != null) {
                        getAttendance();
                    } else {
                        // No list load will clear newDate, so the next pick is let through here.
                        newDate = false;
                    }
                } catch (ParseException e) {
                    // On a parse failure only the stack trace is printed and the header keeps its
                    // previous text.
                    e.printStackTrace();
                }
            } else {
                // With no data only the label changes; yyyy, mm and dd already hold the new
                // values.
                TextView_Date.setText("No Date");
            }
        }
    }

    @Override
    public void requestFinished(RalbenixSession.ResponseType type) {
        if (type == RalbenixSession.ResponseType.OK){
            if (onLoad){
                showGroups();
                onLoad = false;

            } else {

                handleAPIResults();
            }
        } else if (type == RalbenixSession.ResponseType.NOT_LOGGED_IN) {
            ((BaseApplication)getApplication()).displayError(13);
        } else if (type == RalbenixSession.ResponseType.NO_INTERNET){
            ((BaseApplication)getApplication()).displayError(1);
        } else {
            ((BaseApplication)getApplication()).displayError(14);
        }
    }
}
