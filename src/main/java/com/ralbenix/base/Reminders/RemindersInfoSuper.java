/*
 * Runs the reminders screens, swapping list, visit-detail, visit-update, staff and type fragments
 * in one frame and keeping the toolbar title in step. onCreate records whether a reminder from the
 * intent must be opened straight away. init branches on currentTab, so currentTab must be set
 * before init runs. For that tab, init either commits a fragment transaction or starts the
 * individual screen, then calls setNavBar. The options menu and back handling also branch on
 * currentTab, so any code that changes screens has to update it to keep the three in agreement.
 */
package com.ralbenix.base.Reminders;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralbenix.base.LauncherPhone;
import com.ralbenix.base.R;
import com.ralbenix.base.Reminders.fragments.ReminderListFragment;
import com.ralbenix.base.Reminders.fragments.ReminderVisitDetailFragment;
import com.ralbenix.base.Reminders.fragments.ReminderVisitStaffFragment;
import com.ralbenix.base.Reminders.fragments.ReminderVisitTypeFragment;
import com.ralbenix.base.Reminders.fragments.ReminderVisitUpdateFragment;
import com.ralbenix.base.Reminders.models.Reminders;
import com.ralbenix.base.application.BaseActivity;
import com.ralbenix.base.individuals.IndividualInfoPhone;
import com.ralbenix.base.individuals.IndividualInfoTablet;
import com.ralbenix.base.individuals.visitation.models.VisitationOccurrence;
import com.ralbenix.base.models.VisitationRecord;
import com.ralbenix.surancore.RalbenixApplication;

public class RemindersInfoSuper extends BaseActivity {
    /**
     * It is never set to true here, so setNavBar always locks the drawer unless something else
     * sets this field.
     */
    public boolean needsNavigationDrawer = false;
    protected Bundle savedState;
    /**
     * These fields are static, so every instance of this activity and its subclasses shares one
     * token and one provision code.
     */
    protected static String token;
    protected static String provision;
    protected DrawerLayout drawerLayout;
    protected ActionBarDrawerToggle actionBarDrawerToggle;
    public Toolbar toolbar;
    public FragmentManager fragMan;
    public FragmentTransaction fragTrans;
    /**
     * The ReminderTabs constants decode their icons from res during class initialisation, so res
     * must be assigned before the enum is first touched. That initialisation happens only once, so
     * later changes to res do not reload the icons.
     */
    public static Resources res;
    public static int reminderDateRange;

    public ReminderListFragment reminderFrag;
    public ReminderVisitDetailFragment remindVisitFrag;
    public ReminderVisitUpdateFragment remindVisitUpdateFrag;
    public ReminderVisitStaffFragment visitStaffFrag;
    public ReminderVisitTypeFragment visitTypeFrag;

    public String setReminderTime;

    public Reminders selectedReminder;
    public VisitationRecord selectedVisitation;
    public int selectedIndvID;
    public boolean needsFBReminder;

    public boolean visitationFragFromBackStack = false;

    public enum ReminderTabs {
        REMINDERS("Reminders", BitmapFactory.decodeResource(res,R.drawable.navigation_previous_item),0),
        REMINDVISIT("DetailVisit",BitmapFactory.decodeResource(res,R.drawable.car),1),
        UPDATEVISIT("UpdateVisit",BitmapFactory.decodeResource(res,R.drawable.car),2),
        VISITSTAFF("VisitStaff",BitmapFactory.decodeResource(res,R.drawable.car),3),
        VISITTYPE("VisitType",BitmapFactory.decodeResource(res,R.drawable.car),4),
        SETREMINDER("SetReminder",BitmapFactory.decodeResource(res,R.drawable.car),5),
        REMINDACCESS("ReminderAccess",BitmapFactory.decodeResource(res,R.drawable.car),6),
        INDIVIDUAL("Individual",BitmapFactory.decodeResource(res,R.drawable.personsilhouette),7),
        BACK("Back",BitmapFactory.decodeResource(res,R.drawable.navigation_previous_item),8);
        String title;
        Bitmap photo;
        /**
         * Holds the tab's position from 0 to 8, matching declaration order.
         */
        int layout;
        ReminderTabs(String t, Bitmap p, int l)
        {
            title = t;
            photo = p;
            layout = l;
        }
    }

    public VisitationOccurrence visitOccurrence;
    public ReminderTabs currentTab;

    public boolean visitationDeleted;

    /**
     * Increased by each showVisitationDetail call and counted down when the home button backs out
     * past visit details.
     */
    public int countVisitationDetailFrag  = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ReminderTabs decodes its icons from res when first used.
        res = getResources();
        setContentView(R.layout.activity_reminders_phone);

        Bundle extras = getIntent().getExtras();

