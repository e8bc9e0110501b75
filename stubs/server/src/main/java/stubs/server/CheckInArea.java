package stubs.server;

import static stubs.server.StubServer.find;
import static stubs.server.StubServer.item;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The stand-in's check-in event sets, events, classes, check-in records and who may collect whom.
 * Seed: "sets" (with their "events" ids), "events" (with the check-out rules "checkout-manual",
 * "checkoutevent-match", "checkoutevent-preauthorization"), "classes", "families" (by address id),
 * "individuals" (with "addressid", "familystatus" and "preferredclasses"), "pickups" (child,
 * collector, relation) and "checkins" (records dated today; their id is the "02" check-out code).
 */
public class CheckInArea implements Area {
    private final JsonArray sets, events, classes, families, individuals, pickups, checkins;
    private int nextId = 9100;

    CheckInArea(JsonObject seed) {
        sets = array(seed, "sets");
        events = array(seed, "events");
        classes = array(seed, "classes");
        families = array(seed, "families");
        individuals = array(seed, "individuals");
        pickups = array(seed, "pickups");
        checkins = array(seed, "checkins");
        for (JsonElement record : checkins) {
            record.getAsJsonObject().addProperty("date", LocalDate.now().toString());
            nextId = Math.max(nextId, record.getAsJsonObject().get("id").getAsInt() + 1);
        }
    }

    private static JsonArray array(JsonObject seed, String key) {
        return seed.has(key) ? seed.getAsJsonArray(key) : new JsonArray();
    }

    /** The check-in records kept, for tests. */
    public synchronized JsonArray checkins() {
        return checkins;
    }

    @Override
    public synchronized StubServer.Reply answer(String method, String endpoint, Map<String, String> query, JsonElement body, JsonObject caller) {
        String[] parts = endpoint.split("/");
        if (!parts[0].equals("cicos")) return null;
        List<Integer> eventIds = ids(query.getOrDefault("event_ids", ""));
        String date = query.getOrDefault("date", LocalDate.now().toString());
        if (method.equals("POST") && parts.length == 1) return checkIn(query);
        if (parts.length == 2 && method.equals("GET")) {
            switch (parts[1]) {
                case "event_sets": return StubServer.ok(StubServer.data(eventSets()));
                case "groups": return StubServer.ok(StubServer.data(groups(ids(query.getOrDefault("group_ids", "")))));
                case "family_search": return StubServer.ok(StubServer.data(search(query, eventIds, date)));
                case "scan": return StubServer.ok(StubServer.data(scan(query, eventIds, date)));
                case "individuals": return StubServer.ok(StubServer.data(members(number(query.get("address_id")), eventIds, date)));
            }
        }
        if (parts.length == 3 && parts[1].equals("events") && method.equals("GET")) {
            // A set (or a combination, is_set=false) lists its events; without such a record the id is an event's.
            JsonObject set = find(sets, parts[2]);
            if (set != null) return StubServer.ok(StubServer.data(eventList(ids(set.getAsJsonArray("events")))));
            if ("true".equals(query.get("is_set"))) return StubServer.error(404, "No event set with id " + parts[2]);
            return StubServer.ok(StubServer.data(eventList(List.of(number(parts[2])))));
        }
        if (parts.length == 4 && parts[1].equals("individual") && parts[3].equals("info") && method.equals("GET")) {
            JsonObject person = find(individuals, parts[2]);
            if (person == null) return StubServer.error(404, "No individual with id " + parts[2]);
            JsonArray data = new JsonArray();
            data.add(member(person, eventIds, date));
            return StubServer.ok(StubServer.data(data));
        }
        if (parts.length >= 2 && parts[1].matches("\\d+")) {
            JsonObject record = find(checkins, parts[1]);
            if (parts.length == 3 && parts[2].equals("individual") && method.equals("GET")) {
                JsonArray data = new JsonArray();
                if (record != null) data.add(checkOutView(record));
                return StubServer.ok(StubServer.data(data));
            }
            if (record == null) return StubServer.error(404, "No check-in with id " + parts[1]);
            if (parts.length == 3 && parts[2].equals("checkout_individuals") && method.equals("GET")) {
                return StubServer.ok(StubServer.data(collectors(record, "true".equals(query.get("all")))));
            }
            if (parts.length == 2 && method.equals("PUT")) return checkOut(record, body);
        }
        return null;
    }

