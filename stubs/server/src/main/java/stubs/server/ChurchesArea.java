/*
 * Serves church and attendance-group requests from an in-memory JSON seed, routing each request in
 * answer() by the first path segment to helpers that build "data" lists with StubServer.item.
 * Church routes cover a search-filtered list, first email contacts, coordinates, contact numbers,
 * current or historical members and a generated PNG picture. Attendance marks are pipe-joined
 * strings in an insertion-ordered set: POST adds one, DELETE removes one, and GET turns them into
 * present or absent rows for a group and date. Unknown ids give 404 replies, and routes it does
 * not handle return null.
 */
package stubs.server;

import static stubs.server.StubServer.find;
import static stubs.server.StubServer.item;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * The stand-in's churches, attendance groups and barcode attendance.
 * Seed: "churches" (each with its list attributes, "coordinates", "contacts" and "members"),
 * "people" (who attendance can mark), "groups" (each with enrolled "individuals" ids and its
 * "visitors") and "attendances" (marks kept as "group|date|individual|id" or "...|visitor|id").
 */
public class ChurchesArea implements Area {
    static final String GROUPS = "attendance_groups";

    private final JsonArray churches;
    private final JsonArray people;
    private final JsonArray groups;
    private final Set<String> attendances = new LinkedHashSet<>();

    ChurchesArea(JsonObject seed) {
        churches = seed.has("churches") ? seed.getAsJsonArray("churches") : new JsonArray();
        people = seed.has("people") ? seed.getAsJsonArray("people") : new JsonArray();
        groups = seed.has("groups") ? seed.getAsJsonArray("groups") : new JsonArray();
        if (seed.has("attendances")) {
            for (JsonElement mark : seed.getAsJsonArray("attendances")) attendances.add(mark.getAsString());
        }
    }

    /** The marks kept, as "group|date|individual|id" or "group|date|visitor|id", for tests. */
    public synchronized Set<String> attendances() {
        return attendances;
    }

    /** A church's live record (null if unknown), for tests, e.g. church("101").addProperty("has-picture", false). */
    public synchronized JsonObject church(String id) {
        return find(churches, id);
    }

    @Override
    public synchronized StubServer.Reply answer(String method, String endpoint, Map<String, String> query, JsonElement body, JsonObject caller) {
        String[] parts = endpoint.split("/");
        if (parts[0].equals("churches") && method.equals("GET")) {
            if (parts.length == 1) return StubServer.ok(StubServer.data(listChurches(query.getOrDefault("search", ""))));
            if (parts.length == 2 && parts[1].equals("emails")) return StubServer.ok(StubServer.data(emails(query.getOrDefault("search", ""))));
            JsonObject church = find(churches, parts[1]);
            if (church == null) return StubServer.error(404, "No church with id " + parts[1]);
            if (parts.length == 3 && parts[2].equals("coordinates")) return StubServer.ok(church.getAsJsonObject("coordinates"));
            if (parts.length == 3 && parts[2].equals("contact_information")) return StubServer.ok(StubServer.data(contacts(church)));
            if (parts.length == 3 && parts[2].equals("individuals")) return StubServer.ok(StubServer.data(members(church, "1".equals(query.get("historical")))));
            if (parts.length == 3 && parts[2].equals("picture")) {
                if (!church.get("has-picture").getAsBoolean()) return StubServer.error(404, "No picture for church " + parts[1]);
                return new StubServer.Reply(200, "image/png", picture());
            }
            return null;
        }
        if (!parts[0].equals(GROUPS)) return null;
        if (parts.length == 1 && method.equals("GET")) return StubServer.ok(StubServer.data(listGroups()));
        if (parts.length != 3 || !parts[2].equals("attendances")) return null;
        JsonObject group = find(groups, parts[1]);
        if (group == null) return StubServer.error(404, "No attendance group with id " + parts[1]);
        String date = query.getOrDefault("date_attended", "");
        if (method.equals("GET")) {
            return StubServer.ok(StubServer.data(attendanceList(group, date, "true".equals(query.get("not_in")), query.getOrDefault("search_text", ""))));
        }
        boolean visitor = query.containsKey("visitor_id");
        String id = query.getOrDefault(visitor ? "visitor_id" : "individual_id", "");
        if (!method.equals("POST") && !method.equals("DELETE")) return null;
        if (visitor ? find(group.getAsJsonArray("visitors"), id) == null : find(people, id) == null) {
            return StubServer.error(404, "No " + (visitor ? "visitor" : "individual") + " with id " + id);
        }
        String mark = parts[1] + "|" + date + "|" + (visitor ? "visitor" : "individual") + "|" + id;
        if (method.equals("POST")) attendances.add(mark);
        else attendances.remove(mark);
        return StubServer.ok(StubServer.data(new JsonPrimitive(method.equals("POST") ? "Attendance marked." : "Attendance removed.")));
    }

    // GET churches[?search=words]: every word must appear in the name, city or state.
    private JsonArray listChurches(String search) {
        JsonArray data = new JsonArray();
        for (JsonElement element : churches) {
            JsonObject church = element.getAsJsonObject();
            if (!matches(church, search)) continue;
            JsonObject attributes = church.deepCopy();
            for (String key : new String[]{"id", "coordinates", "contacts", "members"}) attributes.remove(key);
            data.add(item(church.get("id").getAsString(), "churches", attributes));
        }
        return data;
    }

