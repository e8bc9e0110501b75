/*
 * A tablet screen that lists church records in a master pane and, for the chosen tab, shows one or
 * two detail fragments beside it. onCreate builds the drawer entries, sets up the toolbar and
 * calls init, which places the record list and calls showTab. Drawer taps, back presses and menu
 * items change churchViewModel.currentTab; showTab then swaps fragments onto the back stack,
 * setNavBar rebuilds the drawer and toolbar, and setVisibility toggles the frames. Dragging drawer
 * entries reorders the shared drawerListViewItems and sets tabChangeNeedsSave, and onStop writes
 * the new order through updatePreferredTabOrders.
 */
package com.ralbenix.base.churches;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenix.base.Launcher;
import com.ralbenix.base.R;
import com.ralbenix.base.churches.fragments.ChurchAddressFragment;
import com.ralbenix.base.churches.fragments.ChurchContactFragment;
import com.ralbenix.base.churches.fragments.ChurchInfoFragment;
import com.ralbenix.base.churches.fragments.ChurchMembersFragment;
import com.ralbenix.base.churches.fragments.ChurchPhotoFragment;
import com.ralbenix.base.churches.fragments.ChurchesRecordFragment;
import com.ralbenix.base.models.NavDrawerItem;
import com.ralbenix.base.models.OnTabClick;
import com.ralbenix.base.models.TabsRecyclerViewAdapter;
import com.ralbenix.surancore.RalbenixApplication;

import java.util.ArrayList;
import java.util.Collections;

public class ChurchInfoTablet extends ChurchInfoSuper implements OnTabClick {

