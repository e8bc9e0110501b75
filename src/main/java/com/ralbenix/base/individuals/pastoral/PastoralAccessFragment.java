/*
 * Lets the user choose who can see a pastoral record: default, private, public, or a hand-picked
 * set of staff. On Save the choice is written back to the host activity's pasOccurrence.access.
 * onStart fetches the staff list through VisitUserAPI. requestFinished then marks rows from the
 * connection's defaultPastoralAccess, builds the list adapter, and checks the radio button for the
 * stored access option; if that changes the checked button, onCheckedChanged reselects rows for
 * that mode. accessIndex, selectedAccessRows and each VisitUser's isSelected flag are kept in step
 * by setAccessSelection and by row taps, which toggle rows only in mode 3.
 */
package com.ralbenix.base.individuals.pastoral;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.ralbenix.base.API.VisitUserAPI;
import com.ralbenix.base.BaseFragment;
import com.ralbenix.base.R;
import com.ralbenix.base.customsegment.TabControlButton;
import com.ralbenix.base.individuals.IndividualInfoSuper;
import com.ralbenix.base.individuals.visitation.models.VisitUser;
import com.ralbenix.base.individuals.visitation.models.VisitUserAdapter;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.RalbenixApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PastoralAccessFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {

    VisitUserAPI userInfo;
    VisitUserAdapter accessAdapter;
    /**
     * List positions of the selected rows, boxed as Integer so remove(Object) deletes by value
     * rather than by index.
     */
    List<Object> selectedAccessRows;
    String selectedAccess;
    /**
     * ID strings parsed from the last access string passed to setAccessSelection.
     */
    List<String> accessListIDs;
    /**
     * Access mode: 0 default, 1 private, 2 public, 3 selected.
     */
    int accessIndex;
    ListView ListView_Access;
    TabControlButton accessPublicTab;
    TabControlButton accessPrivateTab;
    TabControlButton accessDefaultTab;
    TabControlButton accessSelectTab;
    RadioGroup accessGroup;
    Button Button_Save;


    public PastoralAccessFragment() {
        // Empty constructor required for fragment subclasses
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view;

        view = inflater.inflate(R.layout.fragment_pastoral_access, container,
            false);

        ListView_Access = (ListView) view.findViewById(R.id.lvAccess);

        accessDefaultTab = (TabControlButton) view.findViewById(R.id.rbDefault);
        accessPrivateTab = (TabControlButton) view.findViewById(R.id.rbPrivate);
        accessPublicTab = (TabControlButton) view.findViewById(R.id.rbPublic);
        accessSelectTab = (TabControlButton) view.findViewById(R.id.rbSelected);

        accessGroup = (RadioGroup) view.findViewById(R.id.rgAccess);
        accessGroup.setOnCheckedChangeListener(this);

        // The mode starts from the stored option; with no pasOccurrence it falls back to 0
        // (default).
        if(((IndividualInfoSuper)requireActivity()).pasOccurrence != null) {
            accessIndex = ((IndividualInfoSuper)requireActivity()).pasOccurrence.access.accessOption;
        }
        else {
            accessIndex = 0;
        }

        selectedAccessRows = new ArrayList<>();

        Button_Save = (Button) view.findViewById(R.id.bSave);
        Button_Save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // accessIds is rebuilt from scratch. Default copies the connection's
                // defaultPastoralAccess, private and public leave it empty, and selected wraps
                // each chosen user's ID in commas, so IDs 7 and 12 give ",7,,12,".
                selectedAccess = "";

                switch (accessIndex) {
                    case 0:
                        selectedAccess = ((RalbenixApplication) requireActivity().getApplication()).getConnectionInfo().defaultPastoralAccess;
                        break;
                    case 1:
                        break;
                    case 2:
                        break;
                    case 3:
                        for (int i = 0; i < selectedAccessRows.size(); i++) {
                            // selectedAccessRows holds positions, so each user is looked up
                            // through the list view at that position.
                            VisitUser currentUser = (VisitUser) ListView_Access.getItemAtPosition((Integer) selectedAccessRows.get(i));
                            selectedAccess += "," + currentUser.ID + ",";
                        }
                        break;
                    default:
                        break;
                }

                ((IndividualInfoSuper)requireActivity()).pasOccurrence.access.accessIds = "" + selectedAccess;
                ((IndividualInfoSuper)requireActivity()).pasOccurrence.access.accessOption = accessIndex;

                Log.d("PastoralAccessFrag", "PastoralAccessFrag, selected accessOption:" + ((IndividualInfoSuper)requireActivity()).pasOccurrence.access.accessOption);
                // Leaves the screen once the choice is saved.
                getFragmentManager().popBackStack();
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Users are fetched on each start, and only when connection info exists; without it the
        // adapter is never built.
        if (((RalbenixApplication) requireActivity().getApplication()).getConnectionInfo() != null) {
            getUsers();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Until requestFinished builds the adapter, radio changes are ignored entirely, and
        // accessIndex is not updated either, because setAccessSelection needs userInfo.indvStaff.
        if(accessAdapter == null) {
            return;
        }

        switch(checkedId) {
            case R.id.rbDefault:
                accessIndex = 0;
                // Default mode marks the users listed in the connection's default access string.
                setAccessSelection(((RalbenixApplication) requireActivity().getApplication()).getConnectionInfo().defaultPastoralAccess);
                accessAdapter.notifyDataSetChanged();
                break;
            case R.id.rbPrivate:
                accessIndex = 1;
                // Private clears every mark; public also passes an empty string, but
                // setAccessSelection marks every user when accessIndex is 2.
                setAccessSelection("");
                accessAdapter.notifyDataSetChanged();
                break;
            case R.id.rbPublic:
                accessIndex = 2;
                setAccessSelection("");
                accessAdapter.notifyDataSetChanged();
                break;
            case R.id.rbSelected:
                accessIndex = 3;
                // Selected mode restores the IDs saved on the occurrence rather than the default.
                setAccessSelection(((IndividualInfoSuper)requireActivity()).pasOccurrence.access.accessIds);
                accessAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    private void getUsers(){
        userInfo = new VisitUserAPI(getSession());
        userInfo.sessionResponseHandler = this;
        userInfo.execute();
    }



    public void setAccessSelection(String accessString) {
        // Every run of non-digits becomes one space, so ",7,,12," becomes "7 12" and splits into
        // ["7","12"]. An empty string yields [""], which matches no ID.
        accessListIDs = Arrays.asList(accessString.replaceAll("[^0-9]+", " ").trim().split(" "));

        // Positions and flags are rebuilt from scratch, so marks from a previous mode do not carry
        // over.
        selectedAccessRows.clear();

        for (int i = 0; i < userInfo.indvStaff.size(); ++i) {
            Integer rowIndex = i;

            // Each flag is reset first, so only users matching the new string, or all users in
            // public mode, end up marked.
            userInfo.indvStaff.get(i).isSelected = false;

            // Public access (index 2) selects every user
            if( accessListIDs.contains("" + userInfo.indvStaff.get(i).ID) || accessIndex == 2) {
                userInfo.indvStaff.get(i).isSelected = true;
                selectedAccessRows.add(rowIndex);
            }
        }
    }

    /**
     * Maps a stored option to its radio button; values outside 0–3 leave the group unchanged.
     */
    private void setAccessOption(int accessOption) {


        switch (accessOption) {
            case 0:
                accessGroup.check(R.id.rbDefault);
                break;
            case 1:
                accessGroup.check(R.id.rbPrivate);
                break;
            case 2:
                accessGroup.check(R.id.rbPublic);
                break;
            case 3:
                accessGroup.check(R.id.rbSelected);
                break;
            default:
                break;
        }
    }

    // Response from async task
    @Override
    public void requestFinished(RalbenixSession.ResponseType responseCode){
        super.requestFinished(responseCode);

        if (isAdded() && responseCode == RalbenixSession.ResponseType.OK) {
            // A null default is replaced by "", so setAccessSelection and Save always get a
            // string.
            if(((RalbenixApplication) requireActivity().getApplication()).getConnectionInfo().defaultPastoralAccess == null) {
                ((RalbenixApplication) requireActivity().getApplication()).getConnectionInfo().defaultPastoralAccess = "";
            }

            // Rows are first marked from the default list; setAccessOption below may reselect them
            // for the stored mode.
            setAccessSelection(((RalbenixApplication) requireActivity().getApplication()).getConnectionInfo().defaultPastoralAccess);

            accessAdapter = new VisitUserAdapter(requireActivity(), R.layout.image_simple_list_row, userInfo.indvStaff);
            ListView_Access.setAdapter(accessAdapter);
            ListView_Access.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    // Taps toggle rows only in selected mode; in other modes the marks come from
                    // setAccessSelection.
                    if (accessIndex == 3) {

                        Integer rowIndex = position;

                        if (userInfo.indvStaff.get(position).isSelected == false) {
                            selectedAccessRows.add(rowIndex);
                            userInfo.indvStaff.get(position).isSelected = true;
                        }
                        else {
                            // Because rowIndex is an Integer, this removes the value equal to the
                            // position; with [5,2], tapping row 2 leaves [5] instead of indexing
                            // element 2.
                            selectedAccessRows.remove(rowIndex);
                            userInfo.indvStaff.get(position).isSelected = false;
                        }

                        accessAdapter.notifyDataSetChanged();
                    }
                }
            });

            // This runs after the adapter exists, so a resulting onCheckedChanged no longer
            // returns early and can remark the rows.
            if(((IndividualInfoSuper)requireActivity()).pasOccurrence.access != null) {
                setAccessOption(((IndividualInfoSuper)requireActivity()).pasOccurrence.access.accessOption);
            }
        }
    }

}
