package com.ralbenix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ralbenix.base.LoginScreen.LoginPageControl;
import com.ralbenix.device.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 2's jobs: first start, adding a provision, PIN login and the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginHomeTest {
    static final String CODE = "0f3c2a9e-5b7d-4e21-9a6c-1d2e3f4a5b6c";

    Device device;

    @Before
    public void setUp() throws Exception {
        device = new Device();
    }

    @After
    public void tearDown() {
        device.stop();
    }

    private void pin(String digits) {
        for (char digit : digits.toCharArray()) {
            device.tap(String.valueOf(digit));
        }
        device.tap("Go");
    }

    /** Adds the seed provision through the login pager's last page. */
    private void addProvision(String code) {
        device.swipe().tap("bAddProvision").type("edit_provision", code).tap("save_button");
    }

    @Test
    public void firstStartTakesTheDemoAndAnyPinLogsIn() {
        device.start();
        assertEquals(LoginPageControl.class, device.activity().getClass());
        assertEquals("CDM+: DEMO", ((androidx.appcompat.widget.Toolbar) device.find("app_bar")).getTitle());
        pin("9999");
        assertEquals(LauncherPhone.class, device.activity().getClass());
        assertTrue(device.texts().contains("Individuals"));
    }

    @Test
    public void addingAProvisionLoadsItsLoginPage() {
        device.start();
        device.swipe().tap("bAddProvision").type("edit_provision", "no-such-provision").tap("save_button");
        assertTrue(((TextView) device.find("provision_error")).getText().toString()
                .startsWith("This provision does not exist"));
        device.type("edit_provision", CODE).tap("save_button");
        assertEquals("Provision " + CODE + " successfully loaded.", device.toast());
        assertEquals("Grace Community Church", device.title());
    }

    @Test
    public void pinLoginChecksThePinAndBindsTheDevice() {
        device.start();
        addProvision(CODE);
        pin("1111");
        assertEquals(device.activity().getString(R.string.invalid_pin), ((TextView) device.find("tvPinError")).getText().toString());
        device.tap("X");
        pin("1234");
        assertEquals(LauncherPhone.class, device.activity().getClass());
        assertEquals(Device.DEVICE_ID, device.server.provision(CODE).get("deviceudid").getAsString());
    }
}
