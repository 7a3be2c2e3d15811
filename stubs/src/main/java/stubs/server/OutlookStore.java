/*
 * Keeps an in-memory copy of one Outlook mailbox, deep-copied from the seed and filled with the
 * fields the service's responses carry, and answers the Outlook REST calls under /me that
 * LocalMailServer routes to handle. Writes stamp the touched item's _seq with the next number from
 * the shared Ledger, and deletions record the id in the Ledger under the folder id, the calendar
 * id or "folders". A delta request then returns the items whose _seq is above its $deltatoken,
 * plus those removed ids. Folder item counts are recomputed from the stored messages after each
 * write that adds, moves, changes or removes a message. Message, contact, folder and event
 * listings pass a page size of 10 to Wire.page.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;

/**
 * Stand-in for the Outlook REST API (api/v2.0 and api/beta under /me): the Outlook account's profile, mail
 * folders, messages with bodies and attachments, calendars, events and contacts, held in memory and seeded
 * from the "outlook" part of the seed file. Sends, drafts, replies, forwards, moves, deletes, read and flag
 * changes, folder changes and event writes change that state; delta calls list what changed since their token.
 */
final class OutlookStore {
    private static final String FLAG_PROPERTY = "Integer 0x1090";
    private static final String MESSAGE_TYPE = "#Microsoft.OutlookServices.Message";
    private static final String FILE_ATTACHMENT = "#Microsoft.OutlookServices.FileAttachment";

    private final String base;
    private final Ledger ledger;
    final JsonObject profile;
    private final Map<String, JsonObject> folders = new LinkedHashMap<>();
    private final Map<String, JsonObject> messages = new LinkedHashMap<>();
    private final Map<String, JsonObject> calendars = new LinkedHashMap<>();
    private final Map<String, JsonObject> events = new LinkedHashMap<>();
    private final Map<String, JsonObject> contacts = new LinkedHashMap<>();

    OutlookStore(String base, Ledger ledger, JsonObject seed) {
        this.base = base;
        this.ledger = ledger;
        this.profile = Wire.obj(seed, "profile");
        for (JsonElement e : Wire.arr(seed, "folders")) {
            JsonObject f = e.getAsJsonObject().deepCopy();
            stamp(f);
            folders.put(Wire.str(f, "Id"), f);
        }
        for (JsonElement e : Wire.arr(seed, "messages")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            m.addProperty("ParentFolderId", folderId(Wire.str(m, "ParentFolderId")));
            store(complete(m));
        }
        for (JsonElement e : Wire.arr(seed, "calendars")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            calendars.put(Wire.str(c, "Id"), c);
        }
        for (JsonElement e : Wire.arr(seed, "events")) {
            JsonObject ev = e.getAsJsonObject().deepCopy();
            String calendar = Wire.str(ev, "CalendarId");
            ev.remove("CalendarId");
            storeEvent(completeEvent(ev, calendar));
        }
        for (JsonElement e : Wire.arr(seed, "contacts")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            if (!c.has("Id")) {
                c.addProperty("Id", newId("contact"));
            }
            if (!c.has("LastModifiedDateTime")) {
                c.addProperty("LastModifiedDateTime", Wire.now());
            }
            stamp(c);
            contacts.put(Wire.str(c, "Id"), c);
        }
        updateCounts();
    }

    private static String newId(String kind) {
        return "AAMk" + kind + "-" + UUID.randomUUID().toString().replace("-", "").substring(0, 20);
    }

    private String me() {
        return Wire.str(profile, "EmailAddress");
    }

    private JsonObject meRecipient() {
        return recipient(Wire.str(profile, "DisplayName"), me());
    }

    private static JsonObject recipient(String name, String address) {
        JsonObject email = new JsonObject();
        email.addProperty("Name", name);
        email.addProperty("Address", address);
        JsonObject r = new JsonObject();
        r.add("EmailAddress", email);
        return r;
    }

    private void stamp(JsonObject item) {
        item.addProperty("_seq", ledger.next());
    }

    /** A folder id from an id or a well-known name ("inbox", "sentitems", ...); null when there is none. */
    String folderId(String idOrName) {
        if (idOrName == null) {
            return null;
        }
        if (folders.containsKey(idOrName)) {
            return idOrName;
        }
        for (JsonObject f : folders.values()) {
            if (idOrName.equalsIgnoreCase(Wire.str(f, "WellKnownName"))) {
                return Wire.str(f, "Id");
            }
        }
        return null;
    }

