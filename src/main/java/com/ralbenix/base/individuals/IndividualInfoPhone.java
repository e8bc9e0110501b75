/*
 * Shows one individual's records, or a group and individual picker, on a phone by swapping a new
 * fragment into the single fragFrameLeft container for whichever tab
 * individualInfoViewModel.currentTab holds. onCreate builds the drawer entries from provisioning
 * flags or a saved order and picks a start tab, and init then places that tab's fragment, sets
 * needsNavigationDrawer and the title, and calls setNavBar to set up the toolbar and drawer. Back,
 * home and drawer taps move currentTab between drawer tabs, their sub-screens and the pickers.
 * Dragging drawer entries reorders them and marks the order for saving in onStop. Gallery picks
 * are compressed, uploaded and set as the first photo.
 */
package com.ralbenix.base.individuals;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenix.base.API.StoreIndvPhotoAPI;
import com.ralbenix.base.LauncherPhone;
import com.ralbenix.base.R;
import com.ralbenix.base.application.BaseApplication;
import com.ralbenix.base.individuals.Contacts.ContactTypesFragment;
import com.ralbenix.base.individuals.Contacts.IndividualEditContactDetailFragment;
import com.ralbenix.base.individuals.Contacts.IndividualEditContactsFragment;
import com.ralbenix.base.individuals.PersonalGroups.EditPersonalGroupsFragment;
import com.ralbenix.base.individuals.PersonalGroups.PersonalGroupsFragment;
import com.ralbenix.base.individuals.SMS.PhoneTypesFragment;
import com.ralbenix.base.individuals.contributions.ContributionsFragment;
import com.ralbenix.base.individuals.pastoral.PastoralAddFragment;
import com.ralbenix.base.individuals.pastoral.PastoralDetailFragment;
import com.ralbenix.base.individuals.pastoral.PastoralRecordsFragment;
import com.ralbenix.base.individuals.visitation.VisitationAddFragment;
import com.ralbenix.base.individuals.visitation.VisitationDetailFragment;
import com.ralbenix.base.individuals.visitation.VisitationRecordsFragment;
import com.ralbenix.base.models.NavDrawerItem;
import com.ralbenix.base.models.OnTabClick;
import com.ralbenix.base.models.Photo;
import com.ralbenix.base.models.TabsRecyclerViewAdapter;
import com.ralbenix.surancore.API.MobileProvisionAPI;
import com.ralbenix.surancore.API.TermsAPI;
import com.ralbenix.surancore.RalbenixApplication;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Hands itself to TabsRecyclerViewAdapter in setNavBar, and onTabClicked turns a drawer position
 * into a tab change.
 */
