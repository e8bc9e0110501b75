package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * One area's records (the seed's section of the area's name) and its endpoints under /api/v2/,
 * which all need a login.
 */
public interface Area {
    /**
     * The reply to a request, or null when the endpoint is not this area's. The body is the
     * request's JSON body (null when it has none); the caller is the logged-in provision.
     */
    StubServer.Reply answer(String method, String endpoint, Map<String, String> query, JsonElement body, JsonObject caller);
}
