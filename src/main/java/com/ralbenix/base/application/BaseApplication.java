/*
 * Application object holding app-wide state that the screens read and write directly. This state
 * includes cached lists for check-in/out events, attendance groups, churches and emails, plus
 * camera capability flags. It installs MultiDex and opens the login and error screens in new
 * tasks. On each activity resume it measures the time since PINTimeoutTimestamp to decide whether
 * the PIN login must be shown. For example, AttendanceGroupSelect stores its fetched groups in
 * attendanceGroups so later visits skip the network request.
 */
package com.ralbenix.base.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import androidx.multidex.MultiDex;

import com.ralbenix.base.ErrorActivity;
import com.ralbenix.base.LoginScreen.LoginPageControl;
import com.ralbenix.base.churches.models.ChurchEmail;
import com.ralbenix.base.churches.models.ChurchRecord;
import com.ralbenix.base.models.AttendanceGroups;
import com.ralbenix.base.models.CICOSet;
import com.ralbenix.base.models.IndividualGroups;
import com.ralbenix.surancore.RalbenixApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BaseApplication extends RalbenixApplication {

    public List<CICOSet> CICOEventsList;

    /* Camera Info */
    public boolean hasBackCamera, hasFrontCamera, hasCamera;
    private PackageManager pm;
    /**
     * Makes loadCameraInformation query the device once per process unless a caller forces a
     * reload.
     */
    private boolean loadedCameraInfo = false;

    /* Attendance */
    public List<AttendanceGroups> attendanceGroups;
    public List<IndividualGroups> individualGroups;

    /* Churches */
    public List<ChurchRecord> churchList;
    public String churchSearch;
    public List<ChurchRecord> searchedChurchList;
    public boolean usedChurchSearch;

    /* Emailing */
    public ArrayList<ChurchEmail> churchEmailList;


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before any code loads classes from secondary dex files.
        MultiDex.install(this);
    }

    @Override
    public void displayLogin() {
        // Skipped while the app is in the background or when the running activity is already the
        // login screen, so login pages do not stack. runningContext must hold an Activity for the
        // cast.
        if(!isWasInBackground() && ((Activity) runningContext).getClass() != LoginPageControl.class) {
            Intent intent = new Intent(runningContext, LoginPageControl.class);
            // NEW_TASK is needed because the intent starts from the application context rather
            // than an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("pinTimeOut", pinTimeOut);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        setStateOfLifeCycle("Resume");
        Date now = new Date();
        long minutesAgo = 0;
        if(PINTimeoutTimestamp != null) {
            // Whole minutes, truncated. For example, 10 min 59 s gives 10, which is not over 10,
            // so login is forced only from 11 minutes on. The timestamp is cleared so one gap is
            // counted only once.
            minutesAgo = (now.getTime() - PINTimeoutTimestamp.getTime()) / (60 * 1000);
            PINTimeoutTimestamp = null;
        }

        // With no timestamp, minutesAgo stays 0 and pinTimeOut is reset to false.
        if(minutesAgo > 10) {
            pinTimeOut = true;
            displayLogin();
        }else{
            pinTimeOut = false;
        }
    }

    @Override
    public void displayError(int errorCode) {
        // The reconnect attempt is cleared even when the app is in the background and no error
        // screen is shown.
        clearReconnectAttempt();

        if(!this.isWasInBackground()) {
            // The code is stored on the application before the error screen starts.
            this.errorCode = errorCode;
            Intent intent = new Intent(getBaseContext(), ErrorActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

    }

    public void loadCameraInformation(boolean overWriteLoadCameraInfo){
        if(!loadedCameraInfo || overWriteLoadCameraInfo) {
            //Boolean for checking if phone has camera or backCamera or Dual Cameras
            pm = getPackageManager();
            // FEATURE_CAMERA reports a back-facing camera and FEATURE_CAMERA_FRONT a front one.
            // hasCamera counts cameras of any direction.
            hasBackCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
            hasFrontCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);

            hasCamera = Camera.getNumberOfCameras() > 0;

            loadedCameraInfo = true;
        }
    }

}
