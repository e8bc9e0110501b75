/*
 * Holds app-wide state shared by all activities: the stored sessions loaded at startup, the
 * current session and its connection manager, the provision code with its demo variant, the PIN,
 * tokens and the last error code. It watches activity lifecycle callbacks and screen-off
 * broadcasts so that the PIN is required again after a long absence. refreshHostInfo runs a Ferret
 * lookup whose callback replaces the current session and re-points the connection manager.
 * displayError, displayLogin and setStateOfLifeCycle are empty here, so the error and timeout
 * paths show nothing unless those methods are overridden.
 */
package com.ralbenix.surancore;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ralbenix.surancore.API.MobileProvisionAPI;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.API.SystemAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This class is used to provide a global class to the app, which lets us easily
 * access the RalbenixSession and provision code throughout all activities.
 */

public class RalbenixApplication extends Application
        implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    /**
     * Name of the SharedPreferences file that holds sessions, hosts, the PIN and the database
     * GUID.
     */
    public static final String PREFS_NAME = "MyProvision";
    public static final String PREFS_INDV_TABS = "IndividualTabs";
    public static final String PREFS_CHURCH_TABS = "ChurchTabs";

    public RalbenixConnectionManager connectionManager; // A reusable connection manager

    /**
     * Codes passed to displayError; handleFerretError maps lookup response types onto some of
     * them.
     */
    public final static int VALID_CONNECTION = 0;
    public final static int ERROR_NETWORK_UNREACHABLE = 1;
    public final static int ERROR_FERRET_UNREACHABLE = 2;
    public final static int ERROR_PROVISION_DOESNT_EXIST = 3;
    public final static int ERROR_IN_MAINTENANCE_MODE = 4;
    public final static int ERROR_DEVICE_NOT_RECOGNIZED = 5;
    public final static int ERROR_PROVISION_NOT_ENABLED = 6;
    public final static int ERROR_APP_NEEDS_UPDATE = 7;
    public final static int ERROR_DATABASE_NEEDS_UPDATE = 8;
    public final static int ERROR_SQL = 9;
    public final static int ERROR_DATABASE_GUID_MISMATCH = 10;
    public final static int ERROR_PIN = 11;
    public final static int ERROR_INVALID_VERSION = 12;
    public final static int ERROR_UNAUTHORIZED = 13;
    public final static int ERROR_UNKNOWN = 14;
    public final static int ERROR_INVALID_HOST = 15;
    public final static int ERROR_ARCHIVE_DB = 16;
    public final static int ERROR_SERVER_ERROR = 17;

    public int errorCode = VALID_CONNECTION;

    /**
     * Defaults until initAppVersions replaces them with the package's version name and version
     * code.
     */
    public String appVersion = ".1";
    public String appBuild = ".1 ";
    public List<RalbenixSession> sessions;
    public RalbenixSession session;
    public String token;
    /**
     * Stays null until the asynchronous token request in onCreate succeeds.
     */
    public String firebaseToken; //token for firebase push notifications
    public String previousProvisionCode;
    public String ferretDatabaseGuid;
    public Context runningContext;
    public String pin;
    public String apiHost;
    public ProgressDialog progressBar;
    public String fbVisitationID;
    public boolean needsShowVisitation;
    public boolean attemptingReconnect = false;
    public boolean wrongHost = false;
    public boolean pinTimeOut;
    /**
     * Set when the screen turns off and consumed by the next onActivityResumed to measure the time
     * spent away.
     */
    public Date PINTimeoutTimestamp;
    public String transferCode;
    /**
     * Loaded lazily from storage; "DEMO" here means the real demo code lives in demoProvisionCode.
     */
    public String provisionCode;
    public NetworkInfo activeNetwork;

    private String codeType;
    private String code;
    private Boolean tablet;
    private String demoToken;
    private String demoProvisionCode;
    /**
     * Starts true, so a screen-off before any activity is created records no timestamp.
     */
    private boolean wasInBackground = true;

    private final ScreenOffReceiver screenOffReceiver = new ScreenOffReceiver();
    private boolean isFromUrl = false;

    /**
     * Sessions are loaded only after handleOldStoredSession has run on the stored data. The first
     * returned session becomes current; with none stored, a session built from empty strings is
     * used so that session is not null after startup.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        getScreenSize();
        initAppVersions();

        registerActivityLifecycleCallbacks(this);
        // Screen-off broadcasts drive wentToBG, which starts the PIN timeout clock.
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));

        //Needed for firebase push notifications. The manifest's init provider has usually set up
        // the default app already; where it has not run yet, this does it from the same resources.
        FirebaseApp.initializeApp(this);
        // The listener runs later and only on success; until then firebaseToken is null, and a
        // failed request leaves it null.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String s) {
                firebaseToken = s;
            }
        });

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        AccessSettings accessSettings = new AccessSettings(settings);
        accessSettings.handleOldStoredSession();
        sessions = accessSettings.getAllSessions();
        if (sessions.size() == 0) {
            //Then there is no stored values
            session = new RalbenixSession(
                    "",
                    "",
                    "",
                    "",
                    ""
            );
        } else {
            //Set this session to the new one
            session = sessions.get(0);

        }

    }

    /**
     * Persists the session, then rebuilds the list without any entry sharing its
     * displayProvisioningCode and puts it first. Adding the same code twice therefore keeps one
     * entry, the newest, at index 0.
     */
    public void addSession(RalbenixSession ralbenixSession) {
        SharedPreferences settings = getSharedPreferences(RalbenixApplication.PREFS_NAME, 0);
        AccessSettings accessSettings = new AccessSettings(settings);
        accessSettings.storeSession(ralbenixSession);
        List<RalbenixSession> newList = new ArrayList<>();
        for (int i = 0; i < sessions.size(); i++) {
            if (!sessions.get(i).displayProvisioningCode.equals(ralbenixSession.displayProvisioningCode)) {
                newList.add(sessions.get(i));
            }
        }
        this.sessions = newList;
        sessions.add(0, ralbenixSession);
    }

    public void removeSession(RalbenixSession ralbenixSession) {
        // Storage is cleared only when the list held the object, matched by equals; a session not
        // in the list leaves stored data untouched.
        if (sessions.contains(ralbenixSession)) {
            sessions.remove(ralbenixSession);
            SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
            new AccessSettings(prefs).removeSession(ralbenixSession.displayProvisioningCode);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Creating or destroying any activity resets wasInBackground, which lets the next screen-off
     * record a new timestamp.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        System.out.println("onActivityCreated "+activity.getLocalClassName());
        setWasInBackground(false);
        setStateOfLifeCycle("Create");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        setStateOfLifeCycle("Start");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        setStateOfLifeCycle("Resume");
        // The timestamp is cleared after use, so each absence is counted once, and a resume
        // without a prior screen-off gives a difference of zero.
        Date dateCurrentTimestamp = new Date();
        long dateDifference = 0;

        if (PINTimeoutTimestamp != null) {
            dateDifference = dateCurrentTimestamp.getTime() - PINTimeoutTimestamp.getTime();
            PINTimeoutTimestamp = null;
        }

        // More than 10 minutes in the background requires the PIN again
        if (dateDifference / (60 * 1000) > 10) {
            pinTimeOut = true;
            this.displayLogin();
        } else {
            pinTimeOut = false;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        setStateOfLifeCycle("Pause");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        setStateOfLifeCycle("Stop");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        setWasInBackground(false);
        setStateOfLifeCycle("Destroy");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    /**
     * Only the screen-off receiver calls this. After the first call, wasInBackground stays true
     * until an activity is created or destroyed, so later screen-offs keep the earlier timestamp.
     */
    private void wentToBG() {
        // app went to background. called only once.
        if (!wasInBackground) {
           PINTimeoutTimestamp = new Date();
            setWasInBackground(true);
        }
    }

    /**
     * Reuses one manager but re-points it at the current session on every call, since
     * refreshHostInfo replaces session. The first call builds it from runningContext, which must
     * be set by then.
     */
    public RalbenixConnectionManager connectionManager() {
        if (connectionManager != null) {
            connectionManager.ralbenixSession = session;
            return connectionManager;
        }
        connectionManager = new RalbenixConnectionManager(runningContext, session);
        return connectionManager;
    }

    /**
     * Both API accessors return null when session is null; otherwise they hand out the objects
     * held by the current session.
     */
    public MobileProvisionAPI getConnectionInfo() {
        if (session == null) {
            return null;
        }

        return session.mobileProvisionAPI;
    }

    public SystemAPI getSystemAPI() {
        if (session == null) {
            return null;
        }

        return session.systemAPI;
    }

    public boolean isWasInBackground() {
        return wasInBackground;
    }

    public void setWasInBackground(boolean _wasInBackground) {
        wasInBackground = _wasInBackground;
    }

    public Boolean getTablet() {
        return tablet;
    }

    public void setTablet(boolean t) {
        tablet = t;
    }

    /**
     * Loads and trims the stored code once. An empty or "DEMO" code returns the remembered demo
     * code when one is set; otherwise the field is normalized to "DEMO", so an empty stored code
     * comes back as "DEMO".
     */
    public String getProvisionCode() {
        if (provisionCode == null) {
            provisionCode = AccessSettings.getProvisionFromStorage(getSharedPreferences(RalbenixApplication.PREFS_NAME, 0)).trim();
        }

        if (provisionCode.isEmpty() || provisionCode.equals("DEMO")) {
            if (demoProvisionCode != null && !demoProvisionCode.equals("")) {
                return demoProvisionCode;
            }

            provisionCode = "DEMO";
        }

        return provisionCode;
    }

    /**
     * Same lazy load, but it returns the raw field without the demo substitution, so after a demo
     * setup this reads "DEMO" while getProvisionCode returns the real demo code.
     */
    public String getProvisionCodeForSetting() {
        if (provisionCode == null) {
            provisionCode = AccessSettings.getProvisionFromStorage(getSharedPreferences(RalbenixApplication.PREFS_NAME, 0)).trim();
        }

        return provisionCode;
    }

    /**
     * Demo codes are kept apart: the field becomes "DEMO" and the real code goes to
     * demoProvisionCode. A non-demo code clears the demo code so getProvisionCode stops
     * substituting it.
     */
    public void setProvisionCode(String provisionCode, boolean isDemo) {
        if (isDemo) {
            this.provisionCode = "DEMO";
            demoProvisionCode = provisionCode;
        } else {
            this.provisionCode = provisionCode;
            demoProvisionCode = "";
        }
    }

    public void setProvisionCode(String provisionCode) {
        this.provisionCode = provisionCode;
        demoProvisionCode = "";
    }

    /**
     * Chooses between the two tokens by the current session's demo flag; isDemo reads session
     * directly, so session must be non-null.
     */
    public String getToken() {
        if (isDemo()) {
            return demoToken;
        }

        return token;
    }
    
    /**
     * Returns null only for a null code; an unknown code falls back to the current session instead
     * of null.
     */
    public RalbenixSession getSession(String provisionCode) {
        if (provisionCode == null) {
            return null;
        }

        for (int i = 0; i < sessions.size(); i++) {
            if (sessions.get(i).displayProvisioningCode.equals(provisionCode)) {
                return sessions.get(i);
            }
        }
        return this.session;
    }

    public void setToken(String _token) {
        token = _token;
    }

    /**
     * Read once from the storedPin preference, defaulting to an empty string, then served from
     * memory; setPin updates both, with apply writing to disk asynchronously.
     */
    public String getPin() {
        if(pin != null) {
            return pin;
        }
        pin = getSharedPreferences(RalbenixApplication.PREFS_NAME, 0).getString("storedPin", "");

        return pin;
    }

    public void setPin(String PIN) {
        pin = PIN;
        SharedPreferences settings = getSharedPreferences(RalbenixApplication.PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("storedPin", pin);
        editor.apply();
    }

    /**
     * Expects a path whose second segment is "provisioncode", so /app/provisioncode/ABC yields the
     * code ABC. The new session goes to the front of the list, and isFromUrl makes the next
     * successful refreshHostInfo show the login once.
     */
    public void setProvisionCodeFromURL(Uri uri)
    {
        List<String> params = uri.getPathSegments();
        if (params.size() > 2 && params.get(1).equals("provisioncode")) {
            String provisionCode = params.get(2);

            RalbenixSession session = new RalbenixSession(provisionCode, "", "", "", "");
            addSession(session);
            isFromUrl = true;
        }
    }

    public String getCodeType() {
        if (codeType == null) {
            codeType = "";
        }

        return codeType;
    }

    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }

    public String getCode() {
        if (code == null) {
            code = "";
        }

        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isDemo() {
        return session.isDemo();
    }

    /**
     * Both this and getImageDir use runningContext, so it must be set before they are called.
     */
    public String getDeviceID() {
        return Settings.Secure.getString(runningContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getImageDir() {

        ContextWrapper cw = new ContextWrapper(runningContext);
        // getDir creates the private imageDir directory when it does not exist yet and returns it.
        File editedImage = cw.getDir("imageDir", Context.MODE_PRIVATE);

        return editedImage.toString();
    }

    public String getAppName()
    {
        if (this.getPackageName().equals("com.ralbenix.dwmobile"))
            return "DonorWorks";
        return "CDM+";
    }


    // Treats large and xlarge screens as tablets
    private void getScreenSize()
    {
        // The masked size class is compared with the xlarge value 4 and with the large constant;
        // either one marks the device as a tablet, and smaller classes do not.
        boolean xlarge = ((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == 4);
        boolean large = ((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE);

        System.out.println("xlarge: " + xlarge + "\nlarge: " + large);

        boolean tablet = false;
        if ((xlarge || large))  tablet = true;

        setTablet(tablet);
    }

    private void initAppVersions() {
        // Defaults are set first so a failed package lookup leaves the ".1" values; versionCode is
        // turned into a string for appBuild.
        appVersion = ".1";
        appBuild = ".1 ";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = pInfo.versionName + "";
            appBuild = pInfo.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the reconnect dialog only if one exists; the flag is cleared either way.
     */
    public void clearReconnectAttempt() {
        attemptingReconnect = false;
        if (progressBar != null) {
            progressBar.dismiss();
        }
    }

    /**
     * Reads the second and third path segments, so /app/resetcode/XYZ gives the transfer code XYZ.
     * Every session stuck on DEVICE_NOT_RECOGNIZED is reset to OK, and transferCode is set only if
     * at least one such session exists.
     */
    public void transferProvisionIfNeeded(Uri uri) {

        List<String> params = uri.getPathSegments();
        if (!(params.get(1).equals("resetcode"))) return;

        String transferCode = params.get(2);

        for (RalbenixSession session: sessions) {
            if (session.errorResponseType == RalbenixSession.ResponseType.DEVICE_NOT_RECOGNIZED) {

                session.errorResponseType = RalbenixSession.ResponseType.OK;
                this.transferCode = transferCode;
            }
        }
    }

    /**
     * Each call creates a new Ferret because an AsyncTask runs only once. accessSettings is never
     * set on this Ferret, so the callback saves the host itself, keyed by the provisionCode field
     * rather than newProvisionCode, and saves the GUID under DATABASE_GUID.
     */
    public void refreshHostInfo(String newProvisionCode) {

        final SharedPreferences settings = getSharedPreferences(RalbenixApplication.PREFS_NAME, 0);

        Ferret ferret = new Ferret();

        ferret.ferretResponseHandler = (newHost, ferretProvision, pin, databaseGuid, webProvisioningCode, errorResponseType) -> {

            if (errorResponseType != RalbenixSession.ResponseType.OK) {
                handleFerretError(errorResponseType);
                return;
            }

            // On success the current session is rebuilt from the lookup result; the pin parameter
            // here is Ferret's pin, which is empty for non-demo lookups, not the stored PIN field.
            this.apiHost = newHost;
            this.ferretDatabaseGuid = databaseGuid;

            SharedPreferences.Editor editor = settings.edit();
            editor.putString(AccessSettings.hostKeyForProvision(provisionCode), apiHost);
            editor.putString("DATABASE_GUID", databaseGuid);
            editor.apply();

            session = new RalbenixSession(provisionCode, ferretProvision, pin, apiHost, webProvisioningCode);
            session.initializeUserAgent(getSharedPreferences(RalbenixApplication.PREFS_NAME, 0));
            // connectionManager() already points an existing manager at the new session, and a
            // newly built one receives it in its constructor.
            RalbenixConnectionManager ralbenixConnectionManager = connectionManager();
            ralbenixConnectionManager.ralbenixSession = session;
            // A provision taken from a URL shows the login once, after its first successful
            // lookup.
            if (isFromUrl) {
                displayLogin();
                isFromUrl = false;
            }
        };

        // Empty and "DEMO" codes use the demo lookup by package name, matching the checks in
        // Ferret's own entry points.
        if (newProvisionCode.equals("") || newProvisionCode.equals("DEMO")) {
            ferret.getDemoHostFromFerret(getPackageName());
        } else {
            ferret.getHostFromFerret(newProvisionCode);
        }
    }

    /**
     * Maps lookup failures to displayError codes: BAD_PIN and UNKNOWN_ERROR share ERROR_UNKNOWN,
     * NOT_LOGGED_IN asks for login, and response types not listed show nothing.
     */
    private void handleFerretError(RalbenixSession.ResponseType errorResponseType) {

        switch (errorResponseType) {
            case CONNECTION_TIMEOUT:
                displayError(ERROR_FERRET_UNREACHABLE);
                break;
            case NO_INTERNET:
                displayError(ERROR_NETWORK_UNREACHABLE);
                break;
            case BAD_PROVISION:
                displayError(ERROR_PROVISION_DOESNT_EXIST);
                break;
            case NOT_ENABLED:
                displayError(ERROR_PROVISION_NOT_ENABLED);
                break;
            case NOT_LOGGED_IN:
                displayLogin();
                break;
            case BAD_PIN:
            case UNKNOWN_ERROR:
                displayError(ERROR_UNKNOWN);
                break;
            case MAINTENANCE_MODE:
                displayError(ERROR_IN_MAINTENANCE_MODE);
                break;
            case BAD_SYNTAX:
                displayError(ERROR_INVALID_HOST);
                break;
            case SERVER_ERROR:
                displayError(ERROR_SERVER_ERROR);
                break;
        }
    }

    public void displayError(int errorType) {}
    public void displayLogin() {}
    public void setStateOfLifeCycle(String state) {}

    /**
     * An inner class so it can call the application's wentToBG; onCreate registers it for
     * screen-off broadcasts only.
     */
    class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            wentToBG();
        }
    }
}
