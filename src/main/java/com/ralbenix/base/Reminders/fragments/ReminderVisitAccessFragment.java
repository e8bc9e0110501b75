/*
 * Lets the user choose, for the visit held by the hosting RemindersInfoSuper activity, who gets
 * access and who gets reminders, each by one of four modes: default, private, public or
 * hand-picked users. onCreateView reads the saved modes from the activity's visitOccurrence and
 * wires both radio groups to onCheckedChanged. onStart asks VisitUserAPI for the staff list, and
 * requestFinished copies it into a second list, builds one adapter per list and re-checks the
 * saved modes. Each mode change rebuilds the checked rows from an ID string. Save turns the
 * checked rows or defaults back into ID strings, writes them and both modes into the activity's
 * occurrence, and pops the fragment.
 */
package com.ralbenix.base.Reminders.fragments;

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
import com.ralbenix.base.Reminders.RemindersInfoSuper;
import com.ralbenix.base.customsegment.TabControlButton;
import com.ralbenix.base.individuals.visitation.models.VisitUser;
import com.ralbenix.base.individuals.visitation.models.VisitUserAdapter;
import com.ralbenix.base.individuals.visitation.models.VisitationOccurrence;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.RalbenixApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReminderVisitAccessFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener
{
    //UI
    TabControlButton accessDefaultTab, accessPrivateTab, accessPublicTab, accessSelectTab, reminderDefaultTab, reminderPrivateTab,
            reminderPublicTab, reminderSelectTab;
    /**
     * Both groups share this fragment as their listener; onCheckedChanged tells them apart by the
     * checked button's ID alone.
     */
    RadioGroup accessGroup;
    RadioGroup reminderGroup;
    ListView ListView_Access, ListView_Reminder;
    Button Button_Save;
    //DATA
    String selectedAccess, selectedReminder;
    /**
     * Current mode of each group, 0 to 3, in the order given above setAccessSelection; it drives
     * selection, click handling and what Save writes.
     */
    int accessIndex, reminderIndex;
    /**
     * userInfo is fetched from the server; userReminderInfo is never executed here, and its list
     * is filled with copies of userInfo's users in requestFinished.
     */
    VisitUserAPI userInfo, userReminderInfo;
    /**
     * Digit tokens parsed from the last ID string applied, for example ["5", "12"].
     */
    List<String> accessListIDs, reminderListIDs;
    /**
     * Row positions, boxed as Integer, of the checked users in each list; Save maps them back to
     * users through the ListView.
     */
    List<Object> selectedAccessRows, selectedReminderRows;
    VisitUserAdapter accessAdapter, reminderAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ((RemindersInfoSuper)getActivity()).currentTab = RemindersInfoSuper.ReminderTabs.REMINDACCESS;
        View rootView = inflater.inflate(R.layout.fragment_visitation_access, container, false);

        ListView_Access = (ListView) rootView.findViewById(R.id.lvAccess);
        ListView_Reminder = (ListView) rootView.findViewById(R.id.lvReminder);
        accessDefaultTab = (TabControlButton) rootView.findViewById(R.id.rbDefault);
        accessPrivateTab = (TabControlButton) rootView.findViewById(R.id.rbPrivate);
        accessPublicTab = (TabControlButton) rootView.findViewById(R.id.rbPublic);
        accessSelectTab = (TabControlButton) rootView.findViewById(R.id.rbSelected);
        reminderDefaultTab = (TabControlButton) rootView.findViewById(R.id.rbDefaultB);
        reminderPrivateTab = (TabControlButton) rootView.findViewById(R.id.rbPrivateB);
        reminderPublicTab = (TabControlButton) rootView.findViewById(R.id.rbPublicB);
        reminderSelectTab = (TabControlButton) rootView.findViewById(R.id.rbSelectedB);
        accessGroup = (RadioGroup) rootView.findViewById(R.id.rgAccess);
        accessGroup.setOnCheckedChangeListener(this);
        reminderGroup = (RadioGroup) rootView.findViewById(R.id.rgReminder);
        reminderGroup.setOnCheckedChangeListener(this);

        // With no activity, or no saved access on the occurrence, both groups start in mode 0.
        if(getActivity() != null) {
            VisitationOccurrence occurrence = ((RemindersInfoSuper) getActivity()).visitOccurrence;
            if (occurrence != null && occurrence.access != null) {
                accessIndex = occurrence.access.accessOption;
                reminderIndex = occurrence.access.reminderOption;
            } else {
                accessIndex = 0;
                reminderIndex = 0;
            }
        }
        else
        {
            accessIndex = 0;
            reminderIndex = 0;
        }

        // Created here so Save and the selection methods can clear and iterate them before any
        // users have loaded.
        selectedAccessRows = new ArrayList<>();
        selectedReminderRows = new ArrayList<>();

        Button_Save = (Button)rootView.findViewById(R.id.bSave);
        Button_Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only mode 3 builds an ID list, with each ID wrapped in commas: IDs 5 and 12 give
                // ",5,,12,". Modes 1 and 2 save an empty string, and mode 0 saves the connection
                // default. Without connection info or loaded users, the stored IDs are kept.
                selectedAccess = "";

                if(accessIndex != 0) {
                    if(accessIndex == 3){
                        if(accessAdapter == null) { selectedAccess = storedIds(false); }
                        for(int i = 0; i < selectedAccessRows.size(); i++)
                        {
                            // Rows are read in the order they were checked, so the ID string
                            // follows click order rather than list order.
                            VisitUser x = (VisitUser) ListView_Access.getItemAtPosition((Integer)selectedAccessRows.get(i));
                            selectedAccess += "," + x.ID + ",";
                        }}}
                else if(((RalbenixApplication)getActivity().getApplication()).getConnectionInfo() != null) {
                    selectedAccess = ((RalbenixApplication)getActivity().getApplication()).getConnectionInfo().defaultAccess; }
                else {
                    selectedAccess = storedIds(false); }

                selectedReminder = "";

                if(reminderIndex != 0) {
                    if(reminderIndex == 3){

                        // Reset again so a mode-3 result is built only from this block, matching
                        // the access side.
                        selectedReminder = "";
                        if(reminderAdapter == null) { selectedReminder = storedIds(true); }

                        for(int i = 0; i < selectedReminderRows.size(); i++)
                        {
                            VisitUser x = (VisitUser) ListView_Reminder.getItemAtPosition((Integer)selectedReminderRows.get(i));
                            selectedReminder += "," + x.ID + ",";
                        }}}
                else if(((RalbenixApplication)getActivity().getApplication()).getConnectionInfo() != null) {
                    selectedReminder = ((RalbenixApplication)getActivity().getApplication()).getConnectionInfo().defaultRemind;}
                else {
                    selectedReminder = storedIds(true); }

                ((RemindersInfoSuper)getActivity()).visitOccurrence.access.accessIds = "" + selectedAccess;
                ((RemindersInfoSuper)getActivity()).visitOccurrence.access.reminderIds = "" + selectedReminder;
                ((RemindersInfoSuper)getActivity()).visitOccurrence.access.accessOption = accessIndex;
                ((RemindersInfoSuper)getActivity()).visitOccurrence.access.reminderOption = reminderIndex;
                // The results now live on the activity's shared occurrence, so returning to the
                // previous fragment is all that is left.
                getFragmentManager().popBackStack();
            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        ((RemindersInfoSuper)requireActivity()).setNavBar("Reminder Access");
        // Without connection info no request is made, both adapters stay null, radio changes are
        // ignored, and Save falls back to the stored IDs in modes 0 and 3.
        if(((RalbenixApplication)requireActivity().getApplication()).getConnectionInfo() != null)
        {
            getUsers();
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Until requestFinished has built the access adapter there are no rows to mark, so mode
        // changes before the users load are dropped and the indices keep their saved values.
        if(accessAdapter != null) {
            if (checkedId == R.id.rbDefault) {
                accessIndex = 0;
                // Mode 0 marks the users named in the connection's default; modes 1 and 2 pass an
                // empty string, but in mode 2 setAccessSelection marks every row anyway.
                setAccessSelection(((RalbenixApplication) getActivity().getApplication()).getConnectionInfo().defaultAccess);
                accessAdapter.notifyDataSetChanged();
            } else if (checkedId == R.id.rbPrivate) {
                accessIndex = 1;
                setAccessSelection("");
                accessAdapter.notifyDataSetChanged();
            } else if (checkedId == R.id.rbPublic) {
                accessIndex = 2;
                setAccessSelection("");
                accessAdapter.notifyDataSetChanged();
            } else if (checkedId == R.id.rbSelected) {
                accessIndex = 3;
                // Mode 3 restores the IDs already saved on the occurrence so earlier picks
                // reappear.
                setAccessSelection(storedIds(false));
                accessAdapter.notifyDataSetChanged();
            } else if (checkedId == R.id.rbDefaultB) {
                reminderIndex = 0;
                setReminderSelection(((RalbenixApplication) getActivity().getApplication()).getConnectionInfo().defaultRemind);
                reminderAdapter.notifyDataSetChanged();
            } else if (checkedId == R.id.rbPrivateB) {
                reminderIndex = 1;
                setReminderSelection("");
                reminderAdapter.notifyDataSetChanged();
            } else if (checkedId == R.id.rbPublicB) {
                reminderIndex = 2;
                setReminderSelection("");
                reminderAdapter.notifyDataSetChanged();
            } else if (checkedId == R.id.rbSelectedB) {
                reminderIndex = 3;
                setReminderSelection(storedIds(true));
                reminderAdapter.notifyDataSetChanged();
            }
        }
    }

    private void getUsers()
    {
            userInfo = new VisitUserAPI(getSession());
            // Makes this fragment receive the response, so requestFinished runs when the fetch
            // completes.
            userInfo.sessionResponseHandler = this;
            userInfo.execute();

            userReminderInfo = new VisitUserAPI(getSession());
    }

    private String storedIds(boolean reminder)
    {
        // Returns the saved ID string for the chosen group, or an empty string when the
        // occurrence, its access or the field is null.
        VisitationOccurrence occurrence = ((RemindersInfoSuper) getActivity()).visitOccurrence;
        if (occurrence == null || occurrence.access == null) {
            return "";
        }
        String ids = reminder ? occurrence.access.reminderIds : occurrence.access.accessIds;
        return ids == null ? "" : ids;
    }

    // Index 0 = default, 1 = private, 2 = public (all selected), 3 = selected users
    public void setAccessSelection(String ids)
    {
        // Every run of non-digits becomes one space before splitting, so ",5,,12," becomes "5 12"
        // and then ["5", "12"]; separators and padding do not matter.
        accessListIDs = Arrays.asList(ids.replaceAll("[^0-9]+"," ").trim().split(" "));
        selectedAccessRows.clear();
        // The boxed Integer counter means add(i) stores an Integer, which the click handler's
        // remove((Integer) position) later matches by value.
        for(Integer i = 0; i < userInfo.indvStaff.size(); i++)
        {
            userInfo.indvStaff.get(i).isSelected = false;
            // Example: IDs ",5,,12," against users with IDs 5, 7 and 12 marks rows 0 and 2; in
            // mode 2 all three are marked whatever the string holds.
            if (accessListIDs.contains("" + userInfo.indvStaff.get(i).ID) || accessIndex == 2) {
                userInfo.indvStaff.get(i).isSelected = true;
                selectedAccessRows.add(i);
            }
        }
    }

    private void setAccessOption(RadioGroup g, int index)
    {
        // Any group other than accessGroup is treated as the reminder group; an index outside 0 to
        // 3 checks nothing.
        if(g == accessGroup) {
            switch (index) {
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
        }
        else
        {
            switch (index) {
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

    public void setReminderSelection(String ids)
    {
        // Same parsing and marking as setAccessSelection, applied to the reminder list and
        // reminderIndex.
        reminderListIDs = Arrays.asList(ids.replaceAll("[^0-9]+"," ").trim().split(" "));
        selectedReminderRows.clear();
        for(Integer i = 0; i < userReminderInfo.indvStaff.size(); i++)
        {
            userReminderInfo.indvStaff.get(i).isSelected = false;
            if (reminderListIDs.contains("" + userReminderInfo.indvStaff.get(i).ID) || reminderIndex == 2) {
                userReminderInfo.indvStaff.get(i).isSelected = true;
                selectedReminderRows.add(i);
            }
        }
    }

    @Override
    public void requestFinished(RalbenixSession.ResponseType ralbenixResponse)
    {
        super.requestFinished(ralbenixResponse);
        // A response that fails or arrives after the fragment is detached loads nothing, leaving
        // both adapters null.
        if(!isAdded() || ralbenixResponse != RalbenixSession.ResponseType.OK)
        {
            return;
        }

        // New VisitUser objects are made so that marking a user in one list does not mark the same
        // user in the other.
        for(int i = 0; i < userInfo.indvStaff.size(); i++)
        {
            VisitUser newuser = new VisitUser();
            newuser.name = userInfo.indvStaff.get(i).name;
            newuser.ID = userInfo.indvStaff.get(i).ID;
            newuser.isSelected = false;
            userReminderInfo.indvStaff.add(newuser);
        }

        // A null default is replaced by an empty string because setAccessSelection calls
        // replaceAll on it, which would throw on null.
        if(((RalbenixApplication)requireActivity().getApplication()).getConnectionInfo().defaultAccess == null) {
            ((RalbenixApplication)requireActivity().getApplication()).getConnectionInfo().defaultAccess = "";
        }
        // The list first shows the default selection; the saved mode is applied afterwards.
        setAccessSelection(((RalbenixApplication)requireActivity().getApplication()).getConnectionInfo().defaultAccess);
        accessAdapter = new VisitUserAdapter(requireActivity(), R.layout.image_simple_list_row, userInfo.indvStaff);
        ListView_Access.setAdapter(accessAdapter);
        ListView_Access.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // Only mode 3 lets taps toggle users; in other modes the list shows the selection
                // the mode computed.
                if(accessIndex == 3) {
                    if (!userInfo.indvStaff.get(position).isSelected) {
                        selectedAccessRows.add(position);
                        userInfo.indvStaff.get(position).isSelected = true;
                    } else {
                        // Casting to Integer selects remove(Object), which drops the matching
                        // position value rather than the element at that index.
                        selectedAccessRows.remove((Integer) position);
                        userInfo.indvStaff.get(position).isSelected = false;
                    }
                    accessAdapter.notifyDataSetChanged();
                }
            }
        });

        if(((RemindersInfoSuper)requireActivity()).visitOccurrence.access != null) {
            // If this changes the checked button, RadioGroup notifies onCheckedChanged, which
            // applies the saved mode's selection in place of the default set above.
            setAccessOption(accessGroup, ((RemindersInfoSuper) requireActivity()).visitOccurrence.access.accessOption);
        }

        if(((RalbenixApplication)requireActivity().getApplication()).getConnectionInfo().defaultRemind == null) {
            ((RalbenixApplication)requireActivity().getApplication()).getConnectionInfo().defaultRemind = "";
        }
        setReminderSelection(((RalbenixApplication)requireActivity().getApplication()).getConnectionInfo().defaultRemind);
        reminderAdapter = new VisitUserAdapter(requireActivity(), R.layout.image_simple_list_row, userReminderInfo.indvStaff);
        ListView_Reminder.setAdapter(reminderAdapter);
        ListView_Reminder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                if(reminderIndex == 3) {
                    if (!userReminderInfo.indvStaff.get(position).isSelected) {
                        selectedReminderRows.add(position);
                        userReminderInfo.indvStaff.get(position).isSelected = true;
                    } else {
                        selectedReminderRows.remove((Integer) position);
                        userReminderInfo.indvStaff.get(position).isSelected = false;
                    }
                    reminderAdapter.notifyDataSetChanged();
                }
            }
        });
        // Runs after reminderAdapter exists, so the reminder branches of onCheckedChanged can
        // refresh it when the saved mode is checked.
        if(((RemindersInfoSuper)requireActivity()).visitOccurrence.access != null) {
            setAccessOption(reminderGroup, ((RemindersInfoSuper)requireActivity()).visitOccurrence.access.reminderOption);
        }
    }
}
