/*
 * Lets the user pick one class (group) within selectedEvent for the activity's selectedIndividual,
 * or skip that individual. Selection state is shared with CheckInSuper. Tapping a row sets
 * selectedGroup and marks the individual pending. Skip clears pending, drops the individual's
 * checkInList entry and calls confirmCheckIn. onResume sets the prompt, loads groups only when
 * connection info exists, and resets the tracked row.
 */
package com.ralbenix.base.checkin.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralbenix.base.R;
import com.ralbenix.base.checkin.CheckInPhone;
import com.ralbenix.base.checkin.CheckInSuper;
import com.ralbenix.base.models.CICOGroup;
import com.ralbenix.base.models.CICOGroupAdapter;
import com.ralbenix.base.models.CheckInIndividual;
import com.ralbenix.surancore.RalbenixApplication;

public class CheckInMarkGroupFragment extends Fragment {

    ListView groupList;
    Button skipButton;
    TextView nameLabel;

    int currGroupSelected = -1; //Position of the currently selected group, -1 if none
    public CICOGroupAdapter groupAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_checkin_mark_group_list, container, false);
        groupList = (ListView)v.findViewById(R.id.lvGroups);
        nameLabel = (TextView)v.findViewById(R.id.tvName);

        skipButton = (Button)v.findViewById(R.id.bSkip);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noCheckIn();
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // isAdded ensures getActivity is available for the casts below.
        if(isAdded() == true) {
            ((CheckInSuper) getActivity()).layout = "CIMARKGROUP";

            if (((CheckInSuper) getActivity()).selectedIndividual != null) {
                nameLabel.setText("Choose the class to check " + ((CheckInSuper) getActivity()).selectedIndividual.name + " into.");

                if(((RalbenixApplication)getActivity().getApplication()).getConnectionInfo() != null) {
                    fragmentSetup();
                }
                // This reset comes after fragmentSetup, which also clears every group's selected
                // flag, so the index never points at a previous individual's choice.
                currGroupSelected = -1;
            }
        }
    }

    public void fragmentSetup() {
        // Keeps the soft keyboard hidden while the group list is shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        if(getActivity() != null) {
            // == compares exact classes, so only CheckInPhone itself waits for connection info.
            // Every other activity, including any subclass of CheckInPhone, loads groups
            // unconditionally.
            if(getActivity().getClass() == CheckInPhone.class) {
                if(((RalbenixApplication)getActivity().getApplication()).getConnectionInfo() != null) {
                    loadAllGroups();
                }
            } else {
                loadAllGroups();
            }
        }
    }

    public void noCheckIn() {
        if (getActivity() != null) {
            if(((CheckInSuper)getActivity()).selectedIndividual != null) {
                if(((CheckInSuper)getActivity()).selectedIndividual.isPending) {
                    ((CheckInSuper) getActivity()).selectedIndividual.isPending = false;
                }

                // Removes the first checkInList entry whose individualID matches. If none matches,
                // the list is unchanged, and confirmCheckIn still runs.
                for(int i = 0; i < ((CheckInSuper) getActivity()).checkInList.size(); i++) {
                    CheckInIndividual checkInIndv = ((CheckInSuper) getActivity()).checkInList.get(i);
                    if(((CheckInSuper) getActivity()).selectedIndividual.ID == checkInIndv.individualID) {
                        ((CheckInSuper) getActivity()).checkInList.remove(i);
                        break;
                    }
                }

                ((CheckInSuper) getActivity()).confirmCheckIn();
            }
        }
    }

    private void loadAllGroups() {
        if(((CheckInSuper)getActivity()).selectedEvent != null) {
            // findGroups runs only when groups is null, so groups already loaded are reused.
            if(((CheckInSuper)getActivity()).selectedEvent.groups == null) {
                ((CheckInSuper) getActivity()).selectedEvent.findGroups();
            }

            groupAdapter = new CICOGroupAdapter(this.getActivity(),
                    R.layout.groups_list_row, ((CheckInSuper) getActivity()).selectedEvent.groups.groupNames);

            groupList.setAdapter(groupAdapter);
            groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                    //Deselect the previous group and select the tapped one
                    if(currGroupSelected != -1) {
                        CICOGroup prevGroup = (CICOGroup)groupList.getItemAtPosition(currGroupSelected);
                        prevGroup.selected = false;
                    }
                    currGroupSelected = position;

                    ((CheckInSuper)getActivity()).selectedGroup = (CICOGroup) groupList.getItemAtPosition(position);
                    ((CheckInSuper)getActivity()).selectedGroup.selected = true;
                    ((CheckInSuper)getActivity()).selectedIndividual.isPending = true;

                    groupAdapter.notifyDataSetChanged();
                }
            });

            //set every group not to be pre-selected
            for(int i = 0; i < groupList.getCount(); i++) {
                CICOGroup group = (CICOGroup)groupList.getItemAtPosition(i);
                group.selected = false;
            }
            groupAdapter.notifyDataSetChanged();
        }
    }

}
