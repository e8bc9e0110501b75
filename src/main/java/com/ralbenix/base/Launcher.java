/*
 * Builds the home grid from the provision's app flags and sends a tapped tile to that app's
 * activity. onCreate first needs both a provision and a system API from the application. It titles
 * the toolbar with the provision description, adds one PinButton per enabled flag to apps, and
 * binds apps to the grid. A tap reads the tile's func key back out of apps, and openApp maps that
 * key to a tablet or phone activity class. The options menu opens About or calls displayLogin.
 */
package com.ralbenix.base;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.GridView;

import androidx.appcompat.widget.Toolbar;

import com.ralbenix.base.Reminders.RemindersInfoPhone;
import com.ralbenix.base.Reminders.RemindersInfoTablet;
import com.ralbenix.base.application.BaseActivity;
import com.ralbenix.base.attendance.AttendanceMarkAttendanceTablet;
import com.ralbenix.base.attendance.AttendanceSettings;
import com.ralbenix.base.barcodeattendance.BarcodeAttendanceActivity;
import com.ralbenix.base.checkin.CheckInPhone;
import com.ralbenix.base.checkin.CheckInTablet;
import com.ralbenix.base.checkout.CheckOutActivity;
import com.ralbenix.base.churches.ChurchInfoPhone;
import com.ralbenix.base.churches.ChurchInfoTablet;
import com.ralbenix.base.individuals.IndividualInfoPhone;
import com.ralbenix.base.individuals.IndividualInfoTablet;
import com.ralbenix.base.models.PinButton;
import com.ralbenix.base.models.PinGridAdapter;
import com.ralbenix.base.receipts.ReceiptActivity;
import com.ralbenix.surancore.API.MobileProvisionAPI;
import com.ralbenix.surancore.RalbenixApplication;

import java.util.ArrayList;

/**
 * The home screen after login: one tile per app that the provision allows. Launcher is the tablet
 * version and LauncherPhone the phone one; each tile opens its app's activity for that size.
 */
public class Launcher extends BaseActivity {

    /**
     * Holds the tiles in the order onCreate adds them. The adapter and the click listener share
     * this list, so a grid position indexes the same tile in both.
     */
    ArrayList<PinButton> apps = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        RalbenixApplication app = (RalbenixApplication) getApplication();
        MobileProvisionAPI provision = app.getConnectionInfo();
        // Without either object there is nothing to build. The return keeps the rest of onCreate,
        // toolbar and grid included, from running.
        if (provision == null || app.getSystemAPI() == null) {
            displayLogin();
            return;
        }

        Toolbar toolbar = findViewById(R.id.app_bar);
        toolbar.setTitle(provision.description);
        setSupportActionBar(toolbar);

        // Each flag adds at most one tile, and the order of these checks is the grid order. For
        // example, with only attendance and receipts enabled, apps holds attendance at position 0
        // and receipts at position 1.
        if (provision.hasIndividualsApp())
            addApp("Individuals", "individuals", R.drawable.social_person);
        if (provision.attendanceApp)
            addApp("Attendance", "attendance", R.drawable.attendancewhite);
        if (provision.barcodeAttendanceApp)
            addApp("Barcode Attendance", "barcodeAttendance", R.drawable.enrolledicon);
        if (provision.selfCheckInApp)
            addApp("Check-In", "checkIn", R.drawable.greencheck);
        if (provision.checkOutApp)
            addApp("Check-Out", "checkOut", R.drawable.redmark);
        if (provision.churchApp)
            addApp("Churches", "churches", R.drawable.social_group);
        if (provision.receiptsApp)
            addApp("Receipts", "receipts", R.drawable.notepad);
        if (provision.showReminders)
            addApp("Reminders", "reminders", R.drawable.clock);

        GridView grid = findViewById(R.id.gvLauncher);
        grid.setAdapter(new PinGridAdapter(this, R.layout.grid_pin_button_row, apps));
        // The position goes through apps to the func key. In the example above, tapping position 1
        // gives "receipts" and so opens ReceiptActivity.
        grid.setOnItemClickListener((parent, view, position, id) -> openApp(apps.get(position).getFunc()));
    }

    private void addApp(String title, String func, int image) {
        // The drawable is decoded into a Bitmap here, once for each tile added.
        apps.add(new PinButton(title, func, BitmapFactory.decodeResource(getResources(), image)));
    }

    /**
     * Activities that hold any extras read them as a selection, so each app starts without any.
     */
    private void openApp(String func) {
        // The tablet flag is read from the application at tap time, not once in onCreate.
        boolean tablet = ((RalbenixApplication) getApplication()).getTablet();
        Class<?> target;
        switch (func) {
            case "individuals":
                target = tablet ? IndividualInfoTablet.class : IndividualInfoPhone.class;
                break;
            case "attendance":
                // The tablet goes straight to marking attendance, while the phone opens
                // AttendanceSettings.
                target = tablet ? AttendanceMarkAttendanceTablet.class : AttendanceSettings.class;
                break;
            case "barcodeAttendance":
                // Barcode attendance, check-out and receipts use the same activity on both sizes.
                target = BarcodeAttendanceActivity.class;
                break;
            case "checkIn":
                target = tablet ? CheckInTablet.class : CheckInPhone.class;
                break;
            case "checkOut":
                target = CheckOutActivity.class;
                break;
            case "churches":
                target = tablet ? ChurchInfoTablet.class : ChurchInfoPhone.class;
                break;
            case "receipts":
                target = ReceiptActivity.class;
                break;
            // Of the keys addApp is given, only "reminders" reaches this branch. Any new tile
            // needs its own case, or it will open Reminders.
            default:
                target = tablet ? RemindersInfoTablet.class : RemindersInfoPhone.class;
                break;
        }
        startActivity(new Intent(this, target));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_about) {
            Intent intent = new Intent(this, About.class);
            // About gets the session's display provisioning code under About.ARG_PROVISION.
            intent.putExtra(About.ARG_PROVISION, getSession().displayProvisioningCode);
            startActivity(intent);
            return true;
        } else if (item.getItemId() == R.id.action_logout) {
            displayLogin();
            return true;
        }
        // Items other than About and logout are handled by the superclass.
        return super.onOptionsItemSelected(item);
    }
}
