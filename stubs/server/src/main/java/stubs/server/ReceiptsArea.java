/*
 * Holds the chart of accounts, vendors and payment methods, loaded by id from the seed, and
 * answers five requests, with answer synchronized on the area. Each GET lists records as
 * id/type/attributes items, and vendors?page=N returns the slice that starts at (N-1) times the
 * page size, which defaults to 25. POST default_payment_method accepts "invoice" or a known method
 * id and stores it on the caller object. POST receipt checks the date, payee, method and each
 * breakdown keyed "0", "1" and so on, and decodes every scan from percent encoding and then base64
 * into an image ImageIO can read. Any failure returns an error before anything is stored.
 * Otherwise the receipt (id = count + 1) and its image bytes are appended at the same position in
 * receipts and scans.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The stand-in's receipts, payees (vendors), payment methods and the chart of accounts.
 * Seed records are flat: chart_of_accts {id, number, description, type "0".."4"}, vendors {id,
 * vendorname, fachartofacct-id}, payment_methods {id, description, type}; vendors_per_page sets
 * the page size of GET vendors?page=N. POST default_payment_method writes the caller's
 * "default-payment-method-id"; POST receipt keeps the receipt with its breakdowns and decoded scans.
 */
public class ReceiptsArea implements Area {
    public final Map<String, JsonObject> chartOfAccounts = new LinkedHashMap<>();
    public final Map<String, JsonObject> vendors = new LinkedHashMap<>();
    public final Map<String, JsonObject> paymentMethods = new LinkedHashMap<>();
    public final List<JsonObject> receipts = new ArrayList<>();
    /** The decoded scans (JPEG bytes) of each kept receipt, by its position in receipts. */
    public final List<List<byte[]>> scans = new ArrayList<>();
    private final int vendorsPerPage;

    ReceiptsArea(JsonObject seed) {
        load(seed, "chart_of_accts", chartOfAccounts);
        load(seed, "vendors", vendors);
        load(seed, "payment_methods", paymentMethods);
        vendorsPerPage = seed.has("vendors_per_page") ? seed.get("vendors_per_page").getAsInt() : 25;
    }

    private static void load(JsonObject seed, String key, Map<String, JsonObject> into) {
        if (!seed.has(key)) return;
        for (JsonElement element : seed.getAsJsonArray(key)) {
            JsonObject record = element.getAsJsonObject();
            into.put(record.get("id").getAsString(), record);
        }
    }

    @Override
    public synchronized StubServer.Reply answer(String method, String endpoint, Map<String, String> query, JsonElement body, JsonObject caller) {
        if (method.equals("GET") && endpoint.equals("chart_of_accts")) return list(chartOfAccounts.values(), "chart_of_accts");
        if (method.equals("GET") && endpoint.equals("paymentmethods")) return list(paymentMethods.values(), "paymentmethods");
        if (method.equals("GET") && endpoint.equals("vendors")) return vendors(query.get("page"));
        if (method.equals("POST") && endpoint.equals("default_payment_method")) return setDefault(object(body), caller);
        if (method.equals("POST") && endpoint.equals("receipt")) return receipt(object(body), caller);
        return null;
    }

    // {"data":[{"id", "type", "attributes": the record without its id}]}
    private static StubServer.Reply list(Iterable<JsonObject> records, String type) {
        JsonArray data = new JsonArray();
        for (JsonObject record : records) data.add(item(record, type));
        return StubServer.ok(StubServer.data(data));
    }

    private static JsonObject item(JsonObject record, String type) {
        JsonObject attributes = record.deepCopy();
        attributes.remove("id");
        return StubServer.item(record.get("id").getAsString(), type, attributes);
    }

    // GET vendors lists them all; GET vendors?page=N (from 1) lists one page.
    private StubServer.Reply vendors(String page) {
        List<JsonObject> all = new ArrayList<>(vendors.values());
        if (page == null) return list(all, "vendors");
        int number;
        try {
            number = Integer.parseInt(page);
        } catch (NumberFormatException e) {
            return StubServer.error(400, "page must be a number: " + page);
        }
        if (number < 1) return StubServer.error(400, "page must be 1 or more: " + page);
        int from = Math.min((number - 1) * vendorsPerPage, all.size());
        return list(all.subList(from, Math.min(from + vendorsPerPage, all.size())), "vendors");
    }

