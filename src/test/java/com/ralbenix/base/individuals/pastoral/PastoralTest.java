/*
 * Exercises one person's Pastoral Care tab against the stub server. setUp starts the device, adds
 * the seed provision and enters the PIN, and openPastoral walks from the home screen to the tab.
 * List rows are matched through row(), which renders a date relative to today, so the seeded
 * records line up with the list on whatever day the tests run. Saves and deletes are checked in
 * the server's pastoral records, and the detail's text through summary().
 */
package com.ralbenix.base.individuals.pastoral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.webkit.WebView;


import com.google.gson.JsonObject;
import com.ralbenix.base.R;
import com.ralbenix.base.DeviceTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stubs.server.PastoralArea;

/** An individual's pastoral records, their detail, delete, add and edit. */
public class PastoralTest extends DeviceTest {
    @Before
    public void setUp() throws Exception {
        device.start();
        device.addProvision(CODE);
        device.pin("1234");
    }

    /** From the home screen, opens a person's Pastoral Care tab. */
    void openPastoral(String person) {
        device.tap("Individuals").tap("All Individuals").tap(person).tap("Open navigation drawer").tap("Pastoral Care");
    }

    /** A row's date, as the list shows the day that lies the given days from today. */
    public static String row(int days) {
        // The day is taken at local midnight so the formatted text matches today's calendar date
        // in the system zone. For example, 5 January 2026 formats as "Mon, 05 Jan 2026", the text
        // asserted after the add test.
        Date date = Date.from(LocalDate.now().plusDays(days).atStartOfDay(ZoneId.systemDefault()).toInstant());
        return new SimpleDateFormat("EEE, dd MMM yyyy", Locale.getDefault()).format(date);
    }

    JsonObject record(int id) {
        return device.server.area(PastoralArea.class).record("pastorals", id);
    }

    String summary() {
        // Reads the HTML last handed to the detail WebView through Robolectric's shadow, since
        // loaded data does not show up as view text.
        return shadowOf((WebView) device.activity().findViewById(R.id.wvVisitation)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void theListShowsTheVisibleRecordsAndTheOwnerDeletesFromTheDetail() {
        openPastoral("Carter, John");
        List<String> texts = device.texts();
        // Newer rows come first: the row from 15 days ago must be present and listed above the one
        // from 60 days ago. The record from 30 days ago is not shown at all.
        assertTrue(device.screen(), texts.indexOf(row(-15)) >= 0 && texts.indexOf(row(-15)) < texts.indexOf(row(-60)));
        assertFalse(texts.contains(row(-30)));
        device.tap(row(-15));
        assertTrue(summary().contains("Prayed with the family."));
        device.tap("bDelete").tap("Yes");
        // Record 301 is the row from 15 days ago; once it is deleted, only the older row remains.
        assertNull(record(301));
        assertTrue(device.texts().contains(row(-60)));
        assertFalse(device.texts().contains(row(-15)));
    }

    @Test
    public void anAddedRecordIsSentWithItsDateCommentAccessAndOwnerAndAnEditIsPut() {
        openPastoral("Carter, John");
        device.tap("action_add");
        device.tap("bDate");
        DatePickerDialog picker = (DatePickerDialog) device.dialog();
        // DatePicker months are zero-based, so 0 here is January.
        picker.updateDate(2026, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.settle().tap("bComment").type("etComment", "Visited after the move.\nWill return.").tap("bSave");
        device.tap("bAccess").tap("rbSelected").tap("Sarah Jones").tap("Pastor John Miller").tap("bSave");
        device.tap("bOwner").tap("Mark Lee");
        assertEquals("OWNER: Mark Lee", ((android.widget.TextView) device.find("bOwner")).getText().toString());
        device.tap("bSave");
        List<JsonObject> records = device.server.area(PastoralArea.class).records("pastorals");
        JsonObject added = records.get(records.size() - 1);
        assertEquals("2026-01-05", added.get("visitdate").getAsString());
        // The newline typed into the comment is expected back as a carriage return.
        assertEquals("Visited after the move.\rWill return.", added.get("comment").getAsString());
        assertEquals(3, added.get("accessoption").getAsInt());
        assertEquals(",2,,1,", added.get("accessid").getAsString());
        assertEquals(3, added.get("fguser-id").getAsInt());
        assertTrue(device.screen(), device.texts().contains("Mon, 05 Jan 2026"));

        // Editing record 302 leaves its owner alone, so fguser-id stays 2 while only the comment
        // changes.
        device.tap(row(-60)).tap("bEditOnly").tap("bComment").type("etComment", "Found a new job.").tap("bSave").tap("bSave");
        assertEquals("Found a new job.", record(302).get("comment").getAsString());
        assertEquals(2, record(302).get("fguser-id").getAsInt());
        assertTrue(device.texts().contains(row(-60)));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void onATabletTheListSelectsTheSavedRecord() {
        openPastoral("Carter, John");
        // Rows picked on the list add no steps to Back: it leaves the list.
        device.tap(row(-60)).tap(row(-15)).back();
        assertFalse(device.texts().contains(row(-60)));
        device.tap("Open navigation drawer").tap("Pastoral Care");
        device.tap("action_add").tap("bDate");
        DatePickerDialog picker = (DatePickerDialog) device.dialog();
        LocalDate date = LocalDate.now().minusDays(90);
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The detail pane then shows the new record's comment, so the list has selected it even
        // though it is dated 90 days back, older than every other row.
        device.settle().tap("bComment").type("etComment", "Met at the hospital.").tap("bSave").tap("bSave");
        assertTrue(device.screen(), summary().contains("Met at the hospital."));
    }

    @Test
    public void aPersonWithoutRecordsSeesNoneFoundAndOnlyTheOwnerMayDelete() {
        openPastoral("Carter, Mary");
        assertTrue(device.texts().contains("No Pastoral Care Found"));
        // Holding a row the user does not own brings up no delete dialog, and its detail offers
        // edit but no delete. The owned row from 15 days ago still deletes by a long press.
        device.back().tap("Carter, John").tap("Open navigation drawer").tap("Pastoral Care").hold(row(-60));
        assertNull(device.dialog());
        device.tap(row(-60));
        assertNull(device.find("bDelete"));
        assertTrue(device.find("bEditOnly") != null);
        device.back();
        device.hold(row(-15));
        device.tap("Yes");
        assertNull(record(301));
        assertFalse(device.texts().contains(row(-15)));
        // After one of the two records is deleted the list still has a row, so the empty message
        // stays hidden.
        assertFalse(device.texts().contains("No Pastoral Care Found"));
    }
}
