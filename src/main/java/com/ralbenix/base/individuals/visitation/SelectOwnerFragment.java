/*
 * Lets the user pick an owner for the visitation occurrence held by the host IndividualInfoSuper
 * activity. Each onResume binds the views, wires the None button and starts a VisitUserAPI request
 * with this fragment as its response handler; requestFinished then fills the list from the loaded
 * staff. Choosing None or a listed user writes a new VisitationOwner into visOccurrence.tmpOwner
 * and pops the back stack. The host activity must be an IndividualInfoSuper, or the casts fail.
 */
package com.ralbenix.base.individuals.visitation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.ralbenix.base.API.VisitUserAPI;
import com.ralbenix.base.BaseFragment;
import com.ralbenix.base.R;
import com.ralbenix.base.individuals.IndividualInfoSuper;
import com.ralbenix.base.individuals.visitation.models.VisitUser;
import com.ralbenix.base.individuals.visitation.models.VisitUserAdapter;
import com.ralbenix.base.individuals.visitation.models.VisitationOwner;
import com.ralbenix.surancore.API.RalbenixSession;

public class SelectOwnerFragment extends BaseFragment {
    View view;
    Button btnNone;
    ListView lvUsers;
    VisitUserAPI userInfo;
    VisitUserAdapter userAdapter;
    ProgressBar pbSpinner;
    public SelectOwnerFragment(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_select_owner, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setup runs on every resume, so views are rebound and users are fetched again each time
        // the fragment returns to the front.
        fragmentSetup();
    }

    public void fragmentSetup(){
        btnNone= (Button) view.findViewById(R.id.bNone);
        pbSpinner=(ProgressBar)view.findViewById(R.id.pbSpinner);
        lvUsers=(ListView)view.findViewById(R.id.lvUsers);
        btnNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // None is stored as an owner with id 0 and the name None.
                VisitationOwner owner=new VisitationOwner();
                owner.ownerName="None";
                owner.ownerID=0;
                ((IndividualInfoSuper)getActivity()).visOccurrence.tmpOwner=owner;
                getFragmentManager().popBackStack();
            }
        });
        getusers();

    }

    private void getusers(){
        pbSpinner.setVisibility(View.VISIBLE);
        userInfo=new VisitUserAPI(getSession());
        // The result comes back through requestFinished on this fragment.
        userInfo.sessionResponseHandler=this;
        userInfo.execute();
    }

    private void loadUsers(final FragmentActivity currentActivity){
        // Hiding the spinner comes first; the list is then built from the staff that the finished
        // request loaded.
        pbSpinner.setVisibility(View.INVISIBLE);
        userAdapter = new VisitUserAdapter(currentActivity, R.layout.image_simple_list_row, userInfo.indvStaff);
        lvUsers.setAdapter(userAdapter);
        // The request object that filled the adapter is kept, so clicks index the same list even
        // if a later resume replaces userInfo with a new request.
        final VisitUserAPI loadedUsers = userInfo;
        lvUsers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int i, long l) {
                VisitUser user= loadedUsers.indvStaff.get(i);
                VisitationOwner owner=new VisitationOwner();
                owner.ownerID=user.ID;
                owner.ownerName=user.name;
                ((IndividualInfoSuper)getActivity()).visOccurrence.tmpOwner=owner;
                getFragmentManager().popBackStack();

            }
        });
    }


    @Override
    public void requestFinished(RalbenixSession.ResponseType responseType) {
        super.requestFinished(responseType);
        // isAdded keeps the views from being touched after the fragment has been detached. On a
        // failed response only the spinner is hidden, and the list keeps whatever it showed.
        if (isAdded() && responseType==RalbenixSession.ResponseType.OK){
            loadUsers(getActivity());
        } else if (isAdded()) {
            pbSpinner.setVisibility(View.INVISIBLE);
        }
    }
}