    // POST default_payment_method {"payment_method_id": id or "invoice"}
    private StubServer.Reply setDefault(JsonObject body, JsonObject caller) {
        String id = string(body, "payment_method_id");
        if (!id.equals("invoice") && !paymentMethods.containsKey(id)) {
            return StubServer.error(404, "No payment method " + id);
        }
        caller.addProperty("default-payment-method-id", id);
        JsonObject reply = new JsonObject();
        reply.addProperty("default-payment-method-id", id);
        return StubServer.ok(StubServer.data(reply));
    }

    /*
     * POST receipt {date, payee_id, invoice_number, payment_method_id, chart_of_acct_ids,
     * descriptions, amounts, scans}; the last four are objects keyed "0", "1", ... Amounts are
     * decimal strings in major units; scans are percent-encoded base64 JPEGs.
     */
    private StubServer.Reply receipt(JsonObject body, JsonObject caller) {
        String date = string(body, "date");
        if (!date.matches("\\d{4}-\\d{2}-\\d{2}")) return StubServer.error(422, "date must be yyyy-MM-dd: " + date);
        String payee = string(body, "payee_id");
        if (!payee.matches("\\d+")) return StubServer.error(422, "payee_id is required");
        String method = string(body, "payment_method_id");
        if (!method.equals("invoice") && !paymentMethods.containsKey(method)) {
            return StubServer.error(422, "No payment method " + method);
        }
        JsonObject accounts = object(body.get("chart_of_acct_ids"));
        JsonObject descriptions = object(body.get("descriptions"));
        JsonObject amounts = object(body.get("amounts"));
        if (accounts.size() == 0 || amounts.size() != accounts.size()) {
            return StubServer.error(422, "Each breakdown needs a chart of account and an amount");
        }

        JsonArray breakdowns = new JsonArray();
        for (int i = 0; i < accounts.size(); i++) {
            String key = String.valueOf(i);
            String account = string(accounts, key);
            if (!chartOfAccounts.containsKey(account)) return StubServer.error(422, "No chart of account " + account);
            BigDecimal amount;
            try {
                amount = new BigDecimal(string(amounts, key));
            } catch (NumberFormatException e) {
                return StubServer.error(422, "Amount " + key + " is not a number: " + string(amounts, key));
            }
            if (amount.scale() > 2) return StubServer.error(422, "Amount " + key + " has more than two decimals");
            JsonObject breakdown = new JsonObject();
            breakdown.addProperty("chart_of_acct_id", account);
            breakdown.addProperty("description", string(descriptions, key));
            breakdown.addProperty("amount", amount.toPlainString());
            breakdowns.add(breakdown);
        }

        List<byte[]> images = new ArrayList<>();
        JsonObject encoded = object(body.get("scans"));
        for (int i = 0; i < encoded.size(); i++) {
            byte[] image;
            try {
                String text = URLDecoder.decode(string(encoded, String.valueOf(i)), StandardCharsets.UTF_8);
                image = Base64.getMimeDecoder().decode(text);
                if (ImageIO.read(new ByteArrayInputStream(image)) == null) image = null;
            } catch (IllegalArgumentException | IOException e) {
                image = null;
            }
            if (image == null) return StubServer.error(422, "Scan " + i + " is not an image");
            images.add(image);
        }

        JsonObject receipt = new JsonObject();
        receipt.addProperty("id", String.valueOf(receipts.size() + 1));
        receipt.addProperty("provision", caller.get("provisioningcode").getAsString());
        receipt.addProperty("date", date);
        receipt.addProperty("payee_id", payee);
        receipt.addProperty("invoice_number", string(body, "invoice_number"));
        receipt.addProperty("payment_method_id", method);
        receipt.add("breakdowns", breakdowns);
        receipt.addProperty("scans", images.size());
        receipts.add(receipt);
        scans.add(images);
        return StubServer.ok(StubServer.data(item(receipt, "receipts")));
    }

    private static JsonObject object(JsonElement element) {
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : "";
    }
}
