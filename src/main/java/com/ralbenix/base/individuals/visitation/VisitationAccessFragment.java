/*
 * Edits who may see a visitation and who gets reminded of it, then stores both choices in the host
 * activity's visOccurrence.access. Each list has a four-way radio choice, 0 default, 1 private, 2
 * public and 3 selected, held in accessIndex and reminderIndex. onStart requests staff once
 * connection info exists; requestFinished copies that staff into a second list for reminders,
 * builds both adapters and checks the stored options, which drives onCheckedChanged and the two
 * selection methods. Selected rows are tracked as positions; Save turns them into id strings and
 * pops the back stack.
 */
package com.ralbenix.base.individuals.visitation;

import android.os.Bundle;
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
import com.ralbenix.base.individuals.visitation.models.VisitationAccess;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.RalbenixApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VisitationAccessFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {

    TabControlButton accessSelectTab;
    TabControlButton reminderSelectTab;
    TabControlButton accessDefaultTab;
    TabControlButton accessPrivateTab;
    TabControlButton accessPublicTab;
    TabControlButton reminderDefaultTab;
    TabControlButton reminderPrivateTab;
    TabControlButton reminderPublicTab;
    Button Button_Save;
    ListView ListView_Access;
    ListView ListView_Reminder;
    /**
     * Both indexes start from selectedVisitationRecord, then are overwritten by onCheckedChanged
     * when requestFinished checks the options stored on the occurrence.
     */
    int reminderIndex;
    public int accessIndex;
    VisitUserAdapter accessAdapter;
    VisitUserAPI userInfo;
    VisitUserAdapter reminderAdapter;

    RadioGroup accessGroup;
    RadioGroup reminderGroup;
    VisitUserAPI userReminderInfo;
    String selectedAccess;
    /**
     * Digit groups parsed from the last string given to setAccessSelection.
     */
    List<String>accessListIDs;
    /**
     * List positions of the marked access rows, kept as Integer objects so that remove drops a
     * value and not the element at an index.
     */
    List<Object> selectedAccessRows;

    String selectedReminder;
    List<String>reminderListIDs;
    List<Object> selectedReminderRows;

    public VisitationAccessFragment(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_visitation_access, container, false);

        ListView_Access=(ListView)view.findViewById(R.id.lvAccess);
        ListView_Reminder=(ListView)view.findViewById(R.id.lvReminder);
        accessDefaultTab=(TabControlButton) view.findViewById(R.id.rbDefault);
        accessPrivateTab=(TabControlButton) view.findViewById(R.id.rbPrivate);
        accessPublicTab=(TabControlButton) view.findViewById(R.id.rbPublic);
        accessSelectTab=(TabControlButton) view.findViewById(R.id.rbSelected);

        reminderDefaultTab=(TabControlButton) view.findViewById(R.id.rbDefaultB);
        reminderPrivateTab=(TabControlButton) view.findViewById(R.id.rbPrivateB);
        reminderPublicTab=(TabControlButton) view.findViewById(R.id.rbPublicB);
        reminderSelectTab=(TabControlButton) view.findViewById(R.id.rbSelectedB);


        accessGroup=(RadioGroup)view.findViewById(R.id.rgAccess);
        accessGroup.setOnCheckedChangeListener(this);
        reminderGroup=(RadioGroup)view.findViewById(R.id.rgReminder);
        reminderGroup.setOnCheckedChangeListener(this);

        // Without a selected record, both lists start on the default option.
        if (((IndividualInfoSuper)getActivity()).selectedVisitationRecord!=null) {
            accessIndex = ((IndividualInfoSuper) getActivity()).selectedVisitationRecord.accessOption;
            reminderIndex = ((IndividualInfoSuper) getActivity()).selectedVisitationRecord.reminderOption;
        } else {
            accessIndex=0;
            reminderIndex=0;
        }

        selectedAccessRows= new ArrayList<>();
        selectedReminderRows= new ArrayList<>();

        Button_Save=(Button)view.findViewById(R.id.bSave);
        Button_Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Save Access List
                selectedAccess="";
                // Private (1) and public (2) save an empty id string; only default and selected
                // produce ids.
                switch (accessIndex) {
                    case 0:
                        // Default saves the connection's default string as it is, or an empty
                        // string when there is no connection info.
                        if (((RalbenixApplication)getActivity().getApplication()).getConnectionInfo() != null) {
                            selectedAccess= ((RalbenixApplication)getActivity().getApplication()).getConnectionInfo().defaultAccess;
                        }
                        break;
                    case 3:
                        // Before the users have loaded, the stored ids are kept.
                        if (accessAdapter == null && ((IndividualInfoSuper)getActivity()).visOccurrence.access.accessIds != null) {
                            selectedAccess = ((IndividualInfoSuper)getActivity()).visOccurrence.access.accessIds;
                        }
                        // Each selected row appends its id wrapped in commas, so users 4 and 7
                        // give ,4,,7, which the selection methods later read back as 4 and 7.
                        // Before the users load, the row list is still empty, so the stored string
                        // is saved unchanged.
                        for (int i=0; i < selectedAccessRows.size(); i++) {
                            VisitUser user = (VisitUser) ListView_Access.getItemAtPosition((Integer) selectedAccessRows.get(i));
                            selectedAccess=selectedAccess + "," + user.ID + ",";
                        }
                        break;
                }

                //Save Reminder List
                selectedReminder="";
                switch (reminderIndex) {
                    case 0:
                        if (((RalbenixApplication)getActivity().getApplication()).getConnectionInfo() != null) {
                            selectedReminder= ((RalbenixApplication)getActivity().getApplication()).getConnectionInfo().defaultRemind;
                        }
                        break;
                    case 3:
                        selectedReminder="";
                        // This follows the access rule: stored reminder ids carry over only while
                        // the reminder list has not been built.
                        if (reminderAdapter == null && ((IndividualInfoSuper)getActivity()).visOccurrence.access.reminderIds != null) {
                            selectedReminder = ((IndividualInfoSuper)getActivity()).visOccurrence.access.reminderIds;
                        }
                        for (int i=0; i < selectedReminderRows.size(); i++) {
                            VisitUser user = (VisitUser) ListView_Reminder.getItemAtPosition((Integer) selectedReminderRows.get(i));
                            selectedReminder=selectedReminder + "," +user.ID + ",";
                        }
                        break;
                }

                // A recreated activity holds a fresh occurrence with no access yet.
                if (((IndividualInfoSuper)getActivity()).visOccurrence.access == null)
                    ((IndividualInfoSuper)getActivity()).visOccurrence.access = new VisitationAccess("", "");
                ((IndividualInfoSuper)getActivity()).visOccurrence.access.accessIds =""+selectedAccess;
                ((IndividualInfoSuper)getActivity()).visOccurrence.access.reminderIds =""+selectedReminder;
                ((IndividualInfoSuper)getActivity()).visOccurrence.access.accessOption=accessIndex;
                ((IndividualInfoSuper)getActivity()).visOccurrence.access.reminderOption=reminderIndex;
                // Leaves only after both choices are written to visOccurrence.access.
                getFragmentManager().popBackStack();
            }
        });

        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Users are fetched only when connection info exists, because requestFinished reads its
        // defaultAccess and defaultRemind.
        if (((RalbenixApplication)getActivity().getApplication()).getConnectionInfo() != null) {
           getUsers();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Checks made before the staff arrives are ignored; requestFinished checks the stored
        // options again once the adapters exist. Both radio groups report here and are told apart
        // by button id.
        if (accessAdapter!=null){
            if (i==R.id.rbDefault) {
                accessIndex = 0;
                //Set access list to default
                setAccessSelection(((RalbenixApplication)getActivity().getApplication()).getConnectionInfo().defaultAccess);
                accessAdapter.notifyDataSetChanged();
            } else if (i==R.id.rbPrivate) {
                accessIndex = 1;
                //De-select access list all
                setAccessSelection("");
                accessAdapter.notifyDataSetChanged();
            } else if (i==R.id.rbPublic) {
                // The index is set before setAccessSelection, which selects every row when
                // accessIndex is 2; the empty string on its own would clear every row.
                accessIndex = 2;
                //Select access list all
                setAccessSelection("");
                accessAdapter.notifyDataSetChanged();
            } else if (i==R.id.rbSelected) {
                accessIndex = 3;
                //Set access list to current record
                setAccessSelection(((IndividualInfoSuper)getActivity()).visOccurrence.access.accessIds);
                accessAdapter.notifyDataSetChanged();
            } else if (i==R.id.rbDefaultB) {
                //Set reminder list to default
                reminderIndex = 0;
                // Reminder branches use reminderAdapter, which requestFinished creates only after
                // the access list is set up.
                setReminderSelection(((RalbenixApplication)getActivity().getApplication()).getConnectionInfo().defaultRemind);
                reminderAdapter.notifyDataSetChanged();
            } else if (i==R.id.rbPrivateB) {
                reminderIndex = 1;
                //Deselect reminder list all
                setReminderSelection("");
                reminderAdapter.notifyDataSetChanged();
            } else if (i==R.id.rbPublicB) {
                reminderIndex = 2;
                //Select reminder list all
                setReminderSelection("");
                reminderAdapter.notifyDataSetChanged();
            } else if (i==R.id.rbSelectedB) {
                reminderIndex = 3;
                //Set reminder list to current record
                setReminderSelection(((IndividualInfoSuper)getActivity()).visOccurrence.access.reminderIds);
                reminderAdapter.notifyDataSetChanged();
            }
        }

    }

    private void getUsers(){
        userInfo=new VisitUserAPI(getSession());
        userInfo.sessionResponseHandler=this;
        userInfo.execute();
        // This second request is never executed; it only supplies an indvStaff list that
        // requestFinished fills with copies of the access staff.
        userReminderInfo = new VisitUserAPI(getSession());
    }

    public void setAccessSelection(String accessString){
        // Each run of non-digits becomes one space, so ,4,,7, yields 4 and 7. An empty string
        // yields a single empty token, which matches no id. accessString must not be null.
        accessListIDs= Arrays.asList(accessString.replaceAll("[^0-9]+"," ").trim().split(" "));
        selectedAccessRows.clear();
        // Every row is reset first, so rows missing from the list end up deselected and
        // selectedAccessRows matches the isSelected flags.
        for (int i=0;i<userInfo.indvStaff.size();i++){
            Integer position=i;
            userInfo.indvStaff.get(i).isSelected=false;
            if (accessListIDs.contains(""+userInfo.indvStaff.get(i).ID) || accessIndex==2) {
                userInfo.indvStaff.get(i).isSelected=true;
                selectedAccessRows.add(position);
            }

        }
    }

    private void setAccessOption(RadioGroup radioGroup, int accessOption){
        // The group is picked by identity, and any other group falls to the reminder buttons.
        // Values outside 0 to 3 check nothing. A check that changes the button fires
        // onCheckedChanged.
        if (radioGroup==accessGroup) {
            switch (accessOption){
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
            }
        } else {
            switch (accessOption){
                case 0:
                    reminderGroup.check(R.id.rbDefaultB);
                    break;
                case 1:
                    reminderGroup.check(R.id.rbPrivateB);
                    break;
                case 2:
                    reminderGroup.check(R.id.rbPublicB);
                    break;
                case 3:
                    reminderGroup.check(R.id.rbSelectedB);
                    break;
            }
        }
    }

    public void setReminderSelection(String accessString){
        // This mirrors setAccessSelection on the reminder copy of the staff, with reminderIndex 2
        // selecting every row.
        reminderListIDs= Arrays.asList(accessString.replaceAll("[^0-9]+"," ").trim().split(" "));
        selectedReminderRows.clear();
        for (int i=0;i<userReminderInfo.indvStaff.size();i++){
            Integer position=i;
            userReminderInfo.indvStaff.get(i).isSelected=false;
            if (reminderListIDs.contains(""+userReminderInfo.indvStaff.get(i).ID) || reminderIndex==2 ) {
                userReminderInfo.indvStaff.get(i).isSelected=true;
                selectedReminderRows.add(position);
            }

        }
    }

    @Override
    public void requestFinished(RalbenixSession.ResponseType responseType) {
        super.requestFinished(responseType);
        if (isAdded() && responseType==RalbenixSession.ResponseType.OK){
            // The copies are new VisitUser objects carrying only name and ID, so toggling a
            // reminder row never changes the flag on the matching access row.
            for (int i=0;i<userInfo.indvStaff.size();i++){
                VisitUser user = new VisitUser();
                user.name=userInfo.indvStaff.get(i).name;
                user.ID=userInfo.indvStaff.get(i).ID;
                user.isSelected=false;
                userReminderInfo.indvStaff.add(user);
            }

            // A null default becomes an empty string because the selection methods call replaceAll
            // on it.
            if (((RalbenixApplication)requireActivity().getApplication()).getConnectionInfo().defaultAccess==null){
                ((RalbenixApplication)requireActivity().getApplication()).getConnectionInfo().defaultAccess="";
            }
            // The selection is set before the adapter is built, so the first draw already shows
            // it; it uses the accessIndex from onCreateView.
            setAccessSelection(((RalbenixApplication)requireActivity().getApplication()).getConnectionInfo().defaultAccess);
            accessAdapter = new VisitUserAdapter(requireActivity(), R.layout.image_simple_list_row, userInfo.indvStaff);

            ListView_Access.setAdapter(accessAdapter);
            ListView_Access.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, final View view, int index, long l) {
                    // Rows toggle only in Selected mode; in the other modes the list only shows
                    // the preset choice.
                    if (accessIndex==3) {
                        Integer rowNumber=index;
                        if (!userInfo.indvStaff.get(index).isSelected) {
                            selectedAccessRows.add(rowNumber);
                            userInfo.indvStaff.get(index).isSelected = true;
                        } else {
                            // rowNumber is an Integer, so this removes that position by value:
                            // with rows 2 and 5 marked, clicking row 5 removes 5, not the element
                            // at index 5.
                            selectedAccessRows.remove(rowNumber);
                            userInfo.indvStaff.get(index).isSelected = false;
                        }
                        accessAdapter.notifyDataSetChanged();

                    }
                }
            });
            // This runs after accessAdapter is assigned, so the check it triggers passes the
            // adapter guard in onCheckedChanged and reloads the list.
            if (((IndividualInfoSuper)requireActivity()).visOccurrence.access!=null) {
                setAccessOption(accessGroup, ((IndividualInfoSuper) requireActivity()).visOccurrence.access.accessOption);
            }
            if (((RalbenixApplication)requireActivity().getApplication()).getConnectionInfo().defaultRemind==null){
                ((RalbenixApplication)requireActivity().getApplication()).getConnectionInfo().defaultRemind="";
            }
            setReminderSelection(((RalbenixApplication)requireActivity().getApplication()).getConnectionInfo().defaultRemind);

            // The adapter is built after setReminderSelection so the copies' flags show on the
            // first draw.
            reminderAdapter = new VisitUserAdapter(getActivity(), R.layout.image_simple_list_row, userReminderInfo.indvStaff);
            ListView_Reminder.setAdapter(reminderAdapter);
            ListView_Reminder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, final View view, int index, long l) {
                    if (reminderIndex==3) {
                        Integer rowNumber=index;
                        if (!userReminderInfo.indvStaff.get(index).isSelected) {
                            selectedReminderRows.add(rowNumber);
                            userReminderInfo.indvStaff.get(index).isSelected = true;
                        } else {
                            selectedReminderRows.remove(rowNumber);
                            userReminderInfo.indvStaff.get(index).isSelected = false;
                        }
                        reminderAdapter.notifyDataSetChanged();
                    }
                }
            });
            if (((IndividualInfoSuper)requireActivity()).visOccurrence.access!=null) {
                // The reminder option is restored last, once reminderAdapter exists for the
                // reminder branches of onCheckedChanged.
                setAccessOption(reminderGroup, ((IndividualInfoSuper) requireActivity()).visOccurrence.access.reminderOption);
            }

        }
    }
}
