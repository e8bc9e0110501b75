/*
 * Runs the check-out flow as a series of fragments swapped into one frame, with the layout string
 * naming the screen shown. That string decides where back navigation goes and which scanner is
 * rebuilt when the camera flips. A check-out starts with confirmCheckOut, whose YES button calls
 * checkOutIndividual. That sends a CheckedOutIndividualAPI request with this activity as handler,
 * and requestFinished then shows the result dialog. checkOutIndvAPI and firstCode must already be
 * set before a check-out is confirmed.
 */
package com.ralbenix.base.checkout;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralbenix.base.API.CheckOutIndividualAPI;
import com.ralbenix.base.API.CheckedOutIndividualAPI;
import com.ralbenix.base.R;
import com.ralbenix.base.application.BaseActivity;
import com.ralbenix.base.checkout.API.PhotosAPI;
import com.ralbenix.base.checkout.fragments.CheckOutInitialScannerFragment;
import com.ralbenix.base.checkout.fragments.CheckOutMarkFragment;
import com.ralbenix.base.checkout.fragments.CheckOutMatchFragment;
import com.ralbenix.base.checkout.fragments.CheckOutMatchScannerFragment;
import com.ralbenix.base.checkout.fragments.CheckOutOtherFragment;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.RalbenixApplication;

public class CheckOutActivity extends BaseActivity {

    /**
     * Each goTo method replaces these fields with a new fragment, so the forwarding methods below
     * always reach the most recently shown instance.
     */
    CheckOutInitialScannerFragment checkOutInitialScannerFragment = new CheckOutInitialScannerFragment();
    CheckOutMatchFragment checkOutMatchFragment = new CheckOutMatchFragment();
    public CheckOutMarkFragment checkOutMarkFragment = new CheckOutMarkFragment();
    /**
     * Stays null until goToMatchScan first runs.
     */
    CheckOutMatchScannerFragment checkOutMatchScannerFragment;
    CheckOutOtherFragment checkOutOtherFragment = new CheckOutOtherFragment();

    Toolbar toolbar;

    FragmentManager fragMan;
    FragmentTransaction fragTrans;

    /**
     * Tag of the current screen, set by goToFragment; init sets it first through goToInitialScan.
     */
    public String layout;
    public String secondCode;
    public String firstCode;
    public boolean manualBarcodeEntry;

