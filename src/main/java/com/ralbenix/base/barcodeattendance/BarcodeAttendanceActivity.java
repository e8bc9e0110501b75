/*
 * Hosts barcode attendance as one activity that swaps between a group-and-date setup fragment and
 * a camera scanner fragment inside R.id.fragFrame. The current screen is kept in
 * BarcodeAttendanceViewModel.frame. Both fragments set it in onResume, and init reads it to choose
 * the fragment, so the same screen comes back when the activity is recreated. The fragments read
 * and write the public date, selectedGroup and kioskMode fields directly, so the setup fragment
 * must fill date and selectedGroup before it switches to the scanner. Back from the scanner
 * returns to setup, behind a PIN dialog when kiosk mode is on.
 */
package com.ralbenix.base.barcodeattendance;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.ralbenix.base.R;
import com.ralbenix.base.application.BaseActivity;
import com.ralbenix.base.application.BaseApplication;
import com.ralbenix.base.barcodeattendance.fragments.BarcodeAttendanceScannerFragment;
import com.ralbenix.base.barcodeattendance.fragments.BarcodeAttendanceSetupFragment;
import com.ralbenix.base.models.Groups;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.RalbenixApplication;

public class BarcodeAttendanceActivity extends BaseActivity {
    Toolbar toolbar;
    FragmentManager fragMan; // needed for fragments
    FragmentTransaction fragTrans; // needed for fragments

    public BarcodeAttendanceViewModel barcodeAttendanceViewModel;
    BarcodeAttendanceScannerFragment barcodeAttendanceScannerFrag;

    /**
     * Held as a yyyy-MM-dd string: the setup fragment fills it with today or the picked day, and
     * the scanner sends it with each attendance mark.
     */
    public String date;
    public Groups selectedGroup;
    public boolean kioskMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init reads barcodeAttendanceViewModel.frame, so the ViewModel has to be assigned before
        // init runs.
        barcodeAttendanceViewModel = new ViewModelProvider(this).get(BarcodeAttendanceViewModel.class);
    }

    @Override
    public void init() {
        // Before anything else, check what kind of camera the device has
        loadCameraInformation();

        // Get kiosk mode from prefs
        SharedPreferences provisionPrefs = getSharedPreferences("MyProvision", MODE_PRIVATE);
        // The setup fragment's kiosk switch writes this same preferences file and key, so the
        // switch value lasts across restarts.
        kioskMode = provisionPrefs.getBoolean("kioskMode", false);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_barcode);

        // init runs again on every screen change, from goToSetupView and from the setup fragment's
        // setRecord, so it resets the layout and replaces whatever fragment sits in fragFrame.
        switch (barcodeAttendanceViewModel.frame) {
            case BarcodeScanner:
                // With no camera, no fragment is placed and the frame stays empty.
                if (((BaseApplication) getApplication()).hasCamera) {
                    barcodeAttendanceScannerFrag = new BarcodeAttendanceScannerFragment();
                    barcodeAttendanceScannerFrag.flippingCamera = false;
                    fragMan = getSupportFragmentManager();
                    fragTrans = fragMan.beginTransaction();
                    // onBackPressed and flipCamera find this instance again by the
                    // "BARCODESCANNER" tag.
                    fragTrans.replace(R.id.fragFrame, barcodeAttendanceScannerFrag, "BARCODESCANNER");
                    fragTrans.commit();
                }
                break;
            case GroupSelect:
                BarcodeAttendanceSetupFragment fragment = new BarcodeAttendanceSetupFragment();
                fragMan = getSupportFragmentManager();
                fragTrans = fragMan.beginTransaction();
                fragTrans.replace(R.id.fragFrame, fragment, "GROUPSELECT");
                fragTrans.commit();
                break;
        }

        toolbar = findViewById(R.id.app_bar);
        toolbar.setTitle("Back");
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.launcher, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // From setup, back leaves for the launcher; from the scanner, it returns to setup.
        if (barcodeAttendanceViewModel.frame == BarcodeAttendanceViewModel.Frame.GroupSelect) {
            goToLauncher();
        } else if (barcodeAttendanceViewModel.frame == BarcodeAttendanceViewModel.Frame.BarcodeScanner) {
            // check if kiosk mode is enabled
            if (kioskMode) {
                barcodeAttendanceScannerFrag = (BarcodeAttendanceScannerFragment) getSupportFragmentManager().findFragmentByTag("BARCODESCANNER");
                // Setting previewing to false pauses scan handling while the dialog is open, and
                // both buttons set it back to true.
                barcodeAttendanceScannerFrag.previewing = false;

                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
                builder.setTitle("Enter PIN to Exit");

                final EditText input = new EditText(this);
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                builder.setView(input);

                // Without connection info, the expected PIN stays at this fallback; otherwise the
                // application's stored PIN is used.
                String pin = "DEMO";
                if (((RalbenixApplication) getApplication()).getConnectionInfo() != null) {
                    pin = ((RalbenixApplication) getApplication()).getPin();
                }

                final String finalPin = pin;
                builder.setPositiveButton("OK", (dialog, which) -> {
                    barcodeAttendanceScannerFrag.previewing = true;
                    // A demo session accepts whatever was typed. A wrong entry only closes the
                    // dialog, and scanning resumes on the same screen.
                    if (input.getText().toString().equals(finalPin) || getSession().isDemo())
                        goToSetupView();
                    else
                        dialog.cancel();
                });

                builder.setNegativeButton("Cancel", (dialog, which) -> {
                    barcodeAttendanceScannerFrag.previewing = true;
                    dialog.cancel();
                });

                builder.show();
            } else {
                goToSetupView();
            }
        }
    }

    @Override
    public void requestFinished(RalbenixSession.ResponseType resp) {

    }

    @Override
    public void flipCamera() {
        super.flipCamera();
        barcodeAttendanceScannerFrag = (BarcodeAttendanceScannerFragment) getSupportFragmentManager().findFragmentByTag("BARCODESCANNER");
        barcodeAttendanceScannerFrag.flippingCamera = true;
        fragMan = getSupportFragmentManager();
        fragTrans = fragMan.beginTransaction();
        fragTrans.replace(R.id.fragFrame, barcodeAttendanceScannerFrag, "BARCODESCANNER");
        // Detaching and reattaching the same instance in one transaction rebuilds its view but
        // keeps the fragment object, and flippingCamera, set above, tells it the rebuild comes
        // from a flip.
        fragTrans.detach(barcodeAttendanceScannerFrag);
        fragTrans.attach(barcodeAttendanceScannerFrag);
        fragTrans.commit();
    }

    private void goToSetupView() {
        // The frame must change before init, because init picks the fragment from it.
        barcodeAttendanceViewModel.frame = BarcodeAttendanceViewModel.Frame.GroupSelect;
        init();
    }
}
