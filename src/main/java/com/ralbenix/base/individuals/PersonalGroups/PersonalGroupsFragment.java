/*
 * Shows an individual's personal groups in a list, with Edit and Refresh buttons. fragmentSetup
 * runs on resume once connection info exists. It prepares the views, then either shows the groups
 * already stored on the view model or fetches them with PersonalGroupsAPI. A fetch result arrives
 * in requestFinished, which stores a copy on the view model and fills the list. The stored list is
 * reused until indvGroupsUpdated, set by EditPersonalGroupsFragment after a save, forces a new
 * fetch. Edit switches the host to the edit tab unless the app runs in demo mode.
 */
package com.ralbenix.base.individuals.PersonalGroups;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralbenix.base.API.PersonalGroupsAPI;
import com.ralbenix.base.BaseFragment;
import com.ralbenix.base.R;
import com.ralbenix.base.individuals.IndividualInfoPhone;
import com.ralbenix.base.individuals.IndividualInfoSuper;
import com.ralbenix.base.individuals.IndividualInfoTablet;
import com.ralbenix.base.models.IndividualGroups;
import com.ralbenix.base.models.PersonalGroupAdapter;
import com.ralbenix.base.stickylistheaders.StickyListHeadersListView;
import com.ralbenix.surancore.API.MobileProvisionAPI;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.RalbenixApplication;

import java.util.ArrayList;

public class PersonalGroupsFragment extends BaseFragment {

    /**
     * Latest groups request; loadPersonalGroups reads personalGroupList from it after
     * requestFinished reports OK.
     */
    PersonalGroupsAPI groupsAPI;
    Button btnEdit, btnRefresh;
    TextView tvName, tvNoGroups;
    StickyListHeadersListView groupList;
    public PersonalGroupAdapter groupAdapter;
    View view;
    ProgressBar progressBar;

