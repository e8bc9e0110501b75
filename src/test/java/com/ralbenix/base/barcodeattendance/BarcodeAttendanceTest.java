/*
 * Tests barcode attendance on a simulated device. openScanner logs in, sets the date through the
 * date dialog, optionally turns on kiosk mode and picks the group before any scan. Each scan shows
 * a result that clears after three seconds, and the tests wait for that before scanning again. The
 * tests check the marks the stub server records and the PIN prompts that guard flipping the camera
 * and leaving in kiosk mode.
 */
package com.ralbenix.base.barcodeattendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.ralbenix.base.DeviceTest;

import org.junit.Test;

import java.util.Set;

import stubs.server.ChurchesArea;

/** The barcode attendance job: setup, scanning, manual entry and the kiosk PIN. */
public class BarcodeAttendanceTest extends DeviceTest {
    /**
     * Result texts the screen shows for an accepted scan and for a refused one.
     */
    static final String MARKED = "You have been marked as Attending";
    static final String NOT_INDIVIDUAL = "Not an Individual Barcode";

    /** Logs in, opens Barcode Attendance, picks 20 Apr 2025 and the kiosk switch, then the group. */
    private void openScanner(boolean kiosk) {
        device.start();
        device.addProvision(CODE);
        device.pin("1234").tap("Barcode Attendance");
        assertEquals(BarcodeAttendanceActivity.class, device.activity().getClass());
        device.tap("bDate");
        DatePickerDialog picker = (DatePickerDialog) device.dialog();
        // Month 3 is April, so the date is 20 April 2025, and the marks below carry 2025-04-20.
        picker.updateDate(2025, 3, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.settle();
        assertEquals("Sun, 20 Apr 2025", text("tvDate"));
        if (kiosk) {
            device.tap("switchKiosk");
        }
        device.tap("Adult Bible Study");
        assertEquals("Scanning for those attending Adult Bible Study", text("tvScan"));
    }

    private String text(String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    private Set<String> marks() {
        return device.server.area(ChurchesArea.class).attendances();
    }

    /** The result on the screen clears after three seconds and the scanner looks again. */
    private void waitForTheResultToClear() {
        // Advances the clock 3000 ms, the time the result stays on screen; a scan made before that
        // is not acted on.
        device.elapse(3000);
    }

    /** Types into the open dialog's field and presses OK. */
    private void answerDialog(String typed) {
        // Types into the open dialog's field and presses its positive button.
        AlertDialog dialog = (AlertDialog) device.type("", typed).dialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.settle();
    }

    @Test
    public void scansAndManualEntryMarkTheGroupsPeople() {
        openScanner(false);
        // Scanning 00000101 records individual 101 under group 11 for the picked date.
        device.scan("00000101");
        assertEquals(MARKED, text("tvResult"));
        assertEquals(Set.of("11|2025-04-20|individual|101"), marks());

        waitForTheResultToClear();
        device.scan("00009999");
        assertEquals(NOT_INDIVIDUAL, text("tvResult"));

        waitForTheResultToClear();
        // This code differs from the accepted one only in its leading digits and is refused as
        // well.
        device.scan("01000101");
        assertEquals(NOT_INDIVIDUAL, text("tvResult"));

        waitForTheResultToClear();
        device.tap("button_manual");
        // Manual entry takes a bare id: 102 is marked without a barcode.
        answerDialog("102");
        assertEquals(MARKED, text("tvResult"));
        assertEquals(Set.of("11|2025-04-20|individual|101", "11|2025-04-20|individual|102"), marks());
    }

    @Test
    public void aBadgeHeldInViewIsMarkedOnceUntilTheResultClears() {
        openScanner(false);
        device.scan("00000101");
        // Clears the server's marks, so any mark made by the repeat scan would show up; none does
        // while the result is still on screen.
        marks().clear();
        device.scan("00000101");
        assertTrue(marks().isEmpty());

        waitForTheResultToClear();
        device.scan("00000101");
        assertEquals(Set.of("11|2025-04-20|individual|101"), marks());
    }

    @Test
    public void inKioskModeFlippingAndLeavingAskForTheLoginPin() {
        openScanner(true);
        // Camera ids here are 0 and 1, so 1 − camera is the other one after the PIN allows the
        // flip.
        int camera = ((BarcodeAttendanceActivity) device.activity()).currentCameraId;
        device.tap("button_flip");
        assertTrue(device.texts().contains("Enter PIN to Flip"));
        answerDialog("1234");
        assertEquals(1 - camera, ((BarcodeAttendanceActivity) device.activity()).currentCameraId);

        device.back();
        // A wrong PIN keeps the scanner open; only the login PIN lets back return to the group
        // list. The kiosk flag stays saved in the MyProvision preferences.
        answerDialog("0000");
        assertTrue(device.find("cameraPreview") != null);
        device.back();
        answerDialog("1234");
        assertTrue(device.find("lvGroups") != null);
        assertTrue(device.activity().getSharedPreferences("MyProvision", Context.MODE_PRIVATE).getBoolean("kioskMode", false));
    }
}
