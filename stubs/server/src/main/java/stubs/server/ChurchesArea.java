package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** The stand-in's churches, attendance groups and barcode attendance. */
public class ChurchesArea implements Area {

    ChurchesArea(JsonObject seed) {
    }

    @Override
    public StubServer.Reply answer(String method, String endpoint, Map<String, String> query, JsonElement body, JsonObject caller) {
        return null;
    }
}