    /** Fills the fields the service always sends, from the ones given. */
    private JsonObject complete(JsonObject m) {
        if (!m.has("Id")) {
            m.addProperty("Id", newId("msg"));
        }
        m.addProperty("@odata.type", m.has("Event") ? "#Microsoft.OutlookServices.EventMessage" : MESSAGE_TYPE);
        String received = Wire.str(m, "ReceivedDateTime");
        if (received == null) {
            received = Wire.now();
            m.addProperty("ReceivedDateTime", received);
        }
        for (String key : new String[]{"CreatedDateTime", "SentDateTime", "LastModifiedDateTime"}) {
            if (!m.has(key)) {
                m.addProperty(key, received);
            }
        }
        if (!m.has("ConversationId")) {
            m.addProperty("ConversationId", newId("conv"));
        }
        if (!m.has("InternetMessageId")) {
            m.addProperty("InternetMessageId", "<" + UUID.randomUUID() + "@local.server>");
        }
        if (!m.has("From")) {
            m.add("From", meRecipient());
        }
        if (!m.has("Sender")) {
            m.add("Sender", m.get("From").deepCopy());
        }
        for (String key : new String[]{"ToRecipients", "CcRecipients", "BccRecipients", "ReplyTo"}) {
            if (!m.has(key) || m.get(key).isJsonNull()) {
                m.add(key, new JsonArray());
            }
        }
        if (!m.has("Body") || m.get("Body").isJsonNull()) {
            JsonObject body = new JsonObject();
            body.addProperty("ContentType", "HTML");
            body.addProperty("Content", "");
            m.add("Body", body);
        }
        if (!m.has("IsRead")) {
            m.addProperty("IsRead", false);
        }
        if (!m.has("IsDraft")) {
            m.addProperty("IsDraft", false);
        }
        if (!m.has("Importance")) {
            m.addProperty("Importance", "Normal");
        }
        if (!m.has("InferenceClassification")) {
            m.addProperty("InferenceClassification", "Focused");
        }
        JsonArray attachments = new JsonArray();
        for (JsonElement e : Wire.arr(m, "Attachments")) {
            attachments.add(completeAttachment(e.getAsJsonObject().deepCopy()));
        }
        m.add("Attachments", attachments);
        refresh(m);
        return m;
    }

    private static JsonObject completeAttachment(JsonObject a) {
        if (!a.has("Id")) {
            a.addProperty("Id", newId("att"));
        }
        a.addProperty("@odata.type", FILE_ATTACHMENT);
        if (a.has("Text")) {
            a.addProperty("ContentBytes", Base64.getEncoder().encodeToString(
                    Wire.str(a, "Text").getBytes(StandardCharsets.UTF_8)));
            a.remove("Text");
        }
        String bytes = Wire.str(a, "ContentBytes");
        a.addProperty("Size", bytes == null ? 0 : Base64.getDecoder().decode(bytes).length);
        if (!a.has("ContentType")) {
            String guessed = java.net.URLConnection.guessContentTypeFromName(String.valueOf(Wire.str(a, "Name")));
            a.addProperty("ContentType", guessed == null ? "application/octet-stream" : guessed);
        }
        if (!a.has("IsInline")) {
            a.addProperty("IsInline", false);
        }
        return a;
    }

    /** Recomputes what follows from the rest: preview, attachment flag, change key. */
    private void refresh(JsonObject m) {
        String content = Wire.str(Wire.obj(m, "Body"), "Content");
        String text = content == null ? "" : content.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
        m.addProperty("BodyPreview", text.length() > 255 ? text.substring(0, 255) : text);
        boolean has = false;
        for (JsonElement e : Wire.arr(m, "Attachments")) {
            has |= !e.getAsJsonObject().get("IsInline").getAsBoolean();
        }
        m.addProperty("HasAttachments", has);
        m.addProperty("ChangeKey", UUID.randomUUID().toString().substring(0, 12));
    }

    private void store(JsonObject m) {
        stamp(m);
        messages.put(Wire.str(m, "Id"), m);
    }

    private void changed(JsonObject m) {
        m.addProperty("LastModifiedDateTime", Wire.now());
        refresh(m);
        stamp(m);
        updateCounts();
    }

    private void removeMessage(String id) {
        JsonObject m = messages.remove(id);
        if (m != null) {
            ledger.removed(Wire.str(m, "ParentFolderId"), id);
            updateCounts();
        }
    }

    private void updateCounts() {
        for (JsonObject f : folders.values()) {
            String id = Wire.str(f, "Id");
            int total = 0;
            int unread = 0;
            for (JsonObject m : messages.values()) {
                if (id.equals(Wire.str(m, "ParentFolderId"))) {
                    total++;
                    unread += "false".equals(Wire.str(m, "IsRead")) ? 1 : 0;
                }
            }
            int children = 0;
            for (JsonObject c : folders.values()) {
                children += id.equals(Wire.str(c, "ParentFolderId")) ? 1 : 0;
            }
            if (f.has("TotalItemCount") && (f.get("TotalItemCount").getAsInt() != total
                    || f.get("UnreadItemCount").getAsInt() != unread
                    || f.get("ChildFolderCount").getAsInt() != children)) {
                stamp(f);
            }
            f.addProperty("TotalItemCount", total);
            f.addProperty("UnreadItemCount", unread);
            f.addProperty("ChildFolderCount", children);
        }
    }

    /** A message as the list and get calls give it: attachments without their bytes. */
    private static JsonObject listed(JsonObject m) {
        // Attachments are always included here, without ContentBytes; the service leaves the
        // Attachments navigation property out of a message unless $expand asks for it.
        JsonObject out = Wire.visible(m);
        JsonArray attachments = new JsonArray();
        for (JsonElement e : Wire.arr(m, "Attachments")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            a.remove("ContentBytes");
            attachments.add(a);
        }
        out.add("Attachments", attachments);
        return out;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> list) {
        list.sort(Comparator.comparing((JsonObject m) -> {
            Instant t = Wire.parseTime(Wire.str(m, "ReceivedDateTime"));
            return t == null ? Instant.EPOCH : t;
        }).reversed());
        return list;
    }

