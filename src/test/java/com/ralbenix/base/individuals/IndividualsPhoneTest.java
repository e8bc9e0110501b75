/*
 * Robolectric tests drive the individuals screens on a phone-sized configuration. setUp logs in
 * and opens Individuals, so each test begins on the group list. The helpers work by name: text
 * resolves a view id name at runtime, shown reads the person from the activity's view model, and
 * record finds a stub server record by id. Records are returned live, so a test can change server
 * data before tapping Refresh, or inspect what an edit saved. Some checks reach below the screen:
 * Robolectric shadows give the WebView's loaded data, html decodes it from Base64, and drag calls
 * the drawer's ItemTouchHelper callback through reflection.
 */
package com.ralbenix.base.individuals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;


import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralbenix.base.MassSMSActivity;
import com.ralbenix.base.R;
import com.ralbenix.base.models.IndividualFullInfo;
import com.ralbenix.base.DeviceTest;
import com.ralbenix.device.Device;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Arrays;
import java.util.List;

import stubs.server.IndividualsArea;

/** The individuals jobs on the phone: groups and people, the tabs, personal, photo, family, address, contacts. */
@Config(qualifiers = "w360dp-h900dp")
public class IndividualsPhoneTest extends DeviceTest {
    @Before
    public void setUp() throws Exception {
        // Every test starts from the Individuals group list after a PIN login.
        device.start().addProvision(CODE);
        device.pin("1234").tap("Individuals");
    }

    /** The text of a view of the shown activity, by id. */
    String text(String id) {
        // getIdentifier turns the id name into the resource id at runtime, so tests can name views
        // as strings.
        View view = device.activity().findViewById(device.activity().getResources()
                .getIdentifier(id, "id", device.activity().getPackageName()));
        return ((TextView) view).getText().toString();
    }

    /** Opens the drawer and picks a tab. */
    void tab(String title) {
        device.tap("Open navigation drawer").tap(title);
    }

    /** From the group list, opens a person of a group. */
    void open(String group, String person) {
        device.tap(group).tap(person);
    }

    IndividualFullInfo shown() {
        // The cast needs a person screen in front; the record is the one the view model loaded.
        return ((IndividualInfoSuper) device.activity()).individualInfoViewModel.individualInfo.indv;
    }

    JsonObject record(String kind, int id) {
        // A linear scan of the stub area's records; it returns the stored object itself, so
        // changes made through it change what the server serves.
        for (JsonElement record : device.server.area(IndividualsArea.class).records(kind)) {
            if (record.getAsJsonObject().get("id").getAsInt() == id) return record.getAsJsonObject();
        }
        // Returns null when no record has the id, and callers that chain get on it then throw.
        return null;
    }

    @Test
    public void groupsAndPeopleOpenAPersonsTabs() {
        assertTrue(device.texts().containsAll(List.of("All Individuals", "Search for Individuals", "Men's Bible Study", "Choir")));
        // After Back the bar shows the search as typed, and searching it again finds the group.
        device.type("etSearchBar", "bible study").tap("Men's Bible Study").back();
        assertEquals("bible study", text("etSearchBar"));
        // Typing the same text again reruns the search.
        device.type("etSearchBar", text("etSearchBar"));
        assertTrue(device.texts().contains("Men's Bible Study"));
        device.type("etSearchBar", "choir");
        assertTrue(device.texts().contains("Choir"));
        assertFalse(device.texts().contains("Men's Bible Study"));
        device.tap("Choir");
        assertEquals("Choir", device.title());
        assertTrue(device.texts().containsAll(List.of("Carter, Emma", "Carter, Mary")));
        // "Carter, M" narrows the group's people by the shown "Last, First" text.
        device.type("etSearchBar", "Carter, M");
        assertFalse(device.texts().contains("Carter, Emma"));
        device.tap("Carter, Mary");
        assertEquals("Personal", device.title());
        assertEquals("Mary Carter", text("tvName"));
        // The drawer lists Back followed by the person tabs.
        assertTrue(device.tap("Open navigation drawer").texts().containsAll(List.of("Back", "Personal", "Family", "Address", "Contact",
                "Attendance", "Contributions", "My Groups")));
        device.tap("Back");
        // Back restores the person list with its own search text kept.
        assertEquals("Carter, M", text("etSearchBar"));
    }

