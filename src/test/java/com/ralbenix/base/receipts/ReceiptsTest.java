/*
 * Exercises the receipt entry screen on a tall phone layout against a stub receipts server area.
 * setUp only fetches that area and leaves the device stopped. That way a test can change payment
 * methods before openReceipts logs in and lands on the New Receipt form. The tests fill the form
 * through its picker screens and save from the menu. They then check the toast and the JSON the
 * area received, or the error dialog text read by message(). Small helpers read a SubtitleButton's
 * subtitle and the texts listed inside a view.
 */
package com.ralbenix.base.receipts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ralbenix.base.Gui.SubtitleButton;
import com.ralbenix.base.R;
import com.ralbenix.base.DeviceTest;
import com.ralbenix.device.Device;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

import stubs.server.ReceiptsArea;

/** The receipt jobs: a new receipt with its images, payee, payment method and chart of accounts. */
@Config(qualifiers = "w360dp-h1200dp")
public class ReceiptsTest extends DeviceTest {
    /**
     * The stub server area for receipts, fetched once per test in setUp and shared by the helpers
     * and assertions. Tests also edit its maps to change what the app is offered.
     */
    ReceiptsArea area;

    @Before
    public void setUp() throws Exception {
        area = device.server.area(ReceiptsArea.class);
    }

    /** Logs in as the seed provision and taps the home screen's Receipts tile. */
    private void openReceipts() {
        device.start();
        device.addProvision(CODE);
        device.pin("1234").tap("Receipts");
    }

    private String subtitle(String id) {
        return ((SubtitleButton) device.find(id)).getSubTitle();
    }

