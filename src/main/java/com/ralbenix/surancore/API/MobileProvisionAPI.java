/*
 * Holds the settings of one mobile provision, filled either from the server reply for the
 * session's internal provisioning code or from fixed demo values. handleJSONResponse copies
 * data.id and the data.attributes values into public flags and strings. getPermittedApps and
 * hasIndividualsApp then turn the tab flags into the sections a user may open. Fields start at
 * empty or false defaults, so after a failed parse a reader sees either those defaults or values
 * set earlier.
 */
package com.ralbenix.surancore.API;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileProvisionAPI extends RalbenixAPI {
    /**
     * Stays "-1" until a reply is parsed.
     */
    public String provisionID = "-1";
    public String buildNumber = "";
    public int minimumAppBuild = 0;

    public int useraccessID = 0;

    public String provisioningCode = "";
    public String demoProvisioningCode = "";
    public String demoToken = "";
    public String description = "";
    public String deviceUDID;
    public String checkOutGroups = "";
    public String senderEmail = "";
    public String senderName = "";

    public String defaultAccess = "";
    public String defaultRemind = "";
    public String defaultPastoralAccess = "";
    public String defaultPaymentMethodId;

    public boolean enabled = false;
    public boolean personalTab = false;
    public boolean attendanceTab = false;
    public boolean visitationTab = false;
    public boolean pastoralTab = false;
    public boolean attendanceApp = false;
    public boolean barcodeAttendanceApp = false;
    public boolean selfCheckInApp = false;
    public boolean checkOutApp = false;
    public boolean churchApp = false;
    public boolean receiptsApp = false;
    public boolean hasCICO = false;
    public boolean hasMembership = false;
    public boolean contributionsTab = false;
    public boolean hasEmail = false;
    public boolean checkInCanScanBarcode = false;
    public boolean canSendSMS = false;
    public boolean showReminders = false;
    public boolean allowChanges = false;

    public String associatedFBToken = "";

    public MobileProvisionAPI(RalbenixSession session) {
        super(session);
        endpoint = "provisions/" + session.internalProvisioningCode;
    }

    @Override
    protected void handleJSONResponse(JSONObject responseJSON) {
        try {
            // getString, getBoolean and getInt throw JSONException on a missing key, which stops
            // parsing at that key. Fields assigned before it keep their new values, and later
            // fields keep their earlier ones.
            JSONObject data = responseJSON.getJSONObject("data");
            provisionID = data.getString("id");
            JSONObject attributes = data.getJSONObject("attributes");
            associatedFBToken = attributes.getString("firebase-token");
            buildNumber = attributes.getString("osbuildnumber");
            deviceUDID = attributes.getString("deviceudid");
            description = attributes.getString("description");
            provisioningCode = attributes.getString("provisioningcode");
            enabled = attributes.getBoolean("enabled");
            personalTab = attributes.getBoolean("personaltab");
            attendanceTab = attributes.getBoolean("attendancetab");
            attendanceApp = attributes.getBoolean("attendanceapp");
            barcodeAttendanceApp = attributes.getBoolean("barcodeattendanceapp");
            minimumAppBuild = attributes.getInt("appbuildnumber");
            senderEmail = attributes.getString("senderemail");
            senderName = attributes.getString("sendername");
            // An empty sender email leaves hasEmail unchanged instead of setting it to false.
            if(!senderEmail.equals("") && senderEmail != null) hasEmail = true;
            useraccessID = attributes.getInt("useraccess-id");
            hasCICO = attributes.getBoolean("cicoapp");
            visitationTab = attributes.getBoolean("visitationtab");
            pastoralTab = attributes.getBoolean("pastoraltab");
            contributionsTab = attributes.getBoolean("contributionstab");
            checkInCanScanBarcode = attributes.getBoolean("check-in-barcode");
            // Reads the same cicoapp key as hasCICO, so after a full parse both flags hold the
            // same value.
            selfCheckInApp = attributes.getBoolean("cicoapp");
            checkOutApp = attributes.getBoolean("coapp");
            churchApp = attributes.getBoolean("churchapp");
            receiptsApp = attributes.getBoolean("receiptsapp");
            defaultAccess = attributes.getString("default-visitation-access-ids");
            defaultRemind = attributes.getString("default-visitation-reminder-ids");
            defaultPastoralAccess = attributes.getString("default-pastoral-access-ids");
            defaultPaymentMethodId = attributes.getString("default-payment-method-id");

            // Reached only after every required key above has been read without error.
            hasMembership = true;

            // These three keys are optional; when one is absent its flag becomes false and no
            // exception is thrown.
            if(attributes.has("send-personal-sms")) canSendSMS = attributes.getBoolean("send-personal-sms");
            else canSendSMS = false;
            if(attributes.has("show-reminders")) showReminders = attributes.getBoolean("show-reminders");
            else showReminders = false;
            if(attributes.has("allow-changes")) allowChanges = attributes.getBoolean("allow-changes");
            else allowChanges = false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each pair holds a display title and a numeric tag, in the order of the checks below. For
     * example, with only personalTab and pastoralTab set, the list is Personal 2, Family 3,
     * Address 4, Contact 5, My Groups 10, Pastoral 8.
     */
    public List<Pair<String, Integer>> getPermittedApps() {
        List<Pair<String, Integer>> permittedAppStringTagPairs = new ArrayList<>();
        if (personalTab) {
            permittedAppStringTagPairs.add(new Pair<>("Personal", 2));
            permittedAppStringTagPairs.add(new Pair<>("Family", 3));
            permittedAppStringTagPairs.add(new Pair<>("Address", 4));
            permittedAppStringTagPairs.add(new Pair<>("Contact", 5));
            permittedAppStringTagPairs.add(new Pair<>("My Groups", 10));
        }
        if (attendanceTab) {
            permittedAppStringTagPairs.add(new Pair<>("Attendance", 6));
        }
        if (visitationTab) {
            permittedAppStringTagPairs.add(new Pair<>("Visitation", 7));
        }
        if (pastoralTab) {
            permittedAppStringTagPairs.add(new Pair<>("Pastoral", 8));
        }
        if (contributionsTab) {
            permittedAppStringTagPairs.add(new Pair<>("Contributions", 9));
        }
        return permittedAppStringTagPairs;
    }

    /**
     * Turns on the section and app flags and clears the server-specific strings without any
     * network call. Flags it does not touch, such as churchApp, receiptsApp, canSendSMS,
     * allowChanges and checkInCanScanBarcode, keep their current values, as do provisionID,
     * provisioningCode, demoToken, deviceUDID and associatedFBToken.
     */
    public void useDemoSettings(String demoProvision) {
        this.buildNumber = "";
        this.minimumAppBuild = 0;
        this.useraccessID = 0;
        this.demoProvisioningCode = demoProvision;
        this.description = "DEMO";
        this.checkOutGroups = "";
        this.senderEmail = "";
        this.senderName = "";
        this.defaultAccess = "";
        this.defaultRemind = "";
        this.defaultPastoralAccess = "";
        this.enabled = true;
        this.personalTab = true;
        this.attendanceTab = true;
        this.visitationTab = true;
        this.pastoralTab = true;
        this.attendanceApp = true;
        this.barcodeAttendanceApp = true;
        this.selfCheckInApp = true;
        this.checkOutApp = true;
        this.hasCICO = true;
        this.hasMembership = true;
        this.contributionsTab = true;
        this.hasEmail = true;
        this.showReminders = true;
    }

    public String getDemoProvision() {
        return this.demoProvisioningCode;
    }

    /**
     * No method in this class assigns demoToken, so this returns the empty string unless the
     * public field has been set directly.
     */
    public String getDemoToken() {
        return this.demoToken;
    }

    /**
     * True when any of the five tab flags is set; these are the same flags that make
     * getPermittedApps return a non-empty list.
     */
    public boolean hasIndividualsApp() {
        return (personalTab || attendanceTab || visitationTab || pastoralTab || contributionsTab);
    }
}
