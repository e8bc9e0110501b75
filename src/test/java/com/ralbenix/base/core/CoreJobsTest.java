/*
 * Robolectric tests drive whole user jobs against the stub server through the device helper.
 * Before start, a test changes provision or system records on the server to force a path, such as
 * a device bound elsewhere or an old database. Afterwards it reads those records back to see what
 * the app wrote. app() exposes the running RalbenixApplication so tests can check its sessions,
 * the current session, the stored PIN and push fields directly. lastOutside reads the URI of the
 * newest intent the app sent out, which is how opened links and help pages are checked.
 */
package com.ralbenix.base.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralbenix.base.About;
import com.ralbenix.base.ErrorActivity;
import com.ralbenix.base.LauncherPhone;
import com.ralbenix.base.LoginScreen.LoginPageControl;
import com.ralbenix.base.Reminders.RemindersInfoPhone;
import com.ralbenix.base.settings.Settings;
import com.ralbenix.base.DeviceTest;
import com.ralbenix.device.Device;
import com.ralbenix.surancore.RalbenixApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;


/** The start's and session's jobs, one test each: About, transfer, deep links, error screen, settings, PIN timeout, push, fingerprint. */
public class CoreJobsTest extends DeviceTest {
    /**
     * Provision codes known to the stub server; CoreRulesTest reuses DEMO_CHURCH, which logs in
     * with PIN 4321 and is titled Demo Church.
     */
    static final String DEMO_CHURCH = "9d8c7b6a-5f4e-4d3c-b2a1-0f9e8d7c6b5a";
    /**
     * Deep links are built by appending provisioncode/ or resetcode/ paths to this prefix.
     */
    static final String LINKS = "https://mobile.vendor.example/cdmmobile/";
    /**
     * Used only by the settings test, where its link ends on the error page.
     */
    static final String OLD_CHURCH = "8c9d0e1f-2a3b-4c5d-8e6f-7a8b9c0d1e2f";

    static RalbenixApplication app() {
        // The cast holds only while Robolectric's application is a RalbenixApplication.
        return (RalbenixApplication) RuntimeEnvironment.getApplication();
    }

