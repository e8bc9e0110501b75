package com.ralbenix.base.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralbenix.base.DeviceTest;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

/** The tablet kiosk: launcher screen, family search, the one-screen mark, confirmation, return. */
@Config(qualifiers = "xlarge-land")
public class CheckInTabletTest extends DeviceTest {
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
        device.elapse(5000);
        assertTrue(device.texts().contains("Welcome! Scan your badge or card to check in."));
    }
}
