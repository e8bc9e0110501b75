/*
 * Serves individuals, groups, addresses, contacts, master codes, pictures and mass emails from
 * in-memory JSON seed arrays, with answer() routing each request by method and path segments to
 * one handler. Writes change the seed objects in place, and tests read them back through records()
 * and picture(). These writes are group membership changes, address and contact edits, stored
 * pictures, queued mails and sent flags. Groups with a negative id count every person as a member
 * and skip the name search. New contact and mail ids share one counter that starts at 9000. Seeded
 * pictures are generated JPEGs, one colour per id.
 */
package stubs.server;

import static stubs.server.StubServer.find;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The stand-in's groups, individuals, families, addresses, contacts, personal groups, attendance
 * and contribution history, pictures and mass emails. Groups with a negative id hold everyone;
 * a family is the people who share an address.
 */
public class IndividualsArea implements Area {
    private final JsonArray groups;
    private final JsonArray people;
    private final JsonArray addresses;
    private final JsonArray contacts;
    private final JsonObject masterCodes;
    private final JsonArray mails = new JsonArray();
    private final Map<Integer, byte[]> pictures = new HashMap<>();
    private int nextId = 9000;

    IndividualsArea(JsonObject seed) {
        groups = array(seed, "groups");
        people = array(seed, "people");
        addresses = array(seed, "addresses");
        contacts = array(seed, "contacts");
        masterCodes = seed.has("master_codes") ? seed.getAsJsonObject("master_codes") : new JsonObject();
        for (JsonElement id : array(seed, "pictures")) pictures.put(id.getAsInt(), picture(id.getAsInt()));
        for (JsonElement person : people) {
            if (bool(person.getAsJsonObject(), "picture")) pictures.put(id(person), picture(id(person)));
        }
    }

    /** The live records, for tests: "people", "groups", "addresses", "contacts" or "mails". */
    public synchronized JsonArray records(String kind) {
        switch (kind) {
            case "people": return people;
            case "groups": return groups;
            case "addresses": return addresses;
            case "contacts": return contacts;
            default: return mails;
        }
    }

    /** The picture stored for an individual, or null. */
    public synchronized byte[] picture(Integer individual) {
        return pictures.get(individual);
    }

