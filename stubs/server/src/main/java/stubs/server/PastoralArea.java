/*
 * Answers the pastoral and visitation requests from in-memory records that the constructor copies
 * from the seed, turning each "days" or "followupdays" offset into an ISO date counted from today.
 * answer routes on method and path: the users, staff code and visitation type lists; reminders and
 * overdue reminders; a single visitation by id; and individuals/{id}/pastorals or
 * individuals/{id}/visitations to list, create (POST), update (PUT) or delete records. It returns
 * null for any request it does not match. New records take ids from a counter that starts at 1000,
 * and write copies the body's fields onto the record. Owners always see their records; access
 * option 1 hides a record from everyone else, and option 3 shows it only to the users listed in
 * accessid. Replies are id/type/attributes items, with owner and code descriptions looked up and
 * an HTML summary that is URL-encoded for pastorals and for the single-visitation GET.
 */
package stubs.server;

import static stubs.server.StubServer.find;
import static stubs.server.StubServer.item;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's pastoral and visitation records, visitation types, staff, users and reminders.
 * Seed dates are day offsets from the server's today ("days", "followupdays"), so the reminders
 * fall in the same periods on any day. The individuals' seed ("people") gives names and addresses.
 */
public class PastoralArea implements Area {
    static final String VISITATION_GONE = "The visitation is no longer available";

    final Map<Integer, JsonObject> pastorals = new LinkedHashMap<>();
    final Map<Integer, JsonObject> visitations = new LinkedHashMap<>();
    final JsonArray users, staffCodes, visitationTypes, dates, people;
    int nextId = 1000;

    PastoralArea(JsonObject seed, JsonObject individuals) {
        people = array(individuals, "people");
        users = array(seed, "users");
        staffCodes = array(seed, "staff_codes");
        visitationTypes = array(seed, "visitation_types");
        dates = array(seed, "dates");
        for (JsonElement element : array(seed, "pastorals")) {
            JsonObject record = element.getAsJsonObject().deepCopy();
            record.addProperty("visitdate", day(record.remove("days").getAsInt()));
            pastorals.put(record.get("id").getAsInt(), record);
        }
        for (JsonElement element : array(seed, "visitations")) {
            JsonObject record = element.getAsJsonObject().deepCopy();
            record.addProperty("visitdate", day(record.remove("days").getAsInt()));
            JsonElement followup = record.remove("followupdays");
            record.addProperty("followupdate", followup == null ? null : day(followup.getAsInt()));
            visitations.put(record.get("id").getAsInt(), record);
        }
    }

    /** A live record for tests: kind "pastorals" or "visitations"; null once deleted. */
    public synchronized JsonObject record(String kind, int id) {
        return (kind.equals("pastorals") ? pastorals : visitations).get(id);
    }

    /** The live records of a kind, in the order they were made. */
    public synchronized List<JsonObject> records(String kind) {
        return new ArrayList<>((kind.equals("pastorals") ? pastorals : visitations).values());
    }

    private static JsonArray array(JsonObject seed, String key) {
        return seed.has(key) ? seed.getAsJsonArray(key) : new JsonArray();
    }

    private static String day(int offset) {
        return LocalDate.now().plusDays(offset).toString();
    }

    @Override
    public StubServer.Reply answer(String method, String endpoint, Map<String, String> query, JsonElement body, JsonObject caller) {
        String[] parts = endpoint.split("/");
        int user = caller.get("useraccess-id").getAsInt();
        if (method.equals("GET") && endpoint.equals("users")) return codes(users, "name");
        if (method.equals("GET") && endpoint.equals("master_codes/staff_codes")) return codes(staffCodes, null);
        if (method.equals("GET") && endpoint.equals("master_codes/visitation_types")) return codes(visitationTypes, null);
        if (method.equals("GET") && endpoint.equals("reminders")) return reminders(user, false);
        if (method.equals("GET") && endpoint.equals("reminders/overdue")) return reminders(user, true);
        if (method.equals("GET") && parts.length == 2 && parts[0].equals("visitations")) {
            JsonObject visitation = visitations.get(number(parts[1]));
            if (visitation == null || !visible(visitation, user)) return StubServer.error(404, VISITATION_GONE);
            return StubServer.ok(StubServer.data(visitationData(visitation, true)));
        }
        if (parts.length < 3 || !parts[0].equals("individuals") || number(parts[1]) < 0) return null;
        int individual = number(parts[1]);
        boolean pastoral = parts[2].equals("pastorals");
        if (!pastoral && !parts[2].equals("visitations")) return null;
        Map<Integer, JsonObject> records = pastoral ? pastorals : visitations;
        String kind = pastoral ? "pastoral" : "visitation";

        if (parts.length == 3 && method.equals("GET")) {
            JsonArray data = new JsonArray();
            for (JsonObject record : records.values()) {
                if (record.get("individual").getAsInt() == individual && visible(record, user)) {
                    data.add(pastoral ? pastoralData(record) : visitationData(record, false));
                }
            }
            return StubServer.ok(StubServer.data(data));
        }
        if (parts.length == 3 && method.equals("POST")) {
            JsonObject fields = fields(body, kind);
            if (fields == null) return StubServer.error(400, "The body must hold \"" + kind + "\"");
            JsonObject record = new JsonObject();
            record.addProperty("id", nextId++);
            record.addProperty("individual", individual);
            record.addProperty("fguser-id", user);
            write(record, fields);
            records.put(record.get("id").getAsInt(), record);
            return StubServer.ok(StubServer.data(pastoral ? pastoralData(record) : visitationData(record, false)));
        }
        if (parts.length != 4) return null;
        JsonObject record = records.get(number(parts[3]));
        if (record == null || record.get("individual").getAsInt() != individual) {
            return StubServer.error(404, pastoral ? "The pastoral record is no longer available" : VISITATION_GONE);
        }
        if (method.equals("PUT")) {
            JsonObject fields = fields(body, kind);
            if (fields == null) return StubServer.error(400, "The body must hold \"" + kind + "\"");
            write(record, fields);
            return StubServer.ok(StubServer.data(pastoral ? pastoralData(record) : visitationData(record, false)));
        }
        if (method.equals("DELETE")) {
            records.remove(record.get("id").getAsInt());
            return StubServer.ok(StubServer.data(new JsonArray()));
        }
        return null;
    }

