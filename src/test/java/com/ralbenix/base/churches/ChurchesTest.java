/*
 * Robolectric tests drive the church screens through the device helper inherited from DeviceTest,
 * while a stub server supplies the church records. Each test either calls openChurches or starts
 * and logs in itself, then taps, types and picks drawer tabs. It checks which activity is in
 * front, what text the screen shows, which intents were handed outside the app and what the stub
 * server recorded. The server areas reached through device.server.area are live, so a test can
 * change what the server returns partway through, as the photo cache test does.
 */
package com.ralbenix.base.churches;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;


import com.ralbenix.base.MassEmailActivity;
import com.ralbenix.base.individuals.IndividualInfoPhone;
import com.ralbenix.base.DeviceTest;
import com.ralbenix.base.LoginScreen.LoginPageControl;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import stubs.server.ChurchesArea;
import stubs.server.IndividualsArea;

/** The church jobs on the phone: the list and search, a church's tabs, emailing churches. */
public class ChurchesTest extends DeviceTest {
    /** Logs in as the seed provision and opens the Churches tile. */
    private void openChurches() {
        // The steps follow a user's order: start the app, add the provision, enter its PIN, then
        // tap the home tile.
        device.start();
        device.addProvision(CODE);
        device.pin("1234").tap("Churches");
    }

    /** Picks a tab from the church's drawer, as a finger does after pulling the drawer open. */
    private void tab(String title) {
        device.tap("Open navigation drawer").tap(title);
    }