    /**
     * Static, so the token and provision code read from the application are shared by every
     * instance; init reads the token again.
     */
    public static String token;
    public static String provision;
    public CheckOutIndividualAPI checkOutIndvAPI;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        provision= ((RalbenixApplication) getApplication()).getProvisionCode();
        token = ((RalbenixApplication) getApplication()).getToken();
    }

    @Override
    public void init() {
        token  = ((RalbenixApplication) getApplication()).getToken();
        getPackageManager();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        currentCameraId = 0;
        // The fragment frame must exist before the first fragment transaction below.
        setContentView(R.layout.activity_checkin_fragment_holder);
        goToInitialScan();
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setTitle("Back");
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.launcher, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home arrow behaves exactly like the back key and the event is reported as handled.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        else return super.onOptionsItemSelected(item);
        return true;
    }

    @Override
    public void onBackPressed() {
        // From the first scan, back leads to the launcher. The match scan, mark and match screens
        // all return to the first scan. CO_OTHER and any other tag fall back to the default back
        // behavior.
        if(layout.equals("CO_INITIAL_SCAN")) {
            goToLauncher();
        }
        else if(layout.equals("CO_MATCH_SCAN")) {
            goToInitialScan();
        }
        else if(layout.equals("CO_MARK")){
            goToInitialScan();
        }
        else if(layout.equals("CO_MATCH")){
            goToInitialScan();
        }
        else super.onBackPressed();
    }

    public void goToInitialScan(){
        checkOutInitialScannerFragment = new CheckOutInitialScannerFragment();
        goToFragment(checkOutInitialScannerFragment,"CO_INITIAL_SCAN");
    }

    public void goToMatch(){
        checkOutMatchFragment = new CheckOutMatchFragment();
        goToFragment(checkOutMatchFragment,"CO_MATCH");
    }

    public void goToMatchScan(){
        checkOutMatchScannerFragment = new CheckOutMatchScannerFragment();
        goToFragment(checkOutMatchScannerFragment,"CO_MATCH_SCAN");
    }

    public void goToMark(){
        checkOutMarkFragment = new CheckOutMarkFragment();
        goToFragment(checkOutMarkFragment,"CO_MARK");
    }

    public void goToOther(){
        checkOutOtherFragment = new CheckOutOtherFragment();
        goToFragment(checkOutOtherFragment,"CO_OTHER");
    }

    /**
     * The tag is set and the menu invalidated before the swap, so the menu is rebuilt for the new
     * screen. The fragment is stored under that same tag and the transaction is added to the back
     * stack.
     */
    private void goToFragment(Fragment frag, String fragment){
        layout = fragment;
        invalidateOptionsMenu();
        fragMan = getSupportFragmentManager();
        fragTrans = fragMan.beginTransaction();
        fragTrans.replace(R.id.fragFrame,frag,layout);
        fragTrans.addToBackStack(null);
        fragTrans.commit();
    }

    /**
     * Only YES starts the check-out; NO closes the dialog without doing anything.
     */
    public void confirmCheckOut(final int indvID){
        AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
        dialog.setTitle("Confirm Check Out");
        dialog.setMessage("Are you sure you want to check out this individual?");
        dialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                checkOutIndividual(indvID);
            }
            });

        dialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {}
        });

        dialog.show();
    }

    /**
     * Both values are written as JSON strings, e.g. id 42 for a visitor gives {"individual_id":
     * "42", "is_visitor": "true"}.
     */
    public String getCheckOutInfoJSON(int indvID){
        return "{\"individual_id\": \"" + indvID + "\", \"is_visitor\": \"" + ((checkOutIndvAPI.individual.isVisitor) ? "true" : "false") + "\"}";
    }

    public void checkOutIndividual(int indvID){
        // firstCode must hold a decimal integer, or parseInt throws NumberFormatException.
        int prov = Integer.parseInt(firstCode);
        String checkOutInfo = getCheckOutInfoJSON(indvID);
        CheckedOutIndividualAPI checkedOutIndvAPI = new CheckedOutIndividualAPI(((RalbenixApplication) getApplication()).session,prov,indvID,checkOutIndvAPI.individual.isVisitor);
        // Setting this activity as handler routes the server reply to requestFinished below.
        checkedOutIndvAPI.sessionResponseHandler = this;
        checkedOutIndvAPI.execute();
    }

    public void gotIndvPhoto(){
        checkOutMatchFragment.readyIndividualStatus();
    }

    public void getValidPhoto(){
        checkOutMarkFragment.getValidPhoto();
    }

    public void loadValidGrid(){
        checkOutMarkFragment.loadValidGrid();
    }

    public void loadValidList(){
        checkOutOtherFragment.loadValidList();
    }

    /**
     * Only the first photo in the list is ever returned.
     */
    public Bitmap setPhoto(PhotosAPI photAPI){
        // Falls back to the default image when there is no API, no photo list or an empty list.
        if(photAPI != null) if(photAPI.indvPhotos != null && !photAPI.indvPhotos.isEmpty())  return photAPI.indvPhotos.get(0).indvPhoto;
        return defaultIndividualImage;
    }

    @Override
    public void requestFinished(RalbenixSession.ResponseType response) {
        // The base handling runs first. On OK, the individual's name is shown and OK returns to
        // the first scan. Any other response shows the incorrect-barcode dialog, and its OK button
        // closes the activity.
        super.requestFinished(response);
        if(response == RalbenixSession.ResponseType.OK) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
            dialog.setTitle("Check-Out Complete");
            dialog.setMessage(checkOutIndvAPI.individual.name + " was checked out.");
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    goToInitialScan();
                }
            });
            dialog.show();
        }
        else{
            AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
            dialog.setTitle("Barcode Incorrect");
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void flipCamera(){
        // After the base flip, only the two scanner screens are rebuilt with a new fragment; other
        // screens stay as they are.
        super.flipCamera();
        if(layout.equals("CO_MATCH_SCAN")) goToMatchScan();
        else if(layout.equals("CO_INITIAL_SCAN")) goToInitialScan();
    }
}