    @Override
    public StubServer.Reply answer(String method, String endpoint, Map<String, String> query, JsonElement body, JsonObject caller) {
        String[] p = endpoint.split("/");
        String search = query.getOrDefault("search", "");
        boolean get = method.equals("GET");
        if (get && endpoint.equals("individual_groups")) return groupList(search, false);
        if (get && endpoint.equals("individual_subscribable_groups")) return groupList(search, true);
        if (get && p[0].equals("master_codes") && p.length == 2) return masterCodes(p[1]);
        if (get && endpoint.equals("contacts/validate_email")) return validateEmail(query.getOrDefault("email", ""));
        if (method.equals("POST") && endpoint.equals("individuals/add_groups")) return changeGroups(body.getAsJsonObject(), true);
        if (method.equals("DELETE") && endpoint.equals("individuals/delete_groups")) {
            JsonObject change = new JsonObject();
            change.addProperty("fmindividual_id", query.getOrDefault("fmindividual_id", ""));
            change.addProperty("fgmastercode_ids", query.getOrDefault("fgmastercode_ids", ""));
            return changeGroups(change, false);
        }
        if (method.equals("POST") && (endpoint.equals("mass_email_with_option") || endpoint.equals("individuals/mass_emails_with_option")
                || endpoint.equals("churches/mass_emails_with_option"))) {
            return queueMail(endpoint, body.getAsJsonObject());
        }
        if (method.equals("PUT") && p.length == 2 && p[0].equals("mass_email")) return sendMail(p[1]);

        if (p[0].equals("individual_groups") && p.length >= 3 && get) {
            List<JsonObject> members = members(p[1]);
            if (members == null) return StubServer.error(404, "Couldn't find Group with 'id'=" + p[1]);
            if (p.length == 3 && p[2].equals("individuals")) return individualList(members, search);
            if (p.length == 3 && p[2].equals("emails")) return contactList(members, search, true, null);
            if (p.length == 3 && p[2].equals("phones")) return contactList(members, search, false, query.get("type"));
            if (p.length == 4 && p[2].equals("individuals")) return individual(p[3], query.getOrDefault("include", ""));
        }
        if (!p[0].equals("individuals") || p.length < 2 || !p[1].matches("-?\\d+")) return null;
        int id = Integer.parseInt(p[1]);
        if (get && p.length == 3 && p[2].equals("picture")) {
            byte[] bytes = pictures.get(id);
            return new StubServer.Reply(200, bytes == null ? "image/png" : "image/jpeg", bytes == null ? new byte[0] : bytes);
        }
        JsonObject person = person(id);
        if (person == null) return StubServer.error(404, "Couldn't find Individual with 'id'=" + id);
        if (get && p.length == 2) return individual(p[1], query.getOrDefault("include", ""));
        if (method.equals("PUT") && p.length == 2) return storePicture(person, body);
        if (get && p.length == 3 && p[2].equals("groups")) return personalGroups(id);
        if (p.length == 4 && p[2].equals("address")) {
            JsonObject address = find(addresses, p[3]);
            if (address == null || !p[3].equals(str(person, "address"))) {
                return StubServer.error(404, "Couldn't find Address with 'id'=" + p[3]);
            }
            if (method.equals("PUT")) {
                JsonObject input = body.getAsJsonObject().getAsJsonObject("address");
                for (String key : input.keySet()) address.add(key, input.get(key));
            }
            return StubServer.ok(StubServer.data(record(address.get("id").getAsString(), "addresses", address, "id")));
        }
        if (p.length >= 3 && p[2].equals("contacts")) return changeContact(method, person, p.length == 4 ? p[3] : null, body);
        return null;
    }

//region Groups and individuals
    private StubServer.Reply groupList(String search, boolean subscribable) {
        JsonArray data = new JsonArray();
        for (JsonElement element : groups) {
            JsonObject group = element.getAsJsonObject();
            if (subscribable && !bool(group, "subscribable")) continue;
            if (id(group) >= 0 && !lower(str(group, "groupname")).contains(lower(search))) continue;
            data.add(record(group.get("id").getAsString(), "individual-groups", group, "id", "members", "subscribable"));
        }
        return StubServer.ok(StubServer.data(data));
    }

    private List<JsonObject> members(String groupId) {
        if (!groupId.matches("-?\\d+")) return null;
        List<JsonObject> members = new ArrayList<>();
        JsonObject group = find(groups, groupId);
        if (group == null) return null;
        for (JsonElement person : people) {
            if (id(group) < 0 || contains(group.getAsJsonArray("members"), id(person))) members.add(person.getAsJsonObject());
        }
        return members;
    }

    // "Last, First", "First Last" or one word that starts a first, preferred or last name.
    private static boolean matches(JsonObject person, String search) {
        String text = lower(search.trim());
        if (text.isEmpty()) return true;
        String last = lower(str(person, "lastname"));
        String first = lower(str(person, "firstname"));
        String preferred = lower(str(person, "preferred-name"));
        String[] words = text.contains(",") ? text.split(",\\s*", 2) : text.split("\\s+", 2);
        if (words.length == 2) {
            String lastWord = text.contains(",") ? words[0] : words[1];
            String firstWord = text.contains(",") ? words[1] : words[0];
            return last.startsWith(lastWord) && (first.startsWith(firstWord) || preferred.startsWith(firstWord));
        }
        return last.startsWith(text) || first.startsWith(text) || preferred.startsWith(text);
    }

    private StubServer.Reply individualList(List<JsonObject> members, String search) {
        JsonArray data = new JsonArray();
        for (JsonObject person : members) {
            if (matches(person, search)) data.add(record(person.get("id").getAsString(), "individuals", attributes(person), "x"));
        }
        return StubServer.ok(StubServer.data(data));
    }

