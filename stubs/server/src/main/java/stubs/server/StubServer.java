/*
 * Stand-in for the two outside servers the app talks to, for tests and the start:
 * - the provisioning lookup service (the FERRET_* hosts in ConnectionConstants): getprovision,
 *   the demo pair and setdeviceinfo;
 * - the church database's API server (https://HOST/api/v2/...), plus the organization logos.
 * State lives in memory and is loaded at start from a seed file (stubs/server/seed.json).
 * GET system and GET provisions/{code} need no login; system/terms and PUT provisions/{id} need a
 * login, known by the provision header or the login cookie. Errors carry the texts the app matches.
 *
 * Run from the checkout root (the seed and keystore paths are relative to it):
 *   java -cp out:gson-2.10.1.jar stubs.server.StubServer [port] [seedFile]
 *
 * TLS uses stubs/server/localhost.p12 (PKCS12, password "changeit"), made once from the checkout
 * root with these commands. The second alias makes the same file work as a client truststore.
 *   keytool -genkeypair -alias localhost -keyalg RSA -keysize 2048 -startdate "2020/01/01 00:00:00" \
 *       -validity 36500 -dname "CN=localhost" -ext "SAN=dns:localhost,ip:127.0.0.1" \
 *       -keystore stubs/server/localhost.p12 -storetype PKCS12 -storepass changeit -keypass changeit
 *   keytool -exportcert -rfc -alias localhost -keystore stubs/server/localhost.p12 -storetype PKCS12 \
 *       -storepass changeit -file /tmp/stub-localhost.crt
 *   keytool -importcert -noprompt -alias localhost-trust -file /tmp/stub-localhost.crt \
 *       -keystore stubs/server/localhost.p12 -storetype PKCS12 -storepass changeit
 *   rm /tmp/stub-localhost.crt
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    public static final Path KEYSTORE = Paths.get("stubs/server/localhost.p12");
    public static final String KEYSTORE_PASSWORD = "changeit";
    public static final Path DEFAULT_SEED = Paths.get("stubs/server/seed.json");

    // Texts RalbenixSession.handleError matches.
    static final String INVALID_PROVISION = "Invalid Provision";
    static final String BAD_PIN = "Provision or pin was incorrect.";
    static final String NOT_LOGGED_IN = "You are not logged in";
    static final String UNSUPPORTED_VERSION = "error-unsupported-api-version";

    static final int CODE_LENGTH = 36;
    static final String FERRET_VERSION = "2.3";
    static final String LOGO_PREFIX = "/images/organization_logos/";
    static final String COOKIE = "stub_session";
    static final Pattern PICTURE_DATA = Pattern.compile("[A-Za-z0-9+/=%\\\\]{1000,}");

    // The keys of GET provisions/{code}, in the order MobileProvisionAPI reads them.
    static final String[] PROVISION_ATTRIBUTES = {
            "firebase-token", "osbuildnumber", "deviceudid", "description", "provisioningcode",
            "enabled", "personaltab", "attendancetab", "attendanceapp", "barcodeattendanceapp",
            "appbuildnumber", "senderemail", "sendername", "useraccess-id", "cicoapp",
            "visitationtab", "pastoraltab", "contributionstab", "check-in-barcode", "coapp",
            "churchapp", "receiptsapp", "default-visitation-access-ids",
            "default-visitation-reminder-ids", "default-pastoral-access-ids",
            "default-payment-method-id", "send-personal-sms", "show-reminders", "allow-changes"};
    // Server-side keys every seed provision needs besides the attributes.
    static final String[] PROVISION_FIELDS = {"id", "pin", "email", "web_provision", "maintenance_mode"};

    private static final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final HttpsServer server;
    private final JsonObject system;
    private final JsonArray terms;
    private final String demoCode;
    private final Map<String, JsonObject> provisions = new LinkedHashMap<>();
    private final Map<String, String> cookies = new HashMap<>();
    private final byte[] logo;
    private final String logoModified;
    private String mailed = "";

    private final List<Area> areas = new ArrayList<>();

    record Reply(int status, String type, byte[] body) {}

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        Path seed = args.length > 1 ? Paths.get(args[1]) : DEFAULT_SEED;
        start(port, seed);
    }

    /** Starts a server on the port (0 picks a free one) with the state from the seed file. */
    public static StubServer start(int port, Path seed) throws IOException {
        StubServer stub = new StubServer(port, seed);
        stub.server.start();
        System.out.println("stub server listening on https://localhost:" + stub.port());
        return stub;
    }

    private StubServer(int port, Path seed) throws IOException {
        JsonObject root = JsonParser.parseString(Files.readString(seed)).getAsJsonObject();
        system = root.getAsJsonObject("system");
        terms = root.getAsJsonArray("terms");
        demoCode = root.getAsJsonObject("demo").get("provision_code").getAsString();
        for (JsonElement element : root.getAsJsonArray("provisions")) {
            JsonObject provision = element.getAsJsonObject();
            String code = provision.get("provisioningcode").getAsString();
            if (code.length() != CODE_LENGTH) {
                throw new IllegalArgumentException("seed: provision code is not 36 characters: " + code);
            }
            for (String key : PROVISION_FIELDS) requireKey(provision, code, key);
            for (String key : PROVISION_ATTRIBUTES) requireKey(provision, code, key);
            if (!provision.has("transfer_code")) provision.addProperty("transfer_code", "");
            if (!provision.has("logged_in")) provision.addProperty("logged_in", false);
            provisions.put(code, provision);
        }
        if (!provisions.containsKey(demoCode)) {
            throw new IllegalArgumentException("seed: the demo code names no provision: " + demoCode);
        }

        areas.add(new IndividualsArea(section(root, "individuals")));
        areas.add(new PastoralArea(section(root, "pastoral"), section(root, "individuals")));
        areas.add(new CheckInArea(section(root, "checkin")));
        areas.add(new ChurchesArea(section(root, "churches")));
        areas.add(new ReceiptsArea(section(root, "receipts")));

        logo = makeLogo();
        logoModified = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC).withNano(0));

        server = HttpsServer.create(new InetSocketAddress(port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", this::handle);
    }

    private static JsonObject section(JsonObject root, String key) {
        return root.has(key) ? root.getAsJsonObject(key) : new JsonObject();
    }

    private static void requireKey(JsonObject provision, String code, String key) {
        if (!provision.has(key)) {
            throw new IllegalArgumentException("seed: provision " + code + " lacks \"" + key + "\"");
        }
    }

    private static SSLContext sslContext() throws IOException {
        try (InputStream in = Files.newInputStream(KEYSTORE)) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot load " + KEYSTORE, e);
        }
    }

    // A 96x96 PNG holding a solid blue disc; BufferedImage and ImageIO need no display.
    private static byte[] makeLogo() throws IOException {
        int size = 96;
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int dx = x - size / 2;
                int dy = y - size / 2;
                if (dx * dx + dy * dy < (size / 2 - 4) * (size / 2 - 4)) image.setRGB(x, y, 0xFF2E6DB4);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

//region Public API for tests
    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The live record of a provision (null if unknown). Tests may change it, e.g.
     * provision(code).addProperty("maintenance_mode", true) or ("deviceudid", "other-device").
     * Besides the seed keys it holds "transfer_code" and "logged_in".
     */
    public synchronized JsonObject provision(String code) {
        return provisions.get(code);
    }

    /** An area's live state, for tests, e.g. area(CheckInArea.class). */
    public synchronized <T extends Area> T area(Class<T> type) {
        for (Area area : areas) {
            if (type.isInstance(area)) return type.cast(area);
        }
        return null;
    }

    /** The transfer code mailed last, "" before any. */
    public synchronized String mailed() {
        return mailed;
    }

    /** The live system record, e.g. system().addProperty("version", "10.0"). */
    public synchronized JsonObject system() {
        return system;
    }
//endregion

//region Dispatch
    private synchronized void handle(HttpExchange exchange) throws IOException {
        byte[] sent = exchange.getRequestBody().readAllBytes();
        exchange.setStreams(new ByteArrayInputStream(sent), null);
        Reply reply;
        try {
            reply = route(exchange);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = error(500, "Internal error: " + e);
        }
        System.out.println("stub server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + reply.status);
        if (sent.length > 0) {
            // What was saved, as sent; a picture's data (a long run of base64) by its size.
            System.out.println("  " + PICTURE_DATA.matcher(new String(sent, StandardCharsets.UTF_8))
                    .replaceAll(data -> "<image data, " + data.group().length() + " bytes>"));
        }
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, head ? -1 : reply.body.length);
        if (!head) exchange.getResponseBody().write(reply.body);
        exchange.close();
    }

    private Reply route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange);
        String[] parts = path.substring(1).split("/");

        if (path.startsWith("/api/v2/")) return api(exchange, method, path.substring("/api/v2/".length()), query);
        if (method.equals("GET") && path.equals("/getprovision")) return lookup(query.get("provisioncode"), null);
        if (method.equals("GET") && path.equals("/v1/getprovision")) {
            return lookup(query.get("provisioncode"), query.getOrDefault("pin", ""));
        }
        if (method.equals("GET") && path.equals("/setdeviceinfo")) return setDeviceInfo(query);
        if (method.equals("GET") && parts.length == 3 && parts[1].equals("get_demo_provision")) return demo(parts[2]);
        if ((method.equals("GET") || method.equals("HEAD")) && path.startsWith(LOGO_PREFIX) && path.endsWith(".png")) {
            return logo(exchange, path.substring(LOGO_PREFIX.length(), path.length() - ".png".length()));
        }
        return error(404, "No route for " + method + " " + path);
    }

    private Reply api(HttpExchange exchange, String method, String endpoint, Map<String, String> query) throws IOException {
        if (method.equals("GET") && endpoint.equals("system")) return getSystem(exchange);
        if (method.equals("GET") && endpoint.equals("system/terms")) return getTerms(exchange);
        if (method.equals("POST") && endpoint.equals("login")) return login(exchange);
        if (method.equals("POST") && endpoint.equals("provisions/transfer")) return transfer(query);
        if (method.equals("POST") && endpoint.equals("provisions/reset_email")) return resetEmail(exchange);
        if (endpoint.startsWith("provisions/") && endpoint.indexOf('/', "provisions/".length()) < 0) {
            String key = endpoint.substring("provisions/".length());
            if (method.equals("GET")) return getProvision(key);
            if (method.equals("PUT")) return bindDevice(exchange, key, query);
        }

        // The areas' endpoints all need a login.
        JsonObject caller = caller(exchange);
        if (caller == null) return error(401, NOT_LOGGED_IN);
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonElement body = text.isBlank() ? null : JsonParser.parseString(text);
        for (Area area : areas) {
            Reply reply = area.answer(method, endpoint, query, body, caller);
            if (reply != null) return reply;
        }
        return error(404, "No route for " + method + " /api/v2/" + endpoint);
    }
