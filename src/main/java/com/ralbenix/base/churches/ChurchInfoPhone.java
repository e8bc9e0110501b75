/*
 * Shows one church record on a phone, swapping a single fragment in fragFrameLeft according to
 * churchViewModel.currentTab. init replaces the fragment for the current tab and then rebuilds the
 * toolbar and drawer through setNavBar. The drawer lists the detail tabs, and the user can drag
 * them into a new order, with Back pinned first. A reorder sets tabChangeNeedsSave, and onStop
 * then persists the new order. Drawer clicks, the Back key and the home button all go through
 * currentTab. The church list is the base screen, because it is the only fragment not added to the
 * back stack.
 */
package com.ralbenix.base.churches;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenix.base.LauncherPhone;
import com.ralbenix.base.R;
import com.ralbenix.base.churches.fragments.ChurchAddressFragment;
import com.ralbenix.base.churches.fragments.ChurchContactFragment;
import com.ralbenix.base.churches.fragments.ChurchInfoFragment;
import com.ralbenix.base.churches.fragments.ChurchMembersFragment;
import com.ralbenix.base.churches.fragments.ChurchPhotoFragment;
import com.ralbenix.base.churches.fragments.ChurchesEmailFragment;
import com.ralbenix.base.churches.fragments.ChurchesRecordFragment;
import com.ralbenix.base.models.NavDrawerItem;
import com.ralbenix.base.models.OnTabClick;
import com.ralbenix.base.models.TabsRecyclerViewAdapter;
import com.ralbenix.surancore.RalbenixApplication;

import java.util.ArrayList;
import java.util.Collections;