    private static int number(String text) {
        return text.matches("\\d+") ? Integer.parseInt(text) : -1;
    }

    private static JsonObject fields(JsonElement body, String kind) {
        return body != null && body.isJsonObject() && body.getAsJsonObject().has(kind)
                ? body.getAsJsonObject().getAsJsonObject(kind) : null;
    }

    // Copies what the app sends onto the record: its snake_case keys become the reply's keys, and
    // numbers sent as strings are kept as numbers.
    private static void write(JsonObject record, JsonObject fields) {
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            String key = field.getKey().equals("fguser_id") ? "fguser-id"
                    : field.getKey().equals("staffcode_id") ? "staffcode-id" : field.getKey();
            JsonElement value = field.getValue();
            if (List.of("needsreminder", "accessoption", "reminderoption", "numberofvisits").contains(key)) {
                record.addProperty(key, Integer.parseInt(value.getAsString()));
            } else if (!key.equals("staffname")) {
                record.add(key, value);
            }
        }
    }

    // Private records (access 1) are their owner's alone; selected ones (3) also their users'.
    private static boolean visible(JsonObject record, int user) {
        int option = integer(record, "accessoption");
        return record.get("fguser-id").getAsInt() == user || (option != 1
                && (option != 3 || ("," + text(record, "accessid") + ",").contains("," + user + ",")));
    }

    private StubServer.Reply codes(JsonArray codes, String name) {
        JsonArray data = new JsonArray();
        for (JsonElement element : codes) {
            JsonObject code = element.getAsJsonObject().deepCopy();
            JsonObject item = new JsonObject();
            item.add("id", code.remove("id"));
            item.addProperty("type", name == null ? "master_codes" : "users");
            item.add("attributes", code);
            data.add(item);
        }
        return StubServer.ok(StubServer.data(data));
    }

    private String lookup(JsonArray codes, int id, String key) {
        for (JsonElement code : codes) {
            if (code.getAsJsonObject().get("id").getAsInt() == id) return code.getAsJsonObject().get(key).getAsString();
        }
        return "";
    }

    private JsonObject pastoralData(JsonObject record) {
        JsonObject attributes = new JsonObject();
        attributes.addProperty("fguser-id", integer(record, "fguser-id"));
        attributes.addProperty("owner", lookup(users, integer(record, "fguser-id"), "name"));
        attributes.addProperty("fmaddress-id", integer(person(record), "address"));
        attributes.addProperty("accessoption", integer(record, "accessoption"));
        attributes.addProperty("accessid", text(record, "accessid"));
        attributes.addProperty("visitdate", text(record, "visitdate"));
        attributes.addProperty("comment", text(record, "comment"));
        attributes.addProperty("html-summary", encode("<p>" + text(record, "visitdate") + "</p><p>"
                + text(record, "comment").replace("\r", "<br>") + "</p><p>Owner: " + attributes.get("owner").getAsString() + "</p>"));
        return item(String.valueOf(integer(record, "id")), "pastorals", attributes);
    }

    // The summary is URL-encoded where the app decodes it (visitations/{id}), else raw.
    private JsonObject visitationData(JsonObject record, boolean encoded) {
        JsonObject attributes = new JsonObject();
        int owner = integer(record, "fguser-id");
        attributes.addProperty("fguser-id", owner);
        attributes.addProperty("owner", lookup(users, owner, "name"));
        attributes.addProperty("fmindividual-id", integer(record, "individual"));
        attributes.addProperty("fmaddress-id", integer(record, "individual"));
        attributes.addProperty("mileage", text(record, "mileage").isEmpty() ? "0" : text(record, "mileage"));
        attributes.addProperty("numberofvisits", integer(record, "numberofvisits"));
        attributes.addProperty("needsreminder", integer(record, "needsreminder"));
        attributes.addProperty("accessoption", integer(record, "accessoption"));
        attributes.addProperty("reminderoption", integer(record, "reminderoption"));
        attributes.addProperty("staffcode-id", integer(record, "staffcode-id"));
        attributes.addProperty("staffcode-id-desc", lookup(staffCodes, integer(record, "staffcode-id"), "description"));
        attributes.addProperty("visittype", integer(record, "visittype"));
        attributes.addProperty("visittype-desc", lookup(visitationTypes, integer(record, "visittype"), "description"));
        attributes.addProperty("visitdate", text(record, "visitdate"));
        attributes.addProperty("visitname", text(record, "visitname"));
        attributes.addProperty("comment", text(record, "comment"));
        String followup = text(record, "followupdate");
        attributes.addProperty("followupdate", followup.isEmpty() ? null : followup);
        String time = text(record, "followuptime");
        attributes.addProperty("followuptime", time.isEmpty() ? null : time.contains("T") ? time : "1899-12-30T" + time);
        attributes.addProperty("followupmemo", text(record, "followupmemo"));
        attributes.addProperty("accessid", text(record, "accessid"));
        attributes.addProperty("reminderid", text(record, "reminderid"));
        attributes.addProperty("can-see-reminder", true);
        String summary = "<p>" + attributes.get("visitdate").getAsString() + " " + attributes.get("visittype-desc").getAsString()
                + " with " + attributes.get("staffcode-id-desc").getAsString() + "</p><p>" + text(record, "comment") + "</p>"
                + (followup.isEmpty() ? "" : "<p><img src=\"11-clock.png\"> " + followup + " " + text(record, "followupmemo") + "</p>");
        attributes.addProperty("html-summary", encoded ? encode(summary) : summary);
        return item(String.valueOf(integer(record, "id")), "visitations", attributes);
    }

    private JsonObject person(JsonObject record) {
        return find(people, String.valueOf(integer(record, "individual")));
    }

    private static String encode(String html) {
        return URLEncoder.encode(html, StandardCharsets.UTF_8);
    }

    private static int integer(JsonObject record, String key) {
        JsonElement value = record.get(key);
        return value == null || value.isJsonNull() || value.getAsString().isEmpty() ? 0 : value.getAsInt();
    }

    private static String text(JsonObject record, String key) {
        JsonElement value = record.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    // GET reminders: birthdays, anniversaries and visitation follow-ups due from today to the end
    // of next month; GET reminders/overdue: follow-ups due before today. A follow-up is the
    // owner's and its reminder users'; its text is the individual's name and the memo.
    private StubServer.Reply reminders(int user, boolean overdue) {
        LocalDate today = LocalDate.now();
        LocalDate last = today.plusMonths(1).withDayOfMonth(today.plusMonths(1).lengthOfMonth());
        List<JsonObject> found = new ArrayList<>();
        if (!overdue) {
            for (JsonElement element : dates) {
                JsonObject date = element.getAsJsonObject();
                found.add(reminder(date.get("type").getAsString(), day(date.get("days").getAsInt()),
                        date.get("description").getAsString(), date.get("individual").getAsInt(), "individuals"));
            }
        }
        for (JsonObject visitation : visitations.values()) {
            String followup = text(visitation, "followupdate");
            boolean mine = integer(visitation, "fguser-id") == user
                    || ("," + text(visitation, "reminderid") + ",").contains("," + user + ",");
            if (integer(visitation, "needsreminder") != 1 || followup.isEmpty() || !mine) continue;
            LocalDate due = LocalDate.parse(followup);
            if (overdue ? due.isBefore(today) : !due.isBefore(today) && !due.isAfter(last)) {
                String memo = text(visitation, "followupmemo");
                JsonObject person = person(visitation);
                String name = text(person, "preferred-name") + " " + text(person, "lastname");
                found.add(reminder("Visitation", followup, name + (memo.isEmpty() ? "" : ": " + memo),
                        integer(visitation, "id"), "visitations"));
            }
        }
        JsonArray data = new JsonArray();
        found.forEach(data::add);
        return StubServer.ok(StubServer.data(data));
    }

    private JsonObject reminder(String type, String date, String description, int resource, String resourceType) {
        JsonObject attributes = new JsonObject();
        attributes.addProperty("description", description);
        attributes.addProperty("reminder-date", date);
        attributes.addProperty("reminder-type", type);
        attributes.addProperty("resource-id", String.valueOf(resource));
        attributes.addProperty("resource-type", resourceType);
        JsonObject item = new JsonObject();
        item.addProperty("id", type.toLowerCase() + "-" + resource);
        item.addProperty("type", "reminders");
        item.add("attributes", attributes);
        return item;
    }
}
