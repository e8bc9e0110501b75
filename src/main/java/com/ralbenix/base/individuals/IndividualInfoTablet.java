/*
 * Runs the tablet screen where a user picks a group, then a person in it, then views that person's
 * tabs in one or two panes. onCreate either opens a person passed in the launch extras or starts
 * at the group list. init binds the views, and showTab swaps fragments into the left/right frames
 * or the single detail frame according to individualInfoViewModel.currentTab. Each showTab branch
 * also sets tabTitle and needsNavigationDrawer, which setNavBar then uses to build the toolbar and
 * either the reorderable tab drawer or a locked drawer. Back and home steps walk edit tabs back to
 * their parent tabs. setDrawListViewItems must run before setNavBar, which adapts
 * drawerListViewItems, and init must run before showTab, which uses the views it binds.
 */
package com.ralbenix.base.individuals;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenix.base.API.StoreIndvPhotoAPI;
import com.ralbenix.base.Launcher;
import com.ralbenix.base.R;
import com.ralbenix.base.application.BaseApplication;
import com.ralbenix.base.individuals.Contacts.ContactTypesFragment;
import com.ralbenix.base.individuals.Contacts.IndividualEditContactDetailFragment;
import com.ralbenix.base.individuals.Contacts.IndividualEditContactsFragment;
import com.ralbenix.base.individuals.PersonalGroups.EditPersonalGroupsFragment;
import com.ralbenix.base.individuals.PersonalGroups.PersonalGroupsFragment;
import com.ralbenix.base.individuals.contributions.ContributionsFragment;
import com.ralbenix.base.individuals.pastoral.PastoralDetailFragment;
import com.ralbenix.base.individuals.pastoral.PastoralRecordsFragment;
import com.ralbenix.base.individuals.pastoral.models.PastoralRecord;
import com.ralbenix.base.individuals.visitation.VisitationDetailFragment;
import com.ralbenix.base.individuals.visitation.VisitationRecordsFragment;
import com.ralbenix.base.models.Individual;
import com.ralbenix.base.models.NavDrawerItem;
import com.ralbenix.base.models.OnTabClick;
import com.ralbenix.base.models.Photo;
import com.ralbenix.base.models.StreetAddress;
import com.ralbenix.base.models.TabsRecyclerViewAdapter;
import com.ralbenix.base.models.VisitationRecord;
import com.ralbenix.surancore.API.MobileProvisionAPI;
import com.ralbenix.surancore.API.TermsAPI;
import com.ralbenix.surancore.RalbenixApplication;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Receives drawer row taps through onTabClicked, which routes them into navigateToView. Most of
 * its state, such as the fragment fields, fragMan and fragTrans, comes from IndividualInfoSuper
 * and is shared across every method here.
 */
public class IndividualInfoTablet extends IndividualInfoSuper implements OnTabClick {

	// request codes
	public static final int UPDATE_ADDRESS_CODE = 101;

	LinearLayout detailLayout;
	LinearLayout largeImageLayout;
	TermsAPI appTerms;
	/**
	 * Starts as "Back", which onCreate shows before any tab is chosen. Each showTab branch then
	 * overwrites it, and setNavBar uses it as the toolbar title when the drawer is off.
	 */
	String tabTitle = "Back";
	RelativeLayout layoutMaster;
	RelativeLayout layoutDetail;
  	FrameLayout fragMaster;
	FrameLayout fragLeft;
	FrameLayout fragRight;
	FrameLayout fragDetail;
	public TextView noneMessage;
	TextView nameLabel;
	/**
	 * Holds the record handed to refreshPastoralsView, assigned just before the records list
	 * fragment is rebuilt.
	 */
	public PastoralRecord updatePastoralRecord;
	/**
	 * Holds the record handed to refreshVisitationView, assigned right after the new records list
	 * fragment is created.
	 */
	public VisitationRecord updateVisitationRecord;
	public boolean isEditingContact;
	/**
	 * The theme's primary color, read once in onCreate. setNavBar reapplies it because it re-sets
	 * the toolbar on every call.
	 */
	int redColor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before every findViewById call below and in init, which otherwise would find
		// no views.
		setContentView(R.layout.activity_individual_tablet);

		// retrieve primary color based on theme
	    redColor = ContextCompat.getColor(this, R.color.primary );
	    toolbar = (Toolbar) this.findViewById(R.id.app_bar);
		toolbar.setBackgroundColor(redColor);

