package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** The stand-in's pastoral and visitation records, visitation types, staff, users and reminders. */
public class PastoralArea implements Area {

    PastoralArea(JsonObject seed) {
    }

    @Override
    public StubServer.Reply answer(String method, String endpoint, Map<String, String> query, JsonElement body, JsonObject caller) {
        return null;
    }
}