//endregion

//region Provisioning lookup service
    // GET /getprovision?provisioncode=  and, with a pin, GET /v1/getprovision?provisioncode=&pin=
    private Reply lookup(String code, String pin) {
        JsonObject provision = provisions.get(code(code));
        if (provision == null) return error(404, INVALID_PROVISION);
        if (pin != null && !pin.equals(provision.get("pin").getAsString())) return error(401, BAD_PIN);

        JsonObject reply = new JsonObject();
        reply.addProperty("host", "localhost:" + port());
        reply.addProperty("databaseguid", system.get("databaseguid").getAsString());
        reply.addProperty("web_provision", provision.get("web_provision").getAsString());
        reply.addProperty("maintenance_mode", String.valueOf(provision.get("maintenance_mode").getAsBoolean()));
        reply.addProperty("enabled", String.valueOf(provision.get("enabled").getAsBoolean()));
        return ok(reply);
    }

    // GET /{app}/get_demo_provision/{version}: one demo provision for every app name
    private Reply demo(String version) {
        if (!version.equals(FERRET_VERSION)) return error(400, UNSUPPORTED_VERSION);
        JsonObject provision = provisions.get(demoCode);
        JsonObject reply = new JsonObject();
        reply.addProperty("provision_code", demoCode);
        reply.addProperty("pin", provision.get("pin").getAsString());
        reply.addProperty("databaseguid", system.get("databaseguid").getAsString());
        return ok(reply);
    }

    // GET /setdeviceinfo?provisioncode=&devicemodel=&os=&osversion=&osbuildnumber=&...
    private Reply setDeviceInfo(Map<String, String> query) {
        JsonObject provision = provisions.get(code(query.get("provisioncode")));
        if (provision == null) return error(404, INVALID_PROVISION);
        provision.add("deviceinfo", gson.toJsonTree(query));
        provision.addProperty("osbuildnumber", query.getOrDefault("osbuildnumber", ""));
        return ok(data(new JsonPrimitive("Device info saved.")));
    }

    // GET and HEAD /images/organization_logos/{web_provision}.png
    private Reply logo(HttpExchange exchange, String webProvision) {
        for (JsonObject provision : provisions.values()) {
            if (provision.get("web_provision").getAsString().equals(webProvision)) {
                exchange.getResponseHeaders().set("Last-Modified", logoModified);
                return new Reply(200, "image/png", logo);
            }
        }
        return error(404, "No logo for " + webProvision);
    }
