/*
 * Tablet variant of the check-in activity, running full screen with the status bar hidden and a
 * "Back" up button in the toolbar. When the stored layout is "CIEVENTS", init installs the
 * event-selection fragment. Group-list, check-in-status and init-finished callbacks are forwarded
 * to the tablet marking fragment. Every time the window loses focus, a posted runnable checks
 * whether the system recents screen is on top and, if so, sends the recents toggle intent.
 * Key-down events are swallowed without reaching the default handling.
 */
package com.ralbenix.base.checkin;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;

import com.ralbenix.base.R;
import com.ralbenix.base.checkin.fragments.CheckInEventsFragment;

public class CheckInTablet extends CheckInSuper {

    private Handler windowCloseHandler = new Handler();

    /**
     * Reads the top activity of the single most recent running task and compares its class name
     * with the system recents activity, so toggleRecents fires only while that screen is in front.
     */
    private Runnable windowCloserRunnable = new Runnable() {
        @Override
        public void run() {

            ComponentName cn = ((ActivityManager)CheckInTablet.this.getApplicationContext()
                    .getSystemService(ACTIVITY_SERVICE))
                    .getRunningTasks(1).get(0).topActivity;

            if (cn != null) {
                if (cn.getClassName().equals("com.android.systemui.recent.RecentsActivity")) {
                    toggleRecents();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set only after super.onCreate returns, so it is not yet true while the superclass's
        // onCreate runs.
        usingTablet = true;
    }

    @Override
    public void init() {

        // Only the "CIEVENTS" layout inflates the fragment holder and installs a new events
        // fragment; any other layout keeps the current content view and looks up the toolbar only
        // if it was not found before.
        if (layout.equals("CIEVENTS")) {
            setContentView(R.layout.activity_checkin_fragment_holder);
            toolbar = (Toolbar) findViewById(R.id.app_bar);
            layout = "CIEVENTS";
            checkInEventsFragment = new CheckInEventsFragment();
            fragMan = getSupportFragmentManager();
            fragTrans = fragMan.beginTransaction();
            fragTrans.replace(R.id.fragFrame, checkInEventsFragment, "CIEVENTS");
            fragTrans.commit();
        } else {
            if (toolbar == null) {
                toolbar = (Toolbar) findViewById(R.id.app_bar);
            }
        }

        //hides statusbar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Low-profile mode dims the system bars instead of removing them, while FLAG_FULLSCREEN
        // above hides the status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

        toolbar.setTitle("Back");

        setSupportActionBar(toolbar);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            // Posting queues the recents check on the main looper instead of running it inside the
            // focus-change callback.
            windowCloseHandler.post(windowCloserRunnable);
        }
    }

    private void toggleRecents() {
        Intent closeRecents = new Intent("com.android.systemui.recent.action.TOGGLE_RECENTS");
        // The explicit component below targets the system UI recents activity, and
        // EXCLUDE_FROM_RECENTS keeps the launched task out of the recents list itself.
        closeRecents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        ComponentName recents = new ComponentName("com.android.systemui", "com.android.systemui.recent.RecentsActivity");
        closeRecents.setComponent(recents);
        this.startActivity(closeRecents);
    }

    @Override
    public void loadedGroupList() {
        checkInMarkTabletFragment.loadedGroupList();
    }

    @Override
    public void loadCheckInStatus() {
        // By De Morgan, status loading is skipped only when there is a single event and it has a
        // skip-class event; for example a single event without a skip-class event still loads.
        if (!singleEvent()||!hasSkipClassEvent()) {
            checkInMarkTabletFragment.loadCheckInStatus();
        }
    }

    @Override
    public void finishedInit() {
        checkInMarkTabletFragment.finishedInit();
    }

    public void startCheckIn(View v) {
        screenTransition();
    }

    /**
     * super.onKeyDown is never called, so the activity's default key-down handling is bypassed for
     * every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

}
