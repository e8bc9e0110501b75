package com.ralbenix.base.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralbenix.device.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

/** Issue 7's tablet kiosk: launcher screen, family search, the one-screen mark, confirmation, return. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class CheckInTabletTest {
    Device device;

    @Before
    public void setUp() throws Exception {
        device = new Device();
    }

    @After
    public void tearDown() {
        device.stop();
    }

    /**
     * In the combination the Nursery skips class selection: Mary is queued into her preferred
     * class there at once; John and Noah, who have none there, are left to choose (Emma is
     * already checked in).
     */
    @Test
    public void aFamilyIsMarkedOnOneScreenAndTheKioskReturnsToItsStart() {
        CheckInPhoneTest.openCheckIn(device);
        assertEquals(CheckInTablet.class, device.activity().getClass());
        device.tap("Sunday Combo").menu("action_to_checkin_launcher");
        assertTrue(device.texts().contains("Welcome! Scan your badge or card to check in."));
        device.tap("bManual").type("etSearchBar", "Smith").tap("Smith Family");
        assertTrue(device.texts().containsAll(List.of("John Smith", "Mary Smith", "Emma Smith", "Noah Smith", "Events", "Classes")));
        device.tap("Noah Smith").tap("Sunday School").menu("action_confirm_checkin");
        assertTrue(device.texts().containsAll(List.of("Mary Smith", "Nursery Room", "Noah Smith", "Grade 1",
                "Please collect your badge from the printer.")));
        assertEquals(List.of("1002 12 Nursery Room false", "1004 11 Grade 1 true"), CheckInPhoneTest.sent(device));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        device.settle();
        assertTrue(device.texts().contains("Welcome! Scan your badge or card to check in."));
    }
}