//endregion

//region Church database API
    // GET system: answered before login, for any known provision header. A provision's own
    // "system" keys (e.g. an older database's version) replace the shared ones.
    private Reply getSystem(HttpExchange exchange) {
        JsonObject provision = provisions.get(headerCode(exchange));
        if (provision == null) return error(404, INVALID_PROVISION);
        JsonObject attributes = system.deepCopy();
        if (provision.has("system")) provision.getAsJsonObject("system").entrySet().forEach(key -> attributes.add(key.getKey(), key.getValue()));
        return ok(data(item("1", "systems", attributes)));
    }

    // GET system/terms: needs a login.
    private Reply getTerms(HttpExchange exchange) {
        if (caller(exchange) == null) return error(401, NOT_LOGGED_IN);
        JsonArray data = new JsonArray();
        for (JsonElement term : terms) {
            JsonObject item = new JsonObject();
            item.addProperty("id", String.valueOf(data.size() + 1));
            item.addProperty("type", "terms");
            item.add("attributes", term);
            data.add(item);
        }
        return ok(data(data));
    }

    // GET provisions/{code}: answered before login.
    private Reply getProvision(String key) {
        JsonObject provision = find(key);
        if (provision == null) return error(404, INVALID_PROVISION);
        return ok(data(provisionData(provision)));
    }

    // POST login with the body {"provision": code, "pin": pin}
    private Reply login(HttpExchange exchange) throws IOException {
        JsonObject body;
        try {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            body = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return error(400, "The body must be a JSON object");
        }
        String code = code(string(body, "provision"));
        JsonObject provision = provisions.get(code);
        if (provision == null || !provision.get("pin").getAsString().equals(string(body, "pin"))) {
            return error(401, BAD_PIN);
        }

        provision.addProperty("logged_in", true);
        String token = randomCode(32);
        cookies.put(token, code);
        exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token + "; Path=/; Secure; HttpOnly");
        return ok(data(new JsonPrimitive("You logged into mobile.")));
    }

    // PUT provisions/{id}?deviceudid=&fb_token=  binds the device; needs a login as that provision.
    private Reply bindDevice(HttpExchange exchange, String key, Map<String, String> query) {
        JsonObject caller = caller(exchange);
        if (caller == null) return error(401, NOT_LOGGED_IN);
        JsonObject provision = find(key);
        if (provision != caller) return error(404, INVALID_PROVISION);

        provision.addProperty("deviceudid", query.getOrDefault("deviceudid", ""));
        provision.addProperty("firebase-token", query.getOrDefault("fb_token", ""));
        return ok(data(provisionData(provision)));
    }

    // POST provisions/transfer?new_uuid=&code=&fb_token=  finds the provision by the single-use code alone.
    private Reply transfer(Map<String, String> query) {
        String transferCode = query.getOrDefault("code", "");
        String device = query.getOrDefault("new_uuid", "");
        JsonObject found = null;
        for (JsonObject provision : provisions.values()) {
            if (!transferCode.isEmpty() && provision.get("transfer_code").getAsString().equals(transferCode)) {
                found = provision;
            }
        }

        boolean transferred = found != null && !device.isEmpty();
        if (transferred) {
            found.addProperty("deviceudid", device);
            found.addProperty("firebase-token", query.getOrDefault("fb_token", ""));
            found.addProperty("transfer_code", "");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("transferdevice", transferred);
        return ok(reply);
    }

    // POST provisions/reset_email: a fresh transfer code for the header's provision, "emailed"
    // by printing it.
    private Reply resetEmail(HttpExchange exchange) {
        String code = headerCode(exchange);
        JsonObject provision = provisions.get(code);
        if (provision == null) return error(404, INVALID_PROVISION);

        String transferCode = randomCode(8);
        provision.addProperty("transfer_code", transferCode);
        mailed = transferCode;
        System.out.println("transfer code for " + code + ": " + transferCode);

        JsonObject attributes = new JsonObject();
        attributes.addProperty("email", provision.get("email").getAsString());
        JsonObject data = new JsonObject();
        data.add("attributes", attributes);
        return ok(data(data));
    }
//endregion

//region Helpers
    private JsonObject provisionData(JsonObject provision) {
        JsonObject attributes = new JsonObject();
        for (String key : PROVISION_ATTRIBUTES) attributes.add(key, provision.get(key));
        JsonObject data = new JsonObject();
        data.addProperty("id", provision.get("id").getAsString());
        data.addProperty("type", "provisions");
        data.add("attributes", attributes);
        return data;
    }

    // A provision by its code or its id.
    private JsonObject find(String key) {
        JsonObject provision = provisions.get(code(key));
        if (provision != null) return provision;
        for (JsonObject candidate : provisions.values()) {
            if (candidate.get("id").getAsString().equals(key)) return candidate;
        }
        return null;
    }

    // The provision the caller logged in as: by the provision header once that provision has
    // logged in (the app often resets its cookie store), else by the login cookie.
    private JsonObject caller(HttpExchange exchange) {
        JsonObject provision = provisions.get(headerCode(exchange));
        if (provision != null && provision.get("logged_in").getAsBoolean()) return provision;

        String header = exchange.getRequestHeaders().getFirst("Cookie");
        if (header == null) return null;
        for (String cookie : header.split(";")) {
            String[] pair = cookie.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals(COOKIE) && cookies.containsKey(pair[1])) {
                return provisions.get(cookies.get(pair[1]));
            }
        }
        return null;
    }

    private static String headerCode(HttpExchange exchange) {
        return code(exchange.getRequestHeaders().getFirst("provision"));
    }

    // Only the first 36 characters of a code count.
    private static String code(String value) {
        if (value == null) return "";
        return value.length() > CODE_LENGTH ? value.substring(0, CODE_LENGTH) : value;
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : "";
    }

    // The raw query is split first, then each key and value is decoded as form data ('+' is a space).
    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new LinkedHashMap<>();
        String text = exchange.getRequestURI().getRawQuery();
        if (text == null) return query;
        for (String pair : text.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(java.net.URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                    keyValue.length == 2 ? java.net.URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private String randomCode(int length) {
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) code.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return code.toString();
    }

    // {"id", "type", "attributes"}: one record of a reply's data.
    static JsonObject item(String id, String type, JsonObject attributes) {
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("type", type);
        item.add("attributes", attributes);
        return item;
    }

    // The record of a seed list with the given id, or null.
    static JsonObject find(JsonArray records, String id) {
        for (JsonElement record : records) {
            if (record.getAsJsonObject().get("id").getAsString().equals(id)) return record.getAsJsonObject();
        }
        return null;
    }

    static JsonObject data(JsonElement value) {
        JsonObject reply = new JsonObject();
        reply.add("data", value);
        return reply;
    }

    static Reply ok(JsonObject body) {
        return json(200, body);
    }

    // Error replies always have a body, so the app can read the text.
    static Reply error(int status, String detail) {
        JsonObject error = new JsonObject();
        error.addProperty("status", String.valueOf(status));
        error.addProperty("detail", detail);
        JsonObject body = new JsonObject();
        body.add("errors", new JsonArray());
        body.getAsJsonArray("errors").add(error);
        return json(status, body);
    }

    static Reply json(int status, JsonObject body) {
        return new Reply(status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }
//endregion
}
