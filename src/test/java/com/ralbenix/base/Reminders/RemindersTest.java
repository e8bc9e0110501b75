/*
 * Drives the app on a simulated device through the Reminders screens against a stub server. It
 * checks the today, overdue, week and month lists, a visitation's detail with its complete, delete
 * and edit actions, and the reminder opened from a pushed visitation id. Each test logs in through
 * login(), which adds the seed provision and enters its PIN. The helpers record() and summary()
 * then read the server's visitation record and the HTML the detail screen last loaded into its web
 * view.
 */
package com.ralbenix.base.Reminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralbenix.base.R;
import com.ralbenix.base.individuals.IndividualInfoPhone;
import com.ralbenix.base.individuals.IndividualInfoTablet;
import com.ralbenix.base.DeviceTest;
import com.ralbenix.surancore.RalbenixApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.List;

import stubs.server.PastoralArea;

/** The reminder lists, a visitation reminder's detail and update, and a push's reminder. */
public class RemindersTest extends DeviceTest {
    /**
     * Starts the app, adds the seed provision and logs in with its PIN, leaving the home screen
     * ready for a tile tap.
     */
    void login() {
        device.start();
        device.addProvision(CODE);
        device.pin("1234");
    }

    /**
     * Returns the stub server's visitation with that id, or null once it has been deleted.
     */
    JsonObject record(int id) {
        return device.server.area(PastoralArea.class).record("visitations", id);
    }

