/*
 * Exercises one person's Visitation tab. setUp logs in and opens Carter, John's visitations, so
 * every test starts on that list. record() and newest() read the stub server's visitation records,
 * and pickDate fills the open date dialog. The tests check the list text, which buttons the detail
 * shows for owned and unowned records, and the reminder actions. They also check the exact fields
 * an add or edit sends, including how bad numbers are coerced.
 */
package com.ralbenix.base.individuals.visitation;

import static com.ralbenix.base.individuals.pastoral.PastoralTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.webkit.WebView;


import com.google.gson.JsonObject;
import com.ralbenix.base.R;
import com.ralbenix.base.DeviceTest;
import com.ralbenix.device.Device;

import org.junit.Before;
import org.junit.Test;

import java.time.LocalDate;
import java.util.List;

import stubs.server.PastoralArea;

/** An individual's visitation records, their detail, reminders, add and edit. */
public class VisitationTest extends DeviceTest {
    @Before
    public void setUp() throws Exception {
        device.start();
        device.addProvision(CODE);
        device.pin("1234").tap("Individuals").tap("All Individuals").tap("Carter, John");
        device.tap("Open navigation drawer").tap("Visitation");
    }

    JsonObject record(int id) {
        return device.server.area(PastoralArea.class).record("visitations", id);
    }

    JsonObject newest() {
        List<JsonObject> records = device.server.area(PastoralArea.class).records("visitations");
        // Treats the last stored visitation as the one the test has just added.
        return records.get(records.size() - 1);
    }

