/*
 * Shows the selected family's individuals as a list in which tapping a row toggles that person in
 * or out of the host activity's pending list. The start button then begins checking in everyone
 * who is pending. All shared state lives on the CheckInSuper activity, and this fragment reads and
 * writes it directly: selectedFamily, familyPendingList, selectedIndividual, indvNum, eventNum and
 * selectedSet. Starting check-in takes the first pending individual, then branches on how many
 * events the selected set has.
 */
package com.ralbenix.base.checkin.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ralbenix.base.R;
import com.ralbenix.base.checkin.CheckInSuper;
import com.ralbenix.base.models.CICOIndividual;
import com.ralbenix.base.models.CICOIndividualAdapter;
import com.ralbenix.surancore.RalbenixApplication;

public class CheckInMarkFamilyFragment extends Fragment {

    ListView familyList;
    Button startButton;

    CICOIndividualAdapter indvAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_checkin_mark_family_list, container, false);
        familyList = (ListView)v.findViewById(R.id.lvFamily);
        startButton = (Button)v.findViewById(R.id.bStart);
        startButton.setOnClickListener(new View.OnClickListener() {
            // flag belongs to this listener instance, so it lasts across clicks until the view is
            // recreated. With nothing pending, a tap does nothing and flag stays 1. With two
            // pending, a tap runs startCheckIn and sets flag to 0, so later taps are ignored.
            int flag = 1;
            @Override
            public void onClick(View view) {
                if(flag==1) {
                    startCheckIn();
                }
                // This check runs after startCheckIn, so a press made while nothing is pending
                // leaves the button usable for the next press.
                if(((CheckInSuper) getActivity()).familyPendingList.size() > 0) flag=0;
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getActivity returns null once the fragment is detached, and every cast below depends on
        // it.
        if(getActivity() != null) {
            ((CheckInSuper) getActivity()).layout = "CIMARKFAMILY";
            if(((RalbenixApplication)getActivity().getApplication()).getConnectionInfo() != null) {
                fragmentSetup();
            }
        }
    }

    public void fragmentSetup() {
        loadFamily();
    }

    public void loadFamily() {
        // Clears each individual's selected flag and requests photos by list index before the
        // adapter is built. isPending is left as it was.
        for(int i = 0; i < ((CheckInSuper) getActivity()).selectedFamily.individuals.indvNames.size(); i++) {
            ((CheckInSuper) getActivity()).selectedFamily.individuals.indvNames.get(i).selected = false;
            //Load photos
            ((CheckInSuper) getActivity()).getIndvPhotos(i);
        }

        // The adapter wraps the activity's own list, so changing isPending on its items and
        // calling notifyDataSetChanged redraws those rows.
        indvAdapter = new CICOIndividualAdapter(this.getActivity(),
                R.layout.image_detail_list_row, ((CheckInSuper) getActivity()).selectedFamily.individuals.indvNames);

        familyList.setAdapter(indvAdapter);
        familyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                ((CheckInSuper)getActivity()).selectedIndividual = (CICOIndividual)familyList.getItemAtPosition(position);

                // The tap toggles the individual's membership. For example, tapping A gives [A],
                // tapping B gives [A,B], and tapping A again gives [B]. Removal matches on ID and
                // deletes only the first match.
                if(((CheckInSuper) getActivity()).selectedIndividual.isPending) {
                    ((CheckInSuper) getActivity()).selectedIndividual.isPending = false;
                    for(int i = 0; i < ((CheckInSuper) getActivity()).familyPendingList.size(); i++) {
                        CICOIndividual indv = ((CheckInSuper) getActivity()).familyPendingList.get(i);
                        if(((CheckInSuper) getActivity()).selectedIndividual.ID == indv.ID) {
                            ((CheckInSuper) getActivity()).familyPendingList.remove(i);
                            break;
                        }
                    }
                } else {
                    ((CheckInSuper) getActivity()).selectedIndividual.isPending = true;
                    ((CheckInSuper) getActivity()).familyPendingList.add(((CheckInSuper) getActivity()).selectedIndividual);
                }

                indvAdapter.notifyDataSetChanged();
            }
        });
    }

    private void startCheckIn() {
        // An empty pending list makes this a no-op.
        if(((CheckInSuper) getActivity()).familyPendingList.size() > 0) {
            ((CheckInSuper) getActivity()).indvNum = 0;
            ((CheckInSuper) getActivity()).selectedIndividual = ((CheckInSuper) getActivity()).familyPendingList.get(((CheckInSuper) getActivity()).indvNum);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();

            // When events is null, only the individual selection above takes effect and no screen
            // changes.
            if (((CheckInSuper) getActivity()).selectedSet.events != null) {
                // A single event flagged skipPreSelect is chosen by index, its preferred class is
                // applied, and check-in runs with no further screen.
                if (((CheckInSuper) getActivity()).selectedSet.events.eventNames.size() == 1 && ((CheckInSuper) getActivity()).selectedSet.events.eventNames.get(0).skipPreSelect == true) {
                    ((CheckInSuper) getActivity()).eventNum = 0;
                    ((CheckInSuper) getActivity()).selectPreferredClass();

                    ((CheckInSuper) getActivity()).checkingInIndividuals = true;
                    ((CheckInSuper) getActivity()).checkInIndividuals();
                }
                //only one event, so go straight to choosing its group
                else if (((CheckInSuper) getActivity()).selectedSet.events.eventNames.size() == 1) {
                    ((CheckInSuper) getActivity()).selectedEvent = ((CheckInSuper) getActivity()).selectedSet.events.eventNames.get(0);
                    // Ends in loadedGroupList, which opens the class screen.
                    ((CheckInSuper) getActivity()).selectedEvent.setGroups();
                } else { //multiple events, so select the correct one
                    // Adding this to the back stack lets the back button return to the family
                    // list.
                    transaction.replace(R.id.fragFrame, new CheckInMarkEventFragment(), "CIMARKEVENT");
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }

        }
    }
}
