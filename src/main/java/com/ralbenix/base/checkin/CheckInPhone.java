/*
 * Phone variant of the check-in activity, which drives check-in by swapping fragments in
 * R.id.fragFrame and keeps the current screen's tag in the string field layout so the toolbar Home
 * button knows where to go. From the launcher menu item it either jumps straight to the scanner or
 * loads groups for each event in turn through the getAllGroups and foundGroups pair, then opens
 * the family or scanner screen. Once a family is chosen, familyListSet picks a single individual
 * or opens the family-marking screen. getIndvPhotos trims the cached image directory before a
 * photo is fetched, and finishedGettingPicture then chooses between class pre-selection, the class
 * screen and the event screen. The selected set, family, event, group, pending lists and counters
 * are inherited fields shared by all these callbacks.
 */
package com.ralbenix.base.checkin;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.ralbenix.base.API.PhotoAPI;
import com.ralbenix.base.R;
import com.ralbenix.base.checkin.fragments.CheckInEventsFragment;
import com.ralbenix.base.checkin.fragments.CheckInMarkEventFragment;
import com.ralbenix.base.checkin.fragments.CheckInMarkGroupFragment;
import com.ralbenix.base.checkin.fragments.CheckInPhoneScannerFragment;
import com.ralbenix.base.individuals.IndvPhotoInfo;
import com.ralbenix.base.models.Photo;
import com.ralbenix.surancore.RalbenixApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class CheckInPhone extends CheckInSuper {
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkin_fragment_holder);
        // The provision code and token are read from the application at creation, and init reads
        // the token again so it holds the application's value at the time init runs.
        provision = ((RalbenixApplication)getApplication()).getProvisionCode();
        token = ((RalbenixApplication)getApplication()).getToken();
        usingTablet = false;
    }

    @Override
    public void init() {
        token = ((RalbenixApplication)getApplication()).getToken();
        if (toolbar == null) {
            toolbar = findViewById(R.id.app_bar);
        }
        toolbar.setTitle("Back");
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The tag matches the fragment tag below, and "CIEVENTS" makes the Home button leave for
        // the launcher.
        layout = "CIEVENTS";
        checkInEventsFragment = new CheckInEventsFragment();
        fragMan = getSupportFragmentManager();
        fragTrans = fragMan.beginTransaction();
        // This replace is not added to the back stack, so the events screen stays at the bottom
        // and later screens pushed with addToBackStack pop back to it.
        fragTrans.replace(R.id.fragFrame, checkInEventsFragment, "CIEVENTS");
        fragTrans.commit();
    }

    @Override
    public void finishedInit() {

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The title is reset on every resume, not only in init.
        toolbar.setTitle("Back");
    }

    /**
     * Returns false for every key without calling super, so the key event is reported as unhandled
     * and the superclass key handling is skipped.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any running timer is cancelled before any menu item is acted on.
        if (myTimer != null) {
            myTimer.cancel();
        }
        if (item.getItemId() == android.R.id.home) {
            System.out.println(layout);
            if (layout.equals("CIEVENTS")) {
                goToLauncher();
            }
            else if (layout.equals("CICONFIRM")) {
                if (myTimer != null) {
                    myTimer.cancel();
                }
                toolbar.setTitle("Back");

                selectedIndividual = null;
                selectedEvent = null;
                selectedGroup = null;
                checkInList = new ArrayList<>();
                familyPendingList = new ArrayList<>();
                fragMan = getSupportFragmentManager();
                // Needs at least two back-stack entries, because entry 1 is read here and again
                // for the pop below.
                System.out.println(fragMan.getBackStackEntryCount() + " : " + getSupportFragmentManager().getBackStackEntryAt(1).getId());
                // layout is set before the pop, so a later Home press on the family screen falls
                // through to onBackPressed.
                layout = "CIFAMILY";
                invalidateOptionsMenu();
                // The inclusive pop removes entry 1 and everything above it. With four entries,
                // only entry 0 remains.
                getSupportFragmentManager().popBackStack(getSupportFragmentManager().getBackStackEntryAt(1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            else if (layout.equals("CIMARKEVENT") || layout.equals("CIMARKFAMILY") || (layout.equals("CIMARKGROUP") && selectedSet.events.eventNames.size() == 1)) {

                toolbar.setTitle("Back");
                if (myTimer != null) {
                    myTimer.cancel();
                }

                selectedIndividual = null;
                selectedEvent = null;
                selectedGroup = null;
                checkInList = new ArrayList<>();
                familyPendingList = new ArrayList<>();
                fragMan = getSupportFragmentManager();
                System.out.println(fragMan.getBackStackEntryCount() + " : " + getSupportFragmentManager().getBackStackEntryAt(1).getId());
                layout = "CIFAMILY";
                invalidateOptionsMenu();
                getSupportFragmentManager().getBackStackEntryCount();
                getSupportFragmentManager().popBackStack(getSupportFragmentManager().getBackStackEntryAt(1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            else {
                onBackPressed();
            }
        }
        else if (item.getItemId() == R.id.action_to_checkin_launcher){
            // Nothing happens when no set is selected, and a set with no events only shows a
            // dialog.
            if (selectedSet != null){
                if (selectedSet.events.eventNames.size() > 0){
                    // A single skip-class event goes straight to the scanner; otherwise eventNum
                    // is reset and groups are loaded for every event starting at index 0.
                    if (singleEvent() && hasSkipClassEvent()) {
                        goToCIScanner();
                    }
                    else {
                        eventNum = 0;
                        getAllGroups(0);
                    }
                }
                else {
                    showNoEventsDialog();
                }
            }
        }
        else if (item.getItemId() == R.id.action_confirm_checkin) {
            // Confirmation needs a selected group: the individual is inserted first, then
            // confirmCheckIn moves on.
            if (selectedGroup != null) {
                insertIndividual();
                confirmCheckIn();
            }
        }
        else if (item.getItemId() == R.id.action_launcher) {
            goToLauncher();
        }
        return true;
    }

    @Override
    public void confirmCheckIn() {
        // indvNum is advanced before the test. With two pending individuals, the first call moves
        // 0 to 1, and since 1 is less than 2 it runs checkInFamily; the next call reaches 2 and
        // runs checkInIndividual. The family-marking screen always goes to checkInIndividual.
        indvNum++;
        if (layout.equals("CIMARKFAMILY") || indvNum >= familyPendingList.size()) {
            checkInIndividual();
        }
        else {
            checkInFamily();
            invalidateOptionsMenu();
        }
    }


    @Override
    public void getIndvPhotos(final int indv) {
            // A family without an individuals list gets no photo and no further callback.
            if (selectedFamily.individuals == null) {
                return;
            }

            // An index past the list, or any visitor family, uses the default image without
            // touching the disk. A visitor at index 0 gets a PhotoAPI holding the default photo;
            // an out-of-range index only continues to finishedGettingPicture.
            if (indv >= selectedFamily.individuals.indvNames.size() || selectedFamily.isVisitor) {
                Photo photo = new Photo();
                photo.indvPhoto = defaultIndividualImage;
                ArrayList<IndvPhotoInfo> individualList = new ArrayList<>();
                if (indv < selectedFamily.individuals.indvNames.size()) {
                    selectedFamily.individuals.indvNames.get(indv).photo = new PhotoAPI(((RalbenixApplication) getApplication()).session, individualList);
                    selectedFamily.individuals.indvNames.get(indv).photo.indvPhotos.add(photo);
                }
                finishedGettingPicture();
            }
            else {
                String fullImagePath = ((RalbenixApplication) getApplication()).getImageDir();
                File checkInFiles = new File(fullImagePath);
                File[] checkInFilesArray = checkInFiles.listFiles();
                // listFiles returns null when the path is not a readable directory; the photo is
                // then fetched with no trimming.
                if (checkInFilesArray == null) {
                    selectedFamily.individuals.indvNames.get(indv).getPhoto();
                    return;
                }
                int checkInDirCnt = checkInFilesArray.length;
                checkInFiles = new File(fullImagePath);
                // The directory is listed a second time, and this listing is sorted oldest first
                // by last-modified time, so the loop below deletes from the oldest.
                checkInFilesArray = checkInFiles.listFiles();
                Arrays.sort(checkInFilesArray, new Comparator<File>() {
                    public int compare(File f1, File f2) {
                        return Long.compare(
                                f1.lastModified(), f2.lastModified());
                    }
                });

                // Delete the oldest cached images so the directory stays around 100 files
                for (int i = 0; i < selectedFamily.individuals.indvNames.size() + checkInDirCnt - (100); i++) {
                    // With 98 files and 5 individuals, 5 + 98 - 100 = 3 files are deleted; when
                    // the sum is 100 or less, the loop does not run. The path is joined by plain
                    // concatenation, so it names the listed file only when the directory string
                    // ends with a separator.
                    File fileToDelete = new File(fullImagePath + checkInFilesArray[i].getName());
                    fileToDelete.delete();
                }

                selectedFamily.individuals.indvNames.get(indv).getPhoto();
            }
    }

    @Override
    public void loadedGroupList() {
        // The class screen is pushed onto the back stack, so Back returns to the screen it
        // replaced.
        checkInMarkGroupFragment = new CheckInMarkGroupFragment();
        layout = "CIMARKGROUP";
        invalidateOptionsMenu();
        fragMan = getSupportFragmentManager();
        fragTrans = fragMan.beginTransaction();
        fragTrans.replace(R.id.fragFrame, checkInMarkGroupFragment, "CIMARKGROUP");
        fragTrans.addToBackStack(null);
        fragTrans.commit();
    }

    /**
     * p indexes the set's events. foundGroups advances eventNum and calls back here with the next
     * index. With three events, calls with 0, 1 and 2 load groups, and the call with 3 routes to
     * the family screen when cameraSetting is 2, or to the scanner otherwise.
     */
    public void getAllGroups(int p) {
        if (p < selectedSet.events.eventNames.size()) {
            selectedEvent = selectedSet.events.eventNames.get(p);
            selectedEvent.findGroups();
        }
        else {
            if (cameraSetting == 2) {
                goToFamily();
            }
            else {
                goToCIScanner();
            }
        }
    }

    @Override
    public void foundGroups() {
        eventNum++;
        getAllGroups(eventNum);
    }


    @Override
    public void familyListSet() {
        // In scanner mode with a single skip-class event, several individuals open the
        // family-marking screen, while exactly one goes straight to startCheckIn without cache
        // trimming. An empty list does nothing on this path.
        if (selectedFamily.individuals != null) {
            if (hasSkipClassEvent() && singleEvent() && usingScanner) {
                if (selectedFamily.individuals.indvNames.size() > 1) {
                    goToMarkFamily();
                }
                else if (selectedFamily.individuals.indvNames.size() == 1) {
                    selectedIndividual = selectedFamily.individuals.indvNames.get(0);
                    selectedIndividual.getPhoto();
                    familyPendingList.add(selectedIndividual);
                    startCheckIn();
                }
            }
            else {
                // Outside that mode, a lone individual is marked pending and goes through
                // getIndvPhotos(0); any other count, zero included, opens the family-marking
                // screen.
                if (selectedFamily.individuals.indvNames.size() == 1) {
                    selectedIndividual = selectedFamily.individuals.indvNames.get(0);
                    selectedIndividual.isPending = true;
                    getIndvPhotos(0);
                }
                else {
                    goToMarkFamily();
                }
            }
        }
    }

    @Override
    public void loadCheckInStatus() {
        // finishedGettingPicture skips a single skip-class set itself.
        finishedGettingPicture();
    }

    public void finishedGettingPicture() {
        // Acts only when the set is not a single skip-class event, and only for a family of
        // exactly one individual, who is queued as the sole pending entry with indvNum reset to 0.
        if (!singleEvent() || !hasSkipClassEvent()) {
            if (selectedFamily.individuals != null && selectedSet.events != null) {
                if (selectedFamily.individuals.indvNames.size() == 1) {
                    familyPendingList.add(selectedIndividual);
                    indvNum = 0;
                    // A single event flagged skipPreSelect picks the preferred class and checks in
                    // at once, a single unflagged event loads its groups, and several events open
                    // the event-picking screen.
                    if (selectedSet.events.eventNames.size() == 1 && selectedSet.events.eventNames.get(0).skipPreSelect) {
                        System.out.println("Trying to pre-select");
                        eventNum = 0;
                        selectPreferredClass();
                        checkingInIndividuals = true;
                        checkInIndividuals();
                    }
                    else if (selectedSet.events.eventNames.size() == 1) {
                        selectedEvent = selectedSet.events.eventNames.get(0);
                        // Ends in loadedGroupList, which opens the class screen.
                        selectedEvent.setGroups();
                    }
                    else {
                        CheckInMarkEventFragment fragment = new CheckInMarkEventFragment();
                        fragMan = getSupportFragmentManager();
                        fragTrans = fragMan.beginTransaction();
                        fragTrans.replace(R.id.fragFrame, fragment, "CIMARKEVENT");
                        fragTrans.addToBackStack(null);
                        fragTrans.commit();
                    }
                }
            }
        }
    }

    @Override
    public void flipCamera() {
        super.flipCamera();
        // The scanner fragment must already be present under the "CISCANNER" tag. The flag is set
        // before the rebuild so the fragment sees it when its view is recreated.
        checkInScannerFragment = (CheckInPhoneScannerFragment) getSupportFragmentManager().findFragmentByTag("CISCANNER");
        checkInScannerFragment.flippingCamera = true;
        fragMan = getSupportFragmentManager();
        fragTrans = fragMan.beginTransaction();
        fragTrans.replace(R.id.fragFrame, checkInScannerFragment, "CISCANNER");
        // Detaching and re-attaching in one transaction tears down and recreates the fragment's
        // view while keeping the same fragment instance.
        fragTrans.detach(checkInScannerFragment);
        fragTrans.attach(checkInScannerFragment);
        fragTrans.commit();
    }
}
