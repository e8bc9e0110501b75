package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** The stand-in's check-in event sets, events, classes, check-in records and who may collect whom. */
public class CheckInArea implements Area {

    CheckInArea(JsonObject seed) {
    }

    @Override
    public StubServer.Reply answer(String method, String endpoint, Map<String, String> query, JsonElement body, JsonObject caller) {
        return null;
    }
}