public class IndividualInfoPhone extends IndividualInfoSuper implements OnTabClick {
    /**
     * Set only when the options menu is built on the INDVSELECT screen, and otherwise keeps its
     * earlier value, which starts as null.
     */
    Menu emailMenu = null;
    /**
     * These counters rise each time init opens the matching sub-screen. The home-button path in
     * onOptionsItemSelected counts them back down to zero, calling onBackPressed once per step.
     */
    int countVisitationDetail = 0;
    int countVisitationAddFrag = 0;
    int countVisitationUpdateFrag = 0;
    int countPastoralDetail  = 0;
    int countPastoralAddFrag = 0;
    int countPastoralUpdateFrag = 0;
    int countIndvEmailFrag = 0;
    int countIndvPhoneFrag = 0;
    int countPhoneTypesFrag = 0;
    /**
     * The rest of setup runs only when setDrawListViewItems succeeds, which needs connection info.
     * Without it, the layout is shown with no tab selected.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_individual_phone);
        toolbar = findViewById(R.id.app_bar);

        if (setDrawListViewItems()) {
            // Kept so setNavBar can pass it to its own onPostCreate call later.
            this.savedState = savedInstanceState;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // Get preSelected Individual ID
                preSelectID = extras.getInt("SELECTED_ID");
                // Takes the second drawer entry as the start tab, because index 0 is always Back.
                // This is skipped if the drawer list holds only Back, for example when every tab
                // flag is off.
                if (drawerListViewItems.size() > 1)
                    individualInfoViewModel.currentTab = drawerListViewItems.get(1).tab;
                // Individual ID will be used to fetch and then display the IndividualFullInfo
                getPreSelect = true;
                // Marks an activity opened for one chosen individual, so Back from a drawer tab
                // finishes the activity instead of falling back to the individuals list.
                preSelect = true;
                getPreSelect();
            } else {
                // Without extras, Back from a drawer tab goes to the INDVSELECT list rather than
                // closing the activity.
                preSelect = false;
            }
        }
    }

    @Override
    protected void onStop() {
        // Writes the drawer order only when a drag changed it, and clears the flag so a later stop
        // does not write it again.
        if (tabChangeNeedsSave) {
            updatePreferredTabOrders();
            tabChangeNeedsSave = false;
        }
        super.onStop();
    }

    /**
     * Picks a fragment by currentTab, replaces the left frame with a fresh instance and mostly
     * adds the step to the back stack. Drawer tabs set needsNavigationDrawer to true and
     * sub-screens set it to false. Cases that set no title leave "Back" as the toolbar text.
     */
    @Override
    public void init() {
        TermsAPI termsAPI = ((RalbenixApplication) getApplication()).session.termsAPI;
        String title = "Back";

        // currentTab stays null when onCreate found no entry after Back, and then nothing is shown
        // and the toolbar is not set up.
        if (individualInfoViewModel.currentTab == null)
            return;
        switch (individualInfoViewModel.currentTab) {

            // Committed without addToBackStack, so the group list lies under every later entry.
            // Popping back-stack entry 0 inclusive returns to it.
            case GROUPSELECT:
                individualGroupsFrag = new IndividualGroupsFragment();
                fragMan = getSupportFragmentManager();
                fragTrans = fragMan.beginTransaction();
                fragTrans.replace(R.id.fragFrameLeft, individualGroupsFrag, "GROUPSELECT");
                fragTrans.commit();
                needsNavigationDrawer = false;
                break;
            case INDVSELECT:
                individualsFrag = new IndividualIndividualsFragment();
                fragMan = getSupportFragmentManager();
                fragTrans = fragMan.beginTransaction();
                fragTrans.replace(R.id.fragFrameLeft, individualsFrag, "INDVSELECT");
                // This becomes the first back-stack entry above the group list, which the
                // INDVSELECT back and home handling pops inclusively.
                fragTrans.addToBackStack(null);
                fragTrans.commit();
                needsNavigationDrawer = false;
                break;
            case PERSONAL:
                // Default Individual Screen
                individualPersonalFrag = new IndividualPersonalFragment();
                // Set photo from camera if coming from there
                if (returnFromCamera) {
                    // The photo is handed over only once: the flag is cleared so later visits to
                    // Personal do not show the same camera or gallery result again.
                    individualPersonalFrag.returnFromCamera = true;
                    individualPersonalFrag.cameraPhoto = cameraOrGalleryPhoto;
                    returnFromCamera = false;
                }
                else {
                    individualPersonalFrag.returnFromCamera = false;
                }
                fragMan = getSupportFragmentManager();
                fragTrans = fragMan.beginTransaction();
                fragTrans.replace(R.id.fragFrameLeft, individualPersonalFrag, "INDVPERSONAL");
                fragTrans.addToBackStack(null);
                fragTrans.commit();
                needsNavigationDrawer = true;
                title = "Personal";
                break;
            case FAMILY:
                individualFamilyFrag = new IndividualFamilyFragment();
                // Set photo from camera if coming from there
                individualFamilyFrag.cameraPhoto = cameraOrGalleryPhoto;
                fragMan = getSupportFragmentManager();
                fragTrans = fragMan.beginTransaction();
                fragTrans.replace(R.id.fragFrameLeft, individualFamilyFrag, "INDVFAMILY");
                fragTrans.addToBackStack(null);
                fragTrans.commit();
                // The package-name check matches the one in setDrawListViewItems, so the toolbar
                // title and the drawer label agree.
                title = ((RalbenixApplication)getApplication()).getPackageName().equals("com.ralbenix.dwmobile")?
                        "Relationships" : "Family";
                needsNavigationDrawer = true;
                break;
            case ADDRESS:
                individualAddressFrag = new IndividualAddressFragment();
                fragMan = getSupportFragmentManager();
                fragTrans = fragMan.beginTransaction();
                fragTrans.replace(R.id.fragFrameLeft, individualAddressFrag, "INDVADDRESS");
                fragTrans.addToBackStack(null);
                fragTrans.commit();
                needsNavigationDrawer = true;
                title = "Address";
                break;
            case CONTACT:
                individualContactFrag = new IndividualContactFragment();
                fragMan = getSupportFragmentManager();
                fragTrans = fragMan.beginTransaction();
                fragTrans.replace(R.id.fragFrameLeft, individualContactFrag, "INDVCONTACT");
                fragTrans.addToBackStack(null);
                fragTrans.commit();
                needsNavigationDrawer = true;
                title = "Contact";
                break;
            case INDVEDITCONTACTS:
                indvEditContactsFrag = new IndividualEditContactsFragment();
                fragMan = getSupportFragmentManager();
                fragTrans = fragMan.beginTransaction();
                fragTrans.replace(R.id.fragFrameLeft, indvEditContactsFrag, "INDVEDITCONTACTS");
                fragTrans.addToBackStack(null);
                fragTrans.commit();
                needsNavigationDrawer = false;
                title = "Edit Contacts";
                break;
            case CONTACTTYPE:
                indvContactTypesFrag = new ContactTypesFragment();
                fragMan = getSupportFragmentManager();
                fragTrans = fragMan.beginTransaction();
                fragTrans.replace(R.id.fragFrameLeft, indvContactTypesFrag, "INDVCONTACTTYPES");
                fragTrans.addToBackStack(null);
                fragTrans.commit();
                needsNavigationDrawer = false;
                title = "Contact Types";
                break;
            case INDVEDITCONTACTDETAIL:
                indvEditContactDetailFrag = new IndividualEditContactDetailFragment();
                fragMan = getSupportFragmentManager();
                fragTrans = fragMan.beginTransaction();
                fragTrans.replace(R.id.fragFrameLeft, indvEditContactDetailFrag, "INDVEDITCONTACTDETAIL");
                fragTrans.addToBackStack(null);
                fragTrans.commit();
                needsNavigationDrawer = false;
                title = "Add/Edit Contact";
                break;
            case ATTENDANCE:
                individualAttendanceFrag = new IndividualAttendanceFragment();
                fragMan = getSupportFragmentManager();
                fragTrans = fragMan.beginTransaction();
                fragTrans.replace(R.id.fragFrameLeft, individualAttendanceFrag, "INDVATTEND");
                fragTrans.addToBackStack(null);
                fragTrans.commit();
                needsNavigationDrawer = true;
                title = "Attendance";
                break;
            case INDVGROUPS:
                personalGroupFrag = new PersonalGroupsFragment();
                fragMan = getSupportFragmentManager();
                fragTrans = fragMan.beginTransaction();
                fragTrans.replace(R.id.fragFrameLeft, personalGroupFrag, "PERSONALGROUPS");
                fragTrans.addToBackStack(null);
                fragTrans.commit();
                needsNavigationDrawer = true;
                title = "Groups";
                break;
            case INDVEDITGROUP:
                editPersonalGroupsFrag = new EditPersonalGroupsFragment();
                fragMan = getSupportFragmentManager();
                fragTrans = fragMan.beginTransaction();
                fragTrans.replace(R.id.fragFrameLeft, editPersonalGroupsFrag, "EDITPERSONALGROUPS");
                fragTrans.addToBackStack(null);
                fragTrans.commit();
                needsNavigationDrawer = false;
                title = "Edit My Groups";
                break;
            case VISITATION:
                visitationRecordsFrag = new VisitationRecordsFragment();
                fragMan = getSupportFragmentManager();
                fragTrans = fragMan.beginTransaction();
                fragTrans.replace(R.id.fragFrameLeft, visitationRecordsFrag, "VISRECORDS");
                fragTrans.addToBackStack(null);
                fragTrans.commit();
                // Uses the configurable term from termsAPI, the same text the drawer entry was
                // given.
                title = termsAPI.term_visitation;
                needsNavigationDrawer = true;
                break;
            case VISITATIONDETAIL:
                // Counted so the home handler knows how many extra back steps to take from this
                // screen.
                countVisitationDetail++;
                visitationDetailFrag = new VisitationDetailFragment();
                fragMan = getSupportFragmentManager();
                fragTrans = fragMan.beginTransaction();
                fragTrans.replace(R.id.fragFrameLeft, visitationDetailFrag, "VISITDETAIL");
                fragTrans.addToBackStack(null);
                fragTrans.commit();
                needsNavigationDrawer = false;
                break;
            case VISITATIONADD:
                countVisitationAddFrag++;
                visitationAddFrag = new VisitationAddFragment();
                fragMan = getSupportFragmentManager();
                fragTrans = fragMan.beginTransaction();
                fragTrans.replace(R.id.fragFrameLeft, visitationAddFrag, "VISADD");
                fragTrans.addToBackStack(null);
                fragTrans.commit();
                needsNavigationDrawer = false;
                break;
            case VISITATIONUPDATE:
                countVisitationUpdateFrag++;
                // The update screen is another VisitationAddFragment, kept in a separate field
                // under its own tag.
                visitationUpdateFrag = new VisitationAddFragment();
                fragMan = getSupportFragmentManager();
                fragTrans = fragMan.beginTransaction();
                fragTrans.replace(R.id.fragFrameLeft, visitationUpdateFrag, "VISITUPDATE");
                fragTrans.addToBackStack(null);
                fragTrans.commit();
                needsNavigationDrawer = false;
                break;
            case VISITATIONOWNER:
                fragMan = getSupportFragmentManager();
                fragTrans = fragMan.beginTransaction();
                // Reuses the visitationOwnerFrag instance the activity already holds instead of
                // creating a new one.
                fragTrans.replace(R.id.fragFrameLeft, visitationOwnerFrag, "VISITOWNER");
                fragTrans.addToBackStack(null);
                fragTrans.commit();
                needsNavigationDrawer = false;
                break;
            case PASTORAL:
                pastoralRecordsFrag = new PastoralRecordsFragment();
                fragMan = getSupportFragmentManager();
                fragTrans = fragMan.beginTransaction();
                fragTrans.replace(R.id.fragFrameLeft, pastoralRecordsFrag, "PASRECORDS");
                fragTrans.addToBackStack(null);
                fragTrans.commit();
                title = termsAPI.term_pastoral;
                needsNavigationDrawer = true;
                break;
            case PASTORALDETAIL:
                countPastoralDetail++;
                pastoralDetailFrag = new PastoralDetailFragment();
                fragMan = getSupportFragmentManager();
                fragTrans = fragMan.beginTransaction();
                fragTrans.replace(R.id.fragFrameLeft, pastoralDetailFrag, "PASTORALDETAIL");
                fragTrans.addToBackStack(null);
                fragTrans.commit();
                needsNavigationDrawer = false;
                break;
            case PASTORALADD:
                countPastoralAddFrag++;
                pastoralAddFrag = new PastoralAddFragment();
                fragMan = getSupportFragmentManager();
                fragTrans = fragMan.beginTransaction();
                fragTrans.replace(R.id.fragFrameLeft, pastoralAddFrag, "PASTORALADD");
                fragTrans.addToBackStack(null);
                fragTrans.commit();
                needsNavigationDrawer = false;
                break;
            case PASTORALUPDATE:
                countPastoralUpdateFrag++;
                pastoralUpdateFrag = new PastoralAddFragment();
                fragMan = getSupportFragmentManager();
                fragTrans = fragMan.beginTransaction();
                fragTrans.replace(R.id.fragFrameLeft, pastoralUpdateFrag, "PASTORALUPDATE");
                fragTrans.addToBackStack(null);
                fragTrans.commit();
                needsNavigationDrawer = false;
                break;
            case CONTRIBUTIONS:
                contributionsFrag = new ContributionsFragment();
                fragMan = getSupportFragmentManager();
                fragTrans = fragMan.beginTransaction();
                fragTrans.replace(R.id.fragFrameLeft, contributionsFrag, "CONDETAIL");
                fragTrans.addToBackStack(null);
                fragTrans.commit();
                // The plural is formed by appending "s" to the configured term, the same way the
                // drawer title is built.
                title = termsAPI.term_contribution + "s";
                needsNavigationDrawer = true;
                break;
            case INDVEMAIL:
                countIndvEmailFrag++;
                indvSendEmailFrag = new IndividualsEmailsFragment();
                fragMan = getSupportFragmentManager();
                fragTrans = fragMan.beginTransaction();
                fragTrans.replace(R.id.fragFrameLeft, indvSendEmailFrag, "INDVEMAIL");
                fragTrans.addToBackStack(null);
                fragTrans.commit();
                needsNavigationDrawer = false;
                break;
            case INDVPHONETYPE:
                countPhoneTypesFrag++;
                phoneTypesFrag = new PhoneTypesFragment();
                fragMan = getSupportFragmentManager();
                fragTrans = fragMan.beginTransaction();
                fragTrans.replace(R.id.fragFrameLeft, phoneTypesFrag, "PHONETYPES");
                fragTrans.addToBackStack(null);
                fragTrans.commit();
                needsNavigationDrawer = false;
                break;
            case INDVPHONE:
                countIndvPhoneFrag++;
                indvSendSMSFrag = new IndividualsSMSFragment();
                fragMan = getSupportFragmentManager();
                fragTrans = fragMan.beginTransaction();
                fragTrans.replace(R.id.fragFrameLeft, indvSendSMSFrag, "INDVEMAIL");
                fragTrans.addToBackStack(null);
                fragTrans.commit();
                needsNavigationDrawer = false;
                break;
            case INDVEDITADDRESS:
                indvEditAddressFrag = new EditIndividualAddressFragment();
                // Only replaces the fragment once the individual's full info is loaded. Otherwise
                // nothing changes on screen, the title still becomes "Update Address" and
                // needsNavigationDrawer keeps its earlier value.
                if (individualInfoViewModel.individualInfo != null && individualInfoViewModel.individualInfo.indv != null) {
                    indvEditAddressFrag.individualFullInfo = individualInfoViewModel.individualInfo.indv;
                    fragMan = getSupportFragmentManager();
                    fragTrans = fragMan.beginTransaction();
                    fragTrans.replace(R.id.fragFrameLeft, indvEditAddressFrag, "INDVEMAIL");
                    fragTrans.addToBackStack(null);
                    fragTrans.commit();
                    needsNavigationDrawer = false;
                }
                title = "Update Address";
                break;
            default:
                break;
        }
        // Keeps the soft keyboard hidden after each screen change.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The toolbar and drawer are rebuilt only while connection info exists.
        if (((RalbenixApplication) getApplication()).getConnectionInfo() != null) {
            setNavBar(title);
        }
    }