    @Test
    public void searchForIndividualsLooksAcrossEveryoneByFirstAndLastName() {
        // The query is first name then last, yet it matches the row shown as "Ellis, Bob".
        device.tap("Search for Individuals").type("etSearchBar", "Bob Ellis");
        assertTrue(device.texts().contains("Ellis, Bob"));
        assertFalse(device.texts().contains("Carter, John"));
        // A last name alone matches every person with it and no one else.
        device.type("etSearchBar", "carter");
        assertTrue(device.texts().containsAll(List.of("Carter, Emma", "Carter, John", "Carter, Mary")));
        assertFalse(device.texts().contains("Nguyen, David"));
        device.tap("Carter, Emma");
        assertEquals("Emma Carter", text("tvName"));
    }

    @Test
    public void personalOpensDirectlyForASelectedId() {
        device.back();
        // The person screen is launched directly with SELECTED_ID, without going through a group.
        device.launch(new Intent(RuntimeEnvironment.getApplication(), IndividualInfoPhone.class).putExtra("SELECTED_ID", 101));
        assertEquals("Personal", device.title());
        assertEquals("John Carter", text("tvName"));
        assertEquals("Male, 45 years old", text("tvGenderAge"));
        assertEquals("Head of Household", text("tvFamilyStatus"));
        // The Personal notes come from the WebView's last loadDataWithBaseURL call.
        assertTrue(shadowOf((WebView) device.activity().findViewById(R.id.wvPersonal)).getLastLoadDataWithBaseURL().data
                .contains("Member since 2009. Deacon."));
        // The thumbnail is the server's picture, not the silhouette.
        ImageButton photo = device.activity().findViewById(R.id.btnPhoto);
        assertNotEquals(((IndividualInfoSuper) device.activity()).defaultIndividualImage,
                ((BitmapDrawable) photo.getDrawable()).getBitmap());
    }

    @Test
    public void familyShowsTheMembersAndATapOpensThatMember() {
        open("All Individuals", "Carter, John");
        tab("Family");
        assertTrue(device.texts().containsAll(List.of("John Carter", "Head of Household", "Mary Carter", "Spouse", "Emma Carter", "Child")));
        device.tap("Emma Carter");
        assertEquals("Emma Carter", text("tvName"));
        // The view model now holds the family member who was tapped, id 103.
        assertEquals(103, shown().id);
        tab("Personal");
        assertEquals("Female, 12 years old", text("tvGenderAge"));
    }

    @Test
    public void addressRefreshesAndEditsWithItsChecks() {
        open("Men's Bible Study", "Carter, John");
        tab("Address");
        assertEquals("120 Oak Street\nSpringfield, IL 62704, USA", shown().addressString);
        // Latitude is a double, compared within 1e-6.
        assertEquals(39.7817, shown().latitude, 1e-6);
        // Google's map does not render here; its fragment is still made for the coordinates.
        IndividualAddressFragment shownTab = (IndividualAddressFragment) ((androidx.fragment.app.FragmentActivity) device.activity())
                .getSupportFragmentManager().findFragmentById(R.id.fragFrameLeft);
        assertNotNull(shownTab.mapFrag);
        // Changing the live record and tapping Refresh shows that the address is fetched again and
        // rebuilt with the new line.
        record("addresses", 11).addProperty("address2", "Unit B");
        device.tap("Refresh");
        assertEquals("120 Oak Street\nUnit B\nSpringfield, IL 62704, USA", shown().addressString);

        device.tap("Edit Address");
        // A full state name fails the zip and state check, and the server record keeps "IL".
        device.type("etState", "Illinois").tap("btnSave");
        assertTrue(Device.texts(device.dialog().getWindow().getDecorView()).contains("Either your zip code or state is not correct"));
        assertEquals("IL", record("addresses", 11).get("state").getAsString());
        // Back closes the dialog and leaves the edit form with its fields.
        device.back();
        // Lower-case input is saved capitalized, and "united states" is saved as "USA".
        device.type("etState", "il").type("etAddress1", "7 pine road").type("etCountry", "united states").tap("btnSave");
        JsonObject address = record("addresses", 11);
        assertEquals("7 Pine Road", address.get("address1").getAsString());
        assertEquals("USA", address.get("country").getAsString());
        assertTrue(shown().addressString.startsWith("7 Pine Road\n"));
    }

