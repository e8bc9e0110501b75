/*
 * Base activity for the app's screens. On creation it builds a user-agent string and saves it in
 * the "MyProvision" preferences. It handles the toolbar's home and launcher menu items and saves
 * the current camera id. Login and provisioning errors go to the login screen, carrying the
 * application's PIN-timeout flag.
 */
package com.ralbenix.base.application;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import com.ralbenix.base.Launcher;
import com.ralbenix.base.LauncherPhone;
import com.ralbenix.base.LoginScreen.LoginPageControl;
import com.ralbenix.base.R;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.RalbenixApplication;
import com.ralbenix.surancore.activities.RalbenixActivity;

public class BaseActivity extends RalbenixActivity {

    public String userAgent;
    public int currentCameraId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = getSharedPreferences("MyProvision", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Rebuilt and saved on every activity creation, so the stored "userAgent" always comes
        // from the most recently created activity.
        userAgent = "cdmmobile/2.5/1115 " + System.getProperty("http.agent");
        editor.putString("userAgent", userAgent);
        editor.apply();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true consumes the click; false lets other menu handlers see items this class
        // does not know.
        if (item.getItemId() == android.R.id.home) { // back button
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.action_launcher) { // go to launcher button
            goToLauncher();
            return true;
        } else {
            return false;
        }
    }

    public void loadCameraInformation() {
        SharedPreferences prefs = getSharedPreferences("MyProvision", MODE_PRIVATE);
        // Gives -1 when no camera id has been saved yet. The application call passes false, so the
        // package manager is only queried the first time per process.
        currentCameraId = prefs.getInt("currentCameraId", -1);
        ((BaseApplication) getApplication()).loadCameraInformation(false);
    }

    public void goToLauncher() {
        Intent intent = new Intent(this, LauncherPhone.class);
        // Tablets go to Launcher, other devices to LauncherPhone. CLEAR_TOP reuses an existing
        // launcher in the task and finishes the activities above it.
        if (((RalbenixApplication) getApplication()).getTablet())
            intent = new Intent(this, Launcher.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void flipCamera() {
        // Only saves whatever currentCameraId already holds, so the caller must change the id
        // before calling this.
        setCameraDirection();
    }

    public void setCameraDirection() {
        SharedPreferences prefs = getSharedPreferences("MyProvision", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("currentCameraId", currentCameraId);
        editor.apply();
    }

    public void displayLogin() {
        // Finishes this screen first so back from the login page does not return here.
        this.finish();
        Intent intent = new Intent(this, LoginPageControl.class);
        intent.putExtra("pinTimeOut", ((BaseApplication) getApplication()).pinTimeOut);
        startActivity(intent);
    }

    @Override
    public void displayProvisionError(RalbenixSession.ResponseType errorResponseType) {
        // Records the error type on the shared session before switching to the login screen.
        getSession().errorResponseType = errorResponseType;
        displayLogin();
    }

}
