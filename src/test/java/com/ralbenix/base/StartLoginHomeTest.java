/*
 * Covers the app's entry path on a simulated device: first start on the demo provision, adding a
 * provision by code, PIN login, the home screen's tiles and menu, and the tablet variant. Each
 * test builds its own state on the stub server before device.start(), because the app reads the
 * provision and system settings while it starts and logs in.
 */
package com.ralbenix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ralbenix.base.LoginScreen.LoginPageControl;
import com.ralbenix.device.Device;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** First start, adding a provision, PIN login and the home screen. */
public class StartLoginHomeTest extends DeviceTest {
    @Test
    public void firstStartTakesTheDemoAndAnyPinLogsIn() {
        device.start();
        assertEquals(LoginPageControl.class, device.activity().getClass());
        // With no provision added, the login page runs on the demo provision, whose title is shown
        // on the toolbar and which takes any PIN.
        assertEquals("CDM+: DEMO", ((androidx.appcompat.widget.Toolbar) device.find("app_bar")).getTitle());
        device.pin("9999");
        assertEquals(LauncherPhone.class, device.activity().getClass());
        assertTrue(device.texts().contains("Individuals"));
    }

    @Test
    public void addingAProvisionLoadsItsLoginPage() {
        device.start();
        // An unknown code leaves the error text on the provision form; typing the real code into
        // the same form and saving loads it.
        device.addProvision("no-such-provision");
        assertTrue(((TextView) device.find("provision_error")).getText().toString()
                .startsWith("This provision does not exist"));
        device.type("edit_provision", CODE).tap("save_button");
        assertEquals("Provision " + CODE + " successfully loaded.", device.toast());
        assertEquals("Grace Community Church", device.title());
    }

    @Test
    public void pinLoginChecksThePinAndBindsTheDevice() {
        device.start();
        device.addProvision(CODE);
        device.pin("1111");
        // A wrong PIN shows the app's invalid_pin string. X is tapped before the next PIN is
        // entered.
        assertEquals(device.activity().getString(R.string.invalid_pin), ((TextView) device.find("tvPinError")).getText().toString());
        device.tap("X");
        device.pin("1234");
        assertEquals(LauncherPhone.class, device.activity().getClass());
        // A successful login stores this device's id as the provision's deviceudid on the server.
        assertEquals(Device.DEVICE_ID, device.server.provision(CODE).get("deviceudid").getAsString());
    }

    @Test
    public void aSystemWithoutAPlanGetsThePlanDialog() {
        // With has-system-plan false, a correct PIN does not reach the home screen: the login page
        // stays up with the upgrade message.
        device.server.system().addProperty("has-system-plan", false);
        device.start();
        device.addProvision(CODE);
        device.pin("1234");
        assertEquals(LoginPageControl.class, device.activity().getClass());
        assertTrue(device.texts().contains("Upgrade CDM+ to the latest version."));
    }

    @Test
    public void theHomeScreenOffersTheAllowedAppsAndLogsOut() {
        // Switching off receiptsapp and coapp hides the Receipts and Check-Out tiles while the
        // other tiles stay.
        device.server.provision(CODE).addProperty("receiptsapp", false);
        device.server.provision(CODE).addProperty("coapp", false);
        device.start();
        device.addProvision(CODE);
        device.pin("1234");
        assertTrue(device.texts().containsAll(java.util.Arrays.asList("Individuals", "Attendance",
                "Barcode Attendance", "Check-In", "Churches", "Reminders")));
        assertFalse(device.texts().contains("Receipts"));
        assertFalse(device.texts().contains("Check-Out"));
        device.menu("About");
        assertEquals(About.class, device.activity().getClass());
        assertTrue(device.texts().contains(CODE));
        // Back returns from About to the home screen, where the logout item leads back to the
        // login page.
        device.back().menu("action_logout");
        assertEquals(LoginPageControl.class, device.activity().getClass());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void aTabletGetsTheTabletHomeScreen() {
        device.start();
        device.pin("0000");
        // The xlarge-land qualifier selects Launcher rather than LauncherPhone.
        assertEquals(Launcher.class, device.activity().getClass());
    }
}