    @Test
    public void contactListsEmailsThenPhonesAndOffersMailCallAndText() {
        open("Men's Bible Study", "Carter, John");
        tab("Contact");
        List<String> texts = device.texts();
        int email = texts.indexOf("john.carter@example.org");
        int mobile = texts.indexOf("(217) 555-0142");
        int home = texts.indexOf("(217) 555-0100");
        // indexOf returns -1 for a missing text, so email >= 0 is checked before the ordering
        // against the phones.
        assertTrue(email >= 0 && email < mobile && email < home);
        assertTrue(texts.contains("Home - Address Record"));
        device.tap("john.carter@example.org");
        Intent mail = device.outside.get(device.outside.size() - 1);
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("john.carter@example.org", mail.getData().getSchemeSpecificPart());
        device.tap("(217) 555-0142");
        // Tapping a number opens a popup menu, and its SMS entry is run directly through the menu.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        popup.getMenu().performIdentifierAction(R.id.tvSMS, 0);
        device.settle();
        assertEquals(MassSMSActivity.class, device.activity().getClass());
        assertTrue(device.texts().contains("John Carter\n(217) 555-0142"));
        device.type("etMessage", "See you Sunday").tap("btnSend");
        Intent sms = device.outside.get(device.outside.size() - 1);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SENDTO data carries the number in its shown format, and the message goes in the
        // sms_body extra.
        assertEquals("(217) 555-0142", sms.getData().getSchemeSpecificPart());
        assertEquals("See you Sunday", sms.getStringExtra("sms_body"));
    }

    @Test
    public void editContactsAddsAPhoneOfAChosenTypeInTheSystemMask() {
        open("Men's Bible Study", "Carter, John");
        tab("Contact");
        device.tap("Edit Contacts").tap("bAdd").tap("btnType");
        // The type chooser offers phone and email kinds together.
        assertTrue(device.texts().containsAll(List.of("Mobile", "Home", "Work", "Home Email", "Work Email")));
        device.tap("Work").type("etContactNum", "2175550199");
        // The typed digits are reformatted into the phone mask as they are entered.
        assertEquals("(217) 555-0199", text("etContactNum"));
        device.tap("btnSave").tap("bSave");
        assertEquals("Contact", device.title());
        assertTrue(device.texts().contains("(217) 555-0199"));
        // The stub server gives the new contact the id 9000.
        JsonObject added = record("contacts", 9000);
        assertEquals(101, added.get("individual").getAsInt());
        assertEquals("Work", added.get("typecode-desc").getAsString());
        assertEquals("23", added.get("fgmastercode-id").getAsString());
        // The email flag is 0 because the chosen type is a phone.
        assertEquals(0, added.get("email").getAsInt());
    }

    @Test
    public void attendanceAndContributionsShowTheirHistoryTables() {
        open("Men's Bible Study", "Carter, John");
        tab("Attendance");
        assertTrue(html("wvAttendance").contains("<td>Men's Bible Study</td><td>03/05/2024</td><td>Present</td>"));
        tab("Contributions");
        assertTrue(html("wvInfo").contains("<td>03/03/2024</td><td>General Fund</td><td>$150.00</td>"));
    }

    String html(String webView) {
        // getLastLoadData returns the data as it was passed, Base64 here, so it is decoded with
        // the MIME decoder as UTF-8.
        String data = shadowOf((WebView) device.activity().findViewById(device.activity().getResources()
                .getIdentifier(webView, "id", device.activity().getPackageName()))).getLastLoadData().data;
        return new String(java.util.Base64.getMimeDecoder().decode(data), java.nio.charset.StandardCharsets.UTF_8);
    }

    @Test
    public void myGroupsAreEditedFromTheSubscribableGroups() {
        open("Men's Bible Study", "Carter, John");
        tab("My Groups");
        assertTrue(device.texts().containsAll(List.of("Men's Bible Study", "Greeters")));
        device.tap("btn_edit");
        // Youth Group is checked then unchecked again: it stays out.
        device.tap("Choir").tap("Youth Group").tap("Youth Group").tap("Greeters").tap("btn_save");
        // groupsOf lists groups in the server's record order, so the order is checked along with
        // the membership; Greeters, which was unticked, is gone.
        assertEquals(List.of("Men's Bible Study", "Choir"), groupsOf(101));
        assertTrue(device.texts().containsAll(List.of("Men's Bible Study", "Choir")));
        assertFalse(device.texts().contains("Greeters"));
    }

    List<String> groupsOf(int individual) {
        List<String> names = new java.util.ArrayList<>();
        for (JsonElement group : device.server.area(IndividualsArea.class).records("groups")) {
            JsonObject record = group.getAsJsonObject();
            // JsonArray.contains compares with equals, and a JsonPrimitive of the int matches a
            // numeric member of the same value.
            if (record.has("members") && record.getAsJsonArray("members").contains(new com.google.gson.JsonPrimitive(individual))) {
                names.add(record.get("groupname").getAsString());
            }
        }
        return names;
    }

