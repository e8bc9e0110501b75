/*
 * Screen where the user picks an attendance group, which it returns to the calling activity. On
 * resume it shows the groups cached on BaseApplication.attendanceGroups, or starts an
 * AttendanceGroupAPI request. That request's completion arrives in requestFinished, which fills
 * both the list and the cache. Tapping a row puts the group in the result intent under
 * "chosenGroup", sets RESULT_OK and goes back. The request lives in a static field and is unhooked
 * in onDestroy so it does not call back into a destroyed screen.
 */
package com.ralbenix.base.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.ralbenix.base.API.AttendanceGroupAPI;
import com.ralbenix.base.ErrorActivityPhone;
import com.ralbenix.base.R;
import com.ralbenix.base.application.BaseActivity;
import com.ralbenix.base.application.BaseApplication;
import com.ralbenix.base.models.AttendanceGroups;
import com.ralbenix.base.models.AttendanceGroupsAdapter;
import com.ralbenix.base.stickylistheaders.StickyListHeadersListView;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.RalbenixApplication;

import java.util.ArrayList;
import java.util.List;

public class AttendanceGroupSelect extends BaseActivity implements RalbenixSession.SessionResponseHandler {

    /**
     * Static, so shared by every instance of this screen; token is re-read on each resume.
     */
    static String provision, token;
    Toolbar toolbar;
    /**
     * Static request object; requestFinished reads its groupNames once it completes.
     */
    static AttendanceGroupAPI groupInfo;
    ProgressBar progressBar;
    StickyListHeadersListView groupList;
    AttendanceGroupsAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set content view before setting up action bar
        setContentView(R.layout.activity_attendance_group_select);
        provision = ((RalbenixApplication) getApplication()).getProvisionCode();
        token = ((RalbenixApplication) getApplication()).getToken();

        // set up action bar
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setTitle("Back");
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // find views
        groupList = (StickyListHeadersListView) findViewById(R.id.lvGroups);
        progressBar = (ProgressBar) findViewById(R.id.pbSpinner);
        // Hidden until onResume shows it for the load.
        progressBar.setVisibility(View.GONE);

    }

    @Override
    protected void onResume() {
        super.onResume();
        token = ((RalbenixApplication) getApplication()).getToken();
        progressBar.setVisibility(View.VISIBLE);
        // Only API level 19 forces the fast-scroll thumb to stay visible.
        if(android.os.Build.VERSION.SDK_INT == 19)
            groupList.setFastScrollAlwaysVisible(true);

        // A null cache means no fetch has stored groups yet, so the network is used. Any non-null
        // list, even an empty one, is shown without a request.
        if(((BaseApplication) getApplicationContext()).attendanceGroups == null)
            getGroupAPIResults();
        else
            loadGroupsDirectly();
    }

    @Override
    protected void onDestroy() {
        // Clears only if this instance still owns the shared request. Another instance may have
        // replaced it, and clearing theirs would drop that screen's result.
        if (groupInfo != null && groupInfo.sessionResponseHandler == this) {
            groupInfo.sessionResponseHandler = null;
            groupInfo = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.backtolauncher, menu);
        // Inflates the menu holding the launcher button that BaseActivity handles.
        return super.onCreateOptionsMenu(menu);
    }

    private void getGroupAPIResults() {
        groupInfo = new AttendanceGroupAPI(((RalbenixApplication) getApplication()).session);
        // The handler is set before execute so the completion always has a target.
        groupInfo.sessionResponseHandler = this;
        groupInfo.execute();
    }

    private void loadGroupsDirectly() {
        progressBar.setVisibility(View.INVISIBLE);
        List<AttendanceGroups> groups = ((BaseApplication) getApplicationContext()).attendanceGroups;
        // The raw cast requires the cached list to be an ArrayList at runtime.
        displayGroups((ArrayList) groups);
    }

    private void loadGroups() {
        progressBar.setVisibility(View.INVISIBLE);
        ((BaseApplication) getApplicationContext()).attendanceGroups = groupInfo.groupNames;
        displayGroups((ArrayList) groupInfo.groupNames);
    }

    private void displayGroups(final ArrayList<AttendanceGroups> groups) {
        adapter = new AttendanceGroupsAdapter(this, R.layout.groups_list_row, groups);
        groupList.setAdapter(adapter);

        groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, final int position, long id) {

                {
                    AttendanceGroups selected = (AttendanceGroups) groupList.getItemAtPosition(position);
                    Intent resultIntent = new Intent();

                    // adds currently selected group (and data for the selected group) to the intent
                    resultIntent.putExtra("chosenGroup", selected);

                    setResult(RESULT_OK, resultIntent);
                    // Going back finishes this screen, so the RESULT_OK intent reaches the caller.
                    onBackPressed();
                }
            }
        });
    }

    @Override
    public void requestFinished(RalbenixSession.ResponseType results) {
        super.requestFinished(results);
        // OK loads the groups, and NO_INTERNET shows error 1. Other response types do nothing,
        // leaving the spinner visible.
        if(results == RalbenixSession.ResponseType.OK){
            // groupInfo is null here if onDestroy already unhooked it, so an error screen opens
            // instead of the list.
            if(groupInfo == null) {
                Intent error = new Intent(this, ErrorActivityPhone.class);
                startActivity(error);
            } else
                loadGroups();
        }else if(results == RalbenixSession.ResponseType.NO_INTERNET)
            ((BaseApplication) getApplication()).displayError(1);
    }

}
