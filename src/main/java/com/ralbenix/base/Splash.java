/*
 * Starts the app by loading every saved session, or a single default one, and shows the login
 * screen once all of them have reported back. A deep link can arrive in the launching intent or
 * through onNewIntent. onResume then clears the application's cached lists and, when the link's
 * path carries resetcode, transfers a provision before loading sessions. The session callbacks
 * share numberOfSessionsFinished and databaseNeedsUpdate, and a database that is too old stops
 * login from being shown.
 */
package com.ralbenix.base;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.ralbenix.base.application.BaseActivity;
import com.ralbenix.base.application.BaseApplication;
import com.ralbenix.surancore.API.MobileProvisionAPI;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.API.SystemAPI;
import com.ralbenix.surancore.API.TransferAPI;
import com.ralbenix.surancore.RalbenixApplication;

import java.util.ArrayList;
import java.util.List;

public class Splash extends BaseActivity implements RalbenixSession.LoadSessionHandler{
    /**
     * Set by onLoadSystems. While it is true, onLastRequestFinished returns without showing login.
     */
    boolean databaseNeedsUpdate = false;
    private RalbenixSession session;
    Uri urlData;
    /**
     * Counts the sessions that have finished in the current loadSessions pass.
     */
    int numberOfSessionsFinished;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        if(this.getIntent().getData() != null) {
            urlData = this.getIntent().getData();
        }
        // With no link, sessions load at once. With a link, fromURI decides what to do, and the
        // application's cached lists below are set to null.
        if(urlData == null)
            loadSessions();
        else {
            fromURI();
            ((BaseApplication)getApplication()).individualGroups = null;
            ((BaseApplication)getApplication()).attendanceGroups = null;
            ((BaseApplication)getApplication()).churchList = null;
            ((BaseApplication)getApplicationContext()).searchedChurchList = null;
            ((BaseApplication)getApplicationContext()).churchEmailList = null;
            ((BaseApplication)getApplicationContext()).CICOEventsList = null;
            ((BaseApplication)getApplicationContext()).usedChurchSearch = false;
            ((BaseApplication)getApplicationContext()).churchSearch = null;
        }
        super.onResume();
    }

    private void loadSessions() {
        SharedPreferences prefs = this.getSharedPreferences("MyProvision", MODE_PRIVATE);

        List<RalbenixSession> sessionsToLoad = ((RalbenixApplication) this.getApplication()).sessions;
        // With no saved sessions, the single default session is loaded in a new one-item list, and
        // the application's list stays empty.
        if(sessionsToLoad.size() == 0) {
            sessionsToLoad = new ArrayList<>();
            sessionsToLoad.add(((RalbenixApplication) this.getApplication()).session);
        }

        // Reset before setup starts, so each pass counts from zero.
        numberOfSessionsFinished = 0;
        for (RalbenixSession session : sessionsToLoad) {
            session.loadSessionHandler = this;
            session.setupSession(true, prefs, this.getPackageName(), this);
        }
    }
    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);

        if(newIntent.getData()!= null){
            // The link is stored here because getIntent still returns the launching intent, and
            // onResume reads urlData.
            urlData = newIntent.getData();
        }
    }



    @Override
    //System error handling
    public void onLoadError(RalbenixSession.ResponseType responseType) {
        switch (responseType) {
            case CONNECTION_TIMEOUT:
                ((RalbenixApplication)getApplication()).displayError(1);
                break;
            case UNSUPPORTED_VERSION:
                ((RalbenixApplication)getApplication()).displayError(12);
                break;
            default:
        }
    }

    public void onLoadSystems(SystemAPI systemAPI) {
        //Database needs update, cannot continue
        if (systemAPI.databaseVersion != null && SystemAPI.compareVersionStrings(systemAPI.databaseVersion, "11.0") < 0) {
            ((RalbenixApplication)getApplication()).displayError(8);
            // The comparison is done by SystemAPI. A version below 11.0 shows error 8 and blocks
            // login.
            databaseNeedsUpdate = true;
        }
    }

    @Override
    public void onLoadProvision(MobileProvisionAPI provisionAPI, RalbenixSession session) { } //Don't care since we check all the sessions at once

    public void onLastRequestFinished(RalbenixSession session, RalbenixSession.ResponseType responseType) {
        if (databaseNeedsUpdate) { return; }
            // Login shows after the last session finishes, for example the third of three. max(1,
            // ...) covers the default-session case, where the saved list is empty, and a demo
            // session shows login at once.
            if (++numberOfSessionsFinished == Math.max(1, ((RalbenixApplication) getApplication()).sessions.size()) || session.isDemo())
                this.displayLogin();
    }

    //codebeat:disable[ABC]
    public void fromURI() {
        if (urlData == null) {
            loadSessions();
            return;
        }
        //From deep-link
        ((RalbenixApplication)getApplication()).setProvisionCodeFromURL(urlData);
        List<String> pathSegments = urlData.getPathSegments();
        //If URL contains resetcode, make API call
        if (pathSegments.size() > 2 && pathSegments.get(1).equals("resetcode")) {
            // For example, the path segments [a, resetcode, XYZ] have size 3, so XYZ becomes the
            // transfer code and provisioncode is read from the query.
            String transferCode = pathSegments.get(2);
            String provisionCode = urlData.getQueryParameter("provisioncode");
            transferProvision(provisionCode, transferCode);
        } else {
            loadSessions();
        }
    }
    //codebeat:enable[ABC]

    private void transferProvision(String provisionCode, String transferCode) {
        Toast toast = Toast.makeText(this, "Transferring provision, please wait", Toast.LENGTH_LONG);
        toast.show();

        final TransferAPI transferAPI;

        String deviceID = ((RalbenixApplication)getApplication()).getDeviceID();
        SharedPreferences prefs = this.getSharedPreferences("MyProvision", MODE_PRIVATE);
        // The token is empty when none has been stored.
        String firebaseToken = prefs.getString( "FB_TOKEN", "");

        for (RalbenixSession ralbenixSession : ((RalbenixApplication) getApplication()).sessions) {
            // Picks the saved session whose display code matches the link. With several matches
            // the last one wins, and a null code matches none.
            if (ralbenixSession.displayProvisioningCode.equals(provisionCode)) {
                this.session = ralbenixSession;
            }
        }
        // With no match, it falls back to a normal load.
        if (this.session == null) {
            loadSessions();
            return;
        }

        transferAPI = new TransferAPI(this.session, deviceID, transferCode, firebaseToken);
        transferAPI.sessionResponseHandler = new RalbenixSession.SessionResponseHandler() {
            public void requestFinished(RalbenixSession.ResponseType responseType) {
                // Boolean.TRUE.equals treats a null successfulTransfer as a failed transfer.
                onProvisionTransferred(responseType, Boolean.TRUE.equals(transferAPI.successfulTransfer));
            }
        };
        transferAPI.execute();
    }

    private void onProvisionTransferred(RalbenixSession.ResponseType responseType, boolean transferCodeIsGood) {
        if (responseType == RalbenixSession.ResponseType.OK  &&  transferCodeIsGood) {
            // Only a good transfer adds the session to the application.
            session.errorResponseType = RalbenixSession.ResponseType.OK;
            ((RalbenixApplication)getApplication()).addSession(session);
            loadSessions();
        }
        else if (responseType == RalbenixSession.ResponseType.OK) {
            // An OK reply with a rejected code is recorded as an unrecognized device. Every branch
            // ends by loading sessions.
            session.wrongTransferCode = true;
            session.errorResponseType = RalbenixSession.ResponseType.DEVICE_NOT_RECOGNIZED;
            loadSessions();
        } else {
            session.errorResponseType = responseType;
            loadSessions();
        }
    }
}