    @Test
    public void emailSelectedAndEmailAllGoThroughTheMassEmailForm() {
        device.tap("Men's Bible Study").menu("menuEmailSelected");
        List<String> texts = device.texts();
        // The selection rows come in last-name order.
        assertTrue(texts.indexOf("Carter, John") < texts.indexOf("Ellis, Bob") && texts.indexOf("Ellis, Bob") < texts.indexOf("Nguyen, David"));
        assertTrue(texts.contains("No Email"));
        // A row picked before Select All is listed once.
        device.tap("Carter, John").tap("bSelectAll").tap("bComposeEmail");
        // The sender field is filled in from the provision's email.
        assertEquals("office@gracecommunity.example", text("etSenderEmail"));
        // An empty subject is refused: the form says so and stays filled.
        device.type("etBody", "Saturday at 9.\nBring a lunch.").tap("btnSend");
        assertTrue(device.texts().contains("Your email could not be sent. Please try again."));
        device.tap("OK").type("etSubject", "Retreat").tap("btnSend");
        assertTrue(device.texts().contains("Your email has been sent."));
        device.tap("OK");
        JsonObject mail = device.server.area(IndividualsArea.class).records("mails").get(0).getAsJsonObject();
        // Each ticked id appears once in braces, though one row was picked both by hand and by
        // Select All.
        assertEquals("{501,506}", mail.get("recipient_ids").getAsString());
        // Newlines in the body are sent as <br> in the HTML body.
        assertEquals("Saturday at 9.<br>Bring a lunch.", mail.get("html_body").getAsString());
        assertTrue(mail.get("sent").getAsBoolean());
        // Back on the list, the rows still ticked are the ones mailed again.
        device.tap("bComposeEmail");
        device.type("etSubject", "Again").type("etBody", "Still on.").tap("btnSend").tap("OK");
        mail = device.server.area(IndividualsArea.class).records("mails").get(1).getAsJsonObject();
        assertEquals("{501,506}", mail.get("recipient_ids").getAsString());

        // Email All goes to a different endpoint, with plain comma-separated ids and no braces.
        device.back().menu("menuEmailAll");
        device.type("etSubject", "Schedule").type("etBody", "New times.").tap("btnSend").tap("OK");
        mail = device.server.area(IndividualsArea.class).records("mails").get(2).getAsJsonObject();
        assertEquals("individuals/mass_emails_with_option", mail.get("endpoint").getAsString());
        assertEquals("101,301,201", mail.get("sendees_ids").getAsString());
    }

    @Test
    public void textMessagesGoToTheChosenPhoneTypesNumbers() {
        device.tap("Men's Bible Study").menu("menuSMS").tap("Mobile");
        // Only mobile numbers are listed: David's work phone is left out.
        List<String> texts = device.texts();
        assertTrue(texts.contains("(217) 555-0142  Mobile"));
        // The row after a person without a mobile number reads "No Phone".
        assertEquals("No Phone", texts.get(texts.indexOf("Nguyen, David") + 1));
        // A row picked before Select All is listed once.
        device.tap("Carter, John").tap("bSelectAll").tap("bComposeMessage");
        assertEquals(MassSMSActivity.class, device.activity().getClass());
        // frequency 1 shows the doubly picked person is listed once; here the number is
        // unformatted digits.
        assertEquals(1, java.util.Collections.frequency(device.texts(), "John Carter\n2175550142"));
        device.type("etMessage", "Practice moved to 7").tap("btnSend");
        Intent sms = device.outside.get(device.outside.size() - 1);
        assertEquals("2175550142", sms.getData().getSchemeSpecificPart());
        assertEquals("Practice moved to 7", sms.getStringExtra("sms_body"));
    }

    @Test
    public void aNewPhotoFromTheCameraOrTheGalleryIsUploadedAndShown() throws Exception {
        open("Men's Bible Study", "Carter, John");
        device.tap("btnPhoto").menu("take_photo").photo();
        // The device's camera takes a 320x240 picture; the seed's is 120x120.
        byte[] taken = device.server.area(IndividualsArea.class).picture(101);
        assertEquals(320, javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(taken)).getWidth());
        android.widget.ImageView large = device.activity().findViewById(R.id.large_image);
        assertEquals(320, ((BitmapDrawable) large.getDrawable()).getBitmap().getWidth());

