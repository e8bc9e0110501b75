package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** The stand-in's groups, individuals, families, addresses, contacts, personal groups, attendance and contribution history, pictures. */
public class IndividualsArea implements Area {

    IndividualsArea(JsonObject seed) {
    }

    @Override
    public StubServer.Reply answer(String method, String endpoint, Map<String, String> query, JsonElement body, JsonObject caller) {
        return null;
    }
}