public class ChurchInfoPhone extends ChurchInfoSuper  implements OnTabClick {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_individual_phone);
        // Kept so setNavBar can pass it to onPostCreate when it rebuilds the drawer later.
        savedState = savedInstanceState;
        // Built before any tab is shown, because setNavBar hands this list to the drawer adapter.
        setDrawerListViewItems();

    }

    @Override
    protected void onStop() {
        if(tabChangeNeedsSave){
            // Cleared before saving, so a later stop with no new drag does not save the order
            // again.
            tabChangeNeedsSave = false;
            updatePreferredTabOrders();
        }

        super.onStop();
    }

    @Override
    public void init() {
        String navBarString = "Back";
        // Each case replaces whatever fragment is in fragFrameLeft. Only the list case skips
        // addToBackStack, so popping back-stack entry 0 inclusive always returns to the list.
        // Values with no case, such as BACK, leave the fragment unchanged and the title as "Back".
        switch (churchViewModel.currentTab) {
            case CHURCHSELECT:
                churchRecordFrag = new ChurchesRecordFragment();
                fragMan = getSupportFragmentManager();
                fragTrans = fragMan.beginTransaction();
                fragTrans.replace(R.id.fragFrameLeft, churchRecordFrag, "CHURCHSELECT");
                fragTrans.commit();
                needsNavigationDrawer = false;
                navBarString = "Churches";
                break;
            case PHOTO:
                churchPhotoFrag = new ChurchPhotoFragment();
                fragMan = getSupportFragmentManager();
                fragTrans = fragMan.beginTransaction();
                fragTrans.replace(R.id.fragFrameLeft, churchPhotoFrag, "PHOTO");
                fragTrans.addToBackStack(null);
                fragTrans.commit();
                needsNavigationDrawer = true;
                navBarString = "Photo";
                break;
            case ADDRESS:

                churchAddressFrag = new ChurchAddressFragment();
                fragMan = getSupportFragmentManager();
                fragTrans = fragMan.beginTransaction();
                fragTrans.replace(R.id.fragFrameLeft, churchAddressFrag, "ADDRESS");
                fragTrans.addToBackStack(null);
                fragTrans.commit();
                needsNavigationDrawer = true;
                navBarString = "Address";
                break;
            case CONTACT:
                churchContactFrag = new ChurchContactFragment();
                fragMan = getSupportFragmentManager();
                fragTrans = fragMan.beginTransaction();
                fragTrans.replace(R.id.fragFrameLeft, churchContactFrag, "CONTACT");
                fragTrans.addToBackStack(null);
                fragTrans.commit();
                needsNavigationDrawer = true;
                navBarString = "Contact";
                break;
            case MEMBERS:
                churchMembersFrag = new ChurchMembersFragment();
                fragMan = getSupportFragmentManager();
                fragTrans = fragMan.beginTransaction();
                fragTrans.replace(R.id.fragFrameLeft, churchMembersFrag, "MEMBERS");
                fragTrans.addToBackStack(null);
                fragTrans.commit();
                needsNavigationDrawer = true;
                navBarString = "Members";
                break;
            case INFO:
                churchInfoFrag = new ChurchInfoFragment();
                fragMan = getSupportFragmentManager();
                fragTrans = fragMan.beginTransaction();
                fragTrans.replace(R.id.fragFrameLeft, churchInfoFrag, "INFO");
                fragTrans.addToBackStack(null);
                fragTrans.commit();
                needsNavigationDrawer = true;
                navBarString = "Info";
                break;
            case SELEMAIL:
                churchSendEmailFrag = new ChurchesEmailFragment();
                fragMan = getSupportFragmentManager();
                fragTrans = fragMan.beginTransaction();
                fragTrans.replace(R.id.fragFrameLeft, churchSendEmailFrag, "CHURCHEMAILS");
                fragTrans.addToBackStack(null);
                fragTrans.commit();
                // The email screen has no drawer and keeps the default "Back" title.
                needsNavigationDrawer = false;
                break;
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Without connection info, the toolbar and drawer are not set up at all on this call.
        if (((RalbenixApplication) getApplication()).getConnectionInfo() != null) {
            setNavBar(navBarString);
        }

    }


    public void setDrawerListViewItems() {

        ArrayList<String> drawerList = getSavedDrawerList();

        // The saved order is used only when setupNavItemsFromSavedTabs leaves a non-null list;
        // otherwise the default order below is built.
        if(drawerList != null){
            setupNavItemsFromSavedTabs(drawerList);

            if (drawerListViewItems != null){
                return;
            }

        }

        drawerListViewItems = new ArrayList<NavDrawerItem>();
            // Back must stay at index 0, because onMove refuses any drag that touches position 0.
            NavDrawerItem navDrawerItem = new NavDrawerItem( ChurchTabs.BACK);
        drawerListViewItems.add(navDrawerItem);

        navDrawerItem = new NavDrawerItem(ChurchTabs.PHOTO);
            drawerListViewItems.add(navDrawerItem);

        navDrawerItem = new NavDrawerItem(ChurchTabs.ADDRESS);
            drawerListViewItems.add(navDrawerItem);

        navDrawerItem = new NavDrawerItem(ChurchTabs.CONTACT);
            drawerListViewItems.add(navDrawerItem);

        navDrawerItem = new NavDrawerItem(ChurchTabs.MEMBERS);
            drawerListViewItems.add(navDrawerItem);

            // Info is offered only when isCOG() holds, so the drawer has five or six entries.
            if(isCOG()){
                navDrawerItem = new NavDrawerItem(ChurchTabs.INFO);
                drawerListViewItems.add(navDrawerItem);
            }


    }


    public void setNavBar(String title) {

        // Views are looked up once and reused on every later call, since init calls this method on
        // each tab change.
        if (drawerLayout == null) {
            drawerLayout = this.findViewById(R.id.drawer_layout);
        }
        if (toolbar == null) {
            toolbar = findViewById(R.id.app_bar);
        }
        toolbar.setTitle(title);

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if(needsNavigationDrawer){

            if (drawerListView == null) {
                drawerListView = this.findViewById(R.id.left_drawer);
            }
            // A fresh adapter is bound to the same list object, so a drag's swaps on
            // drawerListViewItems show directly in the drawer.
            navDrawerAdapter = new TabsRecyclerViewAdapter(this, drawerListViewItems);
            drawerListView.setAdapter(navDrawerAdapter);
            drawerListView.setLayoutManager(new LinearLayoutManager(this));

            // A RecyclerView with no decorations has never been through this branch. That lets the
            // divider and the drag helper be attached once, instead of stacking a new copy on each
            // tab change.
            boolean firstDrawerSetup = drawerListView.getItemDecorationCount() == 0;
            if (firstDrawerSetup) {
                DividerItemDecoration itemDecor = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
                drawerListView.addItemDecoration(itemDecor);
            }

            ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {

                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder dragged, RecyclerView.ViewHolder target) {
                    int draggedPosition = dragged.getAdapterPosition();
                    int targetPosition = target.getAdapterPosition();

                    // Back is always first, skip it
                    if(draggedPosition == 0 || targetPosition == 0){
                        // Returning true without swapping keeps Back at the top, whether it is
                        // dragged or dropped onto.
                        return true;
                    }

                    if (draggedPosition != targetPosition) {
                        // onMove reports one step at a time. Example: dragging the entry at 3 up
                        // one place swaps list items 3 and 2 and moves the row from 3 to 2.
                        Collections.swap(drawerListViewItems, draggedPosition, targetPosition);
                        // Refresh tabs
                        navDrawerAdapter.notifyItemMoved(draggedPosition, targetPosition);
                        // tabIsMoved asks clearView for a full refresh after the drop, and
                        // tabChangeNeedsSave asks onStop to persist the order.
                        tabIsMoved = true;
                        tabChangeNeedsSave = true;


                    }
                    return true;
                }

                @Override
                public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    super.clearView(recyclerView, viewHolder);
                    if(tabIsMoved){
                        // One full rebind after the drop, so every row matches its new list
                        // position.
                        navDrawerAdapter.notifyDataSetChanged();
                        tabIsMoved = false;
                    }
                }

                // The swipe directions passed to the callback are 0, so no swipe is reported.
                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                }


            };

