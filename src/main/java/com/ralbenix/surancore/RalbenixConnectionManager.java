/*
 * Connects a device to the backend for a provision code and records the result in statusCode.
 * setupConnection checks network and demo mode, then runs the provisioning and system requests,
 * each blocking until it finishes. It then checks database version, database GUID and app build,
 * and registers the device, stopping at the first failed check. Other methods fetch terms, cache a
 * device description and system info, and run the device-transfer flow through dialogs. Every
 * request reports to requestFinished, and onFinished picks a branch from the flags
 * connectingFromEmail, sendingResetEmail and transferringProvision, in that order.
 */
package com.ralbenix.surancore;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.ralbenix.surancore.API.DescriptionStringWithoutTokenInfoAPI;
import com.ralbenix.surancore.API.MobileProvisionAPI;
import com.ralbenix.surancore.API.ResetEmailAPI;
import com.ralbenix.surancore.API.StoreDeviceInfoAPI;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.API.SystemAPI;
import com.ralbenix.surancore.API.SystemsInfoWithoutTokenInfoAPI;
import com.ralbenix.surancore.API.TermsAPI;
import com.ralbenix.surancore.API.TransferAPI;

import java.util.concurrent.ExecutionException;

public class RalbenixConnectionManager implements RalbenixSession.SessionResponseHandler{

    /**
     * Shared session handed to every API object this manager creates.
     */
    public RalbenixSession ralbenixSession;
    /**
     * Set just before the transfer request runs, so the callback takes the transfer branch of
     * onFinished.
     */
    private boolean transferringProvision;
    /**
     * 0 means every setupConnection check passed; setupConnection and fetchTerms overwrite it with
     * their own codes.
     */
    public int statusCode = 0;
    /**
     * While true, the next onFinished call only clears this flag and returns, so no dialog is
     * shown for that response.
     */
    public boolean connectingFromEmail = false;
    public ResetEmailAPI transferEmailInfo;
    public TransferAPI transferInfo;
    public boolean sendingResetEmail;
    public SystemsInfoWithoutTokenInfoAPI systemInfoForUserInfo;
    public DescriptionStringWithoutTokenInfoAPI provisionInfoForDeviceDescr;
    /**
     * Used through getApplicationContext() to reach RalbenixApplication for device ID, tokens,
     * codes and error display.
     */
    public Context appContext;
    public MobileProvisionAPI mobileProvisionAPI;
    public SystemAPI systemAPI;
    public StoreDeviceInfoAPI storeDeviceInfo;
    public TermsAPI terms;
    /**
     * Context for every AlertDialog built here, so it must be set before attemptTransfer,
     * sendResetEmail or transferProvisionCode trigger dialogs.
     */
    public Context invokerContext;
    public String httpErrorString = "no-error";

    // Constructor
    public RalbenixConnectionManager(Context c, RalbenixSession session){
        appContext = c;
        ralbenixSession = session;
    }