    private JsonObject attributes(JsonObject person) {
        JsonObject attributes = new JsonObject();
        for (String key : new String[]{"firstname", "lastname", "preferred-name", "gender-desc", "age", "familystatus-desc",
                "personal-history", "attendance-history", "contribution-history", "datemodified", "sortorder"}) {
            if (person.has(key)) attributes.add(key, person.get(key));
        }
        attributes.addProperty("preferred-full-name", str(person, "preferred-name") + " " + str(person, "lastname"));
        attributes.addProperty("name", str(person, "preferred-name") + " " + str(person, "lastname"));
        attributes.addProperty("picture-file", pictures.containsKey(id(person)) ? "indv" + id(person) + ".jpg" : "");
        return attributes;
    }

    // GET individuals/{id} with include=address, family or the contact lists.
    private StubServer.Reply individual(String key, String include) {
        JsonObject person = find(people, key);
        if (person == null) return StubServer.error(404, "Couldn't find Individual with 'id'=" + key);
        JsonObject data = record(key, "individuals", attributes(person), "x");
        JsonObject relationships = new JsonObject();
        JsonArray included = new JsonArray();
        JsonObject address = find(addresses, str(person, "address"));
        if (include.contains("address") && address != null) {
            included.add(record(address.get("id").getAsString(), "addresses", address, "id"));
        }
        if (address != null) relationships.add("address", StubServer.data(reference(address.get("id").getAsString(), "addresses")));
        if (include.contains("family")) {
            for (JsonElement other : people) {
                if (id(other) != id(person) && str(other.getAsJsonObject(), "address").equals(str(person, "address"))) {
                    included.add(record(other.getAsJsonObject().get("id").getAsString(), "individuals", attributes(other.getAsJsonObject()), "x"));
                }
            }
        }
        if (include.contains("contact_")) {
            JsonArray emails = new JsonArray();
            JsonArray phones = new JsonArray();
            for (JsonElement element : contacts) {
                JsonObject contact = element.getAsJsonObject();
                boolean own = str(contact, "individual").equals(key);
                if (!own && !(contact.has("address") && str(contact, "address").equals(str(person, "address")))) continue;
                included.add(record(contact.get("id").getAsString(), "contact-infos", contact, "id", "individual", "address"));
                if (!own) (num(contact, "email") == 1 ? emails : phones).add(reference(contact.get("id").getAsString(), "contact-infos"));
            }
            relationships.add("address-contact-emails", StubServer.data(emails));
            relationships.add("address-contact-phones", StubServer.data(phones));
        }
        data.add("relationships", relationships);
        JsonObject reply = StubServer.data(data);
        reply.add("included", included);
        return StubServer.ok(reply);
    }