    /**
     * Reads the data last handed to the detail's WebView through loadDataWithBaseURL, which is
     * where the visitation's text appears.
     */
    String summary() {
        return shadowOf((WebView) device.activity().findViewById(R.id.wvVisitation)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void todayAndOverdueListTheirRemindersAndAVisitationIsCompletedAndDeleted() {
        login();
        device.tap("Reminders");
        assertEquals(RemindersInfoPhone.class, device.activity().getClass());
        List<String> today = device.texts();
        // The today list holds the date heading, the person and the person's reminder line, but
        // not the overdue one.
        assertTrue(device.screen(), today.containsAll(List.of(LocalDate.now().toString(), "John Carter", "John Carter: Call back")));
        assertFalse(today.contains("Mary Carter: Check on recovery"));
        device.tap("rbOverdue");
        assertTrue(device.texts().contains("Mary Carter: Check on recovery"));
        device.tap("Mary Carter: Check on recovery");
        assertTrue(summary().contains("Recovering at St. Luke's."));
        // Completing clears the server's needsreminder flag to 0 and removes the remind button
        // from the detail.
        device.tap("bRemind1").tap("Complete");
        assertEquals(0, record(503).get("needsreminder").getAsInt());
        assertNull(device.find("bRemind1"));
        // Confirming the delete removes visitation 503 from the server and returns to the reminder
        // list.
        device.tap("bDelete2").tap("Yes");
        assertNull(record(503));
        assertEquals(RemindersInfoPhone.class, device.activity().getClass());
        device.tap("rbToday").tap("John Carter");
        assertEquals(IndividualInfoPhone.class, device.activity().getClass());
        assertEquals("John Carter", ((TextView) device.find("tvName")).getText().toString());
    }

    @Test
    public void weekAndMonthHoldEverythingUpToTheirEndAndAVanishedVisitationSaysSo() {
        login();
        device.tap("Reminders").tap("rbThisWeek");
        LocalDate today = LocalDate.now();
        // Finds the Saturday that ends this week. with(SATURDAY) stays inside the Monday-to-Sunday
        // week, so it is before today only on a Sunday, and then the week ends today. Otherwise
        // today moves forward (6 − day + 7) % 7 days: on a Wednesday (3) that is 3 days, and on a
        // Saturday it is 0.
        LocalDate saturday = today.with(DayOfWeek.SATURDAY).isBefore(today) ? today : today.plusDays((DayOfWeek.SATURDAY.getValue() - today.getDayOfWeek().getValue() + 7) % 7);
        // The flowers reminder is expected just when today plus two days is not past that
        // Saturday: listed on a Wednesday, when Friday is the day, and not on a Friday, when
        // Sunday is.
        assertEquals(!today.plusDays(2).isAfter(saturday), device.texts().contains("Mary Carter: Bring flowers"));
        assertTrue(device.texts().contains("John Carter: Call back"));
        device.tap("rbThisMonth");
        // Each month entry is expected only when its offset from today still falls in the current
        // month, so the test passes on any day.
        assertEquals(today.plusDays(6).getMonth() == today.getMonth(), device.texts().contains("John and Mary Carter"));
        assertEquals(today.plusDays(20).getMonth() == today.getMonth(), device.texts().contains("Mary Carter"));
        device.tap("rbOverdue");
        // Changes the owner and access option of visitation 503 on the server after the list has
        // loaded, so opening it shows the tvDeleted view and keeps the reminder activity.
        record(503).addProperty("fguser-id", 2);
        record(503).addProperty("accessoption", 1);
        device.tap("Mary Carter: Check on recovery");
        assertTrue(device.find("tvDeleted") != null);
        assertEquals(RemindersInfoPhone.class, device.activity().getClass());
    }

    @Test
    public void editingFromTheReminderPutsTheVisitToItsOwnIndividual() {
        login();
        device.tap("Reminders").tap("rbOverdue").tap("Mary Carter: Check on recovery").tap("bEdit1");
        // Back leaves the update for the visit's detail.
        device.back();
        assertEquals("Visitation", device.title());
        assertTrue(summary().contains("Recovering at St. Luke's."));
        // A comment with a percent sign opens again as typed.
        device.tap("bEdit1").tap("bComment").type("etComment", "50% better").tap("bSave").tap("bComment");
        assertEquals("50% better", ((TextView) device.find("etComment")).getText().toString());
        device.tap("bSave");
        device.type("etNumber", "4").type("etMileage", "9.5").tap("bSave");
        // After the edit the saved visit still belongs to individual 102. The typed count and
        // mileage are stored, and the follow-up time that was never touched keeps its value.
        assertEquals(102, record(503).get("individual").getAsInt());
        assertEquals(4, record(503).get("numberofvisits").getAsInt());
        assertEquals("9.5", record(503).get("mileage").getAsString());
        assertEquals("09:15:00", record(503).get("followuptime").getAsString());
        assertTrue(device.screen(), device.texts().contains("Mary Carter: Check on recovery"));
    }

    @Test
    public void aPushedVisitationOpensItsReminderAfterLogin() {
        RalbenixApplication app = (RalbenixApplication) RuntimeEnvironment.getApplication();
        // Sets the pushed visitation before login, so the reminder for 501 opens straight after
        // the PIN is entered instead of the home screen.
        app.fbVisitationID = "501";
        app.needsShowVisitation = true;
        login();
        assertEquals(RemindersInfoPhone.class, device.activity().getClass());
        assertTrue(summary().contains("Brought a meal."));
        device.menu("Show Individual");
        assertTrue(device.texts().contains("John Carter"));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void onATabletThePushedReminderOpensToo() {
        RalbenixApplication app = (RalbenixApplication) RuntimeEnvironment.getApplication();
        app.fbVisitationID = "505";
        app.needsShowVisitation = true;
        login();
        assertTrue(summary().contains("Asked for a visit."));
        assertTrue(device.find("bRemind2") != null);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void onATabletAReminderOpensItsPersonWhenNoIndividualTabIsPermitted() {
        // Turns off all five individual tabs in the provision before login; the tablet still opens
        // the person's IndividualInfoTablet screen.
        for (String tab : List.of("personaltab", "attendancetab", "visitationtab", "pastoraltab", "contributionstab")) {
            device.server.provision(CODE).addProperty(tab, false);
        }
        login();
        device.tap("Reminders").tap("John Carter");
        assertEquals(IndividualInfoTablet.class, device.activity().getClass());
    }
}