    /**
     * Returns false with no connection info. It uses the saved drawer order when
     * setupNavItemsFromSavedTabs leaves a list. Otherwise it builds the default order with Back
     * always at index 0. For example, with only personalTab and attendanceTab on, the list is
     * Back, Personal, Family, Address, Contact, Attendance, My Groups, so onCreate starts on
     * Personal.
     */
    public boolean setDrawListViewItems() {
        if (((RalbenixApplication) getApplication()).getConnectionInfo() == null)
            return false;
        MobileProvisionAPI mProv = ((RalbenixApplication) getApplication()).getConnectionInfo();
        // DrawerItems will be from saved list, if available, in order to save user moved positions
        ArrayList<String> savedList = getSavedDrawerList();
        if (savedList != null) {
            setupNavItemsFromSavedTabs(savedList, mProv.getPermittedApps());
            if (drawerListViewItems != null)
                return true;
        }
        drawerListViewItems = new ArrayList<>();
        // Back is always added first; onMove refuses to shift position 0, and onTabClicked passes
        // it to navigateToView as the BACK tab.
        NavDrawerItem backItem = new NavDrawerItem(IndividualInfoSuper.Tabs.BACK);
        drawerListViewItems.add(backItem);

        TermsAPI termsAPI = ((RalbenixApplication) getApplication()).session.termsAPI;

        // personalTab adds four entries here, and the My Groups entry is added under the same flag
        // at the end, after Contributions.
        if (mProv.personalTab ) {
            NavDrawerItem personalItem = new NavDrawerItem(IndividualInfoSuper.Tabs.PERSONAL);
            drawerListViewItems.add(personalItem);

            // Tab titles are stored on the shared Tabs enum constants, so the title is reset to
            // "Family" on every build before the package check may change it.
            IndividualInfoSuper.Tabs.FAMILY.setTitle("Family");
            if (getApplication().getPackageName().equals("com.ralbenix.dwmobile"))
                IndividualInfoSuper.Tabs.FAMILY.setTitle("Relationships");

            NavDrawerItem relationshipFamily = new NavDrawerItem(IndividualInfoSuper.Tabs.FAMILY);
            drawerListViewItems.add(relationshipFamily);

            NavDrawerItem addressItem = new NavDrawerItem(IndividualInfoSuper.Tabs.ADDRESS);
            drawerListViewItems.add(addressItem);

            NavDrawerItem contactItem = new NavDrawerItem(IndividualInfoSuper.Tabs.CONTACT);
            drawerListViewItems.add(contactItem);
        }
        if (mProv.attendanceTab) {
            NavDrawerItem attendanceItem = new NavDrawerItem(IndividualInfoSuper.Tabs.ATTENDANCE);
            drawerListViewItems.add(attendanceItem);
        }
        // Visitation and Pastoral also need a nonzero useraccessID, so a zero ID hides both even
        // when their flags are on.
        if (mProv.visitationTab && mProv.useraccessID != 0) {
            IndividualInfoSuper.Tabs.VISITATION.setTitle(termsAPI.term_visitation);
            NavDrawerItem visitationItem = new NavDrawerItem(IndividualInfoSuper.Tabs.VISITATION);
            drawerListViewItems.add(visitationItem);
        }
        if (mProv.pastoralTab && mProv.useraccessID != 0) {
            IndividualInfoSuper.Tabs.PASTORAL.setTitle(termsAPI.term_pastoral);
            NavDrawerItem pastoralItem = new NavDrawerItem(IndividualInfoSuper.Tabs.PASTORAL);
            drawerListViewItems.add(pastoralItem);
        }
        if (mProv.contributionsTab) {
            IndividualInfoSuper.Tabs.CONTRIBUTIONS.setTitle(termsAPI.term_contribution + "s");
            NavDrawerItem contributionsItem = new NavDrawerItem(IndividualInfoSuper.Tabs.CONTRIBUTIONS);
            drawerListViewItems.add(contributionsItem);
        }
        // Added last under personalTab, so in the default order My Groups follows any
        // Contributions entry.
        if (mProv.personalTab) {
            IndividualInfoSuper.Tabs.INDVGROUPS.setTitle("My Groups");
            NavDrawerItem groupsItem = new NavDrawerItem(IndividualInfoSuper.Tabs.INDVGROUPS);
            drawerListViewItems.add(groupsItem);
        }
        return true;
    } // End setDrawListViewItems()