        // Record whether an FB reminder needs to be shown.
        if(extras != null)
        {
            // Only the exact string "YES" turns the reminder on; any other value leaves it off.
            if(!extras.getString("NEEDS_REMINDER").equals("YES"))
            {
                needsFBReminder = false;
            }
            else
            {
                needsFBReminder = true;
            }
            // Without extras, currentTab is left untouched here, so subclasses set it after
            // calling super.
            currentTab = ReminderTabs.REMINDERS;
        }
        else
        {
            needsFBReminder = false;
        }
    }

    public void init()
    {
        // Update the token if it was refreshed.
        if(token != null && !token.equals(((RalbenixApplication) getApplication()).getToken())) {
            token = ((RalbenixApplication)getApplication()).getToken();
        }

        // Both values are read from the application again on every init, refreshing the shared
        // static copies.
        provision = ((RalbenixApplication)getApplication()).getProvisionCode();
        token = ((RalbenixApplication)getApplication()).getToken();

        // Set the default nav bar text.
        String navText = "Visit Detail";

        // REMINDERS replaces the frame without a back-stack entry. UPDATEVISIT, VISITSTAFF and
        // VISITTYPE each push one, so popping returns to the fragment underneath.
        switch(currentTab)
        {
            case REMINDERS:
                reminderFrag = new ReminderListFragment();
                fragMan = getSupportFragmentManager();
                fragTrans = fragMan.beginTransaction();
                fragTrans.replace(R.id.fragFrameLeft, reminderFrag, "REMINDERLIST");
                fragTrans.commit();

                needsNavigationDrawer = false;

                if(needsFBReminder)
                {
                    // Mark it as not needing a visitation so it goes through the reminders notification case.
                    ((RalbenixApplication)getApplicationContext()).needsShowVisitation = false;

                    selectedReminder = new Reminders();

                    // Attributes is an inner class, so creating it needs an enclosing Reminders
                    // instance. A second, separate Reminders serves only that role.
                    Reminders.Attributes newAttrs = new Reminders().new Attributes();
                    newAttrs.resourceID = ((RalbenixApplication)getApplication()).fbVisitationID;

                    Log.d("ReminderID","ReminderID:" + newAttrs.resourceID);

                    selectedReminder.attributes = newAttrs;

                    // The detail transaction is committed after the list transaction, so it ends
                    // up shown in fragFrameLeft with its own back-stack entry, while currentTab
                    // stays REMINDERS.
                    showVisitationDetail();
                }
                // We are not coming from a notification, so the back button goes to the home screen.
                else
                {
                    // The title becomes Back only when no detail is opened on top of the list.
                    navText = "Back";
                }
                break;

            case REMINDVISIT:
                // Mark it as not needing a visitation so it goes through the reminders notification case.
                ((RalbenixApplication)getApplicationContext()).needsShowVisitation = false;

                showVisitationDetail();
                break;

            case UPDATEVISIT:
                navText = "Visit Update";

                remindVisitUpdateFrag = new ReminderVisitUpdateFragment();

                fragMan = getSupportFragmentManager();
                fragTrans = fragMan.beginTransaction();
                fragTrans.replace(R.id.fragFrameLeft, remindVisitUpdateFrag, "VISITUPDATE");
                fragTrans.addToBackStack(null);
                fragTrans.commit();
                break;

            case VISITSTAFF:
                navText = "Staff";

                visitStaffFrag = new ReminderVisitStaffFragment();

                fragMan = getSupportFragmentManager();
                fragTrans = fragMan.beginTransaction();
                fragTrans.replace(R.id.fragFrameLeft, visitStaffFrag, "VISITSTAFF");
                fragTrans.addToBackStack(null);
                fragTrans.commit();

                break;

            case VISITTYPE:
                navText = "VisitType";

                visitTypeFrag = new ReminderVisitTypeFragment();

                fragMan = getSupportFragmentManager();
                fragTrans = fragMan.beginTransaction();
                fragTrans.replace(R.id.fragFrameLeft, visitTypeFrag, "VISITTYPE");
                fragTrans.addToBackStack(null);
                fragTrans.commit();
                break;

            case INDIVIDUAL:
                Intent individualIntent;

                // getTablet chooses which individual activity opens. selectedIndvID must already
                // be set before init runs with this tab, because it is passed as SELECTED_ID.
                if(((RalbenixApplication)getApplication()).getTablet())
                {
                    individualIntent = new Intent(this, IndividualInfoTablet.class);
                }
                else
                {
                    individualIntent = new Intent(this, IndividualInfoPhone.class);
                }

                individualIntent.putExtra("SELECTED_ID", selectedIndvID);
                startActivity(individualIntent);

                navText = "Back";
                break;

            // SETREMINDER, REMINDACCESS and BACK build no fragment; they only get the Back title.
            default:
                navText = "Back";
                break;
        }

        // Set the text in the navigation bar.
        setNavBar(navText);
    }

    /**
     * Sets the left navigation bar (toolbar) text.
     *
     * @param tabTitle The text to display in the toolbar.
     */
    public void setNavBar(String tabTitle)
    {
        // Set the drawer layout.
        if(drawerLayout == null) {
            // Both views are looked up once and cached, so later calls reuse them.
            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        }

        // Set the toolbar.
        if(toolbar == null){
            toolbar = (Toolbar)findViewById(R.id.app_bar);
        }

        // Set the title of the toolbar.
        toolbar.setTitle(tabTitle);

        // Associate the toolbar with the whole screen.
        setSupportActionBar(toolbar);

        // Turn on the menu button.
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // If there is no navigation drawer, lock it.
        if(!needsNavigationDrawer)
        {
            // The drawer is locked closed so it cannot be swiped open. The toggle may not exist
            // yet, hence the null check.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            if(actionBarDrawerToggle != null)
            {
                actionBarDrawerToggle.setDrawerIndicatorEnabled(false);
            }

            toolbar.setTitle(tabTitle);
        }

        // Forces onCreateOptionsMenu to run again so the menu matches the current tab.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both branches inflate the same menu. REMINDVISIT returns true directly, while the other
        // tabs return whatever the superclass returns.
        if(currentTab == ReminderTabs.REMINDVISIT)
        {
            getMenuInflater().inflate(R.menu.backtolauncher, menu);
            return true;
        }
        else
        {
            getMenuInflater().inflate(R.menu.backtolauncher, menu);
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent launcherActIntent = new Intent(this,LauncherPhone.class);

        if(item.getItemId() == android.R.id.home)
        {
            if(currentTab == ReminderTabs.REMINDERS)
            {
                startActivity(launcherActIntent);
            }
            else if(currentTab == ReminderTabs.REMINDVISIT)
            {
                visitationDeleted = false;
                this.onBackPressed();
            }
            else if(currentTab == ReminderTabs.SETREMINDER || currentTab == ReminderTabs.VISITSTAFF ||
                    currentTab == ReminderTabs.UPDATEVISIT || currentTab == ReminderTabs.VISITTYPE ||
                    currentTab == ReminderTabs.REMINDACCESS)
            {
                // fragMan is whatever manager the last transaction in init or showVisitationDetail
                // stored, so one of those must have run before the home button is pressed here.
                fragMan.popBackStack();

                // We need to go back past all the visitations in the backstack.
                if(currentTab == ReminderTabs.REMINDVISIT) {
                    while(countVisitationDetailFrag > 0) {
                        countVisitationDetailFrag--;
                        onBackPressed();
                    }
                    currentTab = ReminderTabs.REMINDERS;
                    return false;
                }
            }


        }
        else
        {
            super.onOptionsItemSelected(item);
        }

        return false;
    }

    // Handle back key-press similar to back pressed in this activity.
    @Override
    public void onBackPressed() {
        // Visit detail pops everything down to and including the first back-stack entry, so the
        // back stack must not be empty; visit update pops only its own entry. The tab moves to
        // REMINDERS or REMINDVISIT respectively.
        if(currentTab == ReminderTabs.REMINDERS) {
            Intent launcherActIntent = new Intent(this,LauncherPhone.class);
            startActivity(launcherActIntent);
        }
        else if(currentTab == ReminderTabs.REMINDVISIT) {
            currentTab = ReminderTabs.REMINDERS;
            // For example, with two detail entries on the stack, index 0 is the oldest, so the
            // inclusive pop removes both and the list fragment committed before them shows again.
            getSupportFragmentManager().popBackStack(getSupportFragmentManager().getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        else if(currentTab == ReminderTabs.UPDATEVISIT) {
            currentTab = ReminderTabs.REMINDVISIT;
            getSupportFragmentManager().popBackStack();
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Shows the ReminderVisitDetailFragment
     */
    private void showVisitationDetail()
    {
        // The count goes up before the commit, which runs asynchronously, so it already includes a
        // detail that may not be attached yet.
        countVisitationDetailFrag++;
        // Replace fragment in fragFrameLeft (same location as details fragment), with ReminderVisitDetailFragment.
        remindVisitFrag = new ReminderVisitDetailFragment();

        fragMan = getSupportFragmentManager();
        fragTrans = fragMan.beginTransaction();
        fragTrans.replace(R.id.fragFrameLeft, remindVisitFrag, "REMINDVISIT");
        // Each call adds one back-stack entry, and the inclusive pop from index 0 in onBackPressed
        // clears all of them at once.
        fragTrans.addToBackStack(null);
        fragTrans.commit();
    }
}