        device.menu("select_photo").photo();
        byte[] picked = device.server.area(IndividualsArea.class).picture(101);
        // assertNotSame shows the gallery upload replaced the stored bytes with a new array.
        assertNotSame(taken, picked);
        assertEquals(240, javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(picked)).getHeight());
        // The activity keeps the latest camera or gallery bitmap in cameraOrGalleryPhoto.
        assertEquals(320, ((IndividualInfoSuper) device.activity()).cameraOrGalleryPhoto.getWidth());
        device.back();
        assertEquals("Personal", device.title());
    }

    /** The finger's drag in the drawer: the attached ItemTouchHelper's callback moves row from onto row to, then drops. */
    void drag(int from, int to) throws Exception {
        // ItemTouchHelper attaches to a RecyclerView as an item decoration, which is how it is
        // found here.
        androidx.recyclerview.widget.RecyclerView rows = device.activity().findViewById(R.id.left_drawer);
        for (int i = 0; i < rows.getItemDecorationCount(); i++) {
            if (rows.getItemDecorationAt(i) instanceof androidx.recyclerview.widget.ItemTouchHelper) {
                // The callback is private, so it is read by its field name through reflection.
                java.lang.reflect.Field field = androidx.recyclerview.widget.ItemTouchHelper.class.getDeclaredField("mCallback");
                field.setAccessible(true);
                androidx.recyclerview.widget.ItemTouchHelper.Callback callback =
                        (androidx.recyclerview.widget.ItemTouchHelper.Callback) field.get(rows.getItemDecorationAt(i));
                // findViewHolderForAdapterPosition returns only rows that are laid out, so both
                // positions must be on screen.
                androidx.recyclerview.widget.RecyclerView.ViewHolder dragged = rows.findViewHolderForAdapterPosition(from);
                callback.onMove(rows, dragged, rows.findViewHolderForAdapterPosition(to));
                // clearView stands for the finger lifting and ends the drag after onMove.
                callback.clearView(rows, dragged);
            }
        }
        device.settle();
    }

    List<String> drawerTitles() {
        // The titles come from the activity's item list, not from the views on screen.
        List<String> titles = new java.util.ArrayList<>();
        for (com.ralbenix.base.models.NavDrawerItem item : ((IndividualInfoSuper) device.activity()).drawerListViewItems) {
            titles.add(item.itemName);
        }
        return titles;
    }

    @Test
    public void theDrawersTabOrderCanBeChangedAndIsKept() throws Exception {
        open("Men's Bible Study", "Carter, John");
        device.tap("Open navigation drawer");
        drag(4, 1);
        drag(0, 2);
        List<String> order = drawerTitles();
        // Back still leads after the two drags, and Personal ends up fifth.
        assertEquals(List.of("Back", "Contact", "Family", "Address", "Personal"), order.subList(0, 5));
        // The order is saved when the screen stops (here: the screen is turned off and on) and is
        // used the next time the tabs are opened from the home screen.
        device.screenOff().screenOn();
        // Three Backs leave the person, the group and the Individuals list for the home screen.
        device.back().back().back();
        device.tap("Individuals").tap("Men's Bible Study").tap("Carter, John");
        assertEquals(order.subList(0, 5), drawerTitles().subList(0, 5));
        // With the saved order, the tab opened first is Contact, the first after Back.
        assertEquals("Contact", device.title());
    }

    @Test
    public void anInvalidEmailIsRefusedBeforeItIsSent() {
        open("Men's Bible Study", "Carter, John");
        tab("Contact");
        device.tap("Edit Contacts").tap("john.carter@example.org");
        // An address without a top-level domain is refused before saving, so record 501 keeps its
        // old value.
        device.type("etContactNum", "john.carter@example").tap("btnSave");
        assertTrue(Device.texts(device.dialog().getWindow().getDecorView()).contains("Email address is invalid"));
        assertEquals("john.carter@example.org", record("contacts", 501).get("contactnum").getAsString());
    }

    @Test
    public void selectAllStillSelectsWhenTheEmailListComesFromTheCache() {
        // Opening the email list a second time after Back loads it from the cache.
        device.tap("Men's Bible Study").menu("menuEmailSelected").back().menu("menuEmailSelected");
        device.tap("bSelectAll");
        // Select All enables the compose button even for the cached list.
        assertTrue(device.find("bComposeEmail").isEnabled());
        device.tap("bComposeEmail");
        assertEquals(com.ralbenix.base.MassEmailActivity.class, device.activity().getClass());
    }
}