    void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) device.dialog();
        // Takes a 1-based month and converts it to the picker's 0-based one, so pickDate(2026, 1,
        // 5) picks 5 January 2026. The settle after OK lets the form update.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.settle();
    }

    @Test
    public void theListShowsTypeAndStaffAndTheOwnerSnoozesAndDeletes() {
        // Each row shows its date, followed by a line that joins the visit type and the staff name
        // with " - ".
        assertTrue(device.screen(), device.texts().containsAll(List.of(row(-2), "Phone Call - Sarah Jones",
                row(-20), "Home Visit - Pastor John Miller", row(-40), "Hospital Visit - Sarah Jones")));
        device.tap(row(-20));
        String summary = shadowOf((WebView) device.activity().findViewById(R.id.wvVisitation)).getLastLoadDataWithBaseURL().data;
        assertTrue(summary.contains("Brought a meal."));
        device.tap("bRemind1").tap("Snooze 1 day");
        // Snooze 1 day on record 501 moves its follow-up to tomorrow's ISO date and keeps its
        // reminder flag at 1.
        assertEquals(LocalDate.now().plusDays(1).toString(), record(501).get("followupdate").getAsString());
        assertEquals(1, record(501).get("needsreminder").getAsInt());
        assertNotNull(device.hold(row(-20)).dialog());
        device.tap("Yes");
        assertNull(record(501));
        assertTrue(device.texts().contains(row(-40)));
        assertTrue(!device.texts().contains(row(-20)));
        // Deleting one of three rows leaves the others, so the empty message stays hidden.
        assertTrue(!device.texts().contains("No Visitation Found!"));
    }

    @Test
    public void theDetailsButtonsFollowOwnerAndReminderAndOnlyOwnRowsDelete() {
        // The record from 40 days ago is not the user's own. A long press gives no dialog, and its
        // detail shows an edit button but no reminder or delete button.
        assertNull(device.hold(row(-40)).dialog());
        device.tap(row(-40));
        assertTrue(device.find("bEdit4") != null && device.find("bRemind2") == null && device.find("bDelete2") == null);
        device.back().tap(row(-2));
        assertTrue(device.find("bEdit3") != null && device.find("bRemind2") != null);
        // Completing the reminder on record 505 clears needsreminder to 0.
        device.tap("bRemind2").tap("Complete");
        assertEquals(0, record(505).get("needsreminder").getAsInt());
    }

    @Test
    public void anAddedVisitSendsNumberMileageStaffTypeOwnerAndReminderAndAnEditIsPut() {
        device.tap("action_add").tap("bDate");
        pickDate(2026, 1, 5);
        device.type("etNumber", "2").type("etMileage", "7.5");
        device.tap("bStaff").tap("Pastor John Miller").tap("bType").tap("Hospital Visit");
        device.tap("bComment").type("etComment", "Helped with the garden.").tap("bSave");
        device.tap("bReminder");
        device.tap("bDate");
        pickDate(2026, 2, 1);
        device.tap("bTime");
        TimePickerDialog clock = (TimePickerDialog) device.dialog();
        // Midnight plus five minutes is sent below as "0:5", with neither part zero-padded.
        clock.updateTime(0, 5);
        clock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.settle().type("etReminderMemo", "Bring seeds").tap("bSave");
        device.tap("bOwner");
        device.tap("Sarah Jones").tap("bSave");
        JsonObject added = newest();
        assertEquals(101, added.get("individual").getAsInt());
        assertEquals("2026-01-05", added.get("visitdate").getAsString());
        assertEquals(2, added.get("numberofvisits").getAsInt());
        assertEquals("7.5", added.get("mileage").getAsString());
        assertEquals(2, added.get("fguser-id").getAsInt());
        assertEquals(1, added.get("staffcode-id").getAsInt());
        assertEquals(2, added.get("visittype").getAsInt());
        assertEquals("Hospital Visit", added.get("visitname").getAsString());
        assertEquals("Helped with the garden.", added.get("comment").getAsString());
        assertEquals("2026-02-01", added.get("followupdate").getAsString());
        assertEquals("0:5", added.get("followuptime").getAsString());
        assertEquals("Bring seeds", added.get("followupmemo").getAsString());
        assertEquals(1, added.get("needsreminder").getAsInt());
        assertTrue(device.screen(), device.texts().containsAll(List.of("Mon, 05 Jan 2026", "Hospital Visit - Pastor John Miller")));

        // "abc" is not a number, so the edit sends mileage as 0.0. Opening the reminder and saving
        // it unchanged keeps the stored 10:30:00 time, and the owner stays 1.
        device.tap(row(-20)).tap("bEdit1").type("etNumber", "3").type("etMileage", "abc");
        device.tap("bReminder");
        device.tap("bSave").tap("bSave");
        assertEquals(3, record(501).get("numberofvisits").getAsInt());
        assertEquals("0.0", record(501).get("mileage").getAsString());
        assertEquals("10:30:00", record(501).get("followuptime").getAsString());
        assertEquals(1, record(501).get("fguser-id").getAsInt());
    }

    @Test
    public void aDecimalNumberIsSentAsZero() {
        // 2.5 is not a whole number, so numberofvisits goes as 0, while the untouched mileage is
        // sent back formatted as 30.0.
        device.tap(row(-40)).tap("bEdit4").type("etNumber", "2.5").tap("bSave");
        assertEquals(0, record(502).get("numberofvisits").getAsInt());
        assertEquals("30.0", record(502).get("mileage").getAsString());
        // A number too large for a whole number, checked as the field is left, goes as 0 too.
        device.tap(row(-40)).tap("bEdit4").type("etNumber", "12345678901").type("etMileage", "31").tap("bSave");
        // The typed 31 comes back as 31.0, and 12345678901 is above the largest int, 2147483647.
        assertEquals("31.0", record(502).get("mileage").getAsString());
        assertEquals(0, record(502).get("numberofvisits").getAsInt());
    }

    @Test
    public void theAccessScreenSavesAfterTheActivityIsRecreated() {
        device.tap("action_add").tap("bAccess");
        // Recreating the activity while the access screen is open checks that its save still
        // returns to the form, where the access button is found again.
        device.activity().recreate();
        device.settle().tap("bSave");
        assertNotNull(device.find("bAccess"));
    }
}