    MockResponse handle(Call call) {
        // Segments: api, v2.0|beta, me, ...
        if (call.segments.size() < 3 || !"me".equalsIgnoreCase(call.segment(2))) {
            return Wire.notFound(call);
        }
        String m = call.method;
        if (call.at(3)) {
            return Wire.ok(Wire.visible(profile));
        }
        String area = call.segment(3).toLowerCase(Locale.US);
        switch (area) {
            case "contacts":
                return call.at(3, "contacts") && m.equals("GET") ? listContacts(call) : Wire.notFound(call);
            case "sendmail":
                return m.equals("POST") ? sendMail(call) : Wire.notFound(call);
            case "messages":
                return messages(call);
            case "mailfolders":
                return mailFolders(call);
            case "calendars":
                return calendars(call);
            case "events":
                return events(call);
            default:
                return Wire.notFound(call);
        }
    }

    // ---- contacts ----

    private MockResponse listContacts(Call call) {
        List<JsonObject> list = new ArrayList<>();
        if (Wire.tracksChanges(call) && call.param("$deltatoken") != null) {
            long since = Ledger.token(call.param("$deltatoken"), 0);
            for (JsonObject c : contacts.values()) {
                if (c.get("_seq").getAsLong() > since) {
                    list.add(Wire.visible(c));
                }
            }
            list.addAll(removedItems("contacts", since));
        } else {
            for (JsonObject c : contacts.values()) {
                list.add(Wire.visible(c));
            }
        }
        return Wire.ok(Wire.page(base, call, list, 10,
                Wire.tracksChanges(call) ? String.valueOf(ledger.current()) : null));
    }

    private List<JsonObject> removedItems(String scope, long since) {
        List<JsonObject> list = new ArrayList<>();
        for (String id : ledger.removedSince(scope, since)) {
            JsonObject r = new JsonObject();
            r.addProperty("id", id);
            r.addProperty("reason", "deleted");
            list.add(r);
        }
        return list;
    }

    // ---- messages ----

    private MockResponse messages(Call call) {
        String m = call.method;
        if (call.at(3, "messages")) {
            if (m.equals("GET")) {
                return listMessages(call, null);
            }
            if (m.equals("POST")) {
                return createDraft(call.json());
            }
            return Wire.notFound(call);
        }
        JsonObject message = messages.get(call.segment(4));
        if (message == null) {
            return Wire.notFound(call);
        }
        if (call.at(3, "messages", "*")) {
            switch (m) {
                case "GET":
                    return Wire.ok(listed(message));
                case "PATCH":
                    return Wire.ok(listed(patchMessage(message, call.json())));
                case "DELETE":
                    removeMessage(Wire.str(message, "Id"));
                    return Wire.empty(204);
                default:
                    return Wire.notFound(call);
            }
        }
        if (call.at(3, "messages", "*", "*") && m.equals("POST")) {
            switch (call.segment(5).toLowerCase(Locale.US)) {
                case "createreply":
                    return Wire.json(201, listed(respondDraft(message, "RE: ", false, false)));
                case "createreplyall":
                    return Wire.json(201, listed(respondDraft(message, "RE: ", true, false)));
                case "createforward":
                    return Wire.json(201, listed(respondDraft(message, "FW: ", false, true)));
                case "send":
                    return sendDraft(message);
                case "move":
                    return move(message, Wire.str(call.json(), "DestinationId"));
                case "attachments":
                    return addAttachment(message, call.json());
                default:
                    return Wire.notFound(call);
            }
        }
        if (call.at(3, "messages", "*", "attachments") && m.equals("GET")) {
            JsonObject list = new JsonObject();
            list.add("value", Wire.arr(message, "Attachments").deepCopy());
            return Wire.ok(list);
        }
        if (call.at(3, "messages", "*", "attachments", "*") && m.equals("GET")) {
            for (JsonElement e : Wire.arr(message, "Attachments")) {
                if (call.segment(6).equals(Wire.str(e.getAsJsonObject(), "Id"))) {
                    return Wire.ok(e.getAsJsonObject().deepCopy());
                }
            }
        }
        return Wire.notFound(call);
    }