    /**
     * The cast throws ClassCastException if the id names a view that is not a TextView.
     */
    private String text(String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    @Test
    public void theListShowsEveryChurchAndSearchNarrowsIt() {
        openChurches();
        assertEquals(ChurchInfoPhone.class, device.activity().getClass());
        // containsAll checks only that each name and city line is present, not their order.
        assertTrue(device.texts().containsAll(Arrays.asList("First Baptist Church", "Springfield, IL",
                "Grace Fellowship", "Peoria, IL", "Hope Chapel")));

        // The query is lower case and has no comma, yet it must match the city line "Peoria, IL",
        // so the filter has to ignore case and punctuation for this input.
        device.type("etSearchBar", "peoria il");
        assertTrue(device.texts().contains("Grace Fellowship"));
        assertFalse(device.texts().contains("First Baptist Church"));

        device.tap("Grace Fellowship");
        // Opening a church lands on its Photo tab, and the church name stays on screen.
        assertEquals("Photo", device.title());
        assertTrue(device.texts().contains("Grace Fellowship"));
        // Leaving with the drawer's Back entry returns to the list with the typed search kept.
        tab("Back");
        assertEquals("peoria il", text("etSearchBar"));
    }

    @Test
    public void aChurchShowsItsPhotoAddressContactsAndMembers() {
        openChurches();
        device.tap("First Baptist Church");
        // A non-null drawable shows that a picture was loaded into the image view.
        assertNotNull(((ImageView) device.find("imgPhoto")).getDrawable());

        tab("Address");
        // Physical is the address chosen on entry, and tapping rMailing swaps the text to the
        // mailing address.
        assertTrue(((RadioButton) device.find("rPhysical")).isChecked());
        assertEquals("415 Oak Street\nSpringfield, IL 62704", text("tvAddress"));
        device.tap("rMailing");
        assertEquals("PO Box 14\nSpringfield, IL 62701", text("tvAddress"));

        tab("Contact");
        // Each contact row shows the number together with the label of the record it came from.
        assertTrue(device.texts().containsAll(Arrays.asList("(217) 555-0142", "Office Phone - Address Record")));
        device.tap("office@firstbaptist.example");
        // device.outside collects intents sent out of the app in order, so the last element is the
        // one the tap just produced.
        Intent mail = device.outside.get(device.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:office@firstbaptist.example", mail.getDataString());
        // Returning to Address keeps the mailing choice made earlier rather than resetting to
        // Physical.
        tab("Address");
        assertEquals("PO Box 14\nSpringfield, IL 62701", text("tvAddress"));

        tab("Members");
        assertTrue(device.texts().containsAll(Arrays.asList("Carter, John", "Nguyen, David")));
        // Past members stay hidden until the rPast filter is chosen.
        assertFalse(device.texts().contains("Ellis, Robert"));
        device.tap("rPast");
        assertTrue(device.texts().contains("Ellis, Robert"));
        device.tap("Ellis, Robert");
        Activity shown = device.activity();
        assertEquals(IndividualInfoPhone.class, shown.getClass());
        // The tapped member's id travels to the person screen in the SELECTED_ID extra.
        assertEquals(301, shown.getIntent().getExtras().getInt("SELECTED_ID"));
    }

    @Test
    public void aChurchPhotoIsReadFromTheCacheOnTheNextView() {
        openChurches();
        device.tap("First Baptist Church");
        // The server no longer serves the picture; only the copy saved on the device can show it.
        device.server.area(ChurchesArea.class).church("101").addProperty("has-picture", false);
        // Back and a second tap reopen the church, so its photo is loaded again after the server
        // change.
        tab("Back");
        device.tap("First Baptist Church");
        assertEquals(ChurchInfoPhone.class, device.activity().getClass());
        assertNotNull(((ImageView) device.find("imgPhoto")).getDrawable());
    }

    @Test
    public void allOrSelectedChurchesAreEmailedAndCancelForgetsTheSelection() {
        openChurches();
        device.menu("menuEmailAll").type("etSubject", "Picnic").tap("btnSend");
        assertTrue(device.texts().contains("Your email has been sent."));
        device.tap("OK");
        // The recipients field is compared as the JSON text of the array, so order and quoting
        // both count.
        assertEquals("[\"101\",\"102\",\"103\"]", device.server.area(IndividualsArea.class).records("mails").get(0)
                .getAsJsonObject().get("recipients").toString());
        // The second opening shows the stored list, whose churches are emailed all the same.
        device.back().tap("Churches").menu("menuEmailAll").type("etSubject", "Picnic").tap("btnSend").tap("OK");
        assertEquals("[\"101\",\"102\",\"103\"]", device.server.area(IndividualsArea.class).records("mails").get(1)
                .getAsJsonObject().get("recipients").toString());
        // In the selection list a church without an address shows the "No Email" row.
        device.menu("menuEmailSelected");
        assertTrue(device.texts().contains("No Email"));
        // Cancel drops the pick of First Baptist, so on reopening only Hope Chapel is ticked.
        device.tap("First Baptist Church").tap("bCancel");
        device.menu("menuEmailSelected");
        device.tap("Hope Chapel").tap("bComposeEmail");

        assertEquals(MassEmailActivity.class, device.activity().getClass());
        // The extra carries the chosen ids wrapped in braces, and nothing from the cancelled
        // selection appears in it.
        assertEquals("{504}", device.activity().getIntent().getStringExtra("emailIds"));
        assertTrue(device.activity().getIntent().getBooleanExtra("isSendChurches", false));
    }

    @Test
    public void aCogDatabaseShowsTheChurchInformationTab() {
        // Both system properties are set before the app starts, so the first load already sees
        // them.
        device.server.system().addProperty("subcustom", 4);
        device.server.system().addProperty("customversion", 9);
        openChurches();
        device.tap("First Baptist Church");
        tab("Info");
        assertEquals("Info", device.title());
        // The page itself has no height until a renderer draws it, so it is read from the screen's view.
        WebView info = device.activity().findViewById(com.ralbenix.base.R.id.wvInfo);
        // The Robolectric shadow records the last loadDataWithBaseURL call, so the HTML can be
        // checked without rendering.
        assertTrue(shadowOf(info).getLastLoadDataWithBaseURL().data.contains("Founded in <b>1898</b>."));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void theTabletPairsTheTabsAndOtherDatabasesHaveNoChurchInformation() {
        device.start();
        device.pin("0000").tap("Churches");
        assertEquals(ChurchInfoTablet.class, device.activity().getClass());
        device.tap("Hope Chapel");
        // Photo and address are on screen together after one tap, unlike the phone, where each
        // needs its own tab.
        assertTrue(device.find("imgPhoto") != null);
        assertEquals("1200 Elm Avenue\nDecatur, IL 62521", text("tvAddress"));

        tab("Info");
        // The contact email and the no-information message show together because this database
        // lacks the properties set in the Info tab test.
        assertTrue(device.texts().containsAll(Arrays.asList("hello@hopechapel.example", "No Church Information Available.")));
    }
}