    private String message() {
        // Reads the message line of the dialog currently showing, so a dialog must be open when it
        // is called.
        return ((TextView) device.dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private List<String> listed(String id) {
        // Collects the texts shown inside the view found by id, so whole lists can be compared at
        // once.
        return Device.texts(device.find(id));
    }

    @Test
    public void aNewReceiptIsSentWithTheAmountsTypedAndTheFormClears() {
        openReceipts();
        assertEquals(ReceiptActivity.class, device.activity().getClass());
        assertEquals("New Receipt", device.title());
        assertEquals("Operating Checking", subtitle("tx_payment"));

        device.tap("tx_payee").tap("Acme Hardware");
        device.tap("bt_invoice").type("et_text", "INV-1001");
        device.tap("chart_of_account_button").tap("5100 Office Supplies");
        device.tap("description_button").type("et_text", "Paper");
        device.tap("amount_button").keys("et_amount", "35");
        // Typed digits fill the amount as cents, so the keys 35 show $0.35, and 1250 later shows
        // $12.50.
        assertEquals("$0.35", ((TextView) device.find("total_amount")).getText().toString());
        device.menu("bt_save");

        assertEquals("Receipt saved", device.toast());
        assertEquals(1, area.receipts.size());
        JsonObject receipt = area.receipts.get(0);
        // The chosen payee and account are sent by id, Acme Hardware as payee 13 and 5100 Office
        // Supplies as account 501. The amount goes as a plain decimal string.
        assertEquals("13", receipt.get("payee_id").getAsString());
        assertEquals("INV-1001", receipt.get("invoice_number").getAsString());
        assertEquals("1", receipt.get("payment_method_id").getAsString());
        JsonObject breakdown = receipt.getAsJsonArray("breakdowns").get(0).getAsJsonObject();
        assertEquals("501", breakdown.get("chart_of_acct_id").getAsString());
        assertEquals("Paper", breakdown.get("description").getAsString());
        assertEquals("0.35", breakdown.get("amount").getAsString());
        // After a successful save, the payee and invoice are reset to empty and Optional, while
        // the payment method stays selected.
        assertEquals("", subtitle("tx_payee"));
        assertEquals("Optional", subtitle("bt_invoice"));
        assertEquals("Operating Checking", subtitle("tx_payment"));
    }

    @Test
    @GraphicsMode(NATIVE)
    public void receiptImagesComeFromTheCameraOrPhotosCanBeDeletedAndAreSent() {
        openReceipts();
        // Adds one image from the camera and one from photos, so the strip holds two before any
        // delete.
        device.tap("bt_scan").tap("Scan Receipt").photo();
        device.tap("bt_scan").tap("Choose from photos").photo();
        RecyclerView strip = (RecyclerView) device.find("im_list_view");
        assertEquals(2, strip.getAdapter().getItemCount());
        device.tap("bt_delete_image");
        assertEquals("Delete this image?", message());
        // Answering No keeps both images; only Yes removes one.
        device.tap("No");
        assertEquals(2, strip.getAdapter().getItemCount());
        device.tap("bt_delete_image").tap("Yes");
        assertEquals(1, strip.getAdapter().getItemCount());

        device.tap("tx_payee").tap("Office Depot");
        device.tap("chart_of_account_button").tap("5100 Office Supplies");
        device.tap("amount_button").keys("et_amount", "999");
        device.menu("bt_save");
        assertEquals("Receipt saved", device.toast());
        assertEquals(1, area.scans.get(0).size());
        // After the save, exactly one image was sent, and the image strip is gone from the cleared
        // form.
        assertNull(device.find("im_list_view"));
    }

    @Test
    public void saveListsTheMissingFieldsAndAFailedSaveKeepsTheForm() {
        openReceipts();
        device.menu("bt_save");
        // The empty-field dialog names each missing required field on its own line, here Payee,
        // Chart of Account and Amount.
        assertEquals("These required fields are empty:\nPayee\nChart of Account\nAmount", message());
        device.tap("OK");

        device.tap("tx_payee").tap("Office Depot");
        device.tap("chart_of_account_button").tap("5100 Office Supplies");
        device.tap("amount_button").keys("et_amount", "1250");
        device.tap("bt_add_breakdown");
        RecyclerView rows = (RecyclerView) device.find("breakdowns_view");
        // The added breakdown row is blank, so the next save reports its account and amount as
        // missing even though the first row is complete.
        assertEquals(2, rows.getChildCount());
        device.menu("bt_save");
        assertEquals("These required fields are empty:\nChart of Account\nAmount", message());
        device.tap("OK");
        rows.getChildAt(1).findViewById(R.id.bt_delete_breakdown).performClick();
        device.settle();
        assertEquals(1, rows.getChildCount());
        // With one row left, no row offers a delete button.
        assertNull(device.find("bt_delete_breakdown"));

        // Removing account 501 from the stub makes the save fail. The form keeps its payee and
        // total, so nothing typed is lost.
        area.chartOfAccounts.remove("501");
        device.menu("bt_save");
        assertEquals("Save Failed", device.toast());
        assertTrue(area.receipts.isEmpty());
        assertEquals("Office Depot", subtitle("tx_payee"));
        assertEquals("$12.50", ((TextView) device.find("total_amount")).getText().toString());
    }

    @Test
    public void payeesListSearchRefreshAndSelect() {
        openReceipts();
        device.tap("tx_payee");
        assertEquals("Select Payee", device.title());
        assertEquals(Arrays.asList("Acme Hardware", "Bright Cleaning Co.", "City Water & Power", "Grace Music Supply",
                "Main Street Printing", "Office Depot", "Zion Bookstore"), listed("payees_view"));

        ((SearchView) device.find("search_view")).setQuery("ST", false);
        device.settle();
        // The filter ignores case: ST matches the "st" in Bookstore as well as in Street.
        assertEquals(Arrays.asList("Main Street Printing", "Zion Bookstore"), listed("payees_view"));

        JsonObject vendor = new JsonObject();
        vendor.addProperty("id", "18");
        vendor.addProperty("vendorname", "Stone Masonry");
        vendor.addProperty("fachartofacct-id", "503");
        area.vendors.put("18", vendor);
        // A vendor added to the stub shows only after refresh. It is sorted into the list and
        // still filtered by the query ST.
        device.tap("refresh_button");
        assertEquals(Arrays.asList("Main Street Printing", "Stone Masonry", "Zion Bookstore"), listed("payees_view"));

        device.tap("Stone Masonry");
        assertEquals("New Receipt", device.title());
        assertEquals("Stone Masonry", subtitle("tx_payee"));
    }

    @Test
    public void payeesMadeOnTheDeviceAreAddedRenamedAndDeletedAndRowsBelowStillActOnThemselves() {
        openReceipts();
        device.tap("tx_payee").menu("new_payee");
        device.type("dialog_new_payee_text", "Aaron's Bakery").tap("Save");
        // A payee made on the device sorts by its name, so Aaron's Bakery lands above Acme
        // Hardware.
        assertEquals("Aaron's Bakery", listed("payees_view").get(0));
        device.tap("Acme Hardware");
        assertEquals("Acme Hardware", subtitle("tx_payee"));

        device.tap("tx_payee").tap("edit_payee");
        // Renaming re-sorts the payee, so Zeta Bakery moves between Office Depot and Zion
        // Bookstore.
        device.type("dialog_new_payee_text", "Zeta Bakery").tap("Save");
        assertEquals(Arrays.asList("Acme Hardware", "Bright Cleaning Co.", "City Water & Power", "Grace Music Supply",
                "Main Street Printing", "Office Depot", "Zeta Bakery", "Zion Bookstore"), listed("payees_view"));
        device.tap("delete_payee");
        assertEquals("Delete this payee?", message());
        device.tap("Yes");
        assertFalse(listed("payees_view").contains("Zeta Bakery"));
        // After the delete, tapping the row that followed it still selects that row's own payee,
        // Zion Bookstore.
        device.tap("Zion Bookstore");
        assertEquals("Zion Bookstore", subtitle("tx_payee"));
    }

    @Test
    public void paymentMethodsComeInSectionsAndTheChoiceIsSentAsTheDefault() {
        openReceipts();
        device.tap("tx_payment");
        assertEquals("Select Payment Method", device.title());
        // Headings and methods appear together in one list. Choosing Visa 4242 stores its id 2 in
        // the provision as the default.
        assertEquals(Arrays.asList("Pay on Invoice", "Cash", "Petty Cash", "Check", "Operating Checking",
                "Credit Card", "Amex 1005", "Visa 4242"), listed("payment_methods_view"));
        device.tap("Visa 4242");
        assertEquals("Visa 4242", subtitle("tx_payment"));
        assertEquals("2", device.server.provision(CODE).get("default-payment-method-id").getAsString());
    }

    @Test
    public void aLoneMethodIsChosenByItselfAndNoneGivesInvoice() {
        // Keeping only method 4 leaves one choice, so the form selects Petty Cash by itself and
        // records it as the default. With no methods at all, the form falls back to Invoice,
        // stored as invoice.
        area.paymentMethods.keySet().retainAll(Arrays.asList("4"));
        openReceipts();
        assertEquals("Petty Cash", subtitle("tx_payment"));
        assertEquals("4", device.server.provision(CODE).get("default-payment-method-id").getAsString());

        area.paymentMethods.clear();
        device.back().tap("Receipts");
        assertEquals("Invoice", subtitle("tx_payment"));
        assertEquals("invoice", device.server.provision(CODE).get("default-payment-method-id").getAsString());
    }

    @Test
    public void theChartOfAccountsIsInSectionsByTypeAndFillsTheRow() {
        openReceipts();
        device.tap("chart_of_account_button");
        assertEquals("Select Chart of Account", device.title());
        // Account type headings such as ASSET and EXPENSE appear above their accounts, and each
        // account is listed as its number followed by its name.
        assertEquals(Arrays.asList("ASSET", "1010 Operating Checking", "1200 Petty Cash", "LIABILITY",
                "2100 Accounts Payable", "FUND_BALANCE", "3000 General Fund", "INCOME", "4010 Tithes and Offerings",
                "EXPENSE", "5050 Building Maintenance", "5100 Office Supplies", "5200 Utilities"),
                listed("chart_of_accounts_view"));
        device.tap("2100 Accounts Payable");
        assertEquals("2100 Accounts Payable", subtitle("chart_of_account_button"));
    }
}
