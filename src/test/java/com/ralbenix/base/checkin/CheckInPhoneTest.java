/*
 * Tests phone check-in on a simulated device: choosing an event set, the scanner setting that
 * decides the first screen, badge scans, and the family search down to event and class choice.
 * Check-ins are read back from the stub server through sent(), which keeps only records with ids
 * of 9100 or more. CheckInTabletTest uses openCheckIn and sent as well.
 */
package com.ralbenix.base.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralbenix.base.DeviceTest;
import com.ralbenix.device.Device;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.CheckInArea;

/** The phone check-in jobs: event sets, badge scans and the family search. */
public class CheckInPhoneTest extends DeviceTest {
    /** Logs in with the seed provision and opens the Check-In tile. */
    static void openCheckIn(Device device) {
        // Starts the app, adds the seed provision, logs in and opens Check-In; the caller then
        // picks an event set.
        device.start().addProvision(CODE);
        device.pin("1234").tap("Check-In");
    }

    /** The check-ins the server keeps that this test made (the seed's ids are below 9100). */
    static List<String> sent(Device device) {
        // Formats each new check-in as "individual event class printed", so one test can compare
        // everything sent in one list. Records below id 9100 are skipped.
        List<String> sent = new ArrayList<>();
        for (JsonElement element : device.server.area(CheckInArea.class).checkins()) {
            JsonObject record = element.getAsJsonObject();
            if (record.get("id").getAsInt() >= 9100) {
                sent.add(record.get("individual_id").getAsInt() + " " + record.get("event_id").getAsInt() + " "
                        + record.get("mastercode_desc").getAsString() + " " + record.get("marked_for_print").getAsBoolean());
            }
        }
        return sent;
    }

    @Test
    public void choosingASetLoadsItsEventsAndTheScannerSettingChoosesTheNextScreen() {
        openCheckIn(device);
        assertTrue(device.texts().contains("Sunday Morning"));
        device.tap("Sunday Morning").tap("bScannerSettings").tap("rDisable");
        // The scanner setting's summary is the last text on the screen.
        assertEquals("Scanner Settings: Disabled", device.texts().get(device.texts().size() - 1));
        device.menu("action_to_checkin_launcher");
        assertEquals(CheckInPhone.class, device.activity().getClass());
        // With the scanner disabled, the launcher opens on the family layout CIFAMILY, and the
        // chosen set holds two events.
        assertEquals("CIFAMILY", ((CheckInSuper) device.activity()).layout);
        assertEquals(2, ((CheckInSuper) device.activity()).selectedSet.events.eventNames.size());
    }

    @Test
    public void scanningABadgeChecksTheIndividualIntoTheirPreferredClass() {
        openCheckIn(device);
        // Scanning 00001003 checks individual 1003 into event 21's Club Juniors, with the badge
        // marked for printing.
        device.tap("Wednesday Kids Club").menu("action_to_checkin_launcher").scan("00001003");
        assertEquals("CICONFIRM", ((CheckInSuper) device.activity()).layout);
        assertTrue(device.texts().containsAll(List.of("Emma Smith", "Club Juniors", "Please collect your badge from the printer.")));
        assertEquals(List.of("1003 21 Club Juniors true"), sent(device));
    }

    @Test
    public void aWrongCodeAndABadgeWithNothingLeftAreRefused() {
        openCheckIn(device);
        // A refused code shows the message and sends nothing.
        device.tap("Wednesday Kids Club").menu("action_to_checkin_launcher").scan("05001003");
        assertTrue(device.texts().contains("Not an Individual or Address Barcode"));
        // The red mark clears after 3 seconds, and the scanner reads again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // A code of a known type whose id is not a number is refused the same way.
        device.scan("00ABC123");
        assertTrue(device.texts().contains("Not an Individual or Address Barcode"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // A badge whose check-ins are all done is refused too, and the screen stays on CISCANNER.
        device.scan("00001101");
        assertTrue(device.texts().contains("All Check-Ins complete for this barcode"));
        assertEquals("CISCANNER", ((CheckInSuper) device.activity()).layout);
        assertEquals(List.of(), sent(device));
    }

    @Test
    public void aFamilyFoundByNameChecksInEachMarkedMemberPerEventAndClass() {
        openCheckIn(device);
        device.tap("Sunday Morning").menu("action_to_checkin_launcher").tap("Family Search");
        device.type("etSearchBar", "Smith").tap("Smith Family");
        device.tap("Emma Smith").tap("Noah Smith").tap("bStart");
        // Marked members are handled in turn, with Emma first; the event list offers her Grade 1.
        assertTrue(device.texts().containsAll(List.of("Choose the event to check Emma Smith into.", "Grade 1")));
        // Emma is already in Sunday School: it cannot be picked again.
        device.tap("Sunday School");
        assertTrue(device.texts().contains("Choose the event to check Emma Smith into."));
        // Picking Nursery for Emma moves on to Noah without a class screen.
        device.tap("Nursery");
        assertTrue(device.texts().contains("Choose the event to check Noah Smith into."));
        device.tap("Sunday School").tap("Grade 2").menu("action_confirm_checkin");
        assertEquals("CICONFIRM", ((CheckInSuper) device.activity()).layout);
        assertTrue(device.texts().containsAll(List.of("Emma Smith", "Nursery Room", "Noah Smith", "Grade 2",
                "Please collect your badge from the printer.")));
        // Emma goes to event 12's Nursery Room without printing, and Noah to event 11's Grade 2
        // with printing.
        assertEquals(List.of("1003 12 Nursery Room false", "1004 11 Grade 2 true"), sent(device));
    }

    @Test
    public void aLonePersonFoundByNameIsCheckedInWithOneConfirm() {
        openCheckIn(device);
        // Neither of the set's events skips class selection.
        device.tap("Sunday Classes").menu("action_to_checkin_launcher").tap("Family Search");
        device.type("etSearchBar", "Noah").tap("Noah Smith").tap("Sunday School");
        // The scanner, the search, the event screen and one class screen.
        assertEquals(4, ((CheckInSuper) device.activity()).getSupportFragmentManager().getBackStackEntryCount());
        device.tap("Grade 2").menu("action_confirm_checkin");
        assertEquals("CICONFIRM", ((CheckInSuper) device.activity()).layout);
        assertEquals(List.of("1004 11 Grade 2 true"), sent(device));
    }

    @Test
    public void aSecondStartPreloadsEveryEventAndAnEmptySearchOrStartCanBeRetried() {
        openCheckIn(device);
        // Opening a set, backing out and opening another tests the second start. Every event of
        // that set must then already have a non-empty group list.
        device.tap("Sunday Morning").menu("action_to_checkin_launcher").back();
        device.tap("Sunday Combo").menu("action_to_checkin_launcher");
        for (com.ralbenix.base.models.CICOEvents event : ((CheckInSuper) device.activity()).selectedSet.events.eventNames) {
            assertTrue(event.description, event.groups != null && !event.groups.groupNames.isEmpty());
        }
        device.tap("Family Search").type("etSearchBar", "Nobody");
        // An unmatched name shows a message instead of a list, and a new search can follow.
        assertTrue(device.texts().contains("No families match that name."));
        device.type("etSearchBar", "Smith").tap("Smith Family").tap("bStart");
        // Starting with nobody marked keeps the member list open; after Noah is marked, the same
        // button moves on.
        assertEquals("CIMARKFAMILY", ((CheckInSuper) device.activity()).layout);
        device.tap("Noah Smith").tap("bStart");
        assertTrue(device.texts().contains("Choose the event to check Noah Smith into."));
    }
}
