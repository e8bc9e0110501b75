/*
 * Settings screen that swaps a provision fragment and a camera fragment into one frame as the
 * radio group changes, starting on the provision page. The public changedProvision flag is set by
 * the provision fragment; when the screen becomes visible again it sends the user to login and
 * clears the flag, otherwise the whole screen is rebuilt through init. The toolbar's up button
 * also leads to login.
 */
package com.ralbenix.base.settings;

import android.content.pm.ActivityInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralbenix.base.R;
import com.ralbenix.base.application.BaseActivity;
import com.ralbenix.base.application.BaseApplication;
import com.ralbenix.base.settings.fragments.SettingsCameraFragment;
import com.ralbenix.base.settings.fragments.SettingsProvisionFragment;

public class Settings extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    FragmentManager fragMan;
    FragmentTransaction fragTrans;
    SettingsProvisionFragment settingsProvisionFrag;
    SettingsCameraFragment settingsCameraFrag;
    Toolbar toolbar;
    public boolean changedProvision;

    @Override
    public void init() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_settings);
        toolbar = findViewById(R.id.app_bar);
        toolbar.setTitle("Back");
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The provision page is shown first, before the radio listener is attached.
        provisionSettings();
        RadioGroup radioSettings = findViewById(R.id.radioSettingsType);
        radioSettings.setOnCheckedChangeListener(this);
        loadCameraInformation();
        // Without a camera the camera radio button is hidden, and cameraSettings also does
        // nothing, so the camera page cannot be shown.
        if (!((BaseApplication)(getApplication())).hasCamera){
            findViewById(R.id.rCamera).setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.launcher, menu);
        return true;
    }

    @Override
    public void screenVisible() {
        if (changedProvision){
            // Cleared before going to login so a later return to this screen rebuilds it instead
            // of leaving again.
            changedProvision = false;
            displayLogin();
        } else {
            // Otherwise init runs again on the UI thread, resetting the layout and putting a new
            // provision fragment in the frame.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    init();
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            displayLogin();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rProvision) {
            provisionSettings();
        } else if (checkedId == R.id.rCamera) {
            cameraSettings();
        }
    }

    public void provisionSettings(){

        settingsProvisionFrag = new SettingsProvisionFragment();
        fragMan = getSupportFragmentManager();
        fragTrans = fragMan.beginTransaction();

        // Each call makes a new fragment and replaces whatever is in the frame, so switching back
        // gives a fresh provision page.
        fragTrans.replace(R.id.fragFrame, settingsProvisionFrag, "PROVISION");
        fragTrans.commit();

    }

    public void cameraSettings(){
        if (((BaseApplication)getApplication()).hasCamera) {
            settingsCameraFrag = new SettingsCameraFragment();
            // Set before the transaction so the new camera fragment starts with this value.
            settingsCameraFrag.flippingCamera = false;
            fragMan = getSupportFragmentManager();
            fragTrans = fragMan.beginTransaction();

            fragTrans.replace(R.id.fragFrame, settingsCameraFrag, "CAMERASET");
            fragTrans.commit();
        }

    }

}