    /**
     * Checks run in a fixed order, and each failure sets statusCode and returns: offline sets 1,
     * then demo mode, then a database version below 11.0 or unparseable sets 8, a GUID mismatch
     * sets 10, a too-low app build sets 7, and the device check may set 5. A device mismatch does
     * not return early, so terms and clearReconnectAttempt still run.
     */
    public void setupConnection(){

        // Used only by the demo branch to build local provisioning settings.
        String provCode = ralbenixSession.internalProvisioningCode;

        // No network connection
        if (!networkOnline()){
            // Returns before the application errorCode reset, so an offline attempt leaves the
            // previous errorCode in place.
            statusCode = 1;
            return;
        }

        // Reset errorCode to 0
        ((RalbenixApplication)appContext.getApplicationContext()).errorCode = 0;

        //Reset SatusCode
        statusCode = 0;

        // Check if provision code is demo.
        // If so, don't execute API request, but set mobileProvision with demo parameters
        if (demo()){
            // Demo mode fills provisioning locally from provCode; SystemAPI and TermsAPI are
            // created but not executed, and none of the database, build or device checks run.
            mobileProvisionAPI = new MobileProvisionAPI(ralbenixSession);
            mobileProvisionAPI.useDemoSettings(provCode);
            systemAPI = new SystemAPI(ralbenixSession);
            terms = new TermsAPI(ralbenixSession);
            ((RalbenixApplication)appContext.getApplicationContext()).clearReconnectAttempt();
            return;
        }

        // Non-demo code

        mobileProvisionAPI = new MobileProvisionAPI(ralbenixSession);
        systemAPI = new SystemAPI(ralbenixSession);

        // Wait for MobileProvision request to finish
        mobileProvisionAPI.sessionResponseHandler = this;
        // get() blocks until the request finishes, so mobileProvisionAPI fields are filled before
        // the build and device checks read them; an interruption or failure is only printed, and
        // setup continues with whatever the object holds.
        try {
            mobileProvisionAPI.execute().get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        // Wait for System request to finish
        systemAPI.sessionResponseHandler = this;
        try {
            // Must finish before the version and GUID checks, which read databaseVersion and
            // databaseGUID from this object.
            systemAPI.execute().get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        // Check the database version is at least 11.0
        try {
            // A null version skips the check, so it passes; otherwise a negative comparison result
            // (a version older than 11.0) sets status 8.
            if(systemAPI.databaseVersion!=null) {
                int val = SystemAPI.compareVersionStrings(systemAPI.databaseVersion, "11.0");
                if (val<0) {
                    statusCode=8;
                    return;
                }
            }
        }
        catch(IllegalArgumentException e){
            // A version string the comparison rejects is treated the same as a too-old database.
            statusCode=8;
            return;
        }

        // Check database GUID matches
        if (databaseGUIDMismatch()){
            // Status 10 when the server's database GUID differs from the one stored in the
            // application.
            statusCode = 10;
            return;
        }

        // Check if app build meets the minimum build
        if (!validAppBuildNumber()) {
            // Status 7 when validAppBuildNumber rejects the current build.
            statusCode = 7;
            return;
        }

        // The current device ID and Firebase token are compared with those stored on the
        // provision.
        String currentAndroidUDID = ((RalbenixApplication)appContext.getApplicationContext()).getDeviceID();
        String currentFBToken = ((RalbenixApplication)appContext.getApplicationContext()).firebaseToken;

        // Not transfered Wrong Device
        if (!mobileProvisionAPI.deviceUDID.equals("") && (!mobileProvisionAPI.deviceUDID.equals(currentAndroidUDID) || mobileProvisionAPI.associatedFBToken.equals(currentFBToken))){
            // Only a real UDID mismatch sets status 5; a matching UDID with an unchanged token
            // leaves status at 0 and sends nothing.
            if (!mobileProvisionAPI.deviceUDID.equals(currentAndroidUDID)){
                statusCode = 5;
            }
        }
        else {
            // No device stored yet, or different associated FBToken, so store device info
            storeDeviceInfo = new StoreDeviceInfoAPI(ralbenixSession,mobileProvisionAPI.provisionID,currentAndroidUDID,currentFBToken);
            // The response comes back through requestFinished; with no flag set, onFinished does
            // nothing for it.
            storeDeviceInfo.sessionResponseHandler = this;
            try {
                storeDeviceInfo.execute().get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }

        // Terms are only constructed here; fetchTerms is what executes a terms request.
        terms = new TermsAPI(ralbenixSession);
        ((RalbenixApplication)appContext.getApplicationContext()).clearReconnectAttempt();

    }

    /**
     * Replaces terms with a new request, runs it to completion and then publishes it on the
     * application session as termsAPI, even if it failed.
     */
    public void fetchTerms(){
        terms = new TermsAPI(ralbenixSession);
        // An own handler instead of this, so the terms response type is mapped into statusCode.
        terms.sessionResponseHandler = new RalbenixSession.SessionResponseHandler() {
            @Override
            public void requestFinished(RalbenixSession.ResponseType responseType) {
                // OK sets 200, NO_INTERNET sets 444, SERVER_ERROR sets 443, and any other type
                // sets 14; onFinished still runs afterwards, so a pending flag can show its
                // dialog.
                switch(responseType){
                    case OK:
                        statusCode = 200;
                        break;
                    case NO_INTERNET:
                        statusCode = 444;
                        break;
                    case SERVER_ERROR:
                        statusCode = 443;
                        break;
                    default:
                        statusCode = 14;
                }
                onFinished();
            }
        };
        // Wait for Terms request to finish
        try {
            terms.execute().get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        ((RalbenixApplication)appContext.getApplicationContext()).session.termsAPI = terms;
    }

    /**
     * Returns the cached description or fetches a new one; returns null when offline, so callers
     * must handle null.
     */
    public DescriptionStringWithoutTokenInfoAPI provisionInfoForDeviceDescription(){
        String provisionCodeForSetting2 = ((RalbenixApplication)appContext.getApplicationContext()).getProvisionCodeForSetting();

        // The cache is reused only when it exists and the current provision code equals the
        // application's previousProvisionCode.
        if ((provisionInfoForDeviceDescr != null) && (provisionCodeForSetting2.equals(((RalbenixApplication)appContext.getApplicationContext()).previousProvisionCode))){
            // Cached description is still valid for this provision code
        }
        else{
            // Offline shows error 1, sets status 1 and leaves the old cache untouched.
            if (!networkOnline()){
                displayErrorActivity(1);
                statusCode = 1;
                return null;
            }
            // The new object replaces the cache before executing, so a failed request is still
            // returned and cached.
            provisionInfoForDeviceDescr = new DescriptionStringWithoutTokenInfoAPI(ralbenixSession);
            // Wait for DescriptionString request to finish
            provisionInfoForDeviceDescr.sessionResponseHandler = this;
            try {
                provisionInfoForDeviceDescr.execute().get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
        return provisionInfoForDeviceDescr;
    }

    /**
     * Once set, the cached object is returned for the life of this manager and never refreshed.
     */
    public SystemsInfoWithoutTokenInfoAPI systemInfoForUserInfoBlock(){
        if (systemInfoForUserInfo != null){
            return systemInfoForUserInfo;
        }

        // Assigned before executing, so even a failed request stays cached and is returned by
        // later calls.
        systemInfoForUserInfo = new SystemsInfoWithoutTokenInfoAPI(ralbenixSession);
        // Wait for SystemInfo request to finish
        systemInfoForUserInfo.sessionResponseHandler = this;
        try {
            systemInfoForUserInfo.execute().get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return systemInfoForUserInfo;
    }





    /**
     * Online only when a Wi-Fi or mobile network reports connected; any other network type gives
     * false.
     */
    public boolean networkOnline(){
        System.out.println("Checking Network");
        ConnectivityManager connManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo d3g = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if ((mWifi != null && mWifi.isConnected()) || (d3g != null && d3g.isConnected())) {
            return true;
        }
        return false;
    }

    // ********************************** Helper Methods *********************************

    private boolean demo(){
        return ((RalbenixApplication) appContext.getApplicationContext()).isDemo();
    }

    /**
     * Any difference counts as a mismatch, including a null stored GUID, since equals(null) is
     * false.
     */
    private boolean databaseGUIDMismatch(){
        String storedDatabaseGUID = ((RalbenixApplication) appContext.getApplicationContext()).ferretDatabaseGuid;

        if (!systemAPI.databaseGUID.equals(storedDatabaseGUID)) {
            return true;
        }
        return false;
    }

    // Return true if app meets the minimum build
    private boolean validAppBuildNumber() {
        // A build of 0 always passes; otherwise the build passes when at least the minimum, or
        // when the provision code is "DEMO". For example, minimum 120 with build 118 fails unless
        // the code is "DEMO", and setupConnection then sets status 7.
        int minAppBuild = mobileProvisionAPI.minimumAppBuild;
        // parseInt throws NumberFormatException for a non-numeric appBuild, and setupConnection
        // does not catch it.
        int currentAppBuild = Integer.parseInt(((RalbenixApplication) appContext.getApplicationContext()).appBuild);

        if (currentAppBuild == 0){
            return true;
        }

        if (currentAppBuild >= minAppBuild) {
            return true;
        }
        if (((RalbenixApplication) appContext.getApplicationContext()).getProvisionCode().equals("DEMO")) {
            return true;
        }

        return false;
    }

    // ********************************** Transfer Methods *********************************

    public void attemptTransfer(){
        // Posted to the main looper so attemptTransfer can be called from a background thread; YES
        // starts the reset-email request and NO shows error 5.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AlertDialog alertDialog = new AlertDialog.Builder(invokerContext)
                        .setTitle("Wrong Device")
                        .setMessage("Do you want to transfer the provision code to  this device?")
                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                sendResetEmail();
                            }
                        })
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                displayErrorActivity(5);
                            }
                        })
                        .create();
                alertDialog.show();
                // getButton is read only after show(), when the dialog has created its buttons.
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.WHITE);
            }
        });
    }

    /**
     * Delegates to the application, which decides how each error type is shown.
     */
    public void displayErrorActivity(int errorType){
        ((RalbenixApplication)appContext.getApplicationContext()).displayError(errorType);
    }

    /**
     * Runs the transfer with the application's device ID, entered code and Firebase token, and
     * blocks until it finishes.
     */
    public void transferProvisionCode(){
        String androidDevice = ((RalbenixApplication)appContext.getApplicationContext()).getDeviceID();
        String providedTransferCode = ((RalbenixApplication)appContext.getApplicationContext()).getCode();
        String firebaseToken = ((RalbenixApplication)appContext.getApplicationContext()).firebaseToken;

        transferInfo = new TransferAPI(ralbenixSession,androidDevice,providedTransferCode,firebaseToken);
        transferInfo.sessionResponseHandler = this;
        // Must be set before execute so the callback takes the transfer branch.
        transferringProvision = true;
        try {
            transferInfo.execute().get();
        } catch (InterruptedException e) {
            // Cleared on failure so a later callback is not treated as a transfer result.
            transferringProvision = false;
            e.printStackTrace();
        } catch (ExecutionException e) {
            transferringProvision = false;
            e.printStackTrace();
        }

    }

    /**
     * Unlike the other requests this one is not awaited; it returns at once and the result arrives
     * through requestFinished.
     */
    public void sendResetEmail(){
        sendingResetEmail = true;
        transferEmailInfo = new ResetEmailAPI(ralbenixSession);
        transferEmailInfo.sessionResponseHandler = this;
        transferEmailInfo.execute();
    }

    @Override
    public void requestFinished(RalbenixSession.ResponseType responseType) {
        // Every request using this as handler ends here; the response type is ignored and the
        // flags decide the handling.
        onFinished();
    }

    /**
     * Flags are checked in priority order and each is cleared before its branch runs, so one
     * response is handled by at most one branch.
     */
    private void onFinished(){

        if (connectingFromEmail){
            connectingFromEmail = false;
            return;
        }

        if (sendingResetEmail){
            sendingResetEmail = false;
            // A null or empty email gets the no-email dialog; otherwise the dialog names the
            // address. In both cases OK shows error 5.
            if (transferEmailInfo.email == null || (transferEmailInfo.email.equals(""))){
                AlertDialog alertDialog = new AlertDialog.Builder(invokerContext)
                        .setTitle("No Email Found")
                        .setMessage("Please ask your system admin to add your preferred email to your provisioning code profile.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                displayErrorActivity(5);
                            }
                        })
                        .create();
                alertDialog.show();
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.WHITE);
            } else{
                AlertDialog alertDialog = new AlertDialog.Builder(invokerContext)
                        .setTitle("Go to Email")
                        .setMessage("To transfer provision code to this device, open up the email sent to " + transferEmailInfo.email)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                displayErrorActivity(5);
                            }
                        })
                        .create();
                alertDialog.show();
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.WHITE);
            }
            return;
        }

        if (transferringProvision){
            // The entered code and code type are cleared whatever the transfer outcome.
            transferringProvision = false;
            ((RalbenixApplication) appContext.getApplicationContext()).setCode("");
            ((RalbenixApplication)appContext.getApplicationContext()).setCodeType("");
            // Success only when the transfer object exists and successfulTransfer is a non-null
            // true; a null result falls to the retry dialog.
            if (transferInfo!=null && transferInfo.successfulTransfer!=null && transferInfo.successfulTransfer) {
                AlertDialog alertDialog = new AlertDialog.Builder(invokerContext)
                        .setTitle("Code Successfully Transfered")
                        .setMessage("The provision code is now associated with this device.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            // Empty handler: OK only dismisses the dialog.
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        })
                        .create();
                alertDialog.show();
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.WHITE);
            }
            else{
                AlertDialog alertDialog = new AlertDialog.Builder(invokerContext)
                        .setTitle("Wrong Transfer Code")
                        .setMessage("You will need to try again. Do you want to transfer the provision code to this device?")
                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Retrying goes back through the reset-email request rather than
                                // resubmitting the same code.
                                sendResetEmail();
                            }
                        })
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                displayErrorActivity(5);
                            }
                        })
                        .create();
                alertDialog.show();
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.WHITE);
            }
            return;
        }
    }
}
