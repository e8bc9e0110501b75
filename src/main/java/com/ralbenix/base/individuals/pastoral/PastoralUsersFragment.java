/*
 * Lets the user pick an owner for the host activity's pending pastoral occurrence. onStart fetches
 * the staff list through VisitUserAPI when connection info exists, and requestFinished fills the
 * list through loadUsers on an OK response. Tapping a user, or the None button, stores a
 * PastoralOwner in pasOccurrence.tmpOwner and pops the back stack to return to the previous
 * screen, which can then read the chosen owner.
 */
package com.ralbenix.base.individuals.pastoral;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ralbenix.base.API.VisitUserAPI;
import com.ralbenix.base.BaseFragment;
import com.ralbenix.base.R;
import com.ralbenix.base.individuals.IndividualInfoSuper;
import com.ralbenix.base.individuals.pastoral.models.PastoralOwner;
import com.ralbenix.base.individuals.visitation.models.VisitUser;
import com.ralbenix.base.individuals.visitation.models.VisitUserAdapter;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.RalbenixApplication;

public class PastoralUsersFragment extends BaseFragment {
    VisitUserAPI visitUserAPI;
    ProgressBar pbSpinner;
    Button btnNone;
    ListView lvUsers;
    VisitUserAdapter userListAdapter;
    String provision;
    String token;

    @Override public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        provision = ((RalbenixApplication) getActivity().getApplication()).getProvisionCode();
        token =((RalbenixApplication) getActivity().getApplication()).getToken();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_owner, container, false);
        pbSpinner = (ProgressBar)view.findViewById(R.id.pbSpinner);
        btnNone = (Button)view.findViewById(R.id.bNone);
        // None is stored as an owner with ID 0 and the name "None", not as null.
        btnNone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PastoralOwner owner = new PastoralOwner();
                owner.ownerID = 0;
                owner.ownerName = "None";
                ((IndividualInfoSuper)getActivity()).pasOccurrence.tmpOwner = owner;
                getFragmentManager().popBackStack();
            }
        });
        lvUsers = (ListView)view.findViewById(R.id.lvUsers);
        return view;
    }

    private void getUsers(){
        pbSpinner.setVisibility(View.VISIBLE);
        visitUserAPI = new VisitUserAPI(getSession());
        visitUserAPI.sessionResponseHandler = this;
        visitUserAPI.execute();
    }

    @Override public void onStart(){
        super.onStart();
        token =((RalbenixApplication) getActivity().getApplication()).getToken();
        if(((RalbenixApplication) getActivity().getApplication()).getConnectionInfo() != null){
            getUsers();
        }
    }

    private void loadUsers(){
        pbSpinner.setVisibility(View.INVISIBLE);
        userListAdapter = new VisitUserAdapter(getActivity(), R.layout.image_simple_list_row, visitUserAPI.indvStaff);
        lvUsers.setAdapter(userListAdapter);
        // Captures the API object that filled this adapter, so taps index the same list even if a
        // later getUsers call replaces visitUserAPI.
        final VisitUserAPI loadedUsers = visitUserAPI;
        lvUsers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight onto indvStaff because the adapter was built from
                // that list.
                VisitUser user = loadedUsers.indvStaff.get(position);
                PastoralOwner owner = new PastoralOwner();
                owner.ownerID = user.ID;
                owner.ownerName = user.name;
                ((IndividualInfoSuper)getActivity()).pasOccurrence.tmpOwner = owner;
                getFragmentManager().popBackStack();
            }
        });
    }

    @Override public void requestFinished(RalbenixSession.ResponseType responseType) {
        super.requestFinished(responseType);
        // Responses arriving after the fragment is detached are ignored so that getActivity is not
        // used.
        if (!isAdded()) return;
        if (responseType == RalbenixSession.ResponseType.OK){
            loadUsers();
        }
    }
}