    /**
     * fragLeft and fragRight hold the paired tabs (photo or contact on the left, address or info
     * on the right) and fragDetail holds the members view; only setVisibility decides which ones
     * show.
     */
    FrameLayout fragLeft, fragRight, fragDetail;
    TextView noneMessage, dividerLine;
    /**
     * Resolved once in onCreate from R.color.primary and applied as the toolbar background on
     * every setNavBar call.
     */
    int redColor;
    String tabTitle = "Churches";
    /**
     * Keeps the drag helper currently attached to the drawer list, so that each rebuild in
     * setNavBar can detach it before attaching a new one instead of stacking several helpers on
     * the same list.
     */
    private ItemTouchHelper drawerTouchHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_churches_tablet);
        redColor = ContextCompat.getColor(this, R.color.primary);

        // Kept so that setNavBar can pass it to onPostCreate after it creates the drawer toggle.
        savedState = savedInstanceState;

        // The drawer entries must exist before init reaches setNavBar, which builds the drawer
        // adapter from this list.
        setDrawListViewItems();

        toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // init looks up views, so it has to run after setContentView.
        init();
    }

    @Override
    protected void onStop() {

        // The order is written only when a drag changed it, and the flag is cleared so that a
        // later stop with no drag does not write it again.
        if (tabChangeNeedsSave) {
            tabChangeNeedsSave=false;
            updatePreferredTabOrders();
        }

        super.onStop();
    }


    public void init() {
        noneMessage = findViewById(R.id.tvNone);
        nameLabel = findViewById(R.id.tvName);
        dividerLine = findViewById(R.id.tvDivider);
        progressBar = findViewById(R.id.pbSpinner);
        progressBar.setVisibility(View.INVISIBLE);

        fragLeft = findViewById(R.id.fragFrameLeft);
        fragRight = findViewById(R.id.fragFrameRight);
        fragDetail = findViewById(R.id.fragDetail);

        // churchRecordFrag is used again by onBackPressed and onTabClicked to clear the selected
        // church.
        churchRecordFrag = new ChurchesRecordFragment();

        fragMan = getSupportFragmentManager();
        fragTrans = fragMan.beginTransaction();
        fragTrans.replace(R.id.fragMaster, churchRecordFrag, "CHURCHSELECT");
        fragTrans.commit();

        tabTitle = "Churches";
        needsNavigationDrawer = false;
        // Draws whatever tab the view model already holds, not only the church list.
        showTab();
    }


    public void showTab() {
        // The church list needs no fragment transaction because it sits in the master frame placed
        // by init.
        if (churchViewModel.currentTab == ChurchTabs.CHURCHSELECT) {
            needsNavigationDrawer = false;
            tabTitle = "Churches";

        } else if (churchViewModel.currentTab == ChurchTabs.ADDRESS || churchViewModel.currentTab == ChurchTabs.PHOTO) {

            // ADDRESS and PHOTO both show the same pair, photo on the left and address on the
            // right, committed as one transaction.
            churchPhotoFrag = new ChurchPhotoFragment();
            churchAddressFrag = new ChurchAddressFragment();

            fragMan = getSupportFragmentManager();
            fragTrans = fragMan.beginTransaction();
            fragTrans.replace(R.id.fragFrameLeft, churchPhotoFrag, "PHOTO");
            fragTrans.replace(R.id.fragFrameRight, churchAddressFrag, "ADDRESS");

            // Each tab switch adds one back stack entry; popping entry 0 inclusive in
            // onBackPressed or navigateToView removes all of them at once, e.g. three switches
            // give three entries, and one pop clears them.
            fragTrans.addToBackStack(null);
            fragTrans.commit();
            dividerLine.setVisibility(View.VISIBLE);

            tabTitle = "Address";
            needsNavigationDrawer = true;

        } else if (churchViewModel.currentTab == ChurchTabs.INFO  || churchViewModel.currentTab == ChurchTabs.CONTACT) {
            churchContactFrag = new ChurchContactFragment();
            churchInfoFrag = new ChurchInfoFragment();

            fragMan = getSupportFragmentManager();
            fragTrans = fragMan.beginTransaction();
            fragTrans.replace(R.id.fragFrameLeft, churchContactFrag, "CONTACT");
            fragTrans.replace(R.id.fragFrameRight, churchInfoFrag, "INFO");

            fragTrans.addToBackStack(null);
            fragTrans.commit();
            dividerLine.setVisibility(View.VISIBLE);
            tabTitle = "Info";
            needsNavigationDrawer = true;

        } else if (churchViewModel.currentTab == ChurchTabs.MEMBERS) {
            // Members fill the single detail frame, so the divider between the two panes is
            // hidden.
            dividerLine.setVisibility(View.GONE);
            churchMembersFrag = new ChurchMembersFragment();

            fragMan = getSupportFragmentManager();
            fragTrans = fragMan.beginTransaction();
            fragTrans.replace(R.id.fragDetail, churchMembersFrag, "MEMBERS");

            fragTrans.addToBackStack(null);
            fragTrans.commit();
            tabTitle = "Members";
            needsNavigationDrawer = true;
        }


        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The drawer and toolbar are rebuilt only when the application has connection info;
        // otherwise the toolbar keeps its previous title.
        if((((RalbenixApplication) getApplication()).getConnectionInfo() ) != null) {
            setNavBar(tabTitle);
        }

        // setVisibility runs last so that the frames match the tab just chosen.
        progressBar.setVisibility(View.INVISIBLE);
        setVisibility();
    }

    public void setDrawListViewItems() {
        ArrayList<String> backupList = getSavedDrawerList();

        // A saved order is used only if setupNavItemsFromSavedTabs leaves a non-null list;
        // otherwise the default four entries are built.
        if (backupList != null) {
            setupNavItemsFromSavedTabs(backupList);
            if (drawerListViewItems != null) {
                return;
            }
        }

        drawerListViewItems = new ArrayList<>();
        // CHURCHSELECT must stay at index 0: onMove refuses moves to or from position 0, and
        // onTabClicked treats position 0 as clearing the selection.
        NavDrawerItem navItem = new NavDrawerItem(ChurchTabs.CHURCHSELECT);
        drawerListViewItems.add(navItem);

        navItem = new NavDrawerItem(ChurchTabs.ADDRESS);
        drawerListViewItems.add(navItem);

        navItem = new NavDrawerItem(ChurchTabs.INFO);
        drawerListViewItems.add(navItem);

        navItem = new NavDrawerItem(ChurchTabs.MEMBERS);
        drawerListViewItems.add(navItem);
    }


    public void setNavBar(String tabTitle) {
        drawerLayout = findViewById(R.id.drawer_layout);

        toolbar = findViewById(R.id.app_bar);
        toolbar.setBackgroundColor(redColor);

        if (needsNavigationDrawer) {
            drawerListView = findViewById(R.id.left_drawer);

            // A new adapter is built on each call, so the drawer always reflects the current order
            // of drawerListViewItems.
            navDrawerAdapter = new TabsRecyclerViewAdapter(this, drawerListViewItems);
            drawerListView.setAdapter(navDrawerAdapter);
            drawerListView.setLayoutManager(new LinearLayoutManager(this));
            // The same list view is reused on every call, so the divider is added only once;
            // adding it again would draw doubled dividers.
            if (drawerListView.getItemDecorationCount() == 0) {
                DividerItemDecoration itemDecorator = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
                drawerListView.addItemDecoration(itemDecorator);
            }

            // Only up and down drags are enabled; swipe directions are 0, so onSwiped has nothing
            // to handle.
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP|ItemTouchHelper.DOWN, 0) {
                @Override
                public boolean onMove(@NonNull RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    int fromPosition = viewHolder.getAdapterPosition();
                    int toPosition = target.getAdapterPosition();

                    // A drag onto or off the first entry is ignored but still returns true.
                    // Dragging entry 2 onto entry 1 swaps them in the list and sets both flags.
                    if (fromPosition==0 || toPosition==0) {
                        //ignore moves involving the first button
                    } else if (fromPosition != toPosition) {
                        // The backing list is swapped before the adapter is notified, so the
                        // adapter's rows and the list stay in the same order.
                        Collections.swap(drawerListViewItems, fromPosition, toPosition);

                        navDrawerAdapter.notifyItemMoved(fromPosition, toPosition);
                        tabIsMoved = true;
                        tabChangeNeedsSave=true;
                    }
                    return true;
                }

                @Override
                public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                    super.clearView(recyclerView, viewHolder);
                    // After the drop, one full refresh rebinds every row, so that the positions
                    // later passed to onTabClicked match the list indexes.
                    if (tabIsMoved) {
                        navDrawerAdapter.notifyDataSetChanged();
                        tabIsMoved=false;
                    }
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

                }
            });
            if (drawerTouchHelper != null) {
                drawerTouchHelper.attachToRecyclerView(null);
            }
            itemTouchHelper.attachToRecyclerView(drawerListView);
            drawerTouchHelper = itemTouchHelper;

            // The previous toggle is removed so only one toggle listens to the drawer after
            // repeated rebuilds.
            if (actionBarDrawerToggle != null) {
                drawerLayout.removeDrawerListener(actionBarDrawerToggle);
            }

            actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {

                /**  Called when a drawer has settled in a completely closed state. */
                @Override
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                }

                /**  Called when a drawer has settled in a completely open state. */
                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                }
            };
            drawerLayout.addDrawerListener(actionBarDrawerToggle);

            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

            // The toggle is created after the activity's own onPostCreate has already run, so it
            // is called again here to sync the drawer icon.
            onPostCreate(savedState);
        } else {
            // On the church list the drawer stays closed and the toggle stops drawing its drawer
            // icon.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            if (actionBarDrawerToggle != null) {
                actionBarDrawerToggle.setDrawerIndicatorEnabled(false);
            }
        }

        // Forces onCreateOptionsMenu to run again, so that the share menu follows the current tab.
        invalidateOptionsMenu();
        toolbar.setTitle(tabTitle);
    }

    @Override
    public void onBackPressed() {
        // Any back press leaves the two-pane layout, so the divider is hidden first.
        if (dividerLine != null) {
            dividerLine.setVisibility(View.GONE);
        }

        if (churchViewModel.currentTab == ChurchTabs.SELEMAIL) {
            churchViewModel.currentTab = ChurchTabs.CHURCHSELECT;
            // Assumes at least one back stack entry exists; popping the first entry inclusive
            // returns to the list alone.
            getSupportFragmentManager().popBackStack(getSupportFragmentManager().getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);

        } else if (churchViewModel.currentTab == ChurchTabs.CHURCHSELECT) {
            // From the church list, back clears the search and opens Launcher.
            clearChurchSearch();
            Intent intent = new Intent(this, Launcher.class);
            startActivity(intent);

        } else {
            // Any other tab returns to the church list without popping fragments; setVisibility
            // hides their frames instead.
            if (churchRecordFrag != null) {
                churchRecordFrag.unSelectChurch();
            }
            churchViewModel.currentTab = ChurchTabs.CHURCHSELECT;
            needsNavigationDrawer = false;
            setVisibility();
            setNavBar("Churches");
        }
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The icon is synced only when the drawer is in use and a toggle exists.
        if (needsNavigationDrawer && actionBarDrawerToggle != null) {
            actionBarDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so that the toggle can update its icon for the new configuration.
        if (actionBarDrawerToggle != null) {
            actionBarDrawerToggle.onConfigurationChanged(newConfig);
        }
    }


    public void navigateToView(ChurchInfoSuper.ChurchTabs selectedTab) {
        churchViewModel.currentTab = selectedTab;
        // The BACK entry returns to the church list by popping the whole back stack, the same as
        // leaving email selection.
        if (churchViewModel.currentTab == ChurchTabs.BACK) {
            churchViewModel.currentTab = ChurchTabs.CHURCHSELECT;
            getSupportFragmentManager().popBackStack(getSupportFragmentManager().getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            System.out.println(churchViewModel.currentTab.title);
            showTab();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share menu appears only on the church list when connection info exists, email is
        // enabled, and both sender email and sender name are non-empty; e.g. an empty senderName
        // falls through to the inherited menu.
        if ((churchViewModel.currentTab == ChurchTabs.CHURCHSELECT) && (((RalbenixApplication) getApplication()).getConnectionInfo() ) != null &&
                ((RalbenixApplication) getApplication()).getConnectionInfo().hasEmail &&
                ((RalbenixApplication) getApplication()).getConnectionInfo().senderEmail.length() > 0 && ((RalbenixApplication) getApplication()).getConnectionInfo().senderName.length() > 0) {

            getMenuInflater().inflate(R.menu.share, menu);
            MenuItem smsItem = menu.findItem(R.id.menuSMS);
            // Only the email choices apply here, so the SMS entry is hidden.
            smsItem.setVisible(false);
        } else {
            super.onCreateOptionsMenu(menu);

        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every menu action leaves the two-pane layout, so the divider is hidden.
        if (dividerLine != null) {
            dividerLine.setVisibility(View.GONE);
        }

        Intent intent = new Intent(this, Launcher.class);
        if (item.getItemId() == android.R.id.home) {
            // Home leaves for Launcher from the church list, acts as back from FRAGDETAIL and
            // SELEMAIL, and otherwise lets the toggle open the drawer.
            if (churchViewModel.currentTab == ChurchTabs.CHURCHSELECT) {
                clearChurchSearch();
                startActivity(intent);

            } else if (churchViewModel.currentTab == ChurchTabs.FRAGDETAIL) {
                onBackPressed();
            } else if (churchViewModel.currentTab == ChurchTabs.SELEMAIL) {
                onBackPressed();
            } else if (actionBarDrawerToggle != null && actionBarDrawerToggle.onOptionsItemSelected(item)) {
                return true;
            }

        } else if (item.getItemId() == R.id.action_launcher) {
            clearChurchSearch();
            startActivity(intent);
        } else if (item.getItemId() == R.id.menuEmailAll) {
            emailAll();

        } else if (item.getItemId() == R.id.menuEmailSelected) {
            goToSelectEmailsFragTablet();
        }

        // Every item is reported as handled, even one that matched no branch.
        return true;
    }

    public void hidesShareMenu(boolean needsHidden) {
        if (toolbar!=null) {
            Menu menu = toolbar.getMenu();
            // The share item is absent when the inherited menu was inflated, hence the null check.
            MenuItem shareItem = menu.findItem(R.id.share);

            if (shareItem != null) shareItem.setVisible(!needsHidden);
        }
    }


    public void setVisibility() {
        // With no selected church the none message shows and the name label keeps its last state
        // until the switch below.
        if (churchViewModel.selectedChurch != null) {
            noneMessage.setVisibility(View.INVISIBLE);
            nameLabel.setText(churchViewModel.selectedChurch.name);
            nameLabel.setVisibility(View.VISIBLE);
        } else {
            noneMessage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }

        // PHOTO, CONTACT, ADDRESS and INFO show both side frames; MEMBERS shows the detail frame;
        // any other tab hides all three frames and the name, and shows the none message even if a
        // church is selected.
        switch(churchViewModel.currentTab) {
            case PHOTO: case CONTACT: case ADDRESS: case INFO:
                fragRight.setVisibility(View.VISIBLE);
                fragLeft.setVisibility(View.VISIBLE);
                fragDetail.setVisibility(View.INVISIBLE);
                break;
            case MEMBERS:
                fragRight.setVisibility(View.INVISIBLE);
                fragLeft.setVisibility(View.INVISIBLE);
                fragDetail.setVisibility(View.VISIBLE);
                break;
            default:
                fragRight.setVisibility(View.INVISIBLE);
                fragLeft.setVisibility(View.INVISIBLE);
                fragDetail.setVisibility(View.INVISIBLE);
                nameLabel.setVisibility(View.INVISIBLE);
                noneMessage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                break;
        }
    }


    @Override
    public void onTabClicked(int position) {
        // Positions outside the list, such as -1, are ignored.
        if(position >=0 && position < drawerListViewItems.size()) {
            if (position==0) {
                // Position 0 is the church list entry, so the selection is cleared before
                // navigating.
                churchRecordFrag.unSelectChurch();
            }

            // The drawer is closed before navigating so that it does not stay open over the new
            // tab.
            drawerLayout.closeDrawer(drawerListView);
            navigateToView(drawerListViewItems.get(position).tabC);
        }
    }
}
