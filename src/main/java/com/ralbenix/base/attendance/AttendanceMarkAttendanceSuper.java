/*
 * Shared base for attendance-marking screens. init sets up the toolbar, search bar and spinner.
 * The class builds AttendanceAPI requests for the selected group and date and keeps both fetched
 * lists in an AttendanceViewModel. A fetch is a two-step chain: getAttendance requests the "not
 * in" list with firstCall set, then handleAPIResults requests the "in" list and shows the display.
 * The marking byte tells handleAPIResults which kind of request just finished, so it knows whether
 * to chain, redraw, or move selectedIndividual between the lists. Subclasses supply the list view,
 * adapters and response handling.
 */
package com.ralbenix.base.attendance;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.ralbenix.base.API.AttendanceAPI;
import com.ralbenix.base.R;
import com.ralbenix.base.application.BaseActivity;
import com.ralbenix.base.models.AttendanceGroups;
import com.ralbenix.base.models.Individual;
import com.ralbenix.base.stickylistheaders.StickyListHeadersListView;
import com.ralbenix.surancore.API.TermsAPI;
import com.ralbenix.surancore.RalbenixApplication;

import java.util.Collections;
import java.util.Date;

public class AttendanceMarkAttendanceSuper extends BaseActivity {

    /**
     * attendanceInfo holds the not-in list and inAttendanceInfo the in list. The ViewModel keeps
     * both across activity recreation.
     */
    public AttendanceViewModel attendanceViewModel;