    private MockResponse listMessages(Call call, String folderId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : messages.values()) {
            if ((folderId == null || folderId.equals(Wire.str(m, "ParentFolderId")))
                    && matchesFilter(m, call.param("$filter")) && matchesSearch(m, call.param("$search"))) {
                list.add(m);
            }
        }
        List<JsonObject> out = new ArrayList<>();
        // No $orderby is read in this method: matching messages always come newest first by
        // ReceivedDateTime, whereas the service sorts as $orderby asks.
        for (JsonObject m : newestFirst(list)) {
            out.add(listed(m));
        }
        return Wire.ok(Wire.page(base, call, out, 10, null));
    }

    private static final Pattern CLAUSE = Pattern.compile("\\s*(\\w+)\\s+(eq|ne|lt|le|gt|ge)\\s+(.+?)\\s*");

    /** An OData $filter of clauses joined by "and": Field eq|ne|lt|le|gt|ge value. */
    private static boolean matchesFilter(JsonObject m, String filter) {
        if (filter == null || filter.trim().isEmpty()) {
            return true;
        }
        // Only clauses joined by "and" are understood. A clause the pattern cannot read is
        // skipped, so the message still matches. The service also takes or, not and functions such
        // as contains, and answers 400 to a filter it cannot parse.
        for (String clause : filter.split("(?i)\\s+and\\s+")) {
            Matcher c = CLAUSE.matcher(clause);
            if (!c.matches()) {
                continue;
            }
            String actual = Wire.str(m, c.group(1));
            String wanted = c.group(3).replaceAll("^'|'$", "");
            int cmp;
            Instant a = Wire.parseTime(actual);
            Instant w = Wire.parseTime(wanted);
            if (a != null && w != null) {
                cmp = a.compareTo(w);
            } else {
                cmp = String.valueOf(actual).compareToIgnoreCase(wanted);
            }
            boolean ok;
            switch (c.group(2)) {
                case "eq": ok = cmp == 0; break;
                case "ne": ok = cmp != 0; break;
                case "lt": ok = cmp < 0; break;
                case "le": ok = cmp <= 0; break;
                case "gt": ok = cmp > 0; break;
                default: ok = cmp >= 0; break;
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /**
     * $search="terms" (the closing quote may be missing): each term must match; "from:x", "to:x", "subject:x"
     * and "hasattachment:true|false" look at one field, other words at subject, body and sender.
     */
    private static boolean matchesSearch(JsonObject m, String search) {
        if (search == null) {
            return true;
        }
        String from = Wire.GSON.toJson(m.get("From")).toLowerCase(Locale.US);
        String to = (Wire.GSON.toJson(m.get("ToRecipients")) + Wire.GSON.toJson(m.get("CcRecipients")))
                .toLowerCase(Locale.US);
        String subject = String.valueOf(Wire.str(m, "Subject")).toLowerCase(Locale.US);
        String body = String.valueOf(Wire.str(Wire.obj(m, "Body"), "Content")).toLowerCase(Locale.US);
        // Each term is a plain substring test over the lowercased JSON of the recipients, the
        // subject and the raw body HTML, so text inside tags or inside a longer word also matches.
        // The service's search goes through its index on words, so results can differ.
        for (String term : search.replace("\"", " ").trim().toLowerCase(Locale.US).split("\\s+")) {
            boolean ok;
            if (term.isEmpty()) {
                continue;
            } else if (term.startsWith("from:")) {
                ok = from.contains(term.substring(5));
            } else if (term.startsWith("to:")) {
                ok = to.contains(term.substring(3));
            } else if (term.startsWith("subject:")) {
                ok = subject.contains(term.substring(8));
            } else if (term.startsWith("hasattachment:")) {
                ok = Boolean.parseBoolean(term.substring(14)) == m.get("HasAttachments").getAsBoolean();
            } else {
                ok = subject.contains(term) || body.contains(term) || from.contains(term);
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /** PATCH: the given fields replace the stored ones; extended properties merge by PropertyId. */
    private JsonObject patchMessage(JsonObject message, JsonObject patch) {
        for (Map.Entry<String, JsonElement> e : patch.entrySet()) {
            if (e.getKey().startsWith("_") || e.getKey().equals("Id")) {
                continue;
            }
            if (e.getKey().equals("SingleValueExtendedProperties")) {
                mergeProperties(message, e.getValue());
            } else if (e.getKey().equals("Attachments")) {
                JsonArray all = Wire.arr(message, "Attachments");
                for (JsonElement a : e.getValue().getAsJsonArray()) {
                    all.add(completeAttachment(a.getAsJsonObject().deepCopy()));
                }
                message.add("Attachments", all);
            } else if (e.getValue().isJsonPrimitive() && e.getKey().startsWith("Is")) {
                // SyncUpdateVO sends IsRead as the text "true" or "false"; the service keeps a boolean.
                message.addProperty(e.getKey(), Boolean.parseBoolean(e.getValue().getAsString()));
            } else {
                message.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        changed(message);
        return message;
    }

    private static void mergeProperties(JsonObject message, JsonElement given) {
        JsonArray stored = Wire.arr(message, "SingleValueExtendedProperties");
        if (given == null || !given.isJsonArray()) {
            return;
        }
        for (JsonElement e : given.getAsJsonArray()) {
            String id = Wire.str(e.getAsJsonObject(), "PropertyId");
            for (int i = stored.size() - 1; i >= 0; i--) {
                if (id != null && id.equalsIgnoreCase(Wire.str(stored.get(i).getAsJsonObject(), "PropertyId"))) {
                    stored.remove(i);
                }
            }
            stored.add(e.deepCopy());
        }
        message.add("SingleValueExtendedProperties", stored);
    }

    /** Whether the message is flagged (the follow-up property set to 2). */
    boolean isFlagged(String messageId) {
        JsonObject m = messages.get(messageId);
        for (JsonElement e : Wire.arr(m, "SingleValueExtendedProperties")) {
            if (FLAG_PROPERTY.equalsIgnoreCase(Wire.str(e.getAsJsonObject(), "PropertyId"))) {
                return "2".equals(Wire.str(e.getAsJsonObject(), "Value"));
            }
        }
        return false;
    }

    private MockResponse createDraft(JsonObject given) {
        JsonObject m = given.deepCopy();
        m.remove("Id");
        m.addProperty("ParentFolderId", folderId("drafts"));
        m.addProperty("IsDraft", true);
        m.addProperty("IsRead", true);
        m.addProperty("ReceivedDateTime", Wire.now());
        store(complete(m));
        updateCounts();
        return Wire.json(201, listed(m));
    }

    private JsonObject respondDraft(JsonObject original, String prefix, boolean all, boolean forward) {
        JsonObject d = new JsonObject();
        d.addProperty("Subject", prefix + String.valueOf(Wire.str(original, "Subject")));
        d.addProperty("ConversationId", Wire.str(original, "ConversationId"));
        d.addProperty("ParentFolderId", folderId("drafts"));
        d.addProperty("IsDraft", true);
        d.addProperty("IsRead", true);
        d.addProperty("ReceivedDateTime", Wire.now());
        JsonObject body = new JsonObject();
        body.addProperty("ContentType", "HTML");
        body.addProperty("Content", "<hr><b>From:</b> " + address(original.get("From")) + "<br><b>Subject:</b> "
                + Wire.str(original, "Subject") + "<br>" + Wire.str(Wire.obj(original, "Body"), "Content"));
        d.add("Body", body);
        JsonArray to = new JsonArray();
        JsonArray cc = new JsonArray();
        if (!forward) {
            to.add(original.get("From").deepCopy());
            if (all) {
                for (JsonElement r : Wire.arr(original, "ToRecipients")) {
                    if (!me().equalsIgnoreCase(address(r)) && !address(r).equalsIgnoreCase(address(original.get("From")))) {
                        to.add(r.deepCopy());
                    }
                }
                for (JsonElement r : Wire.arr(original, "CcRecipients")) {
                    if (!me().equalsIgnoreCase(address(r))) {
                        cc.add(r.deepCopy());
                    }
                }
            }
        } else {
            JsonArray attachments = new JsonArray();
            for (JsonElement a : Wire.arr(original, "Attachments")) {
                JsonObject copy = a.getAsJsonObject().deepCopy();
                copy.remove("Id");
                attachments.add(copy);
            }
            d.add("Attachments", attachments);
        }
        d.add("ToRecipients", to);
        d.add("CcRecipients", cc);
        store(complete(d));
        updateCounts();
        return d;
    }

    private static String address(JsonElement recipient) {
        JsonObject email = recipient != null && recipient.isJsonObject()
                ? Wire.obj(recipient.getAsJsonObject(), "EmailAddress") : null;
        String address = Wire.str(email, "Address");
        return address == null ? "" : address;
    }

    /** Sending puts the message in Sent Items, and a copy in the Inbox when it is addressed to this account. */
    private MockResponse sendDraft(JsonObject draft) {
        if (Wire.arr(draft, "ToRecipients").size() + Wire.arr(draft, "CcRecipients").size()
                + Wire.arr(draft, "BccRecipients").size() == 0) {
            return Wire.error(400, "ErrorInvalidRecipients", "At least one recipient is not valid.");
        }
        removeMessage(Wire.str(draft, "Id"));
        JsonObject sent = draft.deepCopy();
        sent.addProperty("Id", newId("msg"));
        sent.addProperty("IsDraft", false);
        sent.addProperty("IsRead", true);
        sent.addProperty("ParentFolderId", folderId("sentitems"));
        sent.addProperty("SentDateTime", Wire.now());
        sent.addProperty("ReceivedDateTime", Wire.now());
        sent.add("From", meRecipient());
        sent.add("Sender", meRecipient());
        store(sent);
        deliverToSelf(sent);
        updateCounts();
        return Wire.empty(202);
    }

    private void deliverToSelf(JsonObject sent) {
        List<JsonElement> all = new ArrayList<>();
        Wire.arr(sent, "ToRecipients").forEach(all::add);
        Wire.arr(sent, "CcRecipients").forEach(all::add);
        Wire.arr(sent, "BccRecipients").forEach(all::add);
        for (JsonElement r : all) {
            if (me().equalsIgnoreCase(address(r))) {
                JsonObject copy = sent.deepCopy();
                copy.addProperty("Id", newId("msg"));
                copy.addProperty("IsRead", false);
                copy.addProperty("ParentFolderId", folderId("inbox"));
                store(copy);
                return;
            }
        }
    }

    /** sendmail: {"Message":{..},"SaveToSentItems":..}; the message goes out at once. */
    private MockResponse sendMail(Call call) {
        // SaveToSentItems is never read, so the message always lands in Sent Items; the service
        // skips that copy when SaveToSentItems is false.
        JsonObject message = Wire.obj(call.json(), "Message");
        if (message == null) {
            return Wire.error(400, "ErrorInvalidRequest", "The request has no Message.");
        }
        if (Wire.arr(message, "ToRecipients").size() + Wire.arr(message, "CcRecipients").size()
                + Wire.arr(message, "BccRecipients").size() == 0) {
            return Wire.error(400, "ErrorInvalidRecipients", "At least one recipient is not valid.");
        }
        JsonObject m = message.deepCopy();
        m.remove("Id");
        m.addProperty("ParentFolderId", folderId("drafts"));
        m.addProperty("ReceivedDateTime", Wire.now());
        complete(m);
        messages.put(Wire.str(m, "Id"), m);
        stamp(m);
        return sendDraft(m);
    }

    /** Moving gives the message a new id in the target folder, as the service does. */
    private MockResponse move(JsonObject message, String destination) {
        String target = folderId(destination);
        if (target == null) {
            return Wire.error(404, "ErrorInvalidIdMalformed", "No folder " + destination);
        }
        removeMessage(Wire.str(message, "Id"));
        JsonObject moved = message.deepCopy();
        moved.addProperty("Id", newId("msg"));
        moved.addProperty("ParentFolderId", target);
        moved.addProperty("LastModifiedDateTime", Wire.now());
        store(moved);
        updateCounts();
        return Wire.json(201, listed(moved));
    }

    private MockResponse addAttachment(JsonObject message, JsonObject attachment) {
        JsonObject a = completeAttachment(attachment.deepCopy());
        JsonArray all = Wire.arr(message, "Attachments");
        all.add(a);
        message.add("Attachments", all);
        changed(message);
        return Wire.json(201, a);
    }

    // ---- folders ----

    private MockResponse mailFolders(Call call) {
        String m = call.method;
        if (call.at(3, "mailfolders")) {
            if (m.equals("GET")) {
                List<JsonObject> list = new ArrayList<>();
                long since = call.param("$deltatoken") == null ? -1 : Ledger.token(call.param("$deltatoken"), -1);
                for (JsonObject f : folders.values()) {
                    if (f.get("_seq").getAsLong() > since) {
                        list.add(Wire.visible(f));
                    }
                }
                if (since >= 0) {
                    list.addAll(removedItems("folders", since));
                }
                return Wire.ok(Wire.page(base, call, list, 10,
                        Wire.tracksChanges(call) ? String.valueOf(ledger.current()) : null));
            }
            if (m.equals("POST")) {
                return createFolder(null, Wire.str(call.json(), "DisplayName"));
            }
            return Wire.notFound(call);
        }
        String id = folderId(call.segment(4));
        JsonObject folder = id == null ? null : folders.get(id);
        if (folder == null) {
            return Wire.notFound(call);
        }
        if (call.at(3, "mailfolders", "*")) {
            switch (m) {
                case "GET":
                    return Wire.ok(Wire.visible(folder));
                case "PATCH":
                    String name = Wire.str(call.json(), "DisplayName");
                    if (name != null) {
                        folder.addProperty("DisplayName", name);
                        stamp(folder);
                    }
                    return Wire.ok(Wire.visible(folder));
                case "DELETE":
                    if (folder.has("WellKnownName") && !folder.get("WellKnownName").isJsonNull()) {
                        return Wire.error(403, "ErrorDeleteDistinguishedFolder", "A well-known folder cannot be deleted.");
                    }
                    deleteFolder(id);
                    updateCounts();
                    return Wire.empty(204);
                default:
                    return Wire.notFound(call);
            }
        }
        if (call.at(3, "mailfolders", "*", "childfolders") && m.equals("POST")) {
            return createFolder(id, Wire.str(call.json(), "DisplayName"));
        }
        if (call.at(3, "mailfolders", "*", "messages") && m.equals("GET")) {
            if (Wire.tracksChanges(call)) {
                return folderDelta(call, id);
            }
            return listMessages(call, id);
        }
        return Wire.notFound(call);
    }

    private MockResponse createFolder(String parentId, String name) {
        if (name == null || name.trim().isEmpty()) {
            return Wire.error(400, "ErrorInvalidRequest", "DisplayName is required.");
        }
        String parent = parentId != null ? parentId : Wire.str(folders.values().iterator().next(), "ParentFolderId");
        for (JsonObject f : folders.values()) {
            if (name.equalsIgnoreCase(Wire.str(f, "DisplayName")) && String.valueOf(parent).equals(Wire.str(f, "ParentFolderId"))) {
                return Wire.error(409, "ErrorFolderExists", "A folder with the specified name already exists.");
            }
        }
        JsonObject f = new JsonObject();
        f.addProperty("Id", newId("folder"));
        f.addProperty("DisplayName", name);
        f.addProperty("ParentFolderId", parent);
        f.add("WellKnownName", null);
        f.addProperty("TotalItemCount", 0);
        f.addProperty("UnreadItemCount", 0);
        f.addProperty("ChildFolderCount", 0);
        stamp(f);
        folders.put(Wire.str(f, "Id"), f);
        updateCounts();
        return Wire.json(201, Wire.visible(f));
    }

    private void deleteFolder(String id) {
        for (JsonObject child : new ArrayList<>(folders.values())) {
            if (id.equals(Wire.str(child, "ParentFolderId"))) {
                deleteFolder(Wire.str(child, "Id"));
            }
        }
        for (JsonObject m : new ArrayList<>(messages.values())) {
            if (id.equals(Wire.str(m, "ParentFolderId"))) {
                removeMessage(Wire.str(m, "Id"));
            }
        }
        folders.remove(id);
        ledger.removed("folders", id);
    }

    /**
     * Track-changes listing of one folder: everything first, then what changed after $deltatoken; both
     * within the $filter the first call gave (its links carry it on).
     */
    private MockResponse folderDelta(Call call, String folderId) {
        long since = Ledger.token(call.param("$deltatoken"), -1);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : messages.values()) {
            if (folderId.equals(Wire.str(m, "ParentFolderId")) && m.get("_seq").getAsLong() > since
                    && matchesFilter(m, call.param("$filter"))) {
                list.add(m);
            }
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : newestFirst(list)) {
            out.add(listed(m));
        }
        if (since >= 0) {
            out.addAll(removedItems(folderId, since));
        }
        return Wire.ok(Wire.page(base, call, out, 10, String.valueOf(ledger.current())));
    }

    // ---- calendars and events ----

    private MockResponse calendars(Call call) {
        if (call.at(3, "calendars") && call.method.equals("GET")) {
            JsonArray value = new JsonArray();
            for (JsonObject c : calendars.values()) {
                value.add(Wire.visible(c));
            }
            JsonObject list = new JsonObject();
            list.add("value", value);
            return Wire.ok(list);
        }
        String calendar = call.segment(4);
        if (!calendars.containsKey(calendar)) {
            return Wire.notFound(call);
        }
        if (call.at(3, "calendars", "*", "calendarview") && call.method.equals("GET")) {
            return calendarView(call, calendar);
        }
        if (call.at(3, "calendars", "*", "events") && call.method.equals("POST")) {
            JsonObject calendarJson = calendars.get(calendar);
            if (calendarJson.has("CanEdit") && !calendarJson.get("CanEdit").getAsBoolean()) {
                return Wire.error(403, "ErrorAccessDenied", "The calendar cannot be edited.");
            }
            JsonObject event = completeEvent(call.json().deepCopy(), calendar);
            storeEvent(event);
            return Wire.json(201, Wire.visible(event));
        }
        return Wire.notFound(call);
    }

    private JsonObject completeEvent(JsonObject ev, String calendar) {
        ev.addProperty("_calendar", calendar);
        if (!ev.has("Id")) {
            ev.addProperty("Id", newId("event"));
        }
        if (!ev.has("iCalUId")) {
            ev.addProperty("iCalUId", UUID.randomUUID().toString());
        }
        for (String key : new String[]{"CreatedDateTime", "LastModifiedDateTime"}) {
            if (!ev.has(key)) {
                ev.addProperty(key, Wire.now());
            }
        }
        if (!ev.has("Organizer")) {
            ev.add("Organizer", meRecipient());
        }
        boolean organizer = me().equalsIgnoreCase(address(ev.get("Organizer")));
        ev.addProperty("IsOrganizer", organizer);
        if (!ev.has("ResponseStatus")) {
            JsonObject status = new JsonObject();
            status.addProperty("Response", organizer ? "Organizer" : "NotResponded");
            status.addProperty("Time", "0001-01-01T00:00:00Z");
            ev.add("ResponseStatus", status);
        }
        if (!ev.has("Attendees") || ev.get("Attendees").isJsonNull()) {
            ev.add("Attendees", new JsonArray());
        }
        for (JsonElement a : Wire.arr(ev, "Attendees")) {
            if (!a.getAsJsonObject().has("Status")) {
                JsonObject status = new JsonObject();
                status.addProperty("Response", "None");
                status.addProperty("Time", "0001-01-01T00:00:00Z");
                a.getAsJsonObject().add("Status", status);
            }
        }
        String[][] defaults = {{"Type", "SingleInstance"}, {"ShowAs", "Busy"}, {"Importance", "Normal"},
                {"Sensitivity", "Normal"}};
        for (String[] d : defaults) {
            if (!ev.has(d[0])) {
                ev.addProperty(d[0], d[1]);
            }
        }
        if (!ev.has("Body") || ev.get("Body").isJsonNull()) {
            JsonObject body = new JsonObject();
            body.addProperty("ContentType", "HTML");
            body.addProperty("Content", "");
            ev.add("Body", body);
        }
        String content = Wire.str(Wire.obj(ev, "Body"), "Content");
        ev.addProperty("BodyPreview", content == null ? "" : content.replaceAll("<[^>]*>", " ").trim());
        for (String key : new String[]{"IsAllDay", "IsCancelled", "IsReminderOn", "HasAttachments"}) {
            if (!ev.has(key)) {
                ev.addProperty(key, key.equals("IsReminderOn"));
            }
        }
        if (!ev.has("ReminderMinutesBeforeStart")) {
            ev.addProperty("ReminderMinutesBeforeStart", 15);
        }
        return ev;
    }

    private void storeEvent(JsonObject ev) {
        stamp(ev);
        events.put(Wire.str(ev, "Id"), ev);
    }

    private static Instant eventTime(JsonObject ev, String key) {
        return Wire.parseTime(Wire.str(Wire.obj(ev, key), "DateTime"));
    }

    /** Events of the calendar that overlap startdatetime..enddatetime, earliest first; delta with track-changes. */
    private MockResponse calendarView(Call call, String calendar) {
        // When a bound is null, that side of the window stays open here, while the service's
        // calendarView requires both startdatetime and enddatetime and rejects a request without
        // them.
        Instant from = Wire.parseTime(call.param("startdatetime"));
        Instant to = Wire.parseTime(call.param("enddatetime"));
        long since = Wire.tracksChanges(call) ? Ledger.token(call.param("$deltatoken"), -1) : -1;
        List<JsonObject> list = new ArrayList<>();
        // Stored events are returned as they are. A recurring series is not expanded into its
        // occurrences, as the service's calendarView does, so a seeded series shows once, at its
        // own Start.
        for (JsonObject ev : events.values()) {
            Instant start = eventTime(ev, "Start");
            Instant end = eventTime(ev, "End");
            if (calendar.equals(Wire.str(ev, "_calendar")) && ev.get("_seq").getAsLong() > since
                    && (to == null || start == null || start.isBefore(to))
                    && (from == null || end == null || end.isAfter(from))) {
                list.add(ev);
            }
        }
        list.sort(Comparator.comparing((JsonObject ev) -> {
            Instant t = eventTime(ev, "Start");
            return t == null ? Instant.EPOCH : t;
        }));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject ev : list) {
            out.add(Wire.visible(ev));
        }
        if (since >= 0) {
            out.addAll(removedItems(calendar, since));
        }
        return Wire.ok(Wire.page(base, call, out, 10,
                Wire.tracksChanges(call) ? String.valueOf(ledger.current()) : null));
    }

    private MockResponse events(Call call) {
        if (call.segments.size() < 5) {
            return Wire.notFound(call);
        }
        JsonObject ev = events.get(call.segment(4));
        if (ev == null) {
            return Wire.notFound(call);
        }
        if (call.at(3, "events", "*")) {
            switch (call.method) {
                case "GET":
                    return Wire.ok(Wire.visible(ev));
                case "PATCH":
                    for (Map.Entry<String, JsonElement> e : call.json().entrySet()) {
                        if (!e.getKey().startsWith("_") && !e.getKey().equals("Id")) {
                            ev.add(e.getKey(), e.getValue().deepCopy());
                        }
                    }
                    ev.addProperty("LastModifiedDateTime", Wire.now());
                    completeEvent(ev, Wire.str(ev, "_calendar"));
                    stamp(ev);
                    return Wire.ok(Wire.visible(ev));
                case "DELETE":
                    // The event is only dropped from the store. For a meeting the user organizes,
                    // the service also sends a cancellation to the attendees.
                    events.remove(Wire.str(ev, "Id"));
                    ledger.removed(Wire.str(ev, "_calendar"), Wire.str(ev, "Id"));
                    return Wire.empty(204);
                default:
                    return Wire.notFound(call);
            }
        }
        if (call.at(3, "events", "*", "*") && call.method.equals("POST")) {
            String action = call.segment(5).toLowerCase(Locale.US);
            if (action.equals("forward")) {
                if (Wire.arr(call.json(), "ToRecipients").size() == 0) {
                    return Wire.error(400, "ErrorInvalidRecipients", "ToRecipients is required.");
                }
                // Nothing is sent or stored; only a non-empty ToRecipients is checked, while the
                // service forwards the meeting request to those recipients.
                return Wire.empty(202);
            }
            String response;
            switch (action) {
                case "accept": response = "Accepted"; break;
                case "tentativelyaccept": response = "TentativelyAccepted"; break;
                case "decline": response = "Declined"; break;
                default: return Wire.notFound(call);
            }
            if (ev.get("IsOrganizer").getAsBoolean()) {
                return Wire.error(400, "ErrorInvalidRequest", "The organizer cannot respond to the meeting.");
            }
            // Only ResponseStatus changes, and the request body (SendResponse, Comment) is not
            // read. The service also sends the response to the organizer unless SendResponse is
            // false.
            JsonObject status = new JsonObject();
            status.addProperty("Response", response);
            status.addProperty("Time", Wire.now());
            ev.add("ResponseStatus", status);
            ev.addProperty("LastModifiedDateTime", Wire.now());
            stamp(ev);
            return Wire.empty(202);
        }
        return Wire.notFound(call);
    }

    // ---- reads for tests ----

    synchronized List<JsonObject> messagesIn(String folderIdOrName) {
        String id = folderId(folderIdOrName);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : messages.values()) {
            if (id != null && id.equals(Wire.str(m, "ParentFolderId"))) {
                list.add(Wire.visible(m));
            }
        }
        return newestFirst(list);
    }

    JsonObject message(String id) {
        JsonObject m = messages.get(id);
        return m == null ? null : Wire.visible(m);
    }

    JsonObject event(String id) {
        JsonObject e = events.get(id);
        return e == null ? null : Wire.visible(e);
    }
}
