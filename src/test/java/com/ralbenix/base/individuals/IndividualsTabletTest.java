/*
 * Drives the individuals screens on a large landscape tablet through the shared device harness.
 * setUp logs in with the seed provision and PIN and opens Individuals, and each test then taps
 * through a group to a person. Results are checked both on screen and in the stub server's
 * individuals records, which record() reads back.
 */
package com.ralbenix.base.individuals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralbenix.base.DeviceTest;
import com.ralbenix.device.Device;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

import stubs.server.IndividualsArea;

/** The individuals jobs where the tablet differs: its panes, the address editor and the list after a pick. */
@Config(qualifiers = "xlarge-land")
public class IndividualsTabletTest extends DeviceTest {
    @Before
    public void setUp() throws Exception {
        device.start().addProvision(CODE);
        device.pin("1234").tap("Individuals");
    }

    /**
     * Scans every record of the given kind in the stub server and returns the first whose "id"
     * equals the number, or null when none does. The tests use it to read back what a save sent.
     */
    JsonObject record(String kind, int id) {
        for (JsonElement record : device.server.area(IndividualsArea.class).records(kind)) {
            if (record.getAsJsonObject().get("id").getAsInt() == id) return record.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void pickingAPersonShowsPersonalBesideFamilyAndTheListStillSearches() {
        device.tap("Men's Bible Study").tap("Carter, John");
        assertEquals("Personal", device.title());
        List<String> texts = device.texts();
        assertTrue(texts.containsAll(List.of("Carter, John", "Mary Carter", "Emma Carter", "Male, 45 years old")));
        // The pick's reply no longer swallows the next list reply.
        device.type("etSearchBar", "Ellis");
        assertTrue(device.texts().contains("Ellis, Bob"));
        assertFalse(device.texts().contains("Carter, John"));
    }

    @Test
    public void theAddressIsEditedInItsOwnScreen() {
        device.tap("Men's Bible Study").tap("Carter, John");
        device.tap("Open navigation drawer").tap("Contact");
        assertTrue(device.texts().containsAll(List.of("john.carter@example.org", "Edit Address")));
        device.tap("Edit Address");
        assertEquals(EditIndvAddressActivity.class, device.activity().getClass());
        assertEquals("120 Oak Street", ((TextView) device.find("etAddress1")).getText().toString());
        // Four digits are not a valid zip, so saving shows an error dialog instead of leaving the
        // screen.
        device.type("etZipCode", "6270").tap("btnSave");
        assertTrue(Device.texts(device.dialog().getWindow().getDecorView()).contains("Either your zip code or state is not correct"));
        // Back closes the dialog, and a ZIP+4 value then saves. The city typed in lower case comes
        // back capitalised in the address string checked below.
        device.back().type("etZipCode", "62704-1234").type("etCity", "springfield").tap("btnSave");
        assertEquals(IndividualInfoTablet.class, device.activity().getClass());
        assertEquals("62704-1234", record("addresses", 11).get("zip").getAsString());
        assertEquals("120 Oak Street\nSpringfield, IL 62704-1234, USA",
                ((IndividualInfoSuper) device.activity()).individualInfoViewModel.individualInfo.indv.addressString);
    }

    @Test
    public void theTextMessageMenuListsTheGroupsPhones() {
        device.tap("Men's Bible Study").menu("menuSMS").tap("Mobile");
        assertTrue(device.texts().contains("(217) 555-0142  Mobile"));
        // Select all and then compose opens the mass text screen, where each number appears with
        // its punctuation removed, for example (217) 555-0142 becomes 2175550142.
        device.tap("bSelectAll").tap("bComposeMessage");
        assertEquals(com.ralbenix.base.MassSMSActivity.class, device.activity().getClass());
        assertTrue(device.texts().contains("John Carter\n2175550142"));
    }
}
