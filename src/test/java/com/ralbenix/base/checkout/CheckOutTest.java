/*
 * Tests check-out on a simulated device: a tag scan finds a check-in, the match screen shows the
 * name for 0.7 seconds, a second tag may be required, then the collector is chosen and confirmed.
 * Results are read from the stub server through checkedOutBy. setUp logs in and opens the
 * Check-Out tile before every test, so each test starts at the first scan.
 */
package com.ralbenix.base.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralbenix.base.LauncherPhone;
import com.ralbenix.base.DeviceTest;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

import stubs.server.CheckInArea;

/** The check-out job: first scan, the match screen, the second scan, who collects, confirm. */
public class CheckOutTest extends DeviceTest {
    /**
     * Runs before each test, so each one starts on the initial scan screen.
     */
    @Before
    public void setUp() throws Exception {
        device.start().addProvision(CODE);
        device.pin("1234").tap("Check-Out");
    }

    /** Who checked the record out, or null while it is open. */
    private Integer checkedOutBy(int id) {
        for (JsonElement element : device.server.area(CheckInArea.class).checkins()) {
            JsonObject record = element.getAsJsonObject();
            if (record.get("id").getAsInt() == id) {
                return record.has("checkedoutby") ? record.get("checkedoutby").getAsInt() : null;
            }
        }
        throw new AssertionError("no check-in " + id);
    }

    /** The match screen shows the name for 0.7 seconds. */
    private void shown() {
        device.elapse(700);
    }

    /** Types a code into the "Enter barcode" dialog. */
    private void enter(String code) {
        // Opens the manual entry dialog, finds its first EditText and types the code before
        // pressing OK.
        device.tap("button_manual");
        ((EditText) field(device.dialog().getWindow().getDecorView())).setText(code);
        device.tap("OK");
    }

    /**
     * Depth-first search through the view tree that returns the first EditText found, or null if
     * there is none.
     */
    private static View field(View view) {
        if (view instanceof EditText) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = field(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aScannedTagIsCheckedOutByAnAuthorisedCollector() {
        // Scanning 02009001 finds check-in 9001, Emma Smith. After the name shows, the collectors
        // for her class are listed with their relations.
        device.scan("02009001");
        assertTrue(device.texts().contains("Emma Smith"));
        shown();
        assertTrue(device.texts().containsAll(List.of("Who is checking Emma Smith out of Grade 1?", "Smith, John", "Father",
                "Smith, Mary", "Mother")));
        device.tap("Smith, Mary");
        assertTrue(device.texts().contains("Are you sure you want to check out this individual?"));
        device.tap("YES");
        assertTrue(device.texts().containsAll(List.of("Check-Out Complete", "Emma Smith was checked out.")));
        // Confirming stores Mary's id 1002 as the collector, and OK returns to the first scan
        // layout.
        assertEquals(Integer.valueOf(1002), checkedOutBy(9001));
        device.tap("OK");
        assertEquals("CO_INITIAL_SCAN", ((CheckOutActivity) device.activity()).layout);
    }

    @Test
    public void theMatchScreenStopsTagsThatCannotBeCheckedOutHere() {
        device.scan("02009005");
        // Each refusal offers a rescan: a record already checked out, an event that refuses manual
        // entry, and an unknown tag.
        assertTrue(device.texts().contains("Olivia Jones is already checked out"));
        device.tap("buttonRescanBoth");
        enter("9004");
        assertTrue(device.texts().contains("The event that Olivia Jones is checked into does not allow manual check-out."));
        device.tap("buttonRescanBoth").scan("02009999");
        assertTrue(device.texts().contains("Check-In Not Found"));
        // A device whose provision limits check-out to other classes.
        ((com.ralbenix.surancore.RalbenixApplication) device.activity().getApplication()).getConnectionInfo().checkOutGroups = "101";
        device.tap("buttonRescanBoth").scan("02009004");
        assertTrue(device.texts().contains("This device is not authorized to check-out from this event."));
        assertEquals(null, checkedOutBy(9004));
    }

    @Test
    public void aMatchingSecondTagIsNeededAndAMismatchOffersBothRescans() {
        device.scan("02009002");
        shown();
        assertTrue(device.texts().contains("Second Scan"));
        // A second tag that does not match the first shows both rescan buttons. Rescanning only
        // the last tag with the matching code moves on to the collectors.
        device.scan("02009001");
        assertTrue(device.find("buttonRescanLast") != null && device.find("buttonRescanBoth") != null);
        device.tap("buttonRescanLast").scan("02009002");
        assertTrue(device.texts().containsAll(List.of("Who is checking Noah Smith out of Nursery Room?", "Smith, Mary")));
    }

    @Test
    public void aVisitorChildsCollectorsLoadAndOtherOffersEveryone() {
        device.scan("02009003");
        shown();
        // Other lists everyone on top of the child's own collectors; John is stored as 1001.
        assertTrue(device.texts().containsAll(List.of("Smith, Mary", "Neighbour", "Other")));
        device.tap("Other");
        assertTrue(device.texts().containsAll(List.of("Jones, Olivia", "Smith, John")));
        device.tap("Smith, John").tap("YES");
        assertEquals(Integer.valueOf(1001), checkedOutBy(9003));
    }

    @Test
    public void theLauncherItemGoesHome() {
        // The launcher menu item leaves check-out for the phone home screen.
        device.menu("action_launcher");
        assertEquals(LauncherPhone.class, device.activity().getClass());
    }
}