    public PersonalGroupsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater != null) {
            view = inflater.inflate(R.layout.fragment_personal_groups, container, false);
            groupList = (StickyListHeadersListView) view.findViewById(R.id.lvGroups);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // No setup happens until connection info is available; the next resume tries again.
        if (this.getConnectionInfo() != null) {
            this.fragmentSetup();
        }
    }

    public MobileProvisionAPI getConnectionInfo() {
        return ((RalbenixApplication) getActivity().getApplication()).getConnectionInfo();
    }

    public void fragmentSetup() {
        // Hides the keyboard, then clears the activity's selected email IDs and marks the groups
        // tab as current before the views are prepared.
        this.requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        ((IndividualInfoSuper) this.requireActivity()).selectedEmailIds.clear();
        ((IndividualInfoSuper) this.requireActivity()).individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.INDVGROUPS;
        tvNoGroups = (TextView) view.findViewById(R.id.tvNoGroups);
        tvNoGroups.setVisibility(View.INVISIBLE);
        tvName = (TextView) view.findViewById(R.id.tvName);
        // The name is set only when individual info is loaded; otherwise the label keeps whatever
        // text it already has.
        if (((IndividualInfoSuper) this.requireActivity()).individualInfoViewModel.individualInfo != null && ((IndividualInfoSuper) this.requireActivity()).individualInfoViewModel.individualInfo.indv != null)
            tvName.setText(((IndividualInfoSuper) this.requireActivity()).individualInfoViewModel.individualInfo.indv.fullName);
        tvName.setVisibility(View.VISIBLE);
        progressBar = (ProgressBar) view.findViewById(R.id.pbSpinner);
        // Every host other than IndividualInfoPhone is treated as the tablet activity, which hides
        // the name label here and adjusts its own views.
        if (this.requireActivity().getClass() != IndividualInfoPhone.class) {
            tvName.setVisibility(View.INVISIBLE);
            ((IndividualInfoTablet) this.requireActivity()).setVisibility();
        }
        btnEdit = (Button) view.findViewById(R.id.btn_edit);
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In demo mode the edit screen is not opened; the dialog's button only dismisses
                // it.
                if (((RalbenixApplication) requireActivity().getApplication()).isDemo()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
                    builder
                            .setTitle("Error")
                            .setMessage("In the demo version, editing an individual's groups is not allowed")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .show();
                    return;
                }

                ((IndividualInfoSuper) getActivity()).individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.INDVEDITGROUP;
                if (getActivity().getClass() == IndividualInfoPhone.class) {
                    ((IndividualInfoPhone) getActivity()).init();
                } else {
                    ((IndividualInfoTablet) getActivity()).showTab();
                }
            }
        });

        btnRefresh = (Button) view.findViewById(R.id.btn_refresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty adapter clears the rows at once while the fetch runs.
                ArrayList<IndividualGroups> groups = new ArrayList<>();
                groupAdapter = new PersonalGroupAdapter(getActivity(), R.layout.personal_group_list_row, groups);
                groupList.setAdapter(groupAdapter);
                getGroups();
            }
        });
        // Without an individual the buttons are wired, but no groups are loaded or fetched.
        if (((IndividualInfoSuper) this.getActivity()).individualInfoViewModel.individualInfo == null || ((IndividualInfoSuper) this.getActivity()).individualInfoViewModel.individualInfo.indv == null)
            return;
        // Stored groups are reused unless a save in the edit screen set indvGroupsUpdated. In that
        // case the list is fetched and the flag cleared, so later setups reuse the fetched copy.
        if (((IndividualInfoSuper) this.getActivity()).individualInfoViewModel.individualInfo.indv.personalGroups != null && !((IndividualInfoSuper) this.getActivity()).indvGroupsUpdated) {
            this.loadPersonalGroupsDirectly();
        } else {
            getGroups();
            if (((IndividualInfoSuper) this.getActivity()).indvGroupsUpdated) {
                ((IndividualInfoSuper) this.getActivity()).indvGroupsUpdated = false;
            }
        }
    }

    private void getGroups() {
        // The spinner shows and both buttons stay disabled until requestFinished re-enables them,
        // whatever the outcome.
        progressBar.setVisibility(View.VISIBLE);
        btnRefresh.setEnabled(false);
        btnEdit.setEnabled(false);

        int individualID = ((IndividualInfoSuper) this.requireActivity()).individualInfoViewModel.individualInfo.indv.id;
        groupsAPI = new PersonalGroupsAPI(this.getSession(), individualID);
        groupsAPI.sessionResponseHandler = this;
        groupsAPI.execute();
    }

    private void loadPersonalGroupsDirectly() {
        progressBar.setVisibility(View.INVISIBLE);
        btnRefresh.setEnabled(true);
        btnEdit.setEnabled(true);
        ArrayList<IndividualGroups> groups = ((IndividualInfoSuper) this.requireActivity()).individualInfoViewModel.individualInfo.indv.personalGroups;
        // An empty list hides the list view and shows the no-groups label instead.
        if (groups.size() <= 0) {
            groupList.setVisibility(View.INVISIBLE);
            tvNoGroups.setVisibility(View.VISIBLE);
        } else {
            tvNoGroups.setVisibility(View.INVISIBLE);
            groupList.setVisibility(View.VISIBLE);
            groupAdapter = new PersonalGroupAdapter(getActivity(), R.layout.personal_group_list_row, groups);
            groupList.setAdapter(groupAdapter);
        }
    }

    private void loadPersonalGroups() {
        progressBar.setVisibility(View.INVISIBLE);
        btnRefresh.setEnabled(true);
        btnEdit.setEnabled(true);
        ArrayList<IndividualGroups> groups = groupsAPI.personalGroupList;
        ((IndividualInfoSuper) this.requireActivity()).individualInfoViewModel.individualInfo.indv.personalGroups = new ArrayList<>(groups);
        if (groups.size() <= 0) {
            groupList.setVisibility(View.INVISIBLE);
            tvNoGroups.setVisibility(View.VISIBLE);
        } else {
            tvNoGroups.setVisibility(View.INVISIBLE);
            groupList.setVisibility(View.VISIBLE);
            groupAdapter = new PersonalGroupAdapter(getActivity(), R.layout.personal_group_list_row, groups);
            groupList.setAdapter(groupAdapter);
        }
    }

    @Override
    public void requestFinished(RalbenixSession.ResponseType responseType) {
        super.requestFinished(responseType);
        // Responses arriving after detachment are dropped.
        if (!this.isAdded())
            return;
        if (responseType == RalbenixSession.ResponseType.OK) {
            loadPersonalGroups();
        } else {
            // On any non-OK response the rows are left as they are and the controls are restored
            // so the user can try again.
            progressBar.setVisibility(View.INVISIBLE);
            btnRefresh.setEnabled(true);
            btnEdit.setEnabled(true);
        }
    }
}