    // The members' emails or phones, one row per contact, or one empty row for a member without.
    private StubServer.Reply contactList(List<JsonObject> members, String search, boolean email, String type) {
        JsonArray data = new JsonArray();
        members.sort((a, b) -> str(a, "lastname").compareTo(str(b, "lastname")));
        for (JsonObject person : members) {
            if (!matches(person, search)) continue;
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement element : contacts) {
                JsonObject contact = element.getAsJsonObject();
                if (!str(contact, "individual").equals(str(person, "id")) || (num(contact, "email") == 1) != email) continue;
                if (type != null && !type.equals("All") && !type.equals(str(contact, "typecode-desc"))) continue;
                found.add(contact);
            }
            if (found.isEmpty()) found.add(null);
            for (JsonObject contact : found) {
                JsonObject attributes = new JsonObject();
                attributes.addProperty("preferred-full-name", str(person, "preferred-name") + " " + str(person, "lastname"));
                attributes.addProperty("lastname", str(person, "lastname"));
                attributes.addProperty("contactnum", contact == null ? null : str(contact, "contactnum"));
                attributes.addProperty("fmcontactnumber-id", contact == null ? 0 : id(contact));
                attributes.addProperty("type-desc", contact == null ? null : str(contact, "typecode-desc"));
                data.add(record(str(person, "id"), email ? "individual-emails" : "individual-phones", attributes, "x"));
            }
        }
        return StubServer.ok(StubServer.data(data));
    }

    private StubServer.Reply personalGroups(int individual) {
        JsonArray data = new JsonArray();
        for (JsonElement element : groups) {
            JsonObject group = element.getAsJsonObject();
            if (id(group) >= 0 && contains(group.getAsJsonArray("members"), individual)) {
                data.add(record(group.get("id").getAsString(), "individual-groups", group, "id", "members", "subscribable"));
            }
        }
        return StubServer.ok(StubServer.data(data));
    }

    // POST add_groups / DELETE delete_groups: {"fmindividual_id", "fgmastercode_ids": "12,40"}
    private StubServer.Reply changeGroups(JsonObject change, boolean add) {
        String individual = str(change, "fmindividual_id");
        if (!individual.matches("\\d+") || person(Integer.parseInt(individual)) == null) {
            return StubServer.error(404, "Couldn't find Individual with 'id'=" + individual);
        }
        List<JsonObject> chosen = new ArrayList<>();
        for (String groupId : str(change, "fgmastercode_ids").split(",")) {
            JsonObject group = find(groups, groupId.trim());
            if (group == null || id(group) < 0) return StubServer.error(404, "Couldn't find Group with 'id'=" + groupId);
            chosen.add(group);
        }
        for (JsonObject group : chosen) {
            JsonArray members = group.getAsJsonArray("members");
            JsonArray kept = new JsonArray();
            for (JsonElement member : members) if (member.getAsInt() != Integer.parseInt(individual)) kept.add(member);
            if (add) kept.add(Integer.parseInt(individual));
            group.add("members", kept);
        }
        return StubServer.ok(StubServer.data(new JsonPrimitive("Groups updated.")));
    }
//endregion