    /**
     * Sets the toolbar colour and title and enables the home button. In drawer mode it rebinds the
     * drawer list and replaces the drawer toggle; otherwise it locks the drawer shut. tabTitle is
     * captured for the toggle's onDrawerClosed.
     */
    public void setNavBar(String tabTitle) {
        int color = getResources().getColor(R.color.primary);

        // Looked up on first use so repeated calls reuse the same views.
        if (drawerLayout == null)
            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (toolbar == null)
            toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setBackgroundColor(color);
        toolbar.setTitle(tabTitle);
        setSupportActionBar(toolbar);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (needsNavigationDrawer) {
            if (drawerListView == null) {
                drawerListView = findViewById(R.id.left_drawer);
            }
            // A new adapter is built on every call. The drag callback uses the navDrawerAdapter
            // field, so it always notifies the current adapter.
            navDrawerAdapter = new TabsRecyclerViewAdapter(this, drawerListViewItems);
            drawerListView.setAdapter(navDrawerAdapter);
            drawerListView.setLayoutManager(new LinearLayoutManager(this));
            // The divider and drag helper are attached only once. The decoration count is zero
            // only before the first attach, so repeated setNavBar calls do not stack dividers or
            // duplicate drag helpers.
            if (drawerListView.getItemDecorationCount() == 0) {
            DividerItemDecoration dividerItemDecoration =
                    new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
            drawerListView.addItemDecoration(dividerItemDecoration);

            // Only vertical drags are enabled and swipe directions are 0, so onSwiped is never
            // called and entries cannot be swiped away.
            new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
                    ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder dragged, RecyclerView.ViewHolder target) {
                    // Back button (position 0) should not be moved
                    int fromPos = dragged.getAdapterPosition();
                    int targetPos = target.getAdapterPosition();
                    // Swaps only when both positions differ and neither is Back. For example,
                    // dragging entry 3 onto 2 swaps them, while dragging onto 0 is ignored. It
                    // returns true either way.
                    if (fromPos != targetPos && fromPos != 0 && targetPos != 0) {
                        Collections.swap(drawerListViewItems, fromPos, targetPos);
                        navDrawerAdapter.notifyItemMoved(fromPos, targetPos);
                        // tabIsMoved triggers a full refresh when the drag ends, and
                        // tabChangeNeedsSave makes onStop persist the new order.
                        tabIsMoved = true;
                        tabChangeNeedsSave = true;
                    }
                    return true;
                }

                @Override
                public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    super.clearView(recyclerView, viewHolder);
                    // A full refresh after the drop rebinds every row to its new position, and
                    // onTabClicked reads entries by those positions.
                    if (tabIsMoved) {
                        tabIsMoved = false;
                        navDrawerAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                }
            }).attachToRecyclerView(drawerListView);
            }

            // Captured for the "Tabs" title shown while the drawer is open.
            final String appName = ((RalbenixApplication) getApplication()).getAppName();

            // The old toggle is removed first so repeated calls do not leave several listeners on
            // the drawer.
            if (actionBarDrawerToggle != null)
                drawerLayout.removeDrawerListener(actionBarDrawerToggle);
            actionBarDrawerToggle = new ActionBarDrawerToggle(
                    this,                  /* host Activity */
                    drawerLayout,         /* DrawerLayout object */
                    R.string.drawer_open,  /* "open drawer" description for accessibility */
                    R.string.drawer_close  /* "close drawer" description for accessibility */
            ) {
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                    // GROUPSELECT is matched by title text and INDVSELECT by identity. Any other
                    // tab restores the title this setNavBar call was given.
                    if (individualInfoViewModel.currentTab.title.equals(IndividualInfoSuper.Tabs.GROUPSELECT.title)) {
                        toolbar.setTitle("My Groups");
                    } else if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.INDVSELECT) {
                        // Shows the name of the group held in the view model's selectedGroup.
                        toolbar.setTitle(individualInfoViewModel.selectedGroup.groupName);
                    } else {
                        toolbar.setTitle(tabTitle);
                    }
                }

                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    toolbar.setTitle(appName + " Tabs");
                }
            };

            drawerLayout.addDrawerListener(actionBarDrawerToggle);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

            toolbar.setTitle(tabTitle);
            // Called by hand so the new toggle's indicator is synced right away, not only at
            // activity start.
            onPostCreate(savedState); // Call Post after we modify
        } else {
            // Sub-screens lock the drawer closed and turn off the drawer indicator, so the home
            // button is left showing the up arrow.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            if (actionBarDrawerToggle != null)
                actionBarDrawerToggle.setDrawerIndicatorEnabled(false);
            toolbar.setTitle(tabTitle);
        }
        // Rebuilds the options menu so onCreateOptionsMenu can show the share items on INDVSELECT
        // and drop them elsewhere.
        invalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        // The large image keeps the drawer flag of Personal, so it is tested first.
        if (inLargeImage) {
            individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.PERSONAL;
            init();
            // Cleared after init, which always rebuilds the Personal screen from a new fragment.
            inLargeImage = false;
        }
        else if (needsNavigationDrawer) {
            if(preSelect) {
                preSelect = false;
                finish();
            }
            else {
                // Goes back to the individuals list through init, which creates a new list
                // fragment and back-stack entry.
                individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.INDVSELECT;
                init();
            }
        }
        else if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.GROUPSELECT) {
            // Drops the application's cached group list when a group search is active, then starts
            // LauncherPhone without finishing this activity.
            if (groupSearch != null && !groupSearch.isEmpty()) {
                ((BaseApplication)getApplicationContext()).individualGroups = null;
            }
            Intent gidActivity = new Intent(this, LauncherPhone.class);
            startActivity(gidActivity);
        }
        else if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.INDVSELECT) {
            // Clears search and email selection, then pops from the first back-stack entry
            // inclusive, back down to the group list. This needs at least one back-stack entry.
            groupIndividualsSearched.clear();
            indvEmails = null;
            search = new String("");
            individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.GROUPSELECT;
            getSupportFragmentManager().popBackStack(getSupportFragmentManager().getBackStackEntryAt(0).getId(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        else if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.INDVEDITADDRESS) {
            // Each edit screen maps to its parent tab, which init rebuilds: address edit to
            // Address, contacts to Contact, contact detail to contacts, group edit to Groups.
            individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.ADDRESS;
            init();
        }
        else if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.INDVEDITCONTACTS) {
            individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.CONTACT;
            init();
        }
        else if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.INDVEDITCONTACTDETAIL) {
            individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.INDVEDITCONTACTS;
            init();
        }
        else if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.INDVEDITGROUP){
            individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.INDVGROUPS;
            init();
        }
        else if(individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.INDVPHONE){
            // Lets the SMS fragment step its phone-type choice back before the default back
            // handling runs.
            IndividualsSMSFragment indFrag = (IndividualsSMSFragment) getSupportFragmentManager().findFragmentByTag("INDVPHONES");

            if (indFrag != null) {
                indFrag.setPrevPhoneType();
            }
            super.onBackPressed();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Only drawer screens sync the toggle. setNavBar also calls this after replacing the
        // toggle.
        super.onPostCreate(savedInstanceState);
        if (needsNavigationDrawer) {
            if (actionBarDrawerToggle != null) {
                actionBarDrawerToggle.syncState();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle can adjust its icon to the new configuration.
        if (actionBarDrawerToggle != null)
            actionBarDrawerToggle.onConfigurationChanged(newConfig);
    }

    public void navigateToView(Tabs selectedTab) {
        // The tab is stored first. For BACK it is then changed again, to INDVSELECT, or the
        // activity finishes.
        this.individualInfoViewModel.currentTab = selectedTab;
        if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.BACK) {
            if(preSelect) {
                preSelect = false;
                finish();
            }
            else {
                individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.INDVSELECT;
                // Pops from the second back-stack entry inclusive, leaving the first, which is the
                // individuals list. currentTab is set by hand because init is not called here.
                // This needs at least two back-stack entries.
                getSupportFragmentManager().popBackStack(getSupportFragmentManager().getBackStackEntryAt(1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        } else {
            init();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MobileProvisionAPI mProv = ((RalbenixApplication) getApplication()).getConnectionInfo();
        // Email needs the INDVSELECT screen and provisioning with email on and non-empty sender
        // email and name. mProv is null-checked before its fields are read.
        boolean showEmailIcon = (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.INDVSELECT &&
                mProv != null && mProv.hasEmail && mProv.senderEmail.length() > 0 && mProv.senderName.length() > 0);

        // Menu item only applies to group individuals view
        if(individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.INDVSELECT) {
            // The share menu is inflated only on the individuals list. SMS is always visible
            // there, while both email items follow showEmailIcon.
            getMenuInflater().inflate(R.menu.share, menu);
            emailMenu = menu;
            MenuItem emailAll = menu.findItem(R.id.menuEmailAll);
            MenuItem emailSelect =  menu.findItem(R.id.menuEmailSelected);
            MenuItem sendSMS = menu.findItem(R.id.menuSMS);
            if (showEmailIcon) {
                emailAll.setVisible(true);
                emailSelect.setVisible(true);
            }
            else {
                emailAll.setVisible(false);
                emailSelect.setVisible(false);
            }
            sendSMS.setVisible(true);
        }
        else
            super.onCreateOptionsMenu(menu);
        return true;
    } // End onCreateOptionsMenu(Menu menu)

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Index 0 pops back to the group list, the same target as the INDVSELECT branch of
        // onBackPressed.
        int backFlowPosition = 0;
        // Actionbar is still used, even without navigation drawer
        Intent gidActivity = new Intent(this, LauncherPhone.class);
        // Home on the pickers leaves or returns to the group list, on drawer tabs toggles the
        // drawer, and on the listed sub-screens acts like Back.
        if (item.getItemId() == android.R.id.home) {
            if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.GROUPSELECT) {
                if (groupSearch != null && !groupSearch.isEmpty()) {
                    ((BaseApplication)getApplicationContext()).individualGroups = null;
                }
                startActivity(gidActivity);
            }
            else if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.INDVSELECT) {
                groupIndividualsSearched.clear();
                indvEmails = null;
                search = new String("");
                individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.GROUPSELECT;
                getSupportFragmentManager().popBackStack(getSupportFragmentManager().getBackStackEntryAt(backFlowPosition).getId(),
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            else if (individualInfoViewModel.currentTab != IndividualInfoSuper.Tabs.FRAGDETAIL
                    && individualInfoViewModel.currentTab != IndividualInfoSuper.Tabs.VISITATIONDETAIL
                    && individualInfoViewModel.currentTab != IndividualInfoSuper.Tabs.PASTORALDETAIL
                    && individualInfoViewModel.currentTab != IndividualInfoSuper.Tabs.VISITATIONADD
                    && individualInfoViewModel.currentTab != IndividualInfoSuper.Tabs.PASTORALUPDATE
                    && individualInfoViewModel.currentTab != IndividualInfoSuper.Tabs.PASTORALADD
                    && individualInfoViewModel.currentTab != Tabs.INDVEMAIL
                    && individualInfoViewModel.currentTab != Tabs.INDVPHONE
                    && individualInfoViewModel.currentTab != Tabs.VISITATIONUPDATE
                    && individualInfoViewModel.currentTab != Tabs.INDVEDITADDRESS
                    && individualInfoViewModel.currentTab != Tabs.INDVEDITCONTACTS
                    && individualInfoViewModel.currentTab != Tabs.INDVEDITCONTACTDETAIL
                    && individualInfoViewModel.currentTab != Tabs.CONTACTTYPE
                    && individualInfoViewModel.currentTab != Tabs.INDVEDITGROUP
                    && individualInfoViewModel.currentTab != Tabs.INDVPHONETYPE)
                {
                // For drawer tabs the toggle opens or closes the drawer. If it does not consume
                // the item, the method still returns true below.
                if (actionBarDrawerToggle.onOptionsItemSelected(item))
                    return true;
            }
            else {
                // Takes one back step, then drains the counter for any sub-screen still showing.
                // For example, with countVisitationDetail at 2 and currentTab still
                // VISITATIONDETAIL after this call, the loop calls onBackPressed twice more and
                // leaves the counter at 0.
                onBackPressed();
                if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.VISITATIONDETAIL) {
                    while (countVisitationDetail > 0) {countVisitationDetail--;onBackPressed();}
                }
                if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.VISITATIONADD) {
                    while (countVisitationAddFrag > 0) {countVisitationAddFrag--;onBackPressed();}
                }
                if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.VISITATIONUPDATE) {
                    while (countVisitationUpdateFrag > 0) {countVisitationUpdateFrag--;onBackPressed();}
                }
                if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.PASTORALDETAIL) {
                    while (countPastoralDetail > 0) {countPastoralDetail--;onBackPressed();}
                }
                if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.PASTORALADD) {
                    while (countPastoralAddFrag > 0) {countPastoralAddFrag--;onBackPressed();}
                }
                if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.PASTORALUPDATE) {
                    while (countPastoralUpdateFrag > 0) {countPastoralUpdateFrag--;onBackPressed();}
                }
                if (individualInfoViewModel.currentTab == Tabs.INDVEMAIL) {
                    while (countIndvEmailFrag > 0) {countIndvEmailFrag--;onBackPressed();}
                }
                if (individualInfoViewModel.currentTab == Tabs.INDVPHONE) {
                    while (countIndvPhoneFrag > 0) {countIndvPhoneFrag--;onBackPressed();}
                }
                if (individualInfoViewModel.currentTab == Tabs.INDVPHONETYPE) {
                    while (countPhoneTypesFrag > 0) {countPhoneTypesFrag--;onBackPressed();}
                }
            }
        } else if (item.getItemId() == R.id.action_launcher) {
            // Leaving for the launcher clears the email selection, and also the cached groups when
            // a group search is active.
            if (groupSearch != null && !groupSearch.isEmpty()) {
                ((BaseApplication)getApplicationContext()).individualGroups = null;
            }
            indvEmails = null;
            startActivity(gidActivity);
        } else if (item.getItemId() == R.id.menuEmailAll) {
            // Emailing all is skipped until the individuals fragment has been created.
            if (individualsFrag != null)
                emailAll();
        } else if (item.getItemId() == R.id.menuEmailSelected){
            super.goToSelectEmailsFrag();
        } else if (item.getItemId() == R.id.menuSMS){
            showPhoneTypes();
        } else if(item.getItemId() == R.id.take_photo){
            // Returning false lets the framework offer the photo items to the fragments' own
            // onOptionsItemSelected.
            return false;
        } else if(item.getItemId() == R.id.select_photo){
            return false;
        }
        return true;
    }

    /**
     * Shows or hides the share item on the toolbar's menu, and does nothing if the toolbar or the
     * item is absent.
     */
    public void hidesShareMenu(boolean unavailable) {
        if (toolbar == null)
            return;
        Menu menu = toolbar.getMenu();
        MenuItem item = menu.findItem(R.id.share);
        if (item != null)
            item.setVisible(!unavailable);
    }

    @Override
    public void addVisitation(View view, boolean isUsingPhone) {
        // Switches the toolbar to the no-drawer, "Cancel"-titled state before the superclass
        // starts the add flow; addPastoral does the same.
        needsNavigationDrawer = false;
        setNavBar("Cancel");
        super.addVisitation(view, isUsingPhone);
    }

    @Override
    public void addPastoral(View view, boolean isUsingPhone) {
        needsNavigationDrawer = false;
        setNavBar("Cancel");
        super.addPastoral(view, isUsingPhone);
    }

    /**
     * Handles gallery results for request code 1315 outside demo mode. It resolves the file path
     * through the MediaStore DATA column and decodes the file. It may pass the bitmap through
     * updatedImage, compresses it to JPEG, uploads it as Base64 and puts it in the view model as
     * the first photo.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Photo selected from the gallery
        if (!((RalbenixApplication) getApplication()).isDemo() && requestCode == 1315) {
            if (resultCode == RESULT_OK && data != null) {
                Uri imageUri = null;
                imageUri = data.getData();
                String[] filePath = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().
                        query(imageUri, filePath, null, null, null);
                String selectedImagePath = null;
                // selectedImagePath stays null when the cursor is missing or empty or has no DATA
                // column. The upload below runs only when a bitmap was decoded.
                if (cursor != null) {
                    if (cursor.moveToFirst() && cursor.getColumnIndex(filePath[0]) >= 0)
                        selectedImagePath = cursor.getString(cursor.getColumnIndex(filePath[0]));
                    cursor.close();
                }
                cameraOrGalleryPhoto = BitmapFactory.decodeFile(selectedImagePath);

                // Read before the bitmap check, so the individual's info must already be loaded in
                // the view model.
                int IndividualId = individualInfoViewModel.individualInfo.indv.id;

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                if(cameraOrGalleryPhoto != null) {
                    String manuf = Build.MANUFACTURER;
                    // Only on devices whose manufacturer string contains this text is the bitmap
                    // replaced by updatedImage, given the path from getPathFromSelectedPhoto.
                    if(manuf.toLowerCase().contains("samsung")) {
                        String selectedPhotoPath = getPathFromSelectedPhoto(imageUri);
                        cameraOrGalleryPhoto = updatedImage(cameraOrGalleryPhoto, selectedPhotoPath);
                        System.out.println("File path column: " + filePath[0]);
                    }
                    // Quality 50 on the 0 to 100 JPEG scale is used to shrink the upload.
                    cameraOrGalleryPhoto.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);

                    // Flag 0 is Base64.DEFAULT, which breaks the output into lines.
                    String b64Image = Base64.encodeToString(byteArrayOutputStream.toByteArray(), 0);
                    StoreIndvPhotoAPI indvPhotoAPI = new StoreIndvPhotoAPI(getSession(), IndividualId, b64Image);
                    // Results of the upload come back to this activity as the session response
                    // handler.
                    indvPhotoAPI.sessionResponseHandler = this;
                    indvPhotoAPI.execute();
                    // An open large-image fragment gets the new bitmap directly.
                    IndividualLargeImageFragment pic = (IndividualLargeImageFragment) getSupportFragmentManager().findFragmentByTag("LARGEIMAGE");
                    if (pic != null) {
                        pic.largeImage = cameraOrGalleryPhoto;
                    }

                    Photo picture = new Photo();
                    picture.dateModified = new Date().toString();
                    picture.indvPhoto = cameraOrGalleryPhoto;
                    // Keeps the new photo at index 0, replacing the first entry or inserting it
                    // into an empty list.
                    if (individualInfoViewModel.individualInfo.indv.picture.indvPhotos.size() >= 1) {
                        individualInfoViewModel.individualInfo.indv.picture.indvPhotos.set(0, picture);
                    }
                    else {
                        individualInfoViewModel.individualInfo.indv.picture.indvPhotos.add(0, picture);
                    }
                    indvPhotoChanged = true;
                } // End if
            } else
                cameraOrGalleryPhoto = null;
            // Set for every result with this request code, so the next Personal build in init
            // consumes the photo, or its absence, once.
            returnFromCamera = true;
        }
    }

    @Override
    public void onTabClicked(int position) {
        // Out-of-range positions are ignored. Position 0 is Back, which navigateToView handles as
        // the BACK tab.
        if (position < 0 || position >= drawerListViewItems.size())
            return;
        drawerLayout.closeDrawer(drawerListView);
        NavDrawerItem item = drawerListViewItems.get(position);
        navigateToView(item.tab);
    }

}
