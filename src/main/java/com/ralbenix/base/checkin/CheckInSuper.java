package com.ralbenix.base.checkin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralbenix.base.API.CICOFamilyAPI;
import com.ralbenix.base.API.CICOSetAPI;
import com.ralbenix.base.API.CheckInIndividualAPI;
import com.ralbenix.base.R;
import com.ralbenix.base.application.BaseActivity;
import com.ralbenix.base.checkin.fragments.CheckInConfirmationFragment;
import com.ralbenix.base.checkin.fragments.CheckInEventsFragment;
import com.ralbenix.base.checkin.fragments.CheckInFamilySelectFragment;
import com.ralbenix.base.checkin.fragments.CheckInLauncherFragment;
import com.ralbenix.base.checkin.fragments.CheckInLauncherScannerFragment;
import com.ralbenix.base.checkin.fragments.CheckInMarkEventFragment;
import com.ralbenix.base.checkin.fragments.CheckInMarkFamilyFragment;
import com.ralbenix.base.checkin.fragments.CheckInMarkGroupFragment;
import com.ralbenix.base.checkin.fragments.CheckInMarkTabletFragment;
import com.ralbenix.base.checkin.fragments.CheckInPhoneScannerFragment;
import com.ralbenix.base.models.CICOEvents;
import com.ralbenix.base.models.CICOFamily;
import com.ralbenix.base.models.CICOFamilyAdapter;
import com.ralbenix.base.models.CICOGroup;
import com.ralbenix.base.models.CICOIndividual;
import com.ralbenix.base.models.CICOSet;
import com.ralbenix.base.models.CICOSetAdapter;
import com.ralbenix.base.models.CheckInIndividual;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.RalbenixApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared base of CheckInPhone and CheckInTablet. It holds the check-in state (set, family,
 * individual, event and class, and the list of pending check-ins) and drives the flow: event set,
 * scanner or family search, members, event, class, sending the check-ins and the confirmation.
 * The layout string names the screen showing and matches its fragment tag.
 */
public class CheckInSuper extends BaseActivity {

    /**
     * Starts on the event set screen; CheckInTablet.init() reads it before anything sets it.
     */
    public String layout = "CIEVENTS";
    public String provision;
    public String token;
    public boolean usingTablet;

    public Toolbar toolbar;
    public FragmentManager fragMan;
    public FragmentTransaction fragTrans;

    public CheckInEventsFragment checkInEventsFragment;
    public CheckInMarkGroupFragment checkInMarkGroupFragment;
    public CheckInMarkTabletFragment checkInMarkTabletFragment;
    public CheckInPhoneScannerFragment checkInScannerFragment;

    /**
     * The confirmation screen's return timer (tablet).
     */
    public CountDownTimer myTimer;

    public CICOSet selectedSet;
    public CICOFamily selectedFamily;
    public CICOIndividual selectedIndividual;
    public CICOEvents selectedEvent;
    public CICOGroup selectedGroup;

    /**
     * The check-ins to send, at most one per individual.
     */
    public List<CheckInIndividual> checkInList = new ArrayList<>();
    /**
     * The members marked for check-in, walked through with indvNum.
     */
    public List<CICOIndividual> familyPendingList = new ArrayList<>();
    public int indvNum = 0;
    public int eventNum = 0;
    /**
     * 0 front camera, 1 back camera, 2 scanner disabled.
     */
    public int cameraSetting;

    public boolean usingScanner;
    public boolean gettingEventList;
    public boolean checkingInIndividuals;
    /**
     * Shows the confirm menu item on the tablet's mark screen once a class has been picked.
     */
    public boolean setConfirmInTablet;

    public CICOSetAPI eventSetInfo2;
    public CICOSetAdapter adapter2;
    public CICOFamilyAPI familyInfo;
    public CICOFamilyAdapter familyAdapter;