		// set title
		if (tabTitle != null) {
			toolbar.setTitle(tabTitle);
		}
		
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		// getExtras is non-null whenever any extra was supplied. getInt returns 0 when SELECTED_ID
		// is absent, so preSelectID can be 0 on this path.
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			preSelectID = extras.getInt("SELECTED_ID");
			getPreSelect = true;
			preSelect = true;
			setDrawListViewItems();
			// preSelect is set to true before the drawer list is built, so entry 0 is the
			// GROUPSELECT back entry and index 1 is the first real tab, e.g. PERSONAL when
			// personalTab is on. This is skipped without connection info, or when the drawer
			// list holds only that entry because every tab flag is off.
			if (drawerListViewItems != null && drawerListViewItems.size() > 1)
				individualInfoViewModel.currentTab = drawerListViewItems.get(1).tab;
			getPreSelect();
		}
		else {

			// No extras means the screen starts from the group list. init shows it when no group
			// is selected, or shows the person list or the current tab otherwise.
			indvPosition = 0;
			preSelect = false;
			setDrawListViewItems();
			init();
			// Set after init has run, so it replaces whatever init chose, such as a group name.
			// The toolbar already drawn keeps its title until the next setNavBar.
			tabTitle = "Groups";
		}
		
		// Cached for showTab and navigateToView, which use the configured word for an individual
		// in the "No ... Selected" text.
		appTerms = ((RalbenixApplication)getApplication()).session.termsAPI;
	}
	
	@Override
	public void init() {
		
		noneMessage = (TextView) this.findViewById(R.id.tvNone);
		nameLabel = (TextView) findViewById(R.id.textViewName);
		nameLabel.setTypeface(null, Typeface.BOLD);
		
	    detailLayout = (LinearLayout) this.findViewById(R.id.detailLayout);
	    largeImageLayout = (LinearLayout) this.findViewById(R.id.largeImage);
	    layoutMaster = (RelativeLayout) this.findViewById(R.id.layoutMaster);
	    layoutDetail = (RelativeLayout) this.findViewById(R.id.layoutDetail);
		fragMaster = (FrameLayout) this.findViewById(R.id.fragMaster);
		fragLeft = (FrameLayout) this.findViewById(R.id.fragFrameLeft);
		fragRight = (FrameLayout) this.findViewById(R.id.fragFrameRight);
		fragDetail = (FrameLayout) this.findViewById( R.id.fragDetail );
		
		if (preSelect) {
			showTab();
		} else {
			if (individualInfoViewModel.selectedGroup == null) {
				noneMessage.setText("No Group Selected");
				// Reuses the existing groups fragment, so a rebuilt screen keeps the same
				// instance.
				if (individualGroupsFrag == null) {
					individualGroupsFrag = new IndividualGroupsFragment();
				}
				fragMan = getSupportFragmentManager();
				fragTrans = fragMan.beginTransaction();
				// Not added to the back stack, so this is the base content left behind when
				// onBackPressed or navigateToView pops to entry 0 inclusive.
				fragTrans.replace(R.id.fragMaster, individualGroupsFrag,
						"GROUPSELECT");
				fragTrans.commit();
				tabTitle = "Groups"; // title for navigation bar
				needsNavigationDrawer = false;
			} else {
				if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.INDVSELECT) {
					noneMessage.setText("No "
							+ ((RalbenixApplication) getApplication()).session.termsAPI.term_individual
							+ " Selected");
					if (individualsFrag == null) {
						individualsFrag = new IndividualIndividualsFragment();
					}
					fragMan = getSupportFragmentManager();
					fragTrans = fragMan.beginTransaction();
					fragTrans.replace(R.id.fragMaster, individualsFrag,
							"INDVSELECT");
					// Pushed onto the back stack as an entry above the group list. Popping entry 0
					// inclusive removes it and shows the groups again.
					fragTrans.addToBackStack(null);
					fragTrans.commit();
					tabTitle = individualInfoViewModel.selectedGroup.groupName; // title for navigation bar
					needsNavigationDrawer = false;
				} else {
					// An edit form is not reopened directly. For example, INDVEDITGROUP becomes
					// INDVGROUPS and INDVEDITCONTACTS becomes CONTACT before showTab runs.
					if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.INDVEDITGROUP) {
						individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.INDVGROUPS;
					}
					if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.INDVEDITCONTACTS) {
						individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.CONTACT;
					}
					showTab();
				}
			}
		}
	}
	
	/**
	 * Always creates a new person list fragment, rather than reusing individualsFrag, so the
	 * group's members are reloaded. It pushes the list onto the back stack, then calls showTab to
	 * redraw the current tab over it. onBackPressed calls this when leaving My Groups with
	 * groupMembersNeedsRefresh set.
	 */
	public void updateGroupMembers() {
		noneMessage.setText("No "
				+ ((RalbenixApplication) getApplication()).session.termsAPI.term_individual
				+ " Selected");
		individualsFrag = new IndividualIndividualsFragment();
		fragMan = getSupportFragmentManager();
		fragTrans = fragMan.beginTransaction();
		fragTrans.replace(R.id.fragMaster,
				individualsFrag, "INDVSELECT");
		fragTrans.addToBackStack(null);
		fragTrans.commit();
		tabTitle = individualInfoViewModel.selectedGroup.groupName; // title for navigation bar
		needsNavigationDrawer = false;
		showTab();
	}
	
	/**
	 * Central tab switcher. Each branch creates new fragment instances, so no earlier fragment is
	 * reused. It commits them with a back stack entry and sets tabTitle and needsNavigationDrawer.
	 * Two-pane tabs fill fragFrameLeft and fragFrameRight, and one-pane tabs fill fragDetail.
	 * After the branch it hides the keyboard and refreshes the toolbar and drawer through
	 * setNavBar. Finally it rebuilds the menu, toggles list interaction and updates frame
	 * visibility through setVisibility.
	 */
	public void showTab() {
		
		TermsAPI termsAPI = ((RalbenixApplication)getApplication()).session.termsAPI;

		// A person opened from the launch extras has no list to pick from, so the master pane is
		// hidden and the detail pane is given full width and height.
		if (preSelect) {
			fragMaster.setVisibility(View.GONE);
			layoutMaster.setVisibility(View.GONE);			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			layoutDetail.setLayoutParams(params);
		}
		
		// These two tabs commit no fragment here. The person list already in fragMaster stays, and
		// only the titles and messages change.
		if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.INDVSELECT || individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.INDVEMAIL) {

			needsNavigationDrawer = false;
			if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.INDVEMAIL) {
				tabTitle = "Email Selected";
			}
			
			if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.INDVSELECT) {
				noneMessage.setText("No " + appTerms.term_individual
						+ " Selected");
				noneMessage.setVisibility(View.VISIBLE);		
				if (individualInfoViewModel.selectedGroup != null && individualInfoViewModel.selectedGroup.groupName != null) {
					tabTitle = individualInfoViewModel.selectedGroup.groupName;
				}
			}
		} else if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.PERSONAL
				|| individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.FAMILY) {

			tabTitle = "Personal";
			needsNavigationDrawer = true;
			switchViews();

			// Leaving the large photo view removes its fragment and pops its back stack entry, so
			// the photo does not stay above the Personal panes.
			if (inLargeImage) {
				IndividualLargeImageFragment largeImageFragment = (IndividualLargeImageFragment)getSupportFragmentManager().findFragmentByTag("LARGEIMAGE");
				if ( largeImageFragment != null ){
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction tx = fm.beginTransaction();
					tx.remove(largeImageFragment);
					tx.commit();
	
					fm.popBackStack();
				}
				
				inLargeImage = false;
			}
			noneMessage.setText("");

			// PERSONAL and FAMILY share one layout: family on the left and personal details on the
			// right.
			individualFamilyFrag = new IndividualFamilyFragment();
			individualPersonalFrag = new IndividualPersonalFragment();
						
			// The camera or gallery bitmap is handed over once. The flag is then cleared, so later
			// showTab calls create the personal fragment without it.
			if ( returnFromCamera ){
				individualPersonalFrag.returnFromCamera = true;
				individualPersonalFrag.cameraPhoto = cameraOrGalleryPhoto;
				returnFromCamera = false;		
			}
			else {
				individualPersonalFrag.returnFromCamera = false;				
			}
			
			fragMan = getSupportFragmentManager();
			fragTrans = fragMan.beginTransaction();
			fragTrans.replace(R.id.fragFrameLeft, individualFamilyFrag,
					"INDVFAMILY");
			fragTrans.replace(R.id.fragFrameRight, individualPersonalFrag,
					"INDVPERSONAL");
			
			fragTrans.addToBackStack(null);
			fragTrans.commit();
			// Redraws the master list so its rows reflect the current person.
			if (individualsFrag != null && individualsFrag.indvAdapter != null) {
				individualsFrag.indvAdapter.notifyDataSetChanged();
			}

		} else if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.CONTACT
				|| individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.ADDRESS) {

			noneMessage.setText("");

			individualContactFrag = new IndividualContactFragment();
			individualAddressFrag = new IndividualAddressFragment();

			fragMan = getSupportFragmentManager();
			fragTrans = fragMan.beginTransaction();
			fragTrans.replace(R.id.fragFrameLeft,
					individualContactFrag, "INDVCONTACT");
			fragTrans.replace(R.id.fragFrameRight,
					individualAddressFrag, "INDVADDRESS");
			fragTrans.addToBackStack(null);
			// Commit the transaction
			fragTrans.commit();

			tabTitle = "Contact"; // title for navigation bar
			needsNavigationDrawer = true;
			
		} else if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.INDVEDITADDRESS) {

			// Commits only when the person's full info is loaded. Otherwise the frames and title
			// stay as they were, but the drawer is still turned off below.
			indvEditAddressFrag = new EditIndividualAddressFragment();
			if (individualInfoViewModel.individualInfo != null && individualInfoViewModel.individualInfo.indv != null) {

				// The edit form receives the loaded individual before commit, so it has data to
				// edit when it is created.
				indvEditAddressFrag.individualFullInfo = individualInfoViewModel.individualInfo.indv;
				fragMan = getSupportFragmentManager();
				fragTrans = fragMan.beginTransaction();
				fragTrans.replace(R.id.fragDetail, indvEditAddressFrag,
						"EDITINDVADDR");
				fragTrans.addToBackStack(null);
				fragTrans.commit();
				tabTitle = "Edit Address"; // title for navigation bar
			}
			needsNavigationDrawer = false;
		} else if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.INDVEDITCONTACTS) {

			indvEditContactsFrag = new IndividualEditContactsFragment();
			if (individualInfoViewModel.individualInfo != null && individualInfoViewModel.individualInfo.indv != null) {
				fragMan = getSupportFragmentManager();
				fragTrans = fragMan.beginTransaction();
				fragTrans.replace(R.id.fragDetail, indvEditContactsFrag,
						"EDITINDVCONTACTS");
				fragTrans.addToBackStack(null);
				fragTrans.commit();
				tabTitle = "Edit Contacts"; // title for navigation bar
			}
			needsNavigationDrawer = false;
		} else if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.INDVEDITCONTACTDETAIL) {

			// Unlike the other edit branches, this one commits without checking that individual
			// info is loaded.
			indvEditContactDetailFrag = new IndividualEditContactDetailFragment();
			fragMan = getSupportFragmentManager();
			fragTrans = fragMan.beginTransaction();
			fragTrans.replace(R.id.fragDetail, indvEditContactDetailFrag,
					"EDITINDVCONTACTDETAIL");
			fragTrans.addToBackStack(null);
			fragTrans.commit();
			tabTitle = "Add/Edit Contact"; // title for navigation bar
			needsNavigationDrawer = false;
		} else if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.CONTACTTYPE) {

			indvContactTypesFrag = new ContactTypesFragment();
			fragMan = getSupportFragmentManager();
			fragTrans = fragMan.beginTransaction();
			fragTrans.replace(R.id.fragDetail, indvContactTypesFrag,
					"CONTACTTYPES");
			fragTrans.addToBackStack(null);
			fragTrans.commit();
			tabTitle = "Contact Types"; // title for navigation bar
			needsNavigationDrawer = false;
		} else if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.ATTENDANCE) {

			noneMessage.setText("");

			individualAttendanceFrag = new IndividualAttendanceFragment();

			fragMan = getSupportFragmentManager();
			fragTrans = fragMan.beginTransaction();
			fragTrans.replace(R.id.fragDetail, individualAttendanceFrag,
					"INDVATTEND");
			fragTrans.addToBackStack(null);
			fragTrans.commit();
			tabTitle = "Attendance"; // title for navigation bar
			needsNavigationDrawer = true;
		} else if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.VISITATION) {
			
			// Cleared before new records and detail fragments are created, so no earlier record is
			// carried into the fresh panes.
			selectedVisitationRecord = null;
			noneMessage.setText("");
			
			visitationRecordsFrag = new VisitationRecordsFragment();
			visitationDetailFrag = new VisitationDetailFragment();
			fragMan = getSupportFragmentManager();
			fragTrans = fragMan.beginTransaction();
			fragTrans.replace(R.id.fragFrameLeft, visitationRecordsFrag, "VISRECORDS");
			fragTrans.replace(R.id.fragFrameRight, visitationDetailFrag, "VISDETAIL");
			
			fragTrans.addToBackStack(null);
			fragTrans.commit();
			// Uses the configured term for visitation, the same text setDrawListViewItems gives
			// the VISITATION drawer entry.
			tabTitle = termsAPI.term_visitation;
			needsNavigationDrawer = true;
		} else if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.PASTORAL) {
			
			selectedPastoralRecord = null;
			noneMessage.setText("");
			
			pastoralRecordsFrag = new PastoralRecordsFragment();
			pastoralDetailFrag = new PastoralDetailFragment();
			fragMan = getSupportFragmentManager();
			fragTrans = fragMan.beginTransaction();
			fragTrans.replace(R.id.fragFrameLeft, pastoralRecordsFrag, "PASRECORDS");
			fragTrans.replace(R.id.fragFrameRight, pastoralDetailFrag, "PASDETAIL");
			
			fragTrans.addToBackStack(null);
			fragTrans.commit();
			tabTitle = termsAPI.term_pastoral;
			needsNavigationDrawer = true;
		} else if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.CONTRIBUTIONS) {

			noneMessage.setText("");
			
			contributionsFrag = new ContributionsFragment();
			fragMan = getSupportFragmentManager();
			fragTrans = fragMan.beginTransaction();
			fragTrans.replace(R.id.fragDetail, contributionsFrag,
					"CONDETAIL");
			fragTrans.addToBackStack(null);
			fragTrans.commit();
			// Forms the plural by appending "s", so a configured term "Gift" gives the title
			// "Gifts".
			tabTitle = termsAPI.term_contribution + "s"; // title for navigation bar
			needsNavigationDrawer = true;
		} else if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.INDVGROUPS) {

			noneMessage.setText("");
			
			personalGroupFrag = new PersonalGroupsFragment();
			fragMan = getSupportFragmentManager();
			fragTrans = fragMan.beginTransaction();
			fragTrans.replace(R.id.fragDetail, personalGroupFrag,
					"GROUPDETAIL");
			fragTrans.addToBackStack(null);
			fragTrans.commit();
			tabTitle = "My Groups"; // title for navigation bar
			needsNavigationDrawer = true;
		} else if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.INDVEDITGROUP) {

			editPersonalGroupsFrag = new EditPersonalGroupsFragment();
			if (individualInfoViewModel.individualInfo != null && individualInfoViewModel.individualInfo.indv != null) {
				fragMan = getSupportFragmentManager();
				fragTrans = fragMan.beginTransaction();
				fragTrans.replace(R.id.fragDetail, editPersonalGroupsFrag,
						"EDITGROUPS");
				fragTrans.addToBackStack(null);
				fragTrans.commit();
				tabTitle = "Edit My Groups"; // title for navigation bar
			}
			needsNavigationDrawer = false;
		}
		
		// set up text input preferences
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Without connection info the toolbar is not refreshed and keeps its previous title. On
		// INDVSELECT with no group name the title is also left unchanged.
		if (((RalbenixApplication) getApplication()).getConnectionInfo() != null) {
			if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.INDVSELECT) {
				if (individualInfoViewModel.selectedGroup != null && individualInfoViewModel.selectedGroup.groupName != null) {
					setNavBar(individualInfoViewModel.selectedGroup.groupName);
				}
			} else {
				setNavBar(tabTitle);
			}
		}

		// call to update share menu
		invalidateOptionsMenu();

		// prevent editing unless on the right tab.
		if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.INDVEDITADDRESS) {
			if (individualsFrag != null) {
				individualsFrag.disableUserInteraction();
			}
		} else if (individualsFrag != null) {
			individualsFrag.enableUserInteraction();
		}

		// Runs last, once currentTab is settled, so the visible frames match the tab just drawn.
		setVisibility();
	}
	
	/**
	 * Fills drawerListViewItems, the rows of the tab drawer. A saved order is tried first through
	 * getSavedDrawerList and setupNavItemsFromSavedTabs, filtered by the permitted apps. If that
	 * leaves the list null, the default order is built. For example, with only personalTab and
	 * attendanceTab on and preSelect false, the list is INDVSELECT, PERSONAL, CONTACT, ATTENDANCE,
	 * INDVGROUPS.
	 */
	public void setDrawListViewItems(){
		
		// Without connection info the list is left as it was, possibly null. onCreate's size check
		// guards against that case.
		if (((RalbenixApplication)getApplication()).getConnectionInfo() == null){
			return;
		}
		
		MobileProvisionAPI connectionInfo = ((RalbenixApplication)getApplication()).getConnectionInfo();

		ArrayList<String> drawListViewItems = getSavedDrawerList();
		if ( drawListViewItems != null ){
			Log.d("SavedDrawerListItems", "# of drawerlist items = " + drawListViewItems.size() );
			setupNavItemsFromSavedTabs(drawListViewItems, connectionInfo.getPermittedApps());
			// Returns only when the saved tabs produced a list. Otherwise the default list below
			// replaces it.
			if (drawerListViewItems != null) {
				return;
			}
		}
		
		drawerListViewItems = new ArrayList<NavDrawerItem>();

		NavDrawerItem item;
					
		// Entry 0 is the way back. With a preselected person it is GROUPSELECT, which
		// navigateToView treats as back and so finishes the screen. Otherwise it is INDVSELECT,
		// which returns to the person list.
		if ( preSelect ){
			item = new NavDrawerItem(IndividualInfoSuper.Tabs.GROUPSELECT);
		}
		else {
			item = new NavDrawerItem(IndividualInfoSuper.Tabs.INDVSELECT);
		}
		drawerListViewItems.add(item);							
			
		TermsAPI termsAPI = ((RalbenixApplication)getApplication()).session.termsAPI;
		
		if (connectionInfo.personalTab) {
			item = new NavDrawerItem(IndividualInfoSuper.Tabs.PERSONAL);
			drawerListViewItems.add(item);
			item = new NavDrawerItem(IndividualInfoSuper.Tabs.CONTACT);
			drawerListViewItems.add(item);
		}
		if (connectionInfo.attendanceTab) {
			item = new NavDrawerItem(IndividualInfoSuper.Tabs.ATTENDANCE);
			drawerListViewItems.add(item);
		}
		// Visitation and pastoral tabs need a nonzero useraccessID as well as their provisioning
		// flag.
		if (connectionInfo.visitationTab && connectionInfo.useraccessID != 0) {
			// Tabs constants are enum singletons. This retitles VISITATION everywhere it is read,
			// including currentTab.title in setNavBar's drawer-closed title.
			IndividualInfoSuper.Tabs.VISITATION.setTitle(termsAPI.term_visitation);
			item = new NavDrawerItem(IndividualInfoSuper.Tabs.VISITATION);
			drawerListViewItems.add(item);
		}
		if (connectionInfo.pastoralTab && connectionInfo.useraccessID != 0) {
			IndividualInfoSuper.Tabs.PASTORAL.setTitle(termsAPI.term_pastoral);
			item = new NavDrawerItem(IndividualInfoSuper.Tabs.PASTORAL);
			drawerListViewItems.add(item);
		}
		if (connectionInfo.contributionsTab) {
			IndividualInfoSuper.Tabs.CONTRIBUTIONS.setTitle(termsAPI.term_contribution + "s");
			item = new NavDrawerItem(IndividualInfoSuper.Tabs.CONTRIBUTIONS);
			drawerListViewItems.add(item);
		}
		// My Groups is gated on personalTab, the same flag as Personal and Contact, and is always
		// placed last.
		if (connectionInfo.personalTab) {
			item = new NavDrawerItem(IndividualInfoSuper.Tabs.INDVGROUPS);
			drawerListViewItems.add(item);
		}

	}
	
	/**
	 * Re-sets the toolbar as the action bar on each call, then either builds the tab drawer or
	 * locks it closed, depending on needsNavigationDrawer. The drawer path attaches the adapter,
	 * adds the divider and drag-reorder support on the first pass, and replaces the open/close
	 * toggle. It also sets a title that follows the current tab. The locked path disables the
	 * drawer icon, so home acts as up.
	 */
	public void setNavBar(String tabTitle) {

		// onCreate sets drawerLayout, but the lookup is repeated here in case this runs while it
		// is still null.
		if (drawerLayout == null) {
			drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		}

		toolbar.setBackgroundColor(redColor);
		toolbar.setTitle(tabTitle);
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if (needsNavigationDrawer) {

			if (drawerListView == null) {
				drawerListView = (RecyclerView) findViewById(R.id.left_drawer);
			}

			// A new adapter is made on each call over the shared drawerListViewItems list. The
			// drag callback swaps entries in that same list, so the order shown and the order
			// saved agree.
			navDrawerAdapter = new TabsRecyclerViewAdapter(this, drawerListViewItems);
			drawerListView.setAdapter(navDrawerAdapter);
			drawerListView.setLayoutManager(new LinearLayoutManager(this));

			// The divider serves as a marker that setup has already run. The divider and the drag
			// helper are only added when none is present, so repeated setNavBar calls do not stack
			// decorations or drag handlers.
			boolean hasDivider = false;
			for (int i = 0; i < drawerListView.getItemDecorationCount(); i++) {
				if (drawerListView.getItemDecorationAt(i) instanceof DividerItemDecoration) {
					hasDivider = true;
				}
			}
			if (!hasDivider) {
				DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
				drawerListView.addItemDecoration(itemDecoration);
			}

			// Only vertical drags are enabled, and the swipe directions are 0, so rows cannot be
			// swiped away.
			ItemTouchHelper mIth = new ItemTouchHelper(
				new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {

					@Override
					public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

						int fromPosition = viewHolder.getAdapterPosition();
						int toPosition = target.getAdapterPosition();

						// the first tab stays in place
						if(fromPosition != toPosition && fromPosition != 0 && toPosition != 0) {
							Collections.swap(drawerListViewItems, fromPosition, toPosition);
							navDrawerAdapter.notifyItemMoved(fromPosition, toPosition);
							// tabIsMoved triggers a full rebind when the drag ends.
							// tabChangeNeedsSave makes onStop persist the new order.
							tabIsMoved = true;
							tabChangeNeedsSave = true;
						}
							return true;
					}

					@Override
					public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

					}

					@Override
					public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

						super.clearView(recyclerView, viewHolder);

						// Rebinds every row after the drop, so each row's bound position matches
						// its new place in the list.
						if(tabIsMoved){
							tabIsMoved = false;
							navDrawerAdapter.notifyDataSetChanged();
						}
					}
				});

			if (!hasDivider) {
				mIth.attachToRecyclerView(drawerListView);
			}
				
			TermsAPI appTerms = ((RalbenixApplication) getApplication()).session.termsAPI;
			// Detaches the previous toggle, so only one toggle receives drawer events.
			if (actionBarDrawerToggle != null) {
				drawerLayout.removeDrawerListener(actionBarDrawerToggle);
			}
			actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {
				public void onDrawerClosed(View view) {
					super.onDrawerClosed(view);
					// Matches by title rather than by constant, so any tab whose title equals
					// GROUPSELECT's title also shows that title.
					if (individualInfoViewModel.currentTab.title.equals(IndividualInfoSuper.Tabs.GROUPSELECT.title)) {
						toolbar.setTitle(IndividualInfoSuper.Tabs.GROUPSELECT.title); // title for navigation bar
					} else if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.INDVSELECT) {
						if (individualInfoViewModel.selectedGroup != null && individualInfoViewModel.selectedGroup.groupName != null) {
							toolbar.setTitle(individualInfoViewModel.selectedGroup.groupName);
						}
					} else if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.ADDRESS) {
						toolbar.setTitle("Contact");
					} else {
						toolbar.setTitle(individualInfoViewModel.currentTab.title); // title for navigation bar
					}
				}

				public void onDrawerOpened(View drawerView) {
					super.onDrawerOpened(drawerView);
					// While open, the toolbar shows the configured word plus " Tabs". For example,
					// the term "Member" gives "Member Tabs".
					toolbar.setTitle(appTerms.term_individual + " Tabs");
				}
			};
			
			drawerLayout.addDrawerListener(actionBarDrawerToggle);
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

			// Set title to stored title
			if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.ADDRESS) {
				toolbar.setTitle("Contact");
			} else if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.INDVSELECT) {
				toolbar.setTitle(individualInfoViewModel.selectedGroup.groupName);
			} else {
				toolbar.setTitle(individualInfoViewModel.currentTab.title);
			}			
			// Re-runs onPostCreate so the newly created toggle's syncState matches the drawer icon
			// to the drawer's current open state.
			onPostCreate(savedState);
			
		} else {
			// The drawer stays shut and its icon is hidden, so the home button acts as up for
			// onOptionsItemSelected.
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			if (actionBarDrawerToggle != null) {
				actionBarDrawerToggle.setDrawerIndicatorEnabled(false);
			}
			if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.INDVSELECT) {
				if (individualInfoViewModel.selectedGroup != null && individualInfoViewModel.selectedGroup.groupName != null) {
					// This one group name is shown under a different toolbar title.
					if (individualInfoViewModel.selectedGroup.groupName.equals("Search for Individuals")) {
						toolbar.setTitle("Search All Individuals");
					} else {
						toolbar.setTitle(individualInfoViewModel.selectedGroup.groupName);
					}
				}
			} else {
				toolbar.setTitle(tabTitle);
			}
		}		
		
		invalidateOptionsMenu();
	}
	
	/**
	 * Shows the person's name when full info is loaded, and otherwise shows the none message. It
	 * then shows the frames for the current tab: left and right for two-pane tabs, fragDetail for
	 * one-pane tabs. Every other tab, such as INDVSELECT, INDVEMAIL or GROUPSELECT, hides all
	 * three frames and the name and shows only the none message.
	 */
	public void setVisibility(){


		if ( individualInfoViewModel.individualInfo != null && individualInfoViewModel.individualInfo.indv != null ){
			noneMessage.setVisibility(View.INVISIBLE);				
			nameLabel.setText(individualInfoViewModel.individualInfo.indv.fullName);
			nameLabel.setVisibility(View.VISIBLE);
			// Right after a camera or gallery return, the name stays hidden even though the person
			// is loaded.
			if ( returnFromCamera == true ){
				nameLabel.setVisibility(View.INVISIBLE);
			}
		}
		else {
			noneMessage.setVisibility(View.VISIBLE);		
		}
		
		switch (individualInfoViewModel.currentTab) {

			case PERSONAL :
			case FAMILY:
			case CONTACT:
			case ADDRESS:
			case VISITATION:
			case PASTORAL:
			{
				fragRight.setVisibility(View.VISIBLE);
				fragLeft.setVisibility(View.VISIBLE);
				fragDetail.setVisibility(View.INVISIBLE);
				break;
			}
			case ATTENDANCE:
			case CONTRIBUTIONS:
			case INDVGROUPS:
			case INDVEDITGROUP:
			case INDVEDITADDRESS:
			case INDVEDITCONTACTS:
			case INDVEDITCONTACTDETAIL:
			case CONTACTTYPE:
			{
				fragRight.setVisibility(View.INVISIBLE);
				fragLeft.setVisibility(View.INVISIBLE);
				fragDetail.setVisibility(View.VISIBLE);
				break;
			}
			default :
				fragRight.setVisibility(View.INVISIBLE);
				fragLeft.setVisibility(View.INVISIBLE);
				fragDetail.setVisibility(View.INVISIBLE);
				nameLabel.setVisibility(View.INVISIBLE);
				noneMessage.setVisibility(View.VISIBLE);
				break;
		}
	}
	
	/**
	 * Hides the same views as setVisibility's default case, but shows the caller's message in the
	 * none text.
	 */
	public void setAllTabsInvisible(String message){
		fragRight.setVisibility(View.INVISIBLE);
		fragLeft.setVisibility(View.INVISIBLE);
		fragDetail.setVisibility(View.INVISIBLE);
		nameLabel.setVisibility(View.INVISIBLE);
		noneMessage.setText(message);
		noneMessage.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if ( needsNavigationDrawer ){
			actionBarDrawerToggle.syncState();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		actionBarDrawerToggle.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Handles a drawer row. currentTab is set first, but nothing else happens unless the drawer is
	 * enabled. GROUPSELECT and BACK act as back: a preselected person finishes the screen, and
	 * otherwise the whole back stack is popped to the group list. Any other tab is drawn by
	 * showTab. INDVSELECT first clears the chosen person and sets needToUnselectIndv.
	 */
	public void navigateToView(Tabs selectedTab){

		individualInfoViewModel.currentTab = selectedTab;
		
		if (needsNavigationDrawer) {
			
			if ( individualInfoViewModel.currentTab != IndividualInfoSuper.Tabs.GROUPSELECT && individualInfoViewModel.currentTab != IndividualInfoSuper.Tabs.BACK ) {
	
				individualInfoViewModel.currentTab = selectedTab;
				if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.INDVSELECT) {
					individualsFrag.unSelectIndividual();
					needToUnselectIndv = true;
					noneMessage.setText("No " + appTerms.term_individual
							+ " Selected");
					noneMessage.setVisibility(View.VISIBLE);		
				}
				showTab();
			} else {
				// back button
				if (preSelect) {
					preSelect = false;
					finish();
				} else {
					individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.GROUPSELECT;
					noneMessage.setText("No Group Selected");
					// Popping entry 0 inclusive clears every back stack entry. Only the group list
					// remains, since it was committed without a back stack entry.
					getSupportFragmentManager().popBackStack(getSupportFragmentManager().getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		fragMan = getSupportFragmentManager();
		fragTrans = fragMan.beginTransaction();
		fragTrans.remove(individualLargeImageFrag).commit();
		invalidateOptionsMenu();
	}
	
	@Override
	public void onBackPressed() {

		invalidateOptionsMenu();
		
		Intent myIntent = new Intent(IndividualInfoTablet.this, Launcher.class);
		
		if (individualInfoViewModel.currentTab == Tabs.VISITATION || individualInfoViewModel.currentTab == Tabs.PASTORAL){
			super.onBackPressed();
		}
		else {
			if ( preSelect ){
				preSelect = false;
				finish();
			}
			else if ( individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.GROUPSELECT ) {
				// Only a non-empty group search clears the application-wide individualGroups cache
				// before the launcher opens.
				if (groupSearch != null && !groupSearch.isEmpty()) {
					((BaseApplication) getApplicationContext()).individualGroups = null;
				}
				startActivity(myIntent);
				// force call to launcher
	
			} else if ( individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.INDVSELECT ) {
	
				// Clears the person search state, so the group list is shown without leftover
				// filters or chosen emails.
				groupIndividualsSearched.clear();
				indvEmails = null;
				search = "";
				// Pops every back stack entry, then puts a new group list in fragMaster without a
				// back stack entry, as init does.
				getSupportFragmentManager().popBackStack(
						getSupportFragmentManager().getBackStackEntryAt(0)
								.getId(),
						FragmentManager.POP_BACK_STACK_INCLUSIVE);
	
				individualGroupsFrag = new IndividualGroupsFragment();
				fragMan = getSupportFragmentManager();
				fragTrans = fragMan.beginTransaction();
				fragTrans.replace(R.id.fragMaster, individualGroupsFrag,
						"GROUPSELECT");
				fragTrans.commit();
				setVisibility();
				tabTitle = "Groups"; // title for navigation bar
				needsNavigationDrawer = false;
				setNavBar(tabTitle);
				noneMessage.setText("No Group Selected");
				noneMessage.setVisibility(View.VISIBLE);		
	
			} else if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.INDVEMAIL) {
	
				// Leaving email selection returns to the person list. The new list replaces the
				// email view without a back stack entry.
				individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.INDVSELECT;
				tabTitle = individualInfoViewModel.selectedGroup.groupName;
				setNavBar(tabTitle);
	
				individualsFrag = new IndividualIndividualsFragment();
				fragMan = getSupportFragmentManager();
				fragTrans = fragMan.beginTransaction();
				fragTrans.replace(R.id.fragMaster,
						individualsFrag, "INDVSELECT");
				fragTrans.commit();
	
			} else if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.INDVEDITADDRESS) {
	
				individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.ADDRESS;
				showTab();
	
			} else if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.INDVEDITCONTACTS) {
	
				individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.CONTACT;
				showTab();
	
			} else if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.INDVEDITCONTACTDETAIL) {
	
				individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.INDVEDITCONTACTS;
				showTab();
	
			} else if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.CONTACTTYPE) {
	
				individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.INDVEDITCONTACTDETAIL;
				showTab();
	
			} else if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.INDVEDITGROUP) {
	
				individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.INDVGROUPS;
				showTab();
	
			}
            else if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.INDVGROUPS && groupMembersNeedsRefresh) {
                updateGroupMembers();
            }
			else if (inLargeImage) {

				individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.PERSONAL;
				detailLayout.setVisibility(View.VISIBLE);
				largeImageLayout.setVisibility(View.INVISIBLE);
				invalidateOptionsMenu();
				showTab();

				needsNavigationDrawer = true;
				setNavBar("Personal");
				inLargeImage = false;
			} else {
				// Any remaining tab, such as PERSONAL or ATTENDANCE, falls back to the person
				// list. No fragment is committed; only the frames, title and drawer state change.
				individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.INDVSELECT;
				setVisibility();
				tabTitle = "Back"; // title for navigation bar
				needsNavigationDrawer = false;
				setNavBar(tabTitle);
			}
		}
	}

	/**
	 * Keeps back stack entry 0 and pops entry 1 and everything above it. It needs at least two
	 * entries. For example, with entries list, personal, contact, it pops personal and contact and
	 * leaves list.
	 */
	public void popToIndvList(){

		if (getSupportFragmentManager().getBackStackEntryCount() >= 2){
			getSupportFragmentManager().popBackStack(getSupportFragmentManager().getBackStackEntryAt(1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		boolean canEmail = false, canSendSMS = false;
		
		MobileProvisionAPI connectionInfo = ((RalbenixApplication)getApplication()).getConnectionInfo();
		if (connectionInfo != null) {
			canEmail = individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.INDVSELECT && connectionInfo.hasEmail
					&& connectionInfo.senderEmail.length() > 0
					&& connectionInfo.senderName.length() > 0;
			canSendSMS = connectionInfo.canSendSMS;
		}

		if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.INDVSELECT
				&& (canEmail || canSendSMS)) {
			getMenuInflater().inflate(R.menu.share, menu);
			MenuItem emailAllItem = menu.findItem(R.id.menuEmailAll);
			MenuItem emailSelectedItem = menu.findItem(R.id.menuEmailSelected);
			MenuItem smsItem = menu.findItem(R.id.menuSMS);
			if (canEmail) {
				// The user can send email
				emailAllItem.setVisible(true);
				emailSelectedItem.setVisible(true);
			} else {
				emailAllItem.setVisible(false);
				emailSelectedItem.setVisible(false);
			}

			smsItem.setVisible(canSendSMS);

		} else {
			// Every other tab and permission mix falls back to the superclass menu.
			super.onCreateOptionsMenu(menu);
		}

		return true;
	}

	@Override
	protected void onStop() {
		if (tabChangeNeedsSave) {
			updatePreferredTabOrders();
			tabChangeNeedsSave = false;
		}
		super.onStop();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// set up text input preferences
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		Intent myIntent = new Intent(IndividualInfoTablet.this, Launcher.class);

		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		// Handle action buttons

		if (item.getItemId() == android.R.id.home) {
			if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.GROUPSELECT) {
				if (groupSearch != null && !groupSearch.isEmpty()) {
					((BaseApplication) getApplicationContext()).individualGroups = null;
				}
				startActivity(myIntent);
				// force call to launcher
	
			} else if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.INDVSELECT
					|| individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.INDVEMAIL
					|| individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.INDVEDITADDRESS
					|| individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.CONTACTTYPE
					|| individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.INDVEDITCONTACTS
					|| individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.INDVEDITCONTACTDETAIL
					|| individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.CONTACTTYPE
					|| individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.INDVEDITGROUP) {
				
				
				if ( individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.INDVSELECT ){
					clearIndvSelection();
				}
				onBackPressed();
	
			} else if (individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.INDVGROUPS && groupMembersNeedsRefresh) {
                onBackPressed();
            } else if (actionBarDrawerToggle.onOptionsItemSelected(item)) {
				return true;
			}
		} else if (item.getItemId() == R.id.action_launcher) {
			if (groupSearch != null && !groupSearch.isEmpty()) {
				((BaseApplication) getApplicationContext()).individualGroups = null;
			}
			clearIndvSelection();
			startActivity(myIntent);

		} else if (item.getItemId() == R.id.menuEmailAll
				&& individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.INDVSELECT) {

			if (individualsFrag != null) {
				emailAll();
			}

		} else if (item.getItemId() == R.id.menuEmailSelected
				&& individualInfoViewModel.currentTab == IndividualInfoSuper.Tabs.INDVSELECT) {
			individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.INDVEMAIL;
			setNavBar("Email Selected");
			goToSelectEmailsFragTablet();
		} else if (item.getItemId() == R.id.menuSMS) {
			showPhoneTypes();
		} else if (item.getItemId() == R.id.take_photo || item.getItemId() == R.id.select_photo) {
			// prevent main activity launcher being called.
			return false;
		}

		// Every other item is reported as handled.
		return true;
	}
	
	/**
	 * Does nothing when the toolbar or the share item is missing.
	 */
	public void hidesShareMenu(boolean needsHidden){
		
		if ( toolbar != null ){
			MenuItem item = toolbar.getMenu().findItem(R.id.share);
			if (item != null){
				item.setVisible(!needsHidden);
			}
		}
		
	}
	
	/**
	 * Rebuilds only the left records list, without a back stack entry, so the detail pane and back
	 * history stay as they are.
	 */
	public void refreshVisitationView(VisitationRecord visitationRecord){
		
		visitationRecordsFrag = new VisitationRecordsFragment();
		updateVisitationRecord = visitationRecord;
		
		FragmentTransaction fragTrans = getSupportFragmentManager().beginTransaction();
		fragTrans.replace(R.id.fragFrameLeft, visitationRecordsFrag, "VISRECORDS");			
		fragTrans.commit();
		tabTitle = ((RalbenixApplication)getApplication()).session.termsAPI.term_visitation; // title for navigation bar
		needsNavigationDrawer = true;
	}

	/**
	 * Rebuilds only the left records list, with isCreatingRecord set on the new fragment, and
	 * hides the none message. No back stack entry is added.
	 */
	public void refreshPastoralsView(PastoralRecord pastoralRecord){

		updatePastoralRecord = pastoralRecord;

		pastoralRecordsFrag = new PastoralRecordsFragment();
		pastoralRecordsFrag.isCreatingRecord = true;

		FragmentTransaction fragTrans = getSupportFragmentManager().beginTransaction();
		fragTrans.replace(R.id.fragFrameLeft, pastoralRecordsFrag, "PASRECORDS");
		fragTrans.commit();
		tabTitle = ((RalbenixApplication)getApplication()).session.termsAPI.term_pastoral; // title for navigation bar
		needsNavigationDrawer = true;
		noneMessage.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Replaces the right pane without a back stack entry, so back does not step through each
	 * record's detail.
	 */
	public void displayVisitationDetail() {

		visitationDetailFrag = new VisitationDetailFragment();
		FragmentTransaction fragTrans = getSupportFragmentManager().beginTransaction();
		fragTrans.replace(R.id.fragFrameRight, visitationDetailFrag, "VISDETAIL");
		fragTrans.commit();
		needsNavigationDrawer = true;
	}

	/**
	 * Replaces the right pane without a back stack entry, as displayVisitationDetail does for
	 * visitation.
	 */
	public void displayPastoralDetail() {

		pastoralDetailFrag = new PastoralDetailFragment();
		FragmentTransaction fragTrans = getSupportFragmentManager().beginTransaction();
		fragTrans.replace(R.id.fragFrameRight, pastoralDetailFrag, "PASDETAIL");
		fragTrans.commit();
		needsNavigationDrawer = true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (!((RalbenixApplication)getApplication()).isDemo()) {
			// result of picking a photo from the gallery
			if (requestCode == 1315) {

				if (resultCode == RESULT_OK && intent != null) {
					Uri mImageCaptureUri = intent.getData();
					String selectedImagePath = null;

					// Reads the file path from the MediaStore DATA column. The path stays null if
					// the cursor is null, has no row or lacks the column.
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(
							mImageCaptureUri, filePathColumn, null, null,
							null);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							int columnIndex = cursor
									.getColumnIndex(filePathColumn[0]);
							if (columnIndex >= 0) {
								selectedImagePath = cursor.getString(columnIndex);
							}
						}
						cursor.close();
					}
					// A file that cannot be decoded yields null here and leads to the toast branch
					// below.
					cameraOrGalleryPhoto = BitmapFactory.decodeFile(selectedImagePath);
					// Read before the upload, since the request needs the person's id. Individual
					// info must therefore be loaded on this path.
					int id = individualInfoViewModel.individualInfo.indv.id;

					if (cameraOrGalleryPhoto != null) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						cameraOrGalleryPhoto.compress(
								Bitmap.CompressFormat.JPEG, 50, baos);
						byte[] imageBytes = baos.toByteArray();
						String photoBase64 = Base64.encodeToString(
								imageBytes, Base64.DEFAULT);

						StoreIndvPhotoAPI storePhotoAPI = new StoreIndvPhotoAPI(
								getSession(), id, photoBase64);
						storePhotoAPI.sessionResponseHandler = this;
						storePhotoAPI.execute();

						Photo newPhoto = new Photo();
						newPhoto.dateModified = (new Date()).toString();
						newPhoto.indvPhoto = cameraOrGalleryPhoto;
						// Photo slot 0 holds the current picture: it is overwritten when present
						// and inserted when the list is empty.
						if (individualInfoViewModel.individualInfo.indv.picture.indvPhotos
								.size() >= 1) {
							individualInfoViewModel.individualInfo.indv.picture.indvPhotos
									.set(0, newPhoto);
						} else {
							individualInfoViewModel.individualInfo.indv.picture.indvPhotos
									.add(0, newPhoto);
						}

						indvPhotoChanged = true;
						individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.PERSONAL;
						onBackPressed();
						switchViews();

					} else {
						Toast.makeText(
								this,
								"You do not have enough space to perform this action. Please clean up your space!!",
								Toast.LENGTH_SHORT).show();
						cameraOrGalleryPhoto = null;
						onBackPressed();
						switchViews();
					}
				} else {
					cameraOrGalleryPhoto = null;
					onBackPressed();
					switchViews();
				}
				// Set after every gallery result, whether picked, failed or cancelled. showTab's
				// Personal branch passes cameraOrGalleryPhoto to the new personal fragment and
				// then clears this flag.
				returnFromCamera = true;
			}	else if(requestCode == UPDATE_ADDRESS_CODE && resultCode == RESULT_OK && intent != null){
				// addressUpdated defaults to false, so a result without it leaves the address as
				// it is.
				boolean wasUpdated = intent.getBooleanExtra("addressUpdated", false);

				if(wasUpdated){
					individualInfoViewModel.individualInfo.indv.addressString = intent.getStringExtra("newAddressStr");
					individualInfoViewModel.individualInfo.indv.addressFields = (StreetAddress) intent.getParcelableExtra("newAddressObject");
				}
			}
		} else {

			individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.PERSONAL;
			onBackPressed();
			switchViews();

		}
	
	}

	/**
	 * Shows the detail layout and hides the large photo layout. Several result and back paths call
	 * it to leave the photo view.
	 */
	public void switchViews(){
		largeImageLayout.setVisibility(View.INVISIBLE);
		detailLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Looks only at the first collection returned by groupIndividuals.values(), and clears only
	 * the first person in it whose selected is 1. For example, with B and C both selected, only B
	 * is cleared.
	 */
	private void clearIndvSelection() {

		int indvQueried = 0;
		Object[] indvGroups = groupIndividuals.values().toArray();
		ArrayList<Individual> individuals;

		if (indvGroups != null && indvGroups.length > 0) {
			individuals = (ArrayList<Individual>) indvGroups[indvQueried];
			for (Individual aIndv : individuals) {
				if (aIndv.selected == 1) {
					aIndv.selected = 0;
					break;
				}
			}
		}
	}

	/**
	 * Launches for a result so onActivityResult receives it. With UPDATE_ADDRESS_CODE and
	 * RESULT_OK, the new address is copied into the loaded individual.
	 */
	public void startAddressUpdateActivity(Intent launchTabletIntent, int requestCode){
		startActivityForResult(launchTabletIntent, requestCode);
	}

	@Override
	public void onTabClicked(int position) {
		if (position >= 0 && position < drawerListViewItems.size()) {
			// Close the drawer and show the selected tab
			drawerLayout.closeDrawer(drawerListView);
			navigateToView(drawerListViewItems.get(position).tab);
		}
	}
}
