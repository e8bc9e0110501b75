/*
 * Robolectric tests cover the failure and edge paths of login, transfer, error screen, settings,
 * screen-off timeout, push and fingerprint, using the same device helper and stub server as
 * CoreJobsTest. One test rewrites the static ConnectionConstants fields, so tearDown puts
 * FERRET_VERSION back after every test. dialogTexts reads the text of the dialog now shown, and
 * enterTransferCode runs the three steps of typing a transfer code. Stopping the stub server or
 * pointing the app at a silent socket makes requests fail, and the tests check the message that
 * failure leads to.
 */
package com.ralbenix.base.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.widget.TextView;

import com.ralbenix.base.ErrorActivity;
import com.ralbenix.base.LauncherPhone;
import com.ralbenix.base.LoginScreen.LoginPageControl;
import com.ralbenix.base.R;
import com.ralbenix.base.Reminders.RemindersInfoPhone;
import com.ralbenix.base.DeviceTest;
import com.ralbenix.device.Device;
import com.ralbenix.surancore.API.ConnectionConstants;
import com.ralbenix.surancore.RalbenixApplication;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.net.ServerSocket;
import java.util.List;

/** The rules and error paths under the jobs in CoreJobsTest. */
public class CoreRulesTest extends DeviceTest {
    /**
     * Sharing the code keeps both classes working against the same stub provision.
     */
    static final String DEMO_CHURCH = CoreJobsTest.DEMO_CHURCH;

    @After
    public void tearDown() {
        // The static outlives a test, so the "2.3" value is restored after every test, whether or
        // not the test changed it.
        ConnectionConstants.FERRET_VERSION = "2.3";
    }

    static RalbenixApplication app() {
        return (RalbenixApplication) RuntimeEnvironment.getApplication();
    }