    /**
     * Position in checkInList of the check-in being sent.
     */
    private int checkInNum = 0;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.checkin, menu);
        return true;
    }

    /**
     * Start shows on the event set screen, confirm on the class screen (phone) or once a class is
     * picked on the mark screen (tablet). The tablet kiosk offers the launcher only on the event
     * set screen.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem startItem = menu.findItem(R.id.action_to_checkin_launcher);
        MenuItem confirmItem = menu.findItem(R.id.action_confirm_checkin);
        MenuItem launcherItem = menu.findItem(R.id.action_launcher);

        startItem.setVisible(layout.equals("CIEVENTS") && !gettingEventList);
        if (usingTablet) {
            confirmItem.setVisible(layout.equals("CIMARK") && setConfirmInTablet);
            launcherItem.setVisible(layout.equals("CIEVENTS"));
        }
        else {
            confirmItem.setVisible(layout.equals("CIMARKGROUP"));
            launcherItem.setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The tablet's menu handling; CheckInPhone replaces it with its own.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu action stops the confirmation timer.
        if (myTimer != null) {
            myTimer.cancel();
        }
        if (item.getItemId() == android.R.id.home) {
            if (layout.equals("CIEVENTS")) {
                goToLauncher();
            }
            else if (layout.equals("CICONFIRM")) {
                timerFinished();
            }
            else {
                onBackPressed();
            }
        }
        else if (item.getItemId() == R.id.action_to_checkin_launcher) {
            // Does nothing until an event set is selected.
            if (selectedSet != null) {
                if (selectedSet.events != null && selectedSet.events.eventNames.size() > 0) {
                    goToCIScanner();
                }
                else {
                    showNoEventsDialog();
                }
            }
        }
        else if (item.getItemId() == R.id.action_confirm_checkin) {
            checkInIndividual();
        }
        else if (item.getItemId() == R.id.action_launcher) {
            goToLauncher();
        }
        return true;
    }

    // CALLBACKS FROM THE MODELS

    /**
     * The selected set's events have loaded.
     */
    public void eventListSet() {
        if (checkInEventsFragment != null && checkInEventsFragment.isAdded()) {
            checkInEventsFragment.eventSet();
        }
    }

    /**
     * An event's groups have loaded through setGroups().
     */
    public void loadedGroupList() {

    }

    /**
     * An event's groups have loaded through findGroups().
     */
    public void foundGroups() {

    }

    /**
     * An event's groups have loaded through initGroups().
     */
    public void finishedInit() {

    }

    /**
     * An individual's photo and check-in status are ready.
     */
    public void loadCheckInStatus() {

    }

    /**
     * The selected family's members have loaded (tablet; CheckInPhone has its own). A single
     * class-skipping event checks a scanned lone member in at once and lets the members of a
     * family be marked; anything else opens the one-screen mark.
     */
    public void familyListSet() {
        if (selectedFamily.individuals != null) {
            if (singleEvent() && hasSkipClassEvent()) {
                if (usingScanner && selectedFamily.individuals.indvNames.size() == 1) {
                    selectedIndividual = selectedFamily.individuals.indvNames.get(0);
                    selectedIndividual.getPhoto();
                    familyPendingList.add(selectedIndividual);
                    startCheckIn();
                }
                // A lone individual found by the search has already been checked in by the search
                else if (usingScanner || selectedFamily.isFamily) {
                    goToMarkFamily();
                }
            }
            else {
                goToMarkTablet();
            }
        }
    }

    /**
     * Loads the photo of member indv of the selected family.
     */
    public void getIndvPhotos(int indv) {
        if (selectedFamily.individuals != null && indv < selectedFamily.individuals.indvNames.size()) {
            selectedFamily.individuals.indvNames.get(indv).getPhoto();
        }
    }

    // THE SET'S EVENTS

    public boolean singleEvent() {
        return selectedSet != null && selectedSet.events != null && selectedSet.events.eventNames.size() == 1;
    }

    public boolean hasSkipClassEvent() {
        if (selectedSet != null && selectedSet.events != null) {
            for (CICOEvents event : selectedSet.events.eventNames) {
                if (event.skipPreSelect) {
                    return true;
                }
            }
        }
        return false;
    }

    // SCREENS

    /**
     * The tablet's launcher screen leads to the family search.
     */
    public void screenTransition() {
        goToFamily();
    }

    public void goToFamily() {
        goToFragment(new CheckInFamilySelectFragment(), "CIFAMILY");
    }

    /**
     * The phone's scanner, or on the tablet the launcher screen: with the camera when the scanner
     * is enabled, else with a single button to the family search.
     */
    public void goToCIScanner() {
        if (usingTablet) {
            if (cameraSetting == 2) {
                goToFragment(new CheckInLauncherFragment(), "CILAUNCHER");
            }
            else {
                goToFragment(new CheckInLauncherScannerFragment(), "CILAUNCHERSCANNER");
            }
        }
        else {
            checkInScannerFragment = new CheckInPhoneScannerFragment();
            goToFragment(checkInScannerFragment, "CISCANNER");
        }
    }

    public void goToMarkFamily() {
        goToFragment(new CheckInMarkFamilyFragment(), "CIMARKFAMILY");
    }

    public void goToMarkEvent() {
        goToFragment(new CheckInMarkEventFragment(), "CIMARKEVENT");
    }

    public void goToMarkGroup() {
        checkInMarkGroupFragment = new CheckInMarkGroupFragment();
        goToFragment(checkInMarkGroupFragment, "CIMARKGROUP");
    }

    public void goToMarkTablet() {
        setConfirmInTablet = false;
        checkInMarkTabletFragment = new CheckInMarkTabletFragment();
        goToFragment(checkInMarkTabletFragment, "CIMARK");
    }

    public void goToConfirmation() {
        goToFragment(new CheckInConfirmationFragment(), "CICONFIRM");
    }

    /**
     * layout is set before the menu is rebuilt, and is also the fragment tag. Every screen after
     * the event sets goes on the back stack.
     */
    private void goToFragment(Fragment fragment, String tag) {
        layout = tag;
        invalidateOptionsMenu();
        fragMan = getSupportFragmentManager();
        fragTrans = fragMan.beginTransaction();
        fragTrans.replace(R.id.fragFrame, fragment, tag);
        fragTrans.addToBackStack(null);
        fragTrans.commit();
    }

    // CHECKING IN

    /**
     * Starts on the first pending member: a single class-skipping event checks everyone into
     * their preferred class at once; a single event asks for the class; several events ask for
     * the event first.
     */
    public void startCheckIn() {
        if (familyPendingList.size() > 0 && selectedSet.events != null) {
            indvNum = 0;
            selectedIndividual = familyPendingList.get(indvNum);
            if (singleEvent() && selectedSet.events.eventNames.get(0).skipPreSelect) {
                eventNum = 0;
                selectPreferredClass();
                checkingInIndividuals = true;
                checkInIndividuals();
            }
            else if (singleEvent()) {
                selectedEvent = selectedSet.events.eventNames.get(0);
                goToMarkGroup();
            }
            else {
                goToMarkEvent();
            }
        }
    }

    /**
     * Moves to the pending member at indvNum.
     */
    public void checkInFamily() {
        selectedIndividual = familyPendingList.get(indvNum);
        selectedGroup = null;
        if (singleEvent()) {
            selectedEvent = selectedSet.events.eventNames.get(0);
            goToMarkGroup();
        }
        else {
            selectedEvent = null;
            goToMarkEvent();
        }
    }

    /**
     * The current member is done: the next one, or send once every member has been handled.
     */
    public void confirmCheckIn() {
        indvNum++;
        if (indvNum >= familyPendingList.size()) {
            checkInIndividual();
        }
        else {
            checkInFamily();
            invalidateOptionsMenu();
        }
    }

    /**
     * Queues every pending member into their preferred class of the event at eventNum.
     */
    public void selectPreferredClass() {
        selectedEvent = selectedSet.events.eventNames.get(eventNum);
        for (int i = 0; i < familyPendingList.size(); i++) {
            selectedIndividual = familyPendingList.get(i);
            // Members already checked into this event are left out.
            if (!selectedIndividual.checkedInEvents.contains(selectedEvent.id)) {
                selectPreferredClassInEvent();
            }
        }
    }

    /**
     * Queues selectedIndividual into their preferred class of selectedEvent. Without a preferred
     * class among the event's classes nothing is queued.
     */
    public void selectPreferredClassInEvent() {
        if (selectedEvent.groups == null) {
            // The groups load before this returns. The callback that follows does nothing on the
            // screen in use: finishedInit on the phone, foundGroups on the tablet.
            if (usingTablet) {
                selectedEvent.findGroups();
            }
            else {
                selectedEvent.initGroups();
            }
        }
        Integer preferredClass = selectedIndividual.preferredClasses.get(selectedEvent.id);
        if (preferredClass != null) {
            selectedIndividual.preferredClassCode = preferredClass;
            for (CICOGroup group : selectedEvent.groups.groupNames) {
                if (group.ID == preferredClass) {
                    selectedGroup = group;
                    selectedIndividual.isPending = true;
                    insertIndividual();
                    break;
                }
            }
        }
    }

    /**
     * Queues selectedIndividual into selectedGroup of selectedEvent, replacing an earlier entry
     * for the same individual.
     */
    public void insertIndividual() {
        CheckInIndividual newIndividual = new CheckInIndividual();
        newIndividual.name = selectedIndividual.name;
        newIndividual.individualID = selectedIndividual.ID;
        newIndividual.addressID = selectedFamily.addressID;
        newIndividual.isVisitor = selectedIndividual.isVisitor;
        newIndividual.selectedGroupID = selectedGroup.ID;
        newIndividual.selectedGroup = selectedGroup.groupName;
        newIndividual.eventID = selectedEvent.id;
        newIndividual.familyID = selectedFamily.id;
        newIndividual.needsBadge = selectedEvent.requireBadge;

        // Visitors and members without a photo show the default image.
        newIndividual.profileImage = defaultIndividualImage;
        if (!selectedIndividual.isVisitor && selectedIndividual.photo != null && selectedIndividual.photo.indvPhotos.size() > 0
                && selectedIndividual.photo.indvPhotos.get(0).indvPhoto != null) {
            newIndividual.profileImage = selectedIndividual.photo.indvPhotos.get(0).indvPhoto;
        }

        for (int i = 0; i < checkInList.size(); i++) {
            if (checkInList.get(i).individualID == newIndividual.individualID) {
                checkInList.set(i, newIndividual);
                return;
            }
        }
        checkInList.add(newIndividual);
    }

    public void checkInIndividual() {
        checkInIndividuals();
    }

    /**
     * Sends every queued check-in, one after the other, then shows the confirmation.
     */
    public void checkInIndividuals() {
        checkInNum = 0;
        sendCheckIn();
    }

    private void sendCheckIn() {
        if (checkInNum < checkInList.size()) {
            CheckInIndividual checkIn = checkInList.get(checkInNum);
            CheckInIndividualAPI checkInAPI = new CheckInIndividualAPI(getSession(), checkIn.individualID, checkIn.addressID, checkIn.isVisitor,
                    checkIn.selectedGroupID, checkIn.selectedGroup, checkIn.eventID, checkIn.familyID, checkIn.needsBadge);
            checkInAPI.sessionResponseHandler = checkInResponseHandler;
            checkInAPI.execute();
        }
        else {
            checkingInIndividuals = false;
            setConfirmInTablet = false;
            goToConfirmation();
        }
    }

    /**
     * OK sends the next check-in. A lost login and every other failure each show their own error
     * code.
     */
    private final RalbenixSession.SessionResponseHandler checkInResponseHandler = new RalbenixSession.SessionResponseHandler() {
        @Override
        public void requestFinished(RalbenixSession.ResponseType response) {
            if (response == RalbenixSession.ResponseType.OK) {
                checkInNum++;
                sendCheckIn();
            }
            else if (response == RalbenixSession.ResponseType.NOT_LOGGED_IN) {
                ((RalbenixApplication) getApplication()).displayError(13);
            }
            else {
                ((RalbenixApplication) getApplication()).displayError(14);
            }
        }
    };

    /**
     * The tablet's confirmation has shown long enough: clears the check-in and goes back to the
     * launcher screen, the first entry of the back stack.
     */
    public void timerFinished() {
        selectedIndividual = null;
        selectedEvent = null;
        selectedGroup = null;
        checkInList = new ArrayList<>();
        familyPendingList = new ArrayList<>();
        setConfirmInTablet = false;
        checkingInIndividuals = false;
        toolbar.setTitle("Back");
        layout = "CIFAMILY";
        invalidateOptionsMenu();
        fragMan = getSupportFragmentManager();
        if (fragMan.getBackStackEntryCount() > 1) {
            fragMan.popBackStack(fragMan.getBackStackEntryAt(1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /** Start was chosen for a set that has no events, or whose events have not loaded yet. */
    public void showNoEventsDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
        alertDialog.setTitle("Error");
        alertDialog.setMessage("Either the event set selected has no events or you need to wait for the events to load.");
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }
}