// Attach the item touch helper to the recycler view.
            if (firstDrawerSetup) {
                new ItemTouchHelper(simpleItemTouchCallback).attachToRecyclerView(drawerListView);
            }

            if (actionBarDrawerToggle != null) {
                // The previous toggle is detached first, so only one toggle listens to the drawer
                // after repeated rebuilds.
                drawerLayout.removeDrawerListener(actionBarDrawerToggle);
            }
            actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open,
                    R.string.drawer_close) {

                /** Called when a drawer has settled in a completely closed state. */
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                }

                /** Called when a drawer has settled in a completely open state. */
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                }
            };
            // Set the drawer toggle as the DrawerListener
            drawerLayout.addDrawerListener(actionBarDrawerToggle);

            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

            drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

            // Calls onPostCreate by hand so the new toggle syncs its indicator with the drawer's
            // current state.
            onPostCreate(savedState);
        }else{
            // On the list and email screens, the drawer cannot be opened and the hamburger
            // indicator is hidden.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            if(actionBarDrawerToggle != null){
                actionBarDrawerToggle.setDrawerIndicatorEnabled(false);
            }

        }

        // Makes onCreateOptionsMenu run again, so the share menu follows the tab that was just
        // shown.
        invalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {

        if (needsNavigationDrawer) {
            // Pops every tab fragment down to the first back-stack entry, then init shows the
            // church list again. This needs at least one entry, which every detail tab adds.
            getSupportFragmentManager().popBackStack(getSupportFragmentManager().getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            needsNavigationDrawer = false;
            churchViewModel.currentTab = ChurchTabs.CHURCHSELECT;
            init();
        } else if (churchViewModel.currentTab == ChurchTabs.CHURCHSELECT) {
            clearChurchSearch();
            Intent launchIntent = new Intent(this, LauncherPhone.class);
            // From the list, Back leaves for the launcher screen instead of finishing this
            // activity.
            startActivity(launchIntent);
        } else if (churchViewModel.currentTab == ChurchTabs.SELEMAIL) {
            churchViewModel.currentTab = ChurchTabs.CHURCHSELECT;
            // Popping the email fragment reveals the list fragment beneath it, so init is not
            // needed here.
            getSupportFragmentManager().popBackStack(getSupportFragmentManager().getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            super.onBackPressed();

        }


    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (needsNavigationDrawer) {
            actionBarDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        actionBarDrawerToggle.onConfigurationChanged(newConfig);
    }

    // Handle navigation view item clicks here.

    public void navigateToView(ChurchTabs selectedTab) {
        churchViewModel.currentTab = selectedTab;
        if (churchViewModel.currentTab == ChurchTabs.BACK) {
            // Back in the drawer resets to the list by popping the stack, as the Back key does. It
            // does not call init, so the toolbar is rebuilt on the next call that reaches
            // setNavBar.
            getSupportFragmentManager().popBackStack(getSupportFragmentManager().getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            churchViewModel.currentTab = ChurchTabs.CHURCHSELECT;
            needsNavigationDrawer = false;


        } else
            init();

    }


    /**
     * The share menu appears only on the list, and only when connection info exists with email
     * enabled and a non-empty sender email and sender name. SMS sharing stays hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        //if we are on the tab select
        if (churchViewModel.currentTab == ChurchTabs.CHURCHSELECT && ((RalbenixApplication) getApplication()).getConnectionInfo() != null && ((RalbenixApplication) getApplication()).getConnectionInfo().
                hasEmail && ((RalbenixApplication) getApplication()).getConnectionInfo().senderEmail.length() > 0 && ((RalbenixApplication) getApplication()).getConnectionInfo().senderName.length() > 0) {

            getMenuInflater().inflate(R.menu.share, menu);
            menu.findItem(R.id.menuSMS).setVisible(false);

        } else {
            super.onCreateOptionsMenu(menu);
        }


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        Intent launchApp = new Intent(this, LauncherPhone.class);

        if (item.getItemId() == android.R.id.home) {
            // The home button goes to the launcher from the list and acts like Back on the email
            // or detail screen. On a drawer tab it is passed to the toggle, which opens or closes
            // the drawer.
            if (churchViewModel.currentTab == ChurchTabs.CHURCHSELECT) {
                clearChurchSearch();
                startActivity(launchApp);

            } else if (churchViewModel.currentTab == ChurchTabs.FRAGDETAIL) {
                onBackPressed();
            } else if (churchViewModel.currentTab == ChurchTabs.SELEMAIL) {
                onBackPressed();

            } else if (actionBarDrawerToggle.onOptionsItemSelected(item)) {
                return true;
            }
        }

        // These checks are separate ifs that each compare the item id, and the method returns true
        // whichever item was chosen.
        if (item.getItemId() == R.id.action_launcher) {
            clearChurchSearch();
            startActivity(launchApp);
        }

        if (item.getItemId() == R.id.menuEmailAll) {

            emailAll();
        }
        if (item.getItemId() == R.id.menuEmailSelected) {

            // Selected-church emailing is handed to the superclass, while emailAll handles the
            // all-churches case.
            super.goToChurchEmails();
        }


        return true;
    }


    /**
     * Passing true hides the share item and false shows it again. Nothing happens before the
     * toolbar exists or when its menu has no share item.
     */
    public void hidesShareMenu(boolean turnOffToo) {

        // toolbar is not set up yet
        if (toolbar == null) {
            return;
        }
        MenuItem menuItem = toolbar.getMenu().findItem(R.id.share);
        if (menuItem != null)
            menuItem.setVisible(!turnOffToo);
    }


    @Override
    public void onTabClicked(int position) {

        drawerLayout.closeDrawer(drawerListView);
       // The position indexes the list as reordered by drags, so a click opens the tab at that
       // place in the current order.
       navigateToView(drawerListViewItems.get(position).tabC);
    }
}
