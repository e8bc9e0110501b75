/*
 * Exercises attendance marking on a simulated device: the phone path goes from the settings screen
 * (date and group) to the marking lists, and the tablet does date, group and marks on one screen.
 * Marks are read back from the stub server as strings of group, ISO date, kind and id. chooseGroup
 * and pickDate make the group picker result and the date dialog happen as they would on a device,
 * then settle the main looper before the next assertion.
 */
package com.ralbenix.base.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TextView;

import com.ralbenix.base.DeviceTest;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Set;

import stubs.server.ChurchesArea;

/** The attendance jobs: marking on the phone (settings, group select, lists) and on the tablet. */
public class AttendanceTest extends DeviceTest {
    /**
     * Logs in with the seed provision and taps the Attendance tile.
     */
    private void openAttendance() {
        device.start();
        device.addProvision(CODE);
        device.pin("1234").tap("Attendance");
    }

    /**
     * The server's current attendance marks. Tests compare the whole set, so an extra or missing
     * mark fails.
     */
    private Set<String> marks() {
        return device.server.area(ChurchesArea.class).attendances();
    }

    /** The settings screen's group picker: the picked group comes back as the result, as Android delivers it. */
    private void chooseGroup(String name) {
        // The settings activity is captured before the tap and the picker after it, because
        // tapping a group finishes the picker. Robolectric does not return the result by itself,
        // so the picker's result code and intent are passed to the settings activity by hand.
        Activity settings = device.activity();
        device.tap("bGoToChooseGroup");
        Activity select = device.activity();
        device.tap(name);
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        shadowOf(settings).receiveResult(request.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        device.settle();
    }

    /** The date button's picker: the finger sets the wheels (months from 0) and presses OK. */
    private void pickDate(int year, int month, int day) {
        device.tap("bDate");
        DatePickerDialog picker = (DatePickerDialog) device.dialog();
        // Months count from 0 here, so (2025, 11, 20) is 20 December 2025.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.settle();
    }

    @Test
    public void thePhoneMarksAndUnmarksAGroupsPeopleForADate() {
        openAttendance();
        assertEquals(AttendanceSettings.class, device.activity().getClass());
        ((DatePicker) device.find("dpAttendanceDate")).updateDate(2025, 3, 20);
        chooseGroup("Adult Bible Study");
        assertEquals("Adult Bible Study", ((TextView) device.find("bGoToChooseGroup")).getText().toString());
        device.tap("bGoToMarkAttendance");

        assertEquals(AttendanceMarkAttendance.class, device.activity().getClass());
        assertTrue(device.texts().containsAll(Arrays.asList("Individuals (5)", "In Attendance (0)",
                "Carter, John", "Carter, Mary", "Fischer, Hanna")));
        // Searching a full name narrows the list to that person.
        device.type("etAttendanceSearch", "Mary Carter");
        assertTrue(device.texts().contains("Carter, Mary"));
        assertFalse(device.texts().contains("Carter, John"));
        device.tap("btnClear").type("etAttendanceSearch", "");

        device.tap("Carter, John").tap("Fischer, Hanna");
        // John is recorded as individual 101 and Hanna as visitor 4001, both under group 11.
        // Marked people leave the first list, so its count drops from 5 to 3.
        assertEquals(Set.of("11|2025-04-20|individual|101", "11|2025-04-20|visitor|4001"), marks());
        assertTrue(device.texts().containsAll(Arrays.asList("Individuals (3)", "In Attendance (2)")));
        assertFalse(device.texts().contains("Carter, John"));

        // The in-attendance list holds the marked people; tapping one there removes that mark.
        device.tap("rIn");
        assertTrue(device.texts().containsAll(Arrays.asList("Carter, John", "Fischer, Hanna")));
        device.tap("Fischer, Hanna");
        assertEquals(Set.of("11|2025-04-20|individual|101"), marks());
        assertTrue(device.texts().contains("In Attendance (1)"));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void theTabletMarksAndUnmarksOnOneScreen() {
        device.start();
        device.pin("9999").tap("Attendance");
        assertEquals(AttendanceMarkAttendanceTablet.class, device.activity().getClass());

        // A second pick replaces the first date; month 11 gives December, shown as a short
        // weekday, day, month and year.
        pickDate(2025, 11, 20);
        assertEquals("Sat, 20 Dec 2025", ((TextView) device.find("tvDate")).getText().toString());
        pickDate(2025, 11, 24);
        assertEquals("Wed, 24 Dec 2025", ((TextView) device.find("tvDate")).getText().toString());

        device.tap("Youth Group");
        assertTrue(device.texts().containsAll(Arrays.asList("Individuals (2)", "In Attendance (0)", "Carter, Emma", "Nguyen, Linh")));
        device.tap("Nguyen, Linh");
        // Youth Group marks go under group 12, with Linh as individual 202; a second tap on the
        // same name removes the mark.
        assertEquals(Set.of("12|2025-12-24|individual|202"), marks());
        assertTrue(device.texts().containsAll(Arrays.asList("Individuals (1)", "In Attendance (1)")));
        device.tap("Nguyen, Linh");
        assertTrue(marks().isEmpty());
        assertTrue(device.texts().contains("In Attendance (0)"));
    }
}