    // ---- check-in ----

    private JsonArray eventSets() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement set : sets) list.add(set.getAsJsonObject());
        list.sort(Comparator.comparing(set -> set.get("description").getAsString()));
        JsonArray data = new JsonArray();
        for (JsonObject set : list) {
            JsonObject attributes = new JsonObject();
            for (String key : new String[] {"description", "comboid", "skipvisitors", "isset", "ci-barcode", "ci-manual"}) {
                attributes.add(key, set.get(key));
            }
            data.add(item(set.get("id").getAsString(), "cicosets", attributes));
        }
        return data;
    }

    private JsonArray eventList(List<Integer> ids) {
        JsonArray data = new JsonArray();
        for (int id : ids) {
            JsonObject event = find(events, String.valueOf(id));
            if (event == null) continue;
            JsonObject attributes = event.deepCopy();
            attributes.remove("id");
            data.add(item(String.valueOf(id), "cicoevents", attributes));
        }
        return data;
    }

    private JsonArray groups(List<Integer> ids) {
        JsonArray data = new JsonArray();
        for (int id : ids) {
            JsonObject group = find(classes, String.valueOf(id));
            if (group == null) continue;
            JsonObject attributes = new JsonObject();
            attributes.add("groupname", group.get("groupname"));
            data.add(item(String.valueOf(id), "mastercodes", attributes));
        }
        return data;
    }

    /** Families whose name starts with the term, and (with individuals=true) people whose name holds it. */
    private JsonArray search(Map<String, String> query, List<Integer> eventIds, String date) {
        String term = query.getOrDefault("name", "").replaceAll("\\s", "").toLowerCase(Locale.ROOT);
        boolean visitors = "true".equals(query.get("visitor"));
        boolean people = "true".equals(query.get("individuals"));
        JsonArray data = new JsonArray();
        if (term.isEmpty()) return data;
        for (JsonElement element : families) {
            JsonObject family = element.getAsJsonObject();
            if (!visitors && family.get("isvisitor").getAsBoolean()) continue;
            int address = family.get("id").getAsInt();
            if (family.get("familyname").getAsString().toLowerCase(Locale.ROOT).startsWith(term)) data.add(familyEntry(family));
            for (JsonElement person : individuals) {
                if (people && person.getAsJsonObject().get("addressid").getAsInt() == address
                        && name(person.getAsJsonObject()).replaceAll("\\s", "").toLowerCase(Locale.ROOT).contains(term)) {
                    data.add(personEntry(person.getAsJsonObject(), family));
                }
            }
        }
        return data;
    }

    /** The badge's individual (fmIndividual.id) or family (fmAddress.id), unless nobody is left to check in. */
    private JsonArray scan(Map<String, String> query, List<Integer> eventIds, String date) {
        JsonArray data = new JsonArray();
        String value = query.getOrDefault("value", "");
        if ("fmAddress.id".equals(query.get("field"))) {
            JsonObject family = find(families, value);
            if (family == null) return data;
            for (JsonElement person : individuals) {
                if (person.getAsJsonObject().get("addressid").getAsInt() == family.get("id").getAsInt()
                        && !done(person.getAsJsonObject(), eventIds, date)) {
                    data.add(familyEntry(family));
                    break;
                }
            }
        }
        else {
            JsonObject person = find(individuals, value);
            if (person != null && !done(person, eventIds, date)) {
                data.add(personEntry(person, find(families, person.get("addressid").getAsString())));
            }
        }
        return data;
    }

    private boolean done(JsonObject person, List<Integer> eventIds, String date) {
        return open(person, eventIds, date).size() >= eventIds.size();
    }

    private JsonObject familyEntry(JsonObject family) {
        JsonObject attributes = entry(family);
        attributes.addProperty("isfamily", true);
        attributes.addProperty("name", family.get("familyname").getAsString() + " Family");
        return item(family.get("id").getAsString(), "families", attributes);
    }

    private JsonObject personEntry(JsonObject person, JsonObject family) {
        JsonObject attributes = entry(family);
        attributes.addProperty("isfamily", false);
        attributes.addProperty("name", name(person));
        return item(person.get("id").getAsString(), "individuals", attributes);
    }

    private static JsonObject entry(JsonObject family) {
        JsonObject attributes = new JsonObject();
        attributes.add("addressid", family.get("id"));
        attributes.add("familyname", family.get("familyname"));
        attributes.add("isvisitor", family.get("isvisitor"));
        attributes.add("phonenumber", family.get("phonenumber"));
        attributes.addProperty("picture-file", "");
        return attributes;
    }

    private JsonArray members(int address, List<Integer> eventIds, String date) {
        JsonArray data = new JsonArray();
        for (JsonElement person : individuals) {
            if (person.getAsJsonObject().get("addressid").getAsInt() == address) data.add(member(person.getAsJsonObject(), eventIds, date));
        }
        return data;
    }

    /** A member with the events (of event_ids) and classes they are checked into today. */
    private JsonObject member(JsonObject person, List<Integer> eventIds, String date) {
        JsonObject attributes = new JsonObject();
        attributes.addProperty("name", name(person));
        attributes.add("preferredclasses", person.has("preferredclasses") ? person.get("preferredclasses") : new JsonObject());
        JsonArray names = new JsonArray(), classIds = new JsonArray(), eventsIn = new JsonArray();
        for (JsonObject record : open(person, eventIds, date)) {
            names.add(record.get("mastercode_desc"));
            classIds.add(record.get("mastercode_id"));
            eventsIn.add(record.get("event_id"));
        }
        attributes.add("checkedintoclassnames", names);
        attributes.add("checkedintoclasses", classIds);
        attributes.add("checkedintoevents", eventsIn);
        attributes.add("isvisitor", find(families, person.get("addressid").getAsString()).get("isvisitor"));
        attributes.addProperty("modifieddate", "2026-01-04");
        attributes.add("familystatus-desc", person.get("familystatus"));
        return item(person.get("id").getAsString(), "individuals", attributes);
    }

    /** Today's records of the person for the given events that are not checked out. */
    private List<JsonObject> open(JsonObject person, List<Integer> eventIds, String date) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : checkins) {
            JsonObject record = element.getAsJsonObject();
            if (record.get("individual_id").getAsInt() == person.get("id").getAsInt() && record.get("date").getAsString().equals(date)
                    && eventIds.contains(record.get("event_id").getAsInt()) && !record.get("ischeckedout").getAsBoolean()) {
                list.add(record);
            }
        }
        return list;
    }

    private StubServer.Reply checkIn(Map<String, String> query) {
        JsonObject person = find(individuals, query.getOrDefault("individual_id", ""));
        JsonObject event = find(events, query.getOrDefault("event_id", ""));
        JsonObject group = find(classes, query.getOrDefault("mastercode_id", ""));
        if (person == null || event == null || group == null) return StubServer.error(422, "Unknown individual, event or class");
        if (!open(person, List.of(event.get("id").getAsInt()), LocalDate.now().toString()).isEmpty()) {
            return StubServer.error(422, name(person) + " is already checked into this event");
        }
        JsonObject record = new JsonObject();
        record.addProperty("id", nextId++);
        record.add("individual_id", person.get("id"));
        record.addProperty("address_id", number(query.get("address_id")));
        record.addProperty("is_visitor", "true".equals(query.get("is_visitor")));
        record.add("mastercode_id", group.get("id"));
        record.addProperty("mastercode_desc", query.getOrDefault("mastercode_desc", ""));
        record.add("event_id", event.get("id"));
        record.addProperty("marked_for_print", "true".equals(query.get("marked_for_print")));
        record.addProperty("date", LocalDate.now().toString());
        record.addProperty("ischeckedout", false);
        checkins.add(record);
        return StubServer.ok(StubServer.data(record));
    }

    // ---- check-out ----

    private JsonObject checkOutView(JsonObject record) {
        JsonObject person = find(individuals, record.get("individual_id").getAsString());
        JsonObject event = find(events, record.get("event_id").getAsString());
        JsonObject attributes = new JsonObject();
        attributes.add("pendingindividual-id", person.get("id"));
        attributes.addProperty("pendingindividual-name", name(person));
        attributes.add("pendingindividual-addressid", person.get("addressid"));
        attributes.addProperty("datemodified", "2026-01-04");
        attributes.addProperty("checkoutevent-preauthorizationaddress", false);
        attributes.add("checkoutevent-preauthorization", event.get("checkoutevent-preauthorization"));
        attributes.add("isvisitor", record.get("is_visitor"));
        attributes.add("mastercode-id", record.get("mastercode_id"));
        attributes.add("mastercode-desc", record.get("mastercode_desc"));
        attributes.add("checkout-manual", event.get("checkout-manual"));
        attributes.addProperty("picture-file", "");
        attributes.add("ischeckedout", record.get("ischeckedout"));
        attributes.add("checkoutevent-match", event.get("checkoutevent-match"));
        attributes.add("checkoutevent-id", event.get("id"));
        return item(record.get("id").getAsString(), "cicos", attributes);
    }

    /** Who may collect the record's individual, or (all) every member who is not a visitor. */
    private JsonArray collectors(JsonObject record, boolean all) {
        int child = record.get("individual_id").getAsInt();
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : individuals) {
            JsonObject person = element.getAsJsonObject();
            boolean visitor = find(families, person.get("addressid").getAsString()).get("isvisitor").getAsBoolean();
            if (person.get("id").getAsInt() != child && (all ? !visitor : relation(child, person) != null)) list.add(person);
        }
        list.sort(Comparator.comparing((JsonObject person) -> person.get("lastname").getAsString()).thenComparing(person -> person.get("firstname").getAsString()));
        JsonArray data = new JsonArray();
        for (JsonObject person : list) {
            JsonObject attributes = new JsonObject();
            attributes.add("firstname", person.get("firstname"));
            attributes.add("lastname", person.get("lastname"));
            attributes.addProperty("picture-file", "");
            attributes.addProperty("isvisitor", false);
            attributes.addProperty("relation", relation(child, person) != null ? relation(child, person) : "");
            data.add(item(person.get("id").getAsString(), "individuals", attributes));
        }
        return data;
    }

    private String relation(int child, JsonObject person) {
        for (JsonElement pickup : pickups) {
            JsonObject link = pickup.getAsJsonObject();
            if (link.get("child").getAsInt() == child && link.get("collector").getAsInt() == person.get("id").getAsInt()) {
                return link.get("relation").getAsString();
            }
        }
        return null;
    }

    private StubServer.Reply checkOut(JsonObject record, JsonElement body) {
        String collector = body != null && body.isJsonObject() && body.getAsJsonObject().has("individual_id")
                ? body.getAsJsonObject().get("individual_id").getAsString() : "";
        if (find(individuals, collector) == null) return StubServer.error(422, "No individual with id " + collector);
        if (record.get("ischeckedout").getAsBoolean()) return StubServer.error(422, "Already checked out");
        record.addProperty("ischeckedout", true);
        record.addProperty("checkedoutby", Integer.parseInt(collector));
        return StubServer.ok(StubServer.data(record));
    }

    // ---- helpers ----

    private static String name(JsonObject person) {
        return person.get("firstname").getAsString() + " " + person.get("lastname").getAsString();
    }

    private static int number(String text) {
        return text != null && text.matches("\\d+") ? Integer.parseInt(text) : -1;
    }

    private static List<Integer> ids(String text) {
        List<Integer> list = new ArrayList<>();
        for (String id : text.split(",")) if (id.trim().matches("\\d+")) list.add(Integer.parseInt(id.trim()));
        return list;
    }

    private static List<Integer> ids(JsonArray array) {
        List<Integer> list = new ArrayList<>();
        for (JsonElement id : array) list.add(id.getAsInt());
        return list;
    }
}