    private static boolean matches(JsonObject church, String search) {
        String text = (text(church, "churchname") + " " + text(church, "city") + " " + text(church, "state")).toLowerCase(Locale.ROOT);
        for (String word : search.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (!text.contains(word)) return false;
        }
        return true;
    }

    // GET churches/emails?search=: each matching church with its first email contact, or none (id 0).
    private JsonArray emails(String search) {
        JsonArray data = new JsonArray();
        for (JsonElement element : churches) {
            JsonObject church = element.getAsJsonObject();
            if (!matches(church, search)) continue;
            JsonObject attributes = new JsonObject();
            attributes.addProperty("churchname", text(church, "churchname"));
            attributes.addProperty("contactnum", "");
            attributes.addProperty("fmcontactnumber-id", 0);
            for (JsonElement contact : church.getAsJsonArray("contacts")) {
                if (contact.getAsJsonObject().get("email").getAsInt() == 1) {
                    attributes.addProperty("contactnum", text(contact.getAsJsonObject(), "contactnum"));
                    attributes.addProperty("fmcontactnumber-id", contact.getAsJsonObject().get("id").getAsInt());
                    break;
                }
            }
            data.add(item(church.get("id").getAsString(), "churches", attributes));
        }
        return data;
    }

    private static JsonArray contacts(JsonObject church) {
        JsonArray data = new JsonArray();
        for (JsonElement element : church.getAsJsonArray("contacts")) {
            JsonObject attributes = element.getAsJsonObject().deepCopy();
            attributes.remove("id");
            data.add(item(element.getAsJsonObject().get("id").getAsString(), "contact_numbers", attributes));
        }
        return data;
    }

    // Members whose "historical" flag matches, sorted by name.
    private static JsonArray members(JsonObject church, boolean historical) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : church.getAsJsonArray("members")) {
            JsonObject member = element.getAsJsonObject();
            if (member.get("historical").getAsBoolean() == historical) found.add(member);
        }
        found.sort(Comparator.comparing(member -> text(member, "name")));
        JsonArray data = new JsonArray();
        for (JsonObject member : found) {
            JsonObject attributes = member.deepCopy();
            attributes.remove("id");
            attributes.remove("historical");
            data.add(item(member.get("id").getAsString(), "church_individuals", attributes));
        }
        return data;
    }

    // GET attendance_groups: sorted by group type, then name.
    private JsonArray listGroups() {
        List<JsonObject> sorted = new ArrayList<>();
        for (JsonElement element : groups) sorted.add(element.getAsJsonObject());
        sorted.sort(Comparator.comparing((JsonObject group) -> text(group, "grouptype")).thenComparing(group -> text(group, "groupname")));
        JsonArray data = new JsonArray();
        for (JsonObject group : sorted) {
            JsonObject attributes = new JsonObject();
            for (String key : new String[]{"groupname", "grouptype", "group-type-id", "module"}) attributes.add(key, group.get(key));
            data.add(item(group.get("id").getAsString(), GROUPS, attributes));
        }
        return data;
    }

    // not_in=true: the group's individuals and visitors not marked on the date; not_in=false: everyone
    // marked on the date. search_text ("Last, First" or one word) must appear in the name.
    private JsonArray attendanceList(JsonObject group, String date, boolean notIn, String search) {
        String prefix = group.get("id").getAsString() + "|" + date + "|";
        Set<String> enrolled = new LinkedHashSet<>();
        for (JsonElement id : group.getAsJsonArray("individuals")) enrolled.add(id.getAsString());
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement element : people) {
            JsonObject person = element.getAsJsonObject();
            String id = person.get("id").getAsString();
            boolean marked = attendances.contains(prefix + "individual|" + id);
            if (notIn ? enrolled.contains(id) && !marked : marked) rows.add(row(person, null, enrolled.contains(id)));
        }
        for (JsonElement element : group.getAsJsonArray("visitors")) {
            JsonObject visitor = element.getAsJsonObject();
            if (attendances.contains(prefix + "visitor|" + visitor.get("id").getAsString()) != notIn) {
                rows.add(row(visitor, visitor.get("visitor-address-id").getAsString(), false));
            }
        }
        String needle = search.trim().toLowerCase(Locale.ROOT);
        rows.removeIf(row -> !text(row, "individual-name").toLowerCase(Locale.ROOT).contains(needle));
        rows.sort(Comparator.comparing(row -> text(row, "individual-name").toLowerCase(Locale.ROOT)));
        JsonArray data = new JsonArray();
        for (JsonObject row : rows) data.add(item(row.get("individual-id").getAsString(), "attendances", row));
        return data;
    }

    private static JsonObject row(JsonObject person, String visitorAddressId, boolean inGroup) {
        JsonObject row = new JsonObject();
        row.addProperty("individual-id", person.get("id").getAsInt());
        row.addProperty("individual-name", text(person, "name"));
        row.addProperty("familystatus", text(person, "familystatus"));
        row.addProperty("address-id", person.has("address-id") ? person.get("address-id").getAsInt() : 0);
        row.addProperty("visitor-address-id", visitorAddressId);
        row.addProperty("ingroup", inGroup);
        return row;
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    // A 64x64 PNG of a plain church shape (grey walls, dark roof line) on white.
    private static byte[] picture() {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                boolean roof = y >= 12 && y < 28 && Math.abs(x - 32) <= y - 12;
                boolean walls = y >= 28 && y < 60 && x >= 14 && x < 50;
                image.setRGB(x, y, roof ? 0x5A3A22 : walls ? 0xB0B0B0 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
