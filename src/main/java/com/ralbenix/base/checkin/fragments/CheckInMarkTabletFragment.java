/*
 * Drives a tablet screen where each member of the host's selected family is given an event and a
 * class (group) before check-in is confirmed. After the view is built, onResume starts a load
 * chain. loadAllGroups runs initGroups on one event at a time, and finishedInit moves it to the
 * next event. Then getIndvPhotosAndCheckInStatus fetches photos one individual at a time, and
 * loadCheckInStatus moves it to the next person. selectPreferredClass ends the chain by revealing
 * the lists. Picking an event or group records a CheckInIndividual in the host's checkInList,
 * replacing any earlier entry for that person, and moves to the next person. All state is shared
 * through the host CheckInSuper activity.
 */
package com.ralbenix.base.checkin.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ralbenix.base.R;
import com.ralbenix.base.checkin.CheckInSuper;
import com.ralbenix.base.models.CICOEvents;
import com.ralbenix.base.models.CICOEventsAdapter;
import com.ralbenix.base.models.CICOGroup;
import com.ralbenix.base.models.CICOGroupAdapter;
import com.ralbenix.base.models.CICOIndividual;
import com.ralbenix.base.models.CICOIndividualAdapter;
import com.ralbenix.base.models.CheckInIndividual;
import com.ralbenix.surancore.RalbenixApplication;
import com.ralbenix.surancore.activities.RalbenixActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class CheckInMarkTabletFragment extends Fragment {

    /**
     * Event whose groups are shown and whose id goes into new check-in entries; many methods
     * reassign it, including the loops in selectPreferredClass and selectNextEvent, so its value
     * depends on which method ran last.
     */
    public CICOEvents selectedEvent;
    public CICOIndividual selectedIndividual;
    public CICOGroup selectedGroup;
    /**
     * Row index of the highlighted individual; during loading it also serves as the counter that
     * loadCheckInStatus advances.
     */
    public int currIndvSelected = 0;
    /**
     * Row index of the highlighted event; during loading it also serves as the counter that
     * finishedInit advances.
     */
    public int currEventSelected = 0;
    public CICOIndividualAdapter indvAdapter;
    public CICOEventsAdapter eventAdapter;
    /**
     * Created only in loadedGroupList; selectClassPath notifies it, so a group list must have been
     * loaded before any class path is shown.
     */
    public CICOGroupAdapter groupAdapter;

    ListView individualList;
    ProgressBar spinner;
    ListView eventList;
    ListView groupList;
    ImageView indvPhotoImg;
    TextView nameLabel;
    TextView statusLabel;
    Button skipButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_checkin_mark_tablet, container, false);

        // The host must be a CheckInSuper that is also an AppCompatActivity and a RalbenixActivity;
        // every cast in this class relies on it.
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        ActionBar actionBar = activity.getSupportActionBar();

        if(actionBar != null) {
            actionBar.setTitle("Back");
        }

        individualList = v.findViewById(R.id.lvIndividuals);
        eventList = v.findViewById(R.id.lvEvents);
        groupList = v.findViewById(R.id.lvClass);
        indvPhotoImg = v.findViewById(R.id.imgPhoto);
        nameLabel = v.findViewById(R.id.tvName);
        statusLabel = v.findViewById(R.id.tvInfo);
        skipButton = v.findViewById(R.id.bSkip);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noCheckIn();
            }
        });
        spinner = v.findViewById(R.id.pbSpinner);
        // The lists stay hidden behind the spinner until selectPreferredClass finishes the load
        // chain.
        spinner.setVisibility(View.VISIBLE);
        individualList.setVisibility(View.INVISIBLE);
        eventList.setVisibility(View.INVISIBLE);
        groupList.setVisibility(View.INVISIBLE);

        TextView familyLabel = v.findViewById(R.id.familyLabel);
        familyLabel.setText(((CheckInSuper)getActivity()).selectedFamily.familyName);

        return v;
    }

    @Override
    public void onResume() {
        ((CheckInSuper)getActivity()).layout = "CIMARK";
        super.onResume();
        // Every resume rebuilds the adapters and reruns the whole load chain from the first event.
        initMarkScreen();
    }

    public void initMarkScreen() {

        // Clears highlight flags left from an earlier visit so that only the rows this screen
        // picks are shown as selected.
        for (int i = 0; i < ((CheckInSuper)getActivity()).selectedFamily.individuals.indvNames.size(); i++) {
            ((CheckInSuper)getActivity()).selectedFamily.individuals.indvNames.get(i).selected = false;
        }

        indvAdapter = new CICOIndividualAdapter(getActivity(), R.layout.image_detail_list_row, ((CheckInSuper)getActivity()).selectedFamily.individuals.indvNames);
        individualList.setAdapter(indvAdapter);

        individualList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // The previous row is found through the stored index and unflagged before the new
                // one is taken; otherwise two rows would stay highlighted.
                CICOIndividual currIndv = (CICOIndividual)individualList.getItemAtPosition(currIndvSelected);
                currIndv.selected = false;

                selectedIndividual = (CICOIndividual)individualList.getItemAtPosition(position);
                currIndvSelected = position;

                setIndividualInfoView();

                // Before an event has its groups set, only the name and photo are refreshed.
                if (selectedEvent.groups != null) {

                    List<CICOGroup> groups = selectedEvent.groups.groupNames;

                    for (int i = 0; i < groups.size(); i++) {
                        selectedEvent.groups.groupNames.get(i).selected = false;
                    }

                    whereIsIndividualCheckedIn();

                    // A person who already has a pending choice gets that event and class
                    // highlighted again.
                    if (selectedIndividual.isPending)
                        selectEventPath();

                    indvAdapter.notifyDataSetChanged();
                }
            }
        });

        int size = ((CheckInSuper)getActivity()).selectedSet.events.eventNames.size();
        List<CICOEvents> events = ((CheckInSuper)getActivity()).selectedSet.events.eventNames;

        for (int i = 0; i < size; i++) {
            if (events.get(i).selected) {
                events.get(i).selected = false;
            }
        }

        eventAdapter = new CICOEventsAdapter(getActivity(), R.layout.simple_detail_list_row, events);
        eventList.setAdapter(eventAdapter);

        eventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                selectedEvent = (CICOEvents)eventList.getItemAtPosition(position);

                // Events the person is already checked into cannot be chosen; the else branch puts
                // back the previously selected event.
                if (!selectedEvent.alreadyCheckedIn) {

                    CICOEvents currEvent = (CICOEvents)eventList.getItemAtPosition(currEventSelected);
                    currEvent.selected = false;

                    currEventSelected = position;

                    selectedEvent.selected = true;
                    selectedEvent.setGroups();
                    eventAdapter.notifyDataSetChanged();

                    // For events without skipPreSelect, a click assigns the first row of the group
                    // list on screen, records the entry and moves on, with no class click needed.
                    if (!selectedEvent.skipPreSelect) {

                        ((CheckInSuper)getActivity()).setConfirmInTablet = true;
                        ((CheckInSuper)getActivity()).invalidateOptionsMenu();

                        ((CheckInSuper)getActivity()).selectedGroup = (CICOGroup)groupList.getItemAtPosition(0);
                        selectedGroup = ((CheckInSuper)getActivity()).selectedGroup;

                        selectedIndividual.isPending = true;

                        indvAdapter.notifyDataSetChanged();

                        insertIndividual();
                        nextIndividualInList(currIndvSelected + 1);
                    }

                } else {
                    selectedEvent = (CICOEvents)eventList.getItemAtPosition(currEventSelected);
                }
            }
        });

        // Starts the load chain at event 0; finishedInit carries it forward.
        currEventSelected = 0;
        loadAllGroups(0);
    }

    private void insertIndividual() {

        CheckInIndividual newPotentialIndvidical = newPotentialIndividual();

        boolean found = false;

        // Replace-or-append keeps one entry per individualID. For example, picking a second class
        // for person 7 overwrites the entry for 7 instead of adding a new one.
        for (int i = 0; i < ((CheckInSuper)getActivity()).checkInList.size(); i++) {
            CheckInIndividual overwrite = ((CheckInSuper)getActivity()).checkInList.get(i);
            if (newPotentialIndvidical.individualID == overwrite.individualID) {
                ((CheckInSuper) getActivity()).checkInList.set(i, newPotentialIndvidical);
                found = true;
                break;
            }
        }

        if (!found)
            ((CheckInSuper)getActivity()).checkInList.add(newPotentialIndvidical);

        selectedIndividual.isPending = true;

        // Any text other than "N/A" here makes nextIndividualInList pass over this person when
        // looking for someone still to handle.
        if (selectedIndividual.isCheckedIn)
            selectedIndividual.checkedInClassDescription = "Checked into multiple classes";
        else
            selectedIndividual.checkedInClassDescription = newPotentialIndvidical.selectedGroup;
    }

    protected void nextIndividualInList(int index) {

        int size = individualList.getCount();

        // Moving past the last row wraps to the first; any other index is used as given.
        if (index == size)
            index = 0;

        CICOIndividual currIndv = (CICOIndividual)individualList.getItemAtPosition(index);
        currIndvSelected = index;

        // Looks forward from index for the first person whose description is "N/A", without
        // wrapping. For example, with 4 people starting at 2 and neither 2 nor 3 at "N/A", the
        // loop ends on 3.
        for (int i = index; i < size; i++) {
            currIndv = (CICOIndividual)individualList.getItemAtPosition(i);
            currIndvSelected = i;
            if (currIndv.checkedInClassDescription.equals("N/A"))
                break;
        }

        // Clears every highlight; setIndividualInfoView then flags only the chosen person.
        for (int i = 0; i < size; i++) {

            CICOIndividual indv = (CICOIndividual)individualList.getItemAtPosition(i);
            indv.selected = false;
        }

        selectedIndividual = currIndv;
        // newPotentialIndividual copies fmAddress_ID into the check-in entry, so it is set before
        // any entry can be built.
        selectedIndividual.fmAddress_ID = ((CheckInSuper)getActivity()).selectedFamily.addressID;
        setIndividualInfoView();

        // For a checked-in person, events they already hold are marked and the selection moves off
        // them. Otherwise every event is unmarked so that all of them can be picked.
        if (selectedIndividual.isCheckedIn) {
            whereIsIndividualCheckedIn();
        } else {

            if (((CheckInSuper)getActivity()).selectedSet.events != null) {
                for (int i = 0; i < ((CheckInSuper)getActivity()).selectedSet.events.eventNames.size(); i++) {
                    ((CheckInSuper) getActivity()).selectedSet.events.eventNames.get(i).alreadyCheckedIn = false;
                    eventAdapter.notifyDataSetChanged();
                }

            }
        }

        // Puts back the event and class from this person's pending entry.
        if (selectedIndividual.isPending)
            selectEventPath();

        indvAdapter.notifyDataSetChanged();
    }

    public void noCheckIn() {
        // Nothing happens until some individual has been selected.
        if (selectedIndividual != null) {

            if (selectedIndividual.isPending) {
                selectedIndividual.isPending = false;
                selectedIndividual.getCheckInStatus();
            }

            for (int i = 0; i < ((CheckInSuper)getActivity()).checkInList.size(); i++) {

                CheckInIndividual indv = ((CheckInSuper)getActivity()).checkInList.get(i);

                // Only the first matching entry is removed, which is enough because
                // insertIndividual keeps one entry per id.
                if (selectedIndividual.ID == indv.individualID) {

                    ((CheckInSuper)getActivity()).checkInList.remove(i);
                    break;
                }
            }

            indvAdapter.notifyDataSetChanged();
            // Moves to the next person whether or not anything was pending.
            nextIndividualInList(currIndvSelected + 1);
        }
    }

    /**
     * Reads selectedIndividual, selectedGroup and selectedEvent, so callers must set all three
     * first. The result is a snapshot that later changes to them do not affect.
     */
    private CheckInIndividual newPotentialIndividual() {

        CheckInIndividual addedIndividual = new CheckInIndividual();

        addedIndividual.name = selectedIndividual.name;
        addedIndividual.individualID = selectedIndividual.ID;
        addedIndividual.addressID = selectedIndividual.fmAddress_ID;
        addedIndividual.isVisitor = selectedIndividual.isVisitor;
        addedIndividual.selectedGroupID = selectedGroup.ID;
        addedIndividual.selectedGroup = selectedGroup.groupName;
        addedIndividual.eventID = selectedEvent.id;
        addedIndividual.familyID = ((CheckInSuper)getActivity()).selectedFamily.id;
        addedIndividual.needsBadge = selectedEvent.requireBadge;

        // Visitors always get the default image. For others, the first stored photo is used, or
        // the default if the list is empty, and the on-screen photo is updated to match. When
        // photo is null, profileImage is left unset.
        if (selectedIndividual.isVisitor) {
            addedIndividual.profileImage = ((RalbenixActivity)getActivity()).defaultIndividualImage;
        } else {

            if (selectedIndividual.photo != null) {
                if (selectedIndividual.photo.indvPhotos.size() > 0) {
                    indvPhotoImg.setImageBitmap(selectedIndividual.photo.indvPhotos.get(0).indvPhoto);
                    addedIndividual.profileImage = selectedIndividual.photo.indvPhotos.get(0).indvPhoto;
                } else {
                    indvPhotoImg.setImageBitmap(((RalbenixActivity)getActivity()).defaultIndividualImage);
                    addedIndividual.profileImage = ((RalbenixActivity)getActivity()).defaultIndividualImage;
                }
            }
        }

        return addedIndividual;
    }

    protected void getIndvPhotosAndCheckInStatus(int indvID) {

        int size = ((CheckInSuper)getActivity()).selectedFamily.individuals.indvNames.size();

        // The else branch runs when the index passes the last family member or when the family is
        // a visitor family; a visitor family goes straight to preselection without fetching
        // photos.
        if (indvID < size && !((CheckInSuper)getActivity()).selectedFamily.isVisitor) {

            String imgDir = ((RalbenixApplication)getActivity().getApplication()).getImageDir();

            File directory = new File(imgDir);
            File[] files = directory.listFiles();
            int count = 0;

            if (files != null) {
                count = files.length; // Number of files in directory

                File directoryThatNeedsSorting = new File(imgDir);
                File files2[] = directoryThatNeedsSorting.listFiles();
                // Sorting by lastModified ascending puts the oldest files first, so the deletion
                // loop removes those.
                Arrays.sort(files2, new Comparator<File>() {
                    @Override
                    public int compare(File f1, File f2) {
                        return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
                    }
                });

                // Delete the oldest cached images so the directory stays below 100 files
                for (int i = 0; i < ((CheckInSuper)getActivity()).selectedFamily.individuals.indvNames.size() + count - 100; i++) {
                    // Example: 98 cached files and a family of 5 give 5 + 98 - 100 = 3 deletions;
                    // with 95 files or fewer the loop does not run. The path is imgDir followed
                    // directly by the name, so it matches the listed file only when imgDir ends
                    // with a separator.
                    File file = new File(imgDir + files2[i].getName());
                    file.delete();
                }
            }

            if (((CheckInSuper)getActivity()).selectedFamily.individuals != null) {
                // Asks this one person for their photo; loadCheckInStatus then advances the
                // counter and calls back here for the next person.
                CICOIndividual tempIndividual = ((CheckInSuper)getActivity()).selectedFamily.individuals.indvNames.get(indvID);
                tempIndividual.getPhoto();
            }

        } else {
            // Resets to the first row so that selectPreferredClass and nextIndividualInList begin
            // at the top.
            currIndvSelected = 0;
            selectPreferredClass();
        }
    }

    private void setIndividualInfoView() {

        nameLabel.setText(selectedIndividual.name);
        selectedIndividual.selected = true;

        if (selectedIndividual.isVisitor) {
            indvPhotoImg.setImageBitmap(((RalbenixActivity)getActivity()).defaultIndividualImage);
        } else {

            if (selectedIndividual.photo != null) {
                if (selectedIndividual.photo.indvPhotos.size() > 0)
                    indvPhotoImg.setImageBitmap(selectedIndividual.photo.indvPhotos.get(0).indvPhoto);
                else
                    indvPhotoImg.setImageBitmap(((RalbenixActivity)getActivity()).defaultIndividualImage);
            } else {
                indvPhotoImg.setImageBitmap(((RalbenixActivity)getActivity()).defaultIndividualImage);
            }
        }

        // Example: classes "Nursery" and "Choir" give "Classes checked into: Nursery, Choir"; an
        // empty list shows the question prompt instead.
        if (selectedIndividual.checkedInClassesNames.size() == 0) {
            statusLabel.setText("What class would you like to check " + selectedIndividual.name + " into today?");
        } else {

            String classCheckedInto = "Classes checked into: " + selectedIndividual.checkedInClassesNames.get(0);

            for (int i = 1; i < selectedIndividual.checkedInClassesNames.size(); i++) {
                String appendClass = ", " + selectedIndividual.checkedInClassesNames.get(i);
                classCheckedInto += appendClass;
            }

            statusLabel.setText(classCheckedInto);
        }
    }

    private void whereIsIndividualCheckedIn() {

        // checkedInEvents holds event ids. checkedInClasses and checkedInClassesNames are read as
        // parallel lists, so a group id at index l takes its name from index l.
        List<Integer> checkedInEvents = selectedIndividual.checkedInEvents;
        List<Integer> checkedInGroups = new ArrayList<Integer>();

        if (((CheckInSuper)getActivity()).selectedSet.events != null) {

            List<CICOEvents> eventList = ((CheckInSuper) getActivity()).selectedSet.events.eventNames;
            List<Integer> events = selectedIndividual.checkedInClasses;
            List<String> eventNames = selectedIndividual.checkedInClassesNames;
            boolean eventCheckedInto = false;

            for (int i = 0; i < eventList.size(); i++) {
                CICOEvents currEvent = ((CheckInSuper) getActivity()).selectedSet.events.eventNames.get(i);
                // Each event's marks are reset before being set again for this person, so nothing
                // carries over from the previous person.
                currEvent.alreadyCheckedIn = false;
                currEvent.checkedInClass = "";

                for (int j = 0; j < checkedInEvents.size(); j++) {
                    int num = checkedInEvents.get(j);
                    if (currEvent.id == num) {
                        currEvent.alreadyCheckedIn = true;
                        currEvent.setGroups();

                        // Notes whether the event on screen is one this person already holds,
                        // which decides below whether to move to another event.
                        if (currEvent.id == selectedEvent.id)
                            eventCheckedInto = true;


                        boolean found = false;
                        // Only the first group of the event whose id is in checkedInClasses gives
                        // its name to checkedInClass.
                        for (int k = 0; k < currEvent.groups.groupNames.size(); k++) {
                            CICOGroup groupClass = currEvent.groups.groupNames.get(k);
                            found = false;
                            for (int l = 0; l < events.size(); l++) {
                                int num2 = events.get(l);
                                if (groupClass.ID == num2) {
                                    found = true;
                                    currEvent.checkedInClass = eventNames.get(l);
                                    break;
                                }
                            }
                            if (found) {
                                break;
                            }
                        }

                        break;
                    }
                }
            }

            // If the shown event is already taken, the selection moves to the first free event;
            // otherwise the current event is reflagged and its groups refreshed.
            if (eventCheckedInto) {
                selectNextEvent();
            } else {
                selectedEvent.selected = true;
                selectedEvent.setGroups();
                eventAdapter.notifyDataSetChanged();
            }
        }
    }

    private void selectNextEvent() {

        List<Integer> checkedInEvents = selectedIndividual.checkedInEvents;

        List<CICOEvents> eventList = ((CheckInSuper) getActivity()).selectedSet.events.eventNames;

        // selectedEvent is set to each event in turn. If every event is already checked into, it
        // ends on the last one, currEventSelected is left unchanged and no event is flagged.
        for (int i = 0; i < eventList.size(); i++) {

            selectedEvent = ((CheckInSuper) getActivity()).selectedSet.events.eventNames.get(i);

            int eventID = selectedEvent.id;
            boolean checkedInto = false;

            for (int j = 0; j < checkedInEvents.size(); j++) {

                int checkedInID = checkedInEvents.get(j);

                if (eventID == checkedInID) {

                    checkedInto = true;
                    break;
                }
            }

            if (checkedInto) {
                continue;
            } else {

                // this.eventList is the ListView field; the local eventList above is the model
                // list.
                CICOEvents currentEvent = (CICOEvents) this.eventList.getItemAtPosition(currEventSelected);
                currentEvent.selected = false;

                currEventSelected = i;
                selectedEvent.selected = true;
                selectedEvent.setGroups();
                break;
            }
        }

        eventAdapter.notifyDataSetChanged();
    }

    private void selectEventPath() {

        // Reads entry 0 first, so checkInList must be non-empty. If no entry matches the person,
        // the last entry is used.
        CheckInIndividual chkInIndv = ((CheckInSuper)getActivity()).checkInList.get(0);

        for (int i = 0; i < ((CheckInSuper)getActivity()).checkInList.size(); i++) {

            chkInIndv = ((CheckInSuper)getActivity()).checkInList.get(i);

            if (chkInIndv.individualID == selectedIndividual.ID)
                break;
        }

        List<CICOEvents> eventList = ((CheckInSuper) getActivity()).selectedSet.events.eventNames;

        for (int i = 0; i < eventList.size(); i++) {
            CICOEvents currentEvent = ((CheckInSuper) getActivity()).selectedSet.events.eventNames.get(i);

            // Moves the highlight to the event recorded in the entry, then marks its class.
            if (chkInIndv.eventID == currentEvent.id) {

                CICOEvents unSelectedEvent = (CICOEvents) this.eventList.getItemAtPosition(currEventSelected);
                unSelectedEvent.selected = false;

                currEventSelected = i;
                selectedEvent = currentEvent;
                selectedEvent.selected = true;
                selectedEvent.setGroups();
                eventAdapter.notifyDataSetChanged();

                selectClassPath(chkInIndv);
                break;
            }
        }
    }

    private void selectClassPath(CheckInIndividual chkInIndv) {

        // Flags only the group whose ID equals the recorded selectedGroupID and clears every other
        // group.
        List<CICOGroup> groupList = selectedEvent.groups.groupNames;

        for (int i = 0; i < groupList.size(); i++) {

            selectedEvent.groups.groupNames.get(i).selected = false;

            if (chkInIndv.selectedGroupID == selectedEvent.groups.groupNames.get(i).ID) {
                selectedEvent.groups.groupNames.get(i).selected = true;
            }
        }

        groupAdapter.notifyDataSetChanged();
    }

    public void selectPreferredClass() {

        boolean found = false;

        // Preselection runs only when selectedSet.isSet is false; either way the screen is
        // revealed below.
        if (!((CheckInSuper)getActivity()).selectedSet.isSet) {

            for (int i = 0; i < ((CheckInSuper)getActivity()).selectedFamily.individuals.indvNames.size(); i++) {
                selectedIndividual = ((CheckInSuper)getActivity()).selectedFamily.individuals.indvNames.get(i);
                selectedIndividual.fmAddress_ID = ((CheckInSuper)getActivity()).selectedFamily.addressID;

                // People already checked in are not preselected.
                if (selectedIndividual.isCheckedIn)
                    continue;

                found = false;
                for (int j = 0; j < ((CheckInSuper)getActivity()).selectedSet.events.eventNames.size(); j++) {

                    selectedEvent = ((CheckInSuper)getActivity()).selectedSet.events.eventNames.get(j);

                    // Only skipPreSelect events use stored preferred classes; other events get
                    // their first group when clicked.
                    if (selectedEvent.skipPreSelect) {

                        // A null value means no preference for this event, so the next event is
                        // tried.
                        Integer preferredClass = selectedIndividual.preferredClasses.get(selectedEvent.id);
                        if (preferredClass == null)
                            continue;
                        selectedIndividual.preferredClassCode = preferredClass;

                        for (int k = 0; k < selectedEvent.groups.groupNames.size(); k++) {

                            CICOGroup currentGroup = selectedEvent.groups.groupNames.get(k);

                            if (currentGroup.ID == selectedIndividual.preferredClassCode) {
                                found = true;

                                selectedIndividual.isPending = true;
                                selectedGroup = currentGroup;

                                // insertIndividual builds its entry from this loop's selectedEvent
                                // and selectedGroup, so both are set before the call.
                                insertIndividual();
                                break;
                            }
                        }

                        // After one class is preselected, the person's remaining events are
                        // skipped.
                        if (found) {
                            break;
                        }
                    }
                }
            }

            // The loops moved selectedEvent, so it is reset to the highlighted event before the
            // screen is shown.
            selectedEvent = ((CheckInSuper)getActivity()).selectedSet.events.eventNames.get(currEventSelected);
            selectedEvent.setGroups();
        }

        spinner.setVisibility(View.INVISIBLE);
        individualList.setVisibility(View.VISIBLE);
        eventList.setVisibility(View.VISIBLE);
        groupList.setVisibility(View.VISIBLE);

        // This starts at the row in currIndvSelected, which is 0 when reached through
        // getIndvPhotosAndCheckInStatus.
        nextIndividualInList(currIndvSelected);
        indvAdapter.notifyDataSetChanged();
    }

    private void loadAllGroups(int index) {

        // Each index runs initGroups on one event; finishedInit calls back here with the next
        // index.
        if (index < ((CheckInSuper)getActivity()).selectedSet.events.eventNames.size()) {
            selectedEvent = (CICOEvents) ((CheckInSuper)getActivity()).selectedSet.events.eventNames.get(index);
            selectedEvent.initGroups();

        } else {

            currEventSelected = 0;
            currIndvSelected = 0;

            // currIndvSelected was just set to 0, so this picks the first event; the photo chain
            // then starts at the first person.
            selectedEvent = ((CheckInSuper)getActivity()).selectedSet.events.eventNames.get(currIndvSelected);

            getIndvPhotosAndCheckInStatus(currIndvSelected);
        }
    }

    public void loadedGroupList() {

        // Builds the group list from selectedEvent, clearing any selected flags left from before.
        List<CICOGroup> groupList = selectedEvent.groups.groupNames;

        int size = groupList.size();

        for (int i = 0; i < size; i++) {
            CICOGroup group = groupList.get(i);

            if (group.selected) {
                group.selected = false;
            }
        }

        groupAdapter = new CICOGroupAdapter(getActivity(), R.layout.groups_list_row, groupList);
        this.groupList.setAdapter(groupAdapter);

        this.groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                ((CheckInSuper)getActivity()).setConfirmInTablet = true;
                ((CheckInSuper)getActivity()).invalidateOptionsMenu();

                ((CheckInSuper)getActivity()).selectedGroup = (CICOGroup)CheckInMarkTabletFragment.this.groupList.getItemAtPosition(position);

                selectedGroup = ((CheckInSuper)getActivity()).selectedGroup;

                // Marks the person pending, records the entry and moves on, the same as the
                // automatic path in the event click handler.
                selectedIndividual.isPending = true;

                indvAdapter.notifyDataSetChanged();
                insertIndividual();
                nextIndividualInList(currIndvSelected + 1);
            }
        });
    }

    public void loadCheckInStatus() {

        // Pre-increment moves to the next person before fetching; past the last index, the chain
        // ends in selectPreferredClass.
        getIndvPhotosAndCheckInStatus(++currIndvSelected);
    }

    public void finishedInit() {

        // Pre-increment moves to the next event; past the last index, loadAllGroups switches to
        // the photo stage.
        loadAllGroups(++currEventSelected);
    }
}