    String text(String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    List<String> dialogTexts() {
        return Device.texts(device.dialog().getWindow().getDecorView());
    }

    void enterTransferCode(String code) {
        // Opens the code entry, types the code into its field, and confirms with OK.
        device.tap("bTransferCode").type("", code).tap("OK");
    }

    @Test
    public void theNotRecognizedPageReportsEachFailedWayOutAndCancelReturnsToThePin() {
        // DEMO_CHURCH is bound to another device, and unlike CODE it has no email for a transfer
        // code to go to.
        device.server.provision(DEMO_CHURCH).addProperty("deviceudid", "another-phone");
        device.start();
        device.addProvision(DEMO_CHURCH);
        device.pin("4321");
        device.tap("button_transfer_provision");
        // With no email to mail the transfer code to, the transfer button reports "No Email
        // Found".
        assertTrue(dialogTexts().contains("No Email Found"));
        device.tap("OK");

        // A wrong code shows its dialog, and after OK the not-recognized page is still there.
        enterTransferCode("NOTACODE");
        assertTrue(dialogTexts().contains("Wrong Transfer Code"));
        device.tap("OK");
        assertTrue(device.texts().contains("This device is not recognized. You will either need to transfer a provision code to it, or get a new provision."));

        // Cancel leaves the transfer and returns to the PIN pad of the same provision.
        device.tap("cancel_transfer_button");
        assertEquals("Demo Church", device.title());
        assertTrue(device.find("gvPinPad") != null);
    }

    @Test
    public void transfersThatCannotReachTheServerShowAsFailed() {
        device.server.provision(CODE).addProperty("deviceudid", "another-phone");
        device.start();
        device.addProvision(CODE);
        device.pin("1234");
        // The server is stopped after login, so the transfer request cannot connect.
        device.server.stop();
        enterTransferCode("K7M2P9QX");
        // The connection failure is reported with the same dialog as a wrong code.
        assertTrue(dialogTexts().contains("Wrong Transfer Code"));
        device.tap("OK");

        // The link path also shows its toast first, then falls back to the login page with an
        // unknown error.
        device.link(CoreJobsTest.LINKS + "resetcode/K7M2P9QX?provisioncode=" + CODE);
        assertEquals("Transferring provision, please wait", device.toast());
        assertEquals(LoginPageControl.class, device.activity().getClass());
        assertTrue(device.texts().contains("There was an unknown error."));
    }

    @Test
    public void theErrorScreenNamesATimeoutAndAnUnsupportedVersion() throws Exception {
        // The socket binds a free port and listens, but nothing ever reads or answers, so the
        // app's request gets no reply; the socket closes only after start returns.
        try (ServerSocket silent = new ServerSocket(0)) {
            ConnectionConstants.FERRET_URL = "https://localhost:" + silent.getLocalPort();
            device.start();
        }
        assertEquals(ErrorActivity.class, device.activity().getClass());
        assertEquals("CDM+ Mobile cannot access the Internet. Please ensure you have a working Internet connection and launch CDM+ Mobile again.",
                text("tvErrorMessage"));

        // The URL is pointed back at the stub server, and FERRET_VERSION is changed so the version
        // check fails; tearDown restores it.
        ConnectionConstants.FERRET_URL = "https://localhost:" + device.server.port();
        ConnectionConstants.FERRET_VERSION = "2.2";
        device.start();
        assertEquals(ErrorActivity.class, device.activity().getClass());
        // The expected message starts with a space and is compared exactly.
        assertEquals(" You are using an invalid version of CDM+. Please update your CDM+ to the latest version!", text("tvErrorMessage"));
        device.tap("bGetInfo");
        // This help link differs from the one on the old-database page.
        assertEquals("https://help.examplesoft.example/mobile/cdm+-mobile-requirements/update-to-cdm+-mobile-required",
                device.outside.get(device.outside.size() - 1).getData().toString());
    }

    @Test
    public void settingsKeepThePreviousCodeAndAnOldDatabaseLeadsBackToTheError() {
        // With the old version in place, each provision set through Settings ends on the error
        // page.
        device.server.system().addProperty("version", "10.4");
        device.start().menu("action_settings");
        // Each code set loads a database too old to use, which leads back to the error page.
        device.type("etProvisionCode", CODE).tap("bSet").menu("action_settings");
        device.type("etProvisionCode", DEMO_CHURCH).tap("bSet");
        // Setting the second code makes the first the previous one, both in the shared preferences
        // and in the application field.
        assertEquals(CODE, app().getSharedPreferences(RalbenixApplication.PREFS_NAME, 0).getString("previousProvision", ""));
        assertEquals(CODE, app().previousProvisionCode);
        assertEquals(ErrorActivity.class, device.activity().getClass());
    }

    @Test
    public void aShortScreenOffKeepsTheScreen() {
        device.start();
        device.addProvision(CODE);
        device.pin("1234");
        // Ten minutes and fifty seconds count as ten whole minutes, not more than ten.
        device.screenOff((10 * 60 + 50) * 1000);
        assertEquals(LauncherPhone.class, device.activity().getClass());
    }

    @Test
    public void aPushOnTheLoginPageOpensTheReminderAfterTheLogin() {
        device.start();
        device.addProvision(CODE);
        // The push arrives while the login page is still showing.
        device.push("visitationID=42");
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(0);
        // With no body in the payload, the notification text falls back to "Visitation".
        assertEquals("Visitation", notification.extras.getString(Notification.EXTRA_TEXT));
        // Before login the notification has no tap action; the reminder opens after the PIN
        // instead.
        assertNull(notification.contentIntent);
        device.pin("1234");
        assertEquals(RemindersInfoPhone.class, device.activity().getClass());
    }

    @Test
    public void aFingerprintMismatchOrErrorLeavesThePinPage() {
        device.start();
        device.addProvision(CODE);
        device.pin("1234");
        device.start();
        device.tap("touch_id_button");
        // finger(false) reports a failed match, which shows the invalid-PIN text.
        device.finger(false);
        assertEquals(device.activity().getString(R.string.invalid_pin), text("tvPinError"));
        // A hardware error from the prompt shows as a toast with the error text, and the login
        // page stays.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE, "Sensor busy");
        device.settle();
        assertEquals("Authentication error: Sensor busy", device.toast());
        assertEquals(LoginPageControl.class, device.activity().getClass());
    }
}
