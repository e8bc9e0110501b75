/*
 * Lists staff fetched through StaffAPI and stores the tapped entry as the hosting activity's
 * visOccurrence.staff, while the None button stores null instead. Either choice pops this fragment
 * off the back stack. The request starts in onStart and reports back through requestFinished,
 * which fills the list and attaches the tap handler.
 */
package com.ralbenix.base.individuals.visitation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.ralbenix.base.API.StaffAPI;
import com.ralbenix.base.BaseFragment;
import com.ralbenix.base.R;
import com.ralbenix.base.individuals.IndividualInfoSuper;
import com.ralbenix.base.individuals.visitation.models.Staff;
import com.ralbenix.base.individuals.visitation.models.StaffAdapter;
import com.ralbenix.surancore.API.RalbenixSession;

public class VisitationStaffFragment extends BaseFragment {
    StaffAPI staffInfo;
    ListView staffListView;
    Button Button_None;
    Staff selectedStaff;

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With no inflater no view is built and null is returned.
        if (inflater != null) {
            View vw = inflater.inflate(R.layout.fragment_visitation_staff, container, false);

            staffListView = vw.findViewById(R.id.lvVisitationStaff);
            Button_None = vw.findViewById(R.id.bNone);
            Button_None.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // None actively clears the occurrence's staff rather than leaving the earlier
                    // choice in place.
                    selectedStaff = null;
                    ((IndividualInfoSuper) getActivity()).visOccurrence.staff = selectedStaff;
                    getFragmentManager().popBackStack();
                }
            });

            return vw;
        }
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The staff list is requested again every time the fragment starts, including when it
        // comes back into view.
        getStaff();
    }

    private void getStaff() {
        staffInfo = new StaffAPI(getSession());
        // Setting this fragment as the response handler routes the result to requestFinished.
        staffInfo.sessionResponseHandler = this;
        staffInfo.execute();

    }

    @Override
    public void requestFinished(RalbenixSession.ResponseType respType) {
        super.requestFinished(respType);
        // The response can arrive after the fragment was detached, so isAdded skips the setup
        // then; a non-OK response leaves the list empty and untappable.
        if (isAdded()) {
            if (respType == RalbenixSession.ResponseType.OK) {
                StaffAdapter typeAdapter = new StaffAdapter(getActivity(), R.layout.groups_list_row, staffInfo.indvStaff);
                staffListView.setAdapter(typeAdapter);

                staffListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                        // The row's item from the adapter is the Staff object placed on the
                        // occurrence.
                        selectedStaff = (Staff) staffListView.getItemAtPosition(position);
                        ((IndividualInfoSuper) requireActivity()).visOccurrence.staff = selectedStaff;
                        getFragmentManager().popBackStack();
                    }
                });
            }

        }
    }

}