    String text(String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    Uri lastOutside() {
        // On an empty list get(size - 1) throws, so callers use it only after a tap that sends
        // something out.
        return device.outside.get(device.outside.size() - 1).getData();
    }

    @Test
    public void aboutShowsThePagesProvisionAndRemovesIt() {
        // A suffixed code (display code longer than the 36 sent) on a page other than the current session's.
        device.start();
        device.addProvision(CODE + "x");
        device.addProvision(DEMO_CHURCH);
        device.swipe();
        assertEquals("Grace Community Church", device.title());
        device.menu("action_about");
        assertEquals(About.class, device.activity().getClass());
        // The code shown keeps its added suffix character instead of being cut to the length sent
        // to the server.
        assertEquals(CODE + "x", text("provision_text"));
        // The user info block joins its lines with newline characters, and the church name repeats
        // three times in the data.
        assertEquals("Grace Community Church\nGrace Community Church\nGrace Community Church\n120 Main Street\nSpringfield", text("tvUserInfo"));
        assertTrue(text("tvVersionInfo").startsWith("CDM+ Mobile Version: "));
        device.tap("bLearnMore");
        assertEquals("http://www.vendor-two.example/mobile/", lastOutside().toString());
        device.tap("bPrivacyPolicy");
        assertEquals("http://www.vendor-two.example/files/vendor-two-mobile-privacy-policy.pdf", lastOutside().toString());

        // Removing the provision asks for confirmation first; after Remove, the login page shows
        // the remaining provision and only one session is left.
        device.tap("delete_provision_button");
        assertTrue(Device.texts(device.dialog().getWindow().getDecorView()).contains("Remove this provision?"));
        device.tap("Remove");
        assertEquals(LoginPageControl.class, device.activity().getClass());
        assertEquals("Demo Church", device.title());
        assertEquals(1, app().sessions.size());
    }

    @Test
    public void aDeviceBoundElsewhereTakesTheMailedTransferCode() {
        // Binding the provision to another device id before start makes the PIN lead to the
        // not-recognized page.
        device.server.provision(CODE).addProperty("deviceudid", "another-phone");
        device.start();
        device.addProvision(CODE);
        device.pin("1234");
        assertTrue(device.texts().contains("This device is not recognized. You will either need to transfer a provision code to it, or get a new provision."));

        device.tap("button_transfer_provision");
        assertTrue(Device.texts(device.dialog().getWindow().getDecorView()).contains(
                "To transfer provision code to this device, open up the email sent to office@gracecommunity.example"));
        device.tap("OK");
        // The code is read from the stub server's record, standing where a user would copy it from
        // the email.
        String mailed = device.server.provision(CODE).get("transfer_code").getAsString();

        device.tap("bTransferCode");
        device.type("", mailed);
        device.tap("OK");
        assertTrue(Device.texts(device.dialog().getWindow().getDecorView()).contains("Code Successfully Transferred"));
        device.tap("OK");
        // After the transfer the server's record is bound to this device's id, so the next PIN
        // entry reaches the launcher.
        assertEquals(Device.DEVICE_ID, device.server.provision(CODE).get("deviceudid").getAsString());
        device.pin("1234");
        assertEquals(LauncherPhone.class, device.activity().getClass());
    }

    @Test
    public void linksAddAProvisionAndTransferIt() {
        device.link(LINKS + "provisioncode/" + CODE);
        assertEquals("Grace Community Church", device.title());
        // Following the same link a second time adds no second session.
        device.link(LINKS + "provisioncode/" + CODE);
        assertEquals(1, app().sessions.size());

        // The provision is bound elsewhere and given a known transfer code, so the reset link has
        // something to match.
        device.server.provision(CODE).addProperty("deviceudid", "another-phone");
        device.server.provision(CODE).addProperty("transfer_code", "K7M2P9QX");
        // A reset link with a code the server does not hold fails and shows a dialog instead of
        // transferring.
        device.link(LINKS + "resetcode/NOTACODE?provisioncode=" + CODE);
        assertTrue(Device.texts(device.dialog().getWindow().getDecorView()).contains("Wrong Transfer Code"));
        device.tap("OK");
        device.link(LINKS + "resetcode/K7M2P9QX?provisioncode=" + CODE);
        // The right code starts the transfer with a toast and rebinds the record to this device.
        assertEquals("Transferring provision, please wait", device.toast());
        assertEquals(Device.DEVICE_ID, device.server.provision(CODE).get("deviceudid").getAsString());
        device.pin("1234");
        assertEquals(LauncherPhone.class, device.activity().getClass());
    }

    @Test
    public void anOldDatabaseShowsTheErrorScreen() {
        // The version is changed before start, so the first server check already sees the old
        // value.
        device.server.system().addProperty("version", "10.4");
        device.start();
        assertEquals(ErrorActivity.class, device.activity().getClass());
        assertEquals("Error", device.title());
        assertEquals("CDM+ must be updated to use this version of CDM+ Mobile. Please update your CDM+ desktop software to the latest version.",
                text("tvErrorMessage"));
        // bGetInfo opens the help page for a desktop update.
        device.tap("bGetInfo");
        assertEquals("https://help.examplesoft.example/mobile/cdm+-mobile-requirements/update-to-cdm+-required", lastOutside().toString());

        // The first Back only warns; the second sends a HOME intent rather than leaving the screen
        // in another way.
        device.back();
        assertEquals("Press the back button again to exit.", device.toast());
        device.back();
        assertTrue(device.outside.get(device.outside.size() - 1).hasCategory(Intent.CATEGORY_HOME));
        // The error screen's menu still offers Settings.
        device.menu("action_settings");
        assertEquals(Settings.class, device.activity().getClass());
    }

    @Test
    public void settingsSetAProvisionCodeAndShowTheScanner() {
        // Registering a back-facing camera with ShadowCamera gives the scanner a camera to open
        // for its preview.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // A link to a provision whose database is too old ends on the error page, whose menu has Settings.
        device.start().link(LINKS + "provisioncode/" + OLD_CHURCH);
        device.menu("action_settings");
        assertEquals(Settings.class, device.activity().getClass());
        // The camera option shows the preview along with the manual and rotate buttons.
        device.tap("rCamera");
        assertNotNull(device.find("cameraPreview"));
        assertNotNull(device.find("button_manual"));
        assertNotNull(device.find("button_rotate"));

        // rProvision switches to typed entry, and bSet applies the code and goes to the login
        // page.
        device.tap("rProvision").type("etProvisionCode", CODE).tap("bSet");
        assertEquals("Provision is updated.", device.toast());
        assertEquals(LoginPageControl.class, device.activity().getClass());
        assertEquals("Grace Community Church", device.title());
        device.pin("1234");
        assertEquals(LauncherPhone.class, device.activity().getClass());
        // The session keeps the display code and points its host at the stub server's local port.
        assertEquals(CODE, app().session.displayProvisioningCode);
        assertEquals("localhost:" + device.server.port(), app().session.host);
    }

    @Test
    public void theScreenOffOverTenMinutesAsksForThePinAgain() {
        device.start();
        device.addProvision(CODE);
        device.pin("1234");
        assertEquals(LauncherPhone.class, device.activity().getClass());
        // 11 × 60 × 1000 = 660000 ms, one minute past the ten-minute limit, so the PIN page
        // returns.
        device.screenOff(11 * 60 * 1000);
        assertEquals(LoginPageControl.class, device.activity().getClass());
        assertEquals("Grace Community Church", device.title());
    }

    @Test
    public void aPushPostsANotificationThatOpensTheReminder() {
        device.start();
        device.addProvision(CODE);
        device.pin("1234");
        assertEquals(LauncherPhone.class, device.activity().getClass());
        // The push payload is written as comma-separated key=value pairs.
        device.push("body=Visit Ruth Baker today,visitationID=42");
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The Robolectric shadow of the notification manager returns the notification posted with
        // id 0.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("CDM+ Notification", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Visit Ruth Baker today", notification.extras.getString(Notification.EXTRA_TEXT));
        // The visitation id is kept on the application object as a string.
        assertEquals("42", app().fbVisitationID);
        // The saved intent behind the PendingIntent shows where a tap goes: the reminders screen,
        // with NEEDS_REMINDER set to "YES".
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(RemindersInfoPhone.class.getName(), tapped.getComponent().getClassName());
        assertEquals("YES", tapped.getStringExtra("NEEDS_REMINDER"));
    }

    @Test
    public void aLoginKeepsThePinForTheKioskAndReportsTheDevice() {
        device.start();
        device.addProvision(CODE);
        device.pin("1234");
        // A successful login leaves the entered PIN stored on the application.
        assertEquals("1234", app().getPin());
        // The login reports the device to the server, and the stub keeps that report under
        // deviceinfo.
        JsonObject reported = device.server.provision(CODE).getAsJsonObject("deviceinfo");
        assertEquals("Android", reported.get("os").getAsString());
        assertEquals(app().getPackageName(), reported.get("appidentifier").getAsString());
    }

    @Test
    public void theFingerprintLogsInWithTheStoredPin() {
        device.start();
        device.addProvision(CODE);
        // Before any PIN login the page asks for the PIN, so the fingerprint can only be used
        // later.
        assertEquals("Use your pin to log in for the first time", text("tvPinError"));
        device.pin("1234");
        // Starting again returns to the PIN page, now with a stored PIN for the fingerprint to
        // use.
        device.start();
        device.tap("touch_id_button");
        // finger(true) makes the biometric prompt report a match, which logs in with the stored
        // PIN.
        device.finger(true);
        assertEquals(LauncherPhone.class, device.activity().getClass());
    }
}