//region Contacts, codes, pictures
    private StubServer.Reply masterCodes(String kind) {
        JsonArray data = new JsonArray();
        for (String list : kind.equals("contact_types") ? new String[]{"phone_types", "email_types"} : new String[]{kind}) {
            // Kinds this area does not hold (staff codes, visitation types) are another area's.
            if (!masterCodes.has(list)) return null;
            for (JsonElement code : masterCodes.getAsJsonArray(list)) {
                data.add(record(code.getAsJsonObject().get("id").getAsString(), "master-codes", code.getAsJsonObject(), "id"));
            }
        }
        return StubServer.ok(StubServer.data(data));
    }

    private static StubServer.Reply validateEmail(String email) {
        JsonObject reply = new JsonObject();
        reply.addProperty("isvalid", email.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}") ? "true" : "false");
        return StubServer.ok(reply);
    }

    // POST individuals/{id}/contacts, PUT or DELETE individuals/{id}/contacts/{cid}: {"contact_input": {...}}
    private StubServer.Reply changeContact(String method, JsonObject person, String contactId, JsonElement body) {
        JsonObject contact = null;
        if (contactId != null) {
            contact = find(contacts, contactId);
            if (contact == null || !str(contact, "individual").equals(str(person, "id"))) {
                return StubServer.error(404, "Couldn't find ContactInfo with 'id'=" + contactId);
            }
        }
        if (method.equals("DELETE") && contact != null) {
            contacts.remove(contact);
            return StubServer.ok(StubServer.data(new JsonPrimitive("Contact deleted.")));
        }
        if (body == null || !body.getAsJsonObject().has("contact_input")) return StubServer.error(422, "contact_input is missing");
        JsonObject input = body.getAsJsonObject().getAsJsonObject("contact_input");
        if (method.equals("POST") && contact == null) {
            contact = new JsonObject();
            contact.addProperty("id", nextId++);
            contact.addProperty("individual", id(person));
            contacts.add(contact);
        } else if (!method.equals("PUT") || contact == null) {
            return null;
        }
        contact.addProperty("email", str(input, "code_type").equals("PT") ? 0 : 1);
        contact.addProperty("contactnum", str(input, "contactnum"));
        contact.addProperty("typecode-desc", str(input, "typecode_desc"));
        contact.addProperty("fgmastercode-id", str(input, "fgmastercode_id"));
        return StubServer.ok(StubServer.data(record(contact.get("id").getAsString(), "contact-infos", contact, "id", "individual")));
    }

    // PUT individuals/{id} with {"picture": base64 JPEG}
    private StubServer.Reply storePicture(JsonObject person, JsonElement body) {
        if (body == null || !body.isJsonObject() || !body.getAsJsonObject().has("picture")) {
            return StubServer.error(422, "picture is missing");
        }
        byte[] bytes = Base64.getMimeDecoder().decode(body.getAsJsonObject().get("picture").getAsString());
        pictures.put(id(person), bytes);
        person.addProperty("datemodified", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
        return StubServer.ok(StubServer.data(record(person.get("id").getAsString(), "individuals", attributes(person), "x")));
    }

    // A 120x120 JPEG of one color per id with a lighter square in the middle.
    private static byte[] picture(int id) {
        int size = 120;
        int color = 0xFF000000 | ((id * 0x5F3759) & 0x7F7F7F);
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                boolean middle = x > 30 && x < 90 && y > 20 && y < 80;
                image.setRGB(x, y, middle ? color | 0x808080 : color);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
//endregion

//region Mass email
    // The queued mail keeps its recipients: contact ids ("{4,7}"), or individual or church ids ("4,17").
    private StubServer.Reply queueMail(String endpoint, JsonObject body) {
        boolean all = !endpoint.equals("mass_email_with_option");
        String ids = str(body, all ? "sendees_ids" : "recipient_ids").replace("{", "").replace("}", "");
        JsonArray recipients = new JsonArray();
        for (String id : ids.split(",")) if (!id.isBlank()) recipients.add(id.trim());
        if (recipients.isEmpty()) return StubServer.error(422, "There are no recipients");
        if (str(body, "subject").isEmpty() || str(body, "sender_email").isEmpty()) {
            return StubServer.error(422, "Subject and sender email are required");
        }
        JsonObject mail = body.deepCopy();
        mail.addProperty("id", nextId++);
        mail.addProperty("endpoint", endpoint);
        mail.add("recipients", recipients);
        mail.addProperty("sent", false);
        mails.add(mail);
        JsonObject reply = new JsonObject();
        JsonArray notices = new JsonArray();
        notices.add(id(mail));
        reply.add("sent_notice_ids", notices);
        return StubServer.ok(reply);
    }

    private StubServer.Reply sendMail(String noticeId) {
        JsonObject mail = find(mails, noticeId);
        if (mail == null) return StubServer.error(404, "Couldn't find Notice with 'id'=" + noticeId);
        mail.addProperty("sent", true);
        return StubServer.ok(StubServer.data(new JsonPrimitive("Notice sent.")));
    }
//endregion

//region Helpers
    private JsonObject person(int id) {
        return find(people, String.valueOf(id));
    }

    // {"id", "type", "attributes"} with the record's fields but the skipped keys.
    private static JsonObject record(String id, String type, JsonObject fields, String... skip) {
        JsonObject attributes = fields.deepCopy();
        for (String key : skip) attributes.remove(key);
        return StubServer.item(id, type, attributes);
    }

    private static JsonObject reference(String id, String type) {
        JsonObject reference = new JsonObject();
        reference.addProperty("id", id);
        reference.addProperty("type", type);
        return reference;
    }

    private static boolean contains(JsonArray ids, int id) {
        if (ids == null) return false;
        for (JsonElement element : ids) if (element.getAsInt() == id) return true;
        return false;
    }

    private static JsonArray array(JsonObject seed, String key) {
        return seed.has(key) ? seed.getAsJsonArray(key) : new JsonArray();
    }

    private static int id(JsonElement record) {
        return record.getAsJsonObject().get("id").getAsInt();
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : "";
    }

    private static int num(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsInt() : 0;
    }

    private static boolean bool(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonPrimitive() && value.getAsBoolean();
    }

    private static String lower(String text) {
        return text.toLowerCase();
    }
//endregion
}
