package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** The stand-in's receipts, payees, payment methods and the chart of accounts. */
public class ReceiptsArea implements Area {

    ReceiptsArea(JsonObject seed) {
    }

    @Override
    public StubServer.Reply answer(String method, String endpoint, Map<String, String> query, JsonElement body, JsonObject caller) {
        return null;
    }
}