    /**
     * Set just before each request and read by handleAPIResults when a response arrives; only one
     * kind is tracked at a time.
     */
    protected byte marking = 0; //0=off, 1-marking, 2=unmarking
    protected TermsAPI appTerms;
    protected StickyListHeadersListView indvList; // ListView attached to stickyHeader
    protected Toolbar toolbar;
    protected EditText searchBar;
    protected AttendanceGroups selectedGroup;
    protected Individual selectedIndividual;
    protected ProgressBar progressBar;
    protected Button btnClearSearch;
    /**
     * True from getAttendance's first request until its completion, so the "IN" fetch is chained
     * exactly once.
     */
    protected boolean firstCall = false;
    /**
     * Tap lock set by subclasses' click handlers and released in updateAttendanceDisplay.
     */
    protected boolean markingIndividual = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ViewModelProvider(this) returns the same instance for this activity across configuration
        // changes.
        attendanceViewModel = new ViewModelProvider(this).get(AttendanceViewModel.class);
    }

    @Override
    protected void onDestroy() {
        // Unhooks each request only if this activity is still its handler, so a pending response
        // does not call into a destroyed screen.
        if (attendanceViewModel.attendanceInfo != null && attendanceViewModel.attendanceInfo.sessionResponseHandler == this)
            attendanceViewModel.attendanceInfo.sessionResponseHandler = null;
        if (attendanceViewModel.inAttendanceInfo != null && attendanceViewModel.inAttendanceInfo.sessionResponseHandler == this)
            attendanceViewModel.inAttendanceInfo.sessionResponseHandler = null;
        super.onDestroy();
    }

    @Override
    public void init() {
        // set up action bar
        toolbar = (Toolbar)findViewById(R.id.app_bar);
        toolbar.setTitle("Back");
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Clears the Attendance search bar and shows the keyboard
        btnClearSearch = (Button) findViewById(R.id.btnClear);
        // searchBar is assigned further down, but the lambda only runs on click, after init has
        // finished.
        btnClearSearch.setOnClickListener(view -> {
            searchBar.setText("");
            searchBar.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchBar, InputMethodManager.SHOW_IMPLICIT);
        });


        // finds views
        searchBar = (EditText) findViewById(R.id.etAttendanceSearch);
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // A typed newline is stripped and starts a search. The setText call re-enters
                // onTextChanged without a newline, so it does not loop.
                String text = s + "";
                if (text.contains("\n") == true) {
                    text = text.replace("\n", "");
                    searchBar.setText(text);
                    getAttendance();
                }
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int start, int count, int after) {
            }
        });

        // Returning false lets the editor's default handling of the action still run.
        searchBar.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                getAttendance();
            }
            return false;
        });

        progressBar = (ProgressBar) findViewById(R.id.pbSpinner);
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.backtolauncher, menu);
        return true;
    }

    protected String getDate() {
        // Default date is today in "EEE, dd MMM yyyy" form: short day name, two-digit day, short
        // month name, four-digit year.
        return DateFormat.format("EEE, dd MMM yyyy", new Date()).toString();
    }

    protected void markAttendanceForIndividual(Individual indv) {
        // Value 1 tells handleAPIResults to move the person from the not-in list to the in list on
        // success.
        marking = 1;

        AttendanceAPI api = new AttendanceAPI(((RalbenixApplication) getApplication()).session, getDate(), selectedGroup.ID,
                isEvent(), false, indv, "", AttendanceAPI.AttendanceAction.MARK);
        api.sessionResponseHandler = this;
        api.execute();

    } //end markAttendanceForIndividual method

    protected void unMarkAttendanceForIndividual(Individual indv) {
        // Value 2 makes the response move the person back to the not-in list.
        marking = 2;

        AttendanceAPI api = new AttendanceAPI(((RalbenixApplication) getApplication()).session, getDate(), selectedGroup.ID,
                isEvent(), false, indv, "", AttendanceAPI.AttendanceAction.UNMARK);
        api.sessionResponseHandler = this;
        api.execute();
    } //end unMarkAttendanceForIndividual method

    protected void getAttendanceIndividuals(String where) {
        progressBar.setVisibility(View.VISIBLE);
        // Value 0 marks a list fetch, so handleAPIResults chains or redraws instead of moving
        // anyone.
        marking = 0;

        //TODO this might be better in an onTextChanged listener (maybe a delay timer), instead
        // of every time that we're going to do a search
        String search = encodeSearch(searchBar.getText() + "");

        String dte = getDate();
        int grpID = selectedGroup.ID;

        // "IN" fills inAttendanceInfo with the fifth argument false. Any other string fills
        // attendanceInfo with it true. Both use the current search text.
        if (where.equals("IN")) {
            attendanceViewModel.inAttendanceInfo = new AttendanceAPI(((RalbenixApplication) getApplication()).session, dte, grpID, isEvent(), false, null, search, AttendanceAPI.AttendanceAction.GET);
            attendanceViewModel.inAttendanceInfo.sessionResponseHandler = this;
            attendanceViewModel.inAttendanceInfo.execute();

        } else {
            attendanceViewModel.attendanceInfo = new AttendanceAPI(((RalbenixApplication) getApplication()).session, dte, grpID, isEvent(), true, null, search, AttendanceAPI.AttendanceAction.GET);
            attendanceViewModel.attendanceInfo.sessionResponseHandler = this;
            attendanceViewModel.attendanceInfo.execute();
        }


    } //end getAttendanceIndividuals method

    /**
     * Turns a name search into "last,%20first". "John Smith" gives "Smith,%20John". "Mary Ann Lee"
     * gives "Lee,%20Mary", dropping middle words. "Smith" stays "Smith". With a leading space, "
     * John" splits to ["", "John"] and gives "John,%20".
     */
    private String encodeSearch(String search) {
        String output = "";
        search = search.replaceAll(" +", " ");  // remove extra spaces - TODO this doesn't work the best in some cases

        if (search.contains(",") == false) {
            StringBuilder sb = new StringBuilder();

            String[] split = search.split(" ");

            if (split.length >= 2) {
                String lastName = split[split.length - 1];
                String firstName = split[0];

                sb.append(lastName);
                sb.append(",%20");
                sb.append(firstName);
            }
            else if (split.length == 1){
                sb.append(split[0]);
            }
            else {
                // Reached for a lone space, because " ".split(" ") returns an empty array; the
                // output is then empty.
                sb.append("");
            }

            output = sb.toString();
        }
        else {
            // still probably does some extra string copying and/or indexes that can probably be reduced
            search = search.replaceAll(" +", "");
            // Splits at the first comma only, with spaces already removed. For example, "Smith,
            // John" gives "Smith,%20John", and "a,b,c" gives "a,%20b,c".
            int index = search.indexOf(",");
            String first = search.substring(0, index);
            String rest = search.substring(index+1);
            output = first + ",%20" + rest;
        }

        return output;
    }

    protected void getAttendance(){
        // firstCall makes the completion of this not-in fetch chain the in-list fetch.
        firstCall = true;
        getAttendanceIndividuals("NOT IN");
    }

    protected void clearSearchBarFocus(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // searchBar is null before init runs, so the keyboard is hidden only once it exists.
        if(searchBar != null) {
            imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
            searchBar.clearFocus();
        }
    }

    protected void showAttendanceDisplay(){
        // progressBar is also null until init has run.
        if(progressBar != null)
            progressBar.setVisibility(View.INVISIBLE);

        updateAttendanceDisplay();
    }

    protected void updateAttendanceDisplay(){
        // Releases the tap lock once a response has been applied.
        markingIndividual = false;
        clearSearchBarFocus();
    }

    protected void handleAPIResults(){
        //Check to see what call was just handled so we don't just unknowingly call all the same times
        if(marking == 0) {
            if (firstCall == true){
                firstCall = false;
                getAttendanceIndividuals("IN");
            } else
                showAttendanceDisplay();
        }else if(marking == 1) {
            // selectedIndividual is the object taken from the tapped list, so remove finds it. The
            // in list is then re-sorted by name, ignoring case.
            attendanceViewModel.attendanceInfo.indvNames.remove(selectedIndividual);
            attendanceViewModel.inAttendanceInfo.indvNames.add(selectedIndividual);
            Collections.sort(attendanceViewModel.inAttendanceInfo.indvNames, (p1, p2) -> p1.name.compareToIgnoreCase(p2.name));
            updateAttendanceDisplay();
        }else if(marking == 2) {
            attendanceViewModel.attendanceInfo.indvNames.add(selectedIndividual);
            // The person returns to the not-in list, which is re-sorted so they appear in name
            // order.
            Collections.sort(attendanceViewModel.attendanceInfo.indvNames, (p1, p2) -> p1.name.compareToIgnoreCase(p2.name));
            attendanceViewModel.inAttendanceInfo.indvNames.remove(selectedIndividual);
            updateAttendanceDisplay();
        }
    }

    public boolean isEvent() {
        // Groups whose module is 5 or 13 are sent as events; selectedGroup must already be set.
        boolean output = (selectedGroup.module == 5 || selectedGroup.module == 13);

        return output;
    }

}
