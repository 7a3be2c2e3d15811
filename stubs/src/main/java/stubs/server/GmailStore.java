/*
 * Keeps the Gmail account in memory for tests: messages keyed by id carry their labels and a
 * Gmail-shaped payload, drafts map draft ids to message ids, and each change takes a new number
 * from the shared ledger, which serves as historyId. Page tokens here are plain offsets into the
 * sorted list rather than Gmail's opaque tokens. History records are kept for good, so an old
 * startHistoryId never expires as it does in Gmail.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;

/**
 * Stand-in for the Gmail API (gmail/v1/users/me, its resumable uploads and its batch endpoint) and Google's
 * userinfo: the Gmail account's labels, messages (MIME payloads with bodies and attachments), threads and
 * history, seeded from the "gmail" part of the seed file. Sends, drafts, label changes (read, star, move)
 * and deletes change the state and are written to the history that history calls list.
 */
final class GmailStore {
    private static final Set<String> SYSTEM_LABELS = new LinkedHashSet<>(Arrays.asList("INBOX", "SENT", "DRAFT",
            "TRASH", "SPAM", "STARRED", "UNREAD", "IMPORTANT", "CHAT", "CATEGORY_PERSONAL", "CATEGORY_SOCIAL",
            "CATEGORY_PROMOTIONS", "CATEGORY_UPDATES", "CATEGORY_FORUMS"));
    private static final DateTimeFormatter SEARCH_DATE = DateTimeFormatter.ofPattern("yyyy/M/d");

    private final String base;
    private final Ledger ledger;
    final JsonObject profile;
    private final Map<String, JsonObject> labels = new LinkedHashMap<>();
    private final Map<String, JsonObject> messages = new LinkedHashMap<>();
    private final Map<String, byte[]> attachments = new LinkedHashMap<>();
    private final Map<String, String> drafts = new LinkedHashMap<>();
    private final Map<String, JsonObject> sessions = new LinkedHashMap<>();
    private final List<JsonObject> history = new ArrayList<>();

    GmailStore(String base, Ledger ledger, JsonObject seed) {
        this.base = base;
        this.ledger = ledger;
        this.profile = Wire.obj(seed, "profile");
        for (String id : SYSTEM_LABELS) {
            JsonObject label = new JsonObject();
            label.addProperty("id", id);
            label.addProperty("name", id);
            label.addProperty("type", "system");
            labels.put(id, label);
        }
        for (JsonElement e : Wire.arr(seed, "labels")) {
            JsonObject label = e.getAsJsonObject().deepCopy();
            if (!label.has("type")) {
                label.addProperty("type", "user");
            }
            labels.put(Wire.str(label, "id"), label);
        }
        for (JsonElement e : Wire.arr(seed, "messages")) {
            JsonObject s = e.getAsJsonObject();
            List<String[]> headers = new ArrayList<>();
            for (String name : new String[]{"From", "To", "Cc", "Subject"}) {
                String value = Wire.str(s, name.toLowerCase(Locale.US));
                if (value != null) {
                    headers.add(new String[]{name, value});
                }
            }
            Instant date = Wire.parseTime(Wire.str(s, "date"));
            date = date == null ? Clock.now() : date;
            headers.add(new String[]{"Date", DateTimeFormatter.RFC_1123_DATE_TIME.format(date.atOffset(ZoneOffset.UTC))});
            JsonObject payload = seedPayload(headers, s);
            JsonObject m = newMessage(Wire.str(s, "id"), Wire.str(s, "threadId"), payload,
                    Wire.strings(Wire.arr(s, "labelIds")), date.toEpochMilli());
            messages.put(Wire.str(m, "id"), m);
            if (Wire.strings(Wire.arr(s, "labelIds")).contains("DRAFT")) {
                drafts.put("r-" + Wire.str(m, "id"), Wire.str(m, "id"));
            }
        }
    }

    private static String urlBase64(byte[] bytes) {
        return Base64.getUrlEncoder().encodeToString(bytes);
    }

    private String me() {
        return Wire.str(profile, "email");
    }

    private static JsonArray headerArray(List<String[]> headers) {
        JsonArray array = new JsonArray();
        for (String[] h : headers) {
            JsonObject o = new JsonObject();
            o.addProperty("name", h[0]);
            o.addProperty("value", h[1]);
            array.add(o);
        }
        return array;
    }

    private JsonObject leaf(String partId, String mimeType, byte[] bytes, String filename) {
        JsonObject part = new JsonObject();
        part.addProperty("partId", partId);
        part.addProperty("mimeType", mimeType);
        part.addProperty("filename", filename == null ? "" : filename);
        JsonObject body = new JsonObject();
        body.addProperty("size", bytes.length);
        if (filename == null) {
            body.addProperty("data", urlBase64(bytes));
            part.add("headers", headerArray(Arrays.<String[]>asList(new String[]{"Content-Type", mimeType + "; charset=UTF-8"})));
        } else {
            String attachmentId = "ANGjdJ" + UUID.randomUUID().toString().replace("-", "");
            attachments.put(attachmentId, bytes);
            body.addProperty("attachmentId", attachmentId);
            part.add("headers", headerArray(Arrays.<String[]>asList(new String[]{"Content-Type", mimeType + "; name=\"" + filename + "\""},
                    new String[]{"Content-Disposition", "attachment; filename=\"" + filename + "\""})));
        }
        part.add("body", body);
        return part;
    }

    /** The payload of a seeded message: its html or text body, and a multipart/mixed around attachments. */
    private JsonObject seedPayload(List<String[]> headers, JsonObject s) {
        boolean html = s.has("html");
        byte[] body = String.valueOf(html ? Wire.str(s, "html") : Wire.str(s, "text")).getBytes(StandardCharsets.UTF_8);
        JsonArray given = Wire.arr(s, "attachments");
        JsonObject payload;
        if (given.size() == 0) {
            payload = leaf("", html ? "text/html" : "text/plain", body, null);
        } else {
            payload = new JsonObject();
            payload.addProperty("partId", "");
            payload.addProperty("mimeType", "multipart/mixed");
            payload.addProperty("filename", "");
            JsonObject empty = new JsonObject();
            empty.addProperty("size", 0);
            payload.add("body", empty);
            JsonArray parts = new JsonArray();
            parts.add(leaf("0", html ? "text/html" : "text/plain", body, null));
            for (int i = 0; i < given.size(); i++) {
                JsonObject a = given.get(i).getAsJsonObject();
                byte[] bytes = a.has("text") ? Wire.str(a, "text").getBytes(StandardCharsets.UTF_8)
                        : Base64.getDecoder().decode(Wire.str(a, "base64"));
                parts.add(leaf(String.valueOf(i + 1), a.has("mimeType") ? Wire.str(a, "mimeType")
                        : "application/octet-stream", bytes, Wire.str(a, "filename")));
            }
            payload.add("parts", parts);
        }
        JsonArray all = headerArray(headers);
        all.addAll(Wire.arr(payload, "headers"));
        payload.add("headers", all);
        return payload;
    }

    private JsonObject newMessage(String id, String threadId, JsonObject payload, List<String> labelIds, long internalDate) {
        JsonObject m = new JsonObject();
        String messageId = id != null ? id : Long.toHexString(Clock.now().toEpochMilli()) + UUID.randomUUID().toString().substring(0, 4);
        m.addProperty("id", messageId);
        m.addProperty("threadId", threadId != null ? threadId : messageId);
        m.add("labelIds", Wire.strings(labelIds));
        m.addProperty("snippet", snippet(payload));
        m.addProperty("historyId", String.valueOf(ledger.next()));
        m.addProperty("internalDate", String.valueOf(internalDate));
        m.add("payload", payload);
        // The estimate is the length of the payload's JSON, not the size of the raw message that
        // Gmail reports.
        m.addProperty("sizeEstimate", Wire.GSON.toJson(payload).length());
        return m;
    }

    private static String snippet(JsonObject payload) {
        String text = bodyText(payload, "text/plain");
        if (text.isEmpty()) {
            text = bodyText(payload, "text/html").replaceAll("<[^>]*>", " ");
        }
        text = text.replaceAll("\\s+", " ").trim();
        return text.length() > 200 ? text.substring(0, 200) : text;
    }

    private static String bodyText(JsonObject part, String type) {
        if (type.equals(Wire.str(part, "mimeType"))) {
            String data = Wire.str(Wire.obj(part, "body"), "data");
            return data == null ? "" : new String(Base64.getUrlDecoder().decode(data), StandardCharsets.UTF_8);
        }
        for (JsonElement child : Wire.arr(part, "parts")) {
            String text = bodyText(child.getAsJsonObject(), type);
            if (!text.isEmpty()) {
                return text;
            }
        }
        return "";
    }

    private static String header(JsonObject m, String name) {
        for (JsonElement h : Wire.arr(Wire.obj(m, "payload"), "headers")) {
            if (name.equalsIgnoreCase(Wire.str(h.getAsJsonObject(), "name"))) {
                return Wire.str(h.getAsJsonObject(), "value");
            }
        }
        return "";
    }

    private static List<String> labelsOf(JsonObject m) {
        return Wire.strings(Wire.arr(m, "labelIds"));
    }

    private void record(String kind, JsonObject m, List<String> changed) {
        long id = ledger.next();
        m.addProperty("historyId", String.valueOf(id));
        JsonObject brief = new JsonObject();
        brief.addProperty("id", Wire.str(m, "id"));
        brief.addProperty("threadId", Wire.str(m, "threadId"));
        brief.add("labelIds", Wire.arr(m, "labelIds").deepCopy());
        JsonObject change = new JsonObject();
        change.add("message", brief);
        if (changed != null) {
            change.add("labelIds", Wire.strings(changed));
        }
        JsonObject h = new JsonObject();
        h.addProperty("id", String.valueOf(id));
        JsonArray list = new JsonArray();
        JsonObject ref = new JsonObject();
        ref.addProperty("id", Wire.str(m, "id"));
        ref.addProperty("threadId", Wire.str(m, "threadId"));
        list.add(ref);
        h.add("messages", list);
        JsonArray changes = new JsonArray();
        changes.add(change);
        h.add(kind, changes);
        history.add(h);
    }

    private JsonObject brief(JsonObject m) {
        JsonObject b = new JsonObject();
        b.addProperty("id", Wire.str(m, "id"));
        b.addProperty("threadId", Wire.str(m, "threadId"));
        b.add("labelIds", Wire.arr(m, "labelIds").deepCopy());
        return b;
    }

    /** A message in the given format: full (default), metadata (headers only) or minimal (no payload). */
    private static JsonObject formatted(JsonObject m, String format) {
        // Any other format, raw included, gives the full message, whereas Gmail answers format=raw
        // with the base64url message in a raw field. The metadataHeaders filter is not read, so
        // metadata keeps every header.
        JsonObject out = m.deepCopy();
        if ("minimal".equalsIgnoreCase(format)) {
            out.remove("payload");
        } else if ("metadata".equalsIgnoreCase(format)) {
            JsonObject payload = new JsonObject();
            payload.addProperty("mimeType", Wire.str(Wire.obj(m, "payload"), "mimeType"));
            payload.add("headers", Wire.arr(Wire.obj(m, "payload"), "headers").deepCopy());
            out.add("payload", payload);
        }
        return out;
    }

    MockResponse userInfo() {
        JsonObject info = new JsonObject();
        info.addProperty("id", Wire.str(profile, "id"));
        info.addProperty("email", me());
        info.addProperty("verified_email", true);
        info.addProperty("name", Wire.str(profile, "name"));
        info.addProperty("picture", Wire.str(profile, "picture"));
        return Wire.ok(info);
    }

    /** Calls under gmail/v1/users/me. */
    MockResponse handle(Call call) {
        if (call.segments.size() < 5 || !"me".equals(call.segment(3))) {
            return Wire.notFound(call);
        }
        String m = call.method;
        String area = call.segment(4);
        if (area.equals("labels")) {
            return labels(call);
        }
        if (area.equals("history") && call.at(4, "history") && m.equals("GET")) {
            return history(call);
        }
        if (area.equals("threads") && call.at(4, "threads", "*") && m.equals("GET")) {
            String thread = call.segment(5);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject msg : messages.values()) {
                if (thread.equals(Wire.str(msg, "threadId"))) {
                    list.add(formatted(msg, call.param("format")));
                }
            }
            if (list.isEmpty()) {
                return Wire.error(404, "notFound", "Requested entity was not found.");
            }
            list.sort(Comparator.comparing(x -> Long.parseLong(Wire.str(x, "internalDate"))));
            // The thread carries no snippet, unlike Gmail's thread resource.
            JsonObject answer = new JsonObject();
            answer.addProperty("id", thread);
            answer.addProperty("historyId", Wire.str(list.get(list.size() - 1), "historyId"));
            JsonArray value = new JsonArray();
            list.forEach(value::add);
            answer.add("messages", value);
            return Wire.ok(answer);
        }
        // Drafts calls outside the upload legs, thread lists, and message trash, untrash, insert
        // or send without the upload path all end in 404 here, though Gmail serves them.
        if (!area.equals("messages")) {
            return Wire.notFound(call);
        }
        if (call.at(4, "messages") && m.equals("GET")) {
            return listMessages(call);
        }
        JsonObject msg = call.segments.size() > 5 ? messages.get(call.segment(5)) : null;
        if (msg == null) {
            return Wire.error(404, "notFound", "Requested entity was not found.");
        }
        if (call.at(4, "messages", "*")) {
            if (m.equals("GET")) {
                return Wire.ok(formatted(msg, call.param("format")));
            }
            if (m.equals("DELETE")) {
                messages.remove(Wire.str(msg, "id"));
                drafts.values().remove(Wire.str(msg, "id"));
                record("messagesDeleted", msg, null);
                return Wire.empty(204);
            }
        }
        if (call.at(4, "messages", "*", "modify") && m.equals("POST")) {
            JsonObject body = call.json();
            List<String> add = Wire.strings(Wire.arr(body, "addLabelIds"));
            List<String> remove = Wire.strings(Wire.arr(body, "removeLabelIds"));
            for (String label : add) {
                if (!labels.containsKey(label)) {
                    return Wire.error(400, "invalidArgument", "Invalid label: " + label);
                }
            }
            modify(msg, add, remove);
            return Wire.ok(brief(msg));
        }
        if (call.at(4, "messages", "*", "attachments", "*") && m.equals("GET")) {
            byte[] bytes = attachments.get(call.segment(7));
            if (bytes == null || !Wire.GSON.toJson(msg).contains(call.segment(7))) {
                return Wire.error(404, "notFound", "Requested entity was not found.");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("size", bytes.length);
            answer.addProperty("data", urlBase64(bytes));
            return Wire.ok(answer);
        }
        return Wire.notFound(call);
    }

    private void modify(JsonObject msg, List<String> add, List<String> remove) {
        List<String> current = labelsOf(msg);
        List<String> added = new ArrayList<>();
        List<String> removed = new ArrayList<>();
        for (String label : add) {
            if (!current.contains(label)) {
                current.add(label);
                added.add(label);
            }
        }
        for (String label : remove) {
            if (current.remove(label)) {
                removed.add(label);
            }
        }
        msg.add("labelIds", Wire.strings(current));
        if (!added.isEmpty()) {
            record("labelsAdded", msg, added);
        }
        if (!removed.isEmpty()) {
            record("labelsRemoved", msg, removed);
        }
    }

    private MockResponse labels(Call call) {
        String m = call.method;
        if (call.at(4, "labels")) {
            if (m.equals("GET")) {
                JsonArray value = new JsonArray();
                for (JsonObject label : labels.values()) {
                    value.add(counted(label));
                }
                JsonObject answer = new JsonObject();
                answer.add("labels", value);
                return Wire.ok(answer);
            }
            if (m.equals("POST")) {
                String name = Wire.str(call.json(), "name");
                if (name == null || name.trim().isEmpty()) {
                    return Wire.error(400, "invalidArgument", "Invalid label name");
                }
                for (JsonObject label : labels.values()) {
                    if (name.equalsIgnoreCase(Wire.str(label, "name"))) {
                        return Wire.error(409, "alreadyExists", "Label name exists or conflicts");
                    }
                }
                JsonObject label = new JsonObject();
                label.addProperty("id", "Label_" + ledger.next());
                label.addProperty("name", name);
                label.addProperty("type", "user");
                label.addProperty("labelListVisibility", "labelShow");
                label.addProperty("messageListVisibility", "show");
                labels.put(Wire.str(label, "id"), label);
                return Wire.ok(counted(label));
            }
            return Wire.notFound(call);
        }
        JsonObject label = call.segments.size() == 6 ? labels.get(call.segment(5)) : null;
        if (label == null) {
            return Wire.error(404, "notFound", "Requested entity was not found.");
        }
        boolean system = "system".equals(Wire.str(label, "type"));
        switch (m) {
            case "GET":
                return Wire.ok(counted(label));
            case "PATCH":
            case "PUT":
                if (system) {
                    return Wire.error(400, "invalidArgument", "Invalid update to a system label");
                }
                // Only a given name is applied; other fields sent, such as visibility or color,
                // are ignored, and a PUT acts like a PATCH.
                String name = Wire.str(call.json(), "name");
                if (name != null) {
                    label.addProperty("name", name);
                }
                return Wire.ok(counted(label));
            case "DELETE":
                if (system) {
                    return Wire.error(400, "invalidArgument", "Invalid delete request");
                }
                String id = Wire.str(label, "id");
                labels.remove(id);
                for (JsonObject msg : messages.values()) {
                    if (labelsOf(msg).contains(id)) {
                        modify(msg, new ArrayList<>(), Arrays.asList(id));
                    }
                }
                return Wire.empty(204);
            default:
                return Wire.notFound(call);
        }
    }

    private JsonObject counted(JsonObject label) {
        String id = Wire.str(label, "id");
        int total = 0;
        int unread = 0;
        Set<String> threads = new LinkedHashSet<>();
        Set<String> unreadThreads = new LinkedHashSet<>();
        for (JsonObject msg : messages.values()) {
            List<String> ids = labelsOf(msg);
            if (ids.contains(id)) {
                total++;
                threads.add(Wire.str(msg, "threadId"));
                if (ids.contains("UNREAD")) {
                    unread++;
                    unreadThreads.add(Wire.str(msg, "threadId"));
                }
            }
        }
        JsonObject out = label.deepCopy();
        out.addProperty("messagesTotal", total);
        out.addProperty("messagesUnread", unread);
        out.addProperty("threadsTotal", threads.size());
        out.addProperty("threadsUnread", unreadThreads.size());
        return out;
    }

    /** messages?labelIds=..&q=..&includeSpamTrash=..&maxResults=..&pageToken=.., newest first. */
    private MockResponse listMessages(Call call) {
        // Only one labelIds value counts, the last one given, since Call keeps one value per name;
        // Gmail accepts several and requires all of them.
        String label = call.param("labelIds");
        boolean spamTrash = "true".equalsIgnoreCase(call.param("includeSpamTrash"))
                || String.valueOf(call.param("q")).contains("in:anywhere");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject msg : messages.values()) {
            List<String> ids = labelsOf(msg);
            if ((label == null || ids.contains(label))
                    && (spamTrash || (label != null && (label.equals("SPAM") || label.equals("TRASH")))
                        || (!ids.contains("SPAM") && !ids.contains("TRASH")))
                    && matchesQuery(msg, call.param("q"))) {
                list.add(msg);
            }
        }
        list.sort(Comparator.comparing((JsonObject x) -> Long.parseLong(Wire.str(x, "internalDate"))).reversed());
        int size = Wire.intParam(call, "maxResults", 100);
        int skip = Wire.intParam(call, "pageToken", 0);
        JsonArray value = new JsonArray();
        for (int i = skip; i < list.size() && i < skip + size; i++) {
            JsonObject ref = new JsonObject();
            ref.addProperty("id", Wire.str(list.get(i), "id"));
            ref.addProperty("threadId", Wire.str(list.get(i), "threadId"));
            value.add(ref);
        }
        JsonObject answer = new JsonObject();
        answer.add("messages", value);
        if (skip + size < list.size()) {
            answer.addProperty("nextPageToken", String.valueOf(skip + size));
        }
        answer.addProperty("resultSizeEstimate", list.size());
        return Wire.ok(answer);
    }

    /** The search terms the app sends: before:, after:, from:, to:, subject:, has:attachment, in:, label:, is:. */
    private boolean matchesQuery(JsonObject msg, String q) {
        if (q == null) {
            return true;
        }
        long date = Long.parseLong(Wire.str(msg, "internalDate"));
        // Every term must match: OR, braces and a leading minus are not understood, so "-from:x"
        // falls to the free-text case and is searched for as written.
        for (String term : q.replace("\"", " ").trim().split("\\s+")) {
            String t = term.toLowerCase(Locale.US);
            if (t.isEmpty()) {
                continue;
            }
            int colon = t.indexOf(':');
            String key = colon < 0 ? "" : t.substring(0, colon);
            String value = colon < 0 ? t : t.substring(colon + 1);
            boolean ok;
            switch (key) {
                case "before":
                case "after":
                    long day;
                    try {
                        // Dates start at midnight UTC, whereas Gmail reads them as midnight
                        // Pacific time. A date that does not parse drops the term instead of
                        // failing the search.
                        day = LocalDate.parse(value, SEARCH_DATE).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
                    } catch (RuntimeException e) {
                        continue;
                    }
                    ok = key.equals("before") ? date < day : date >= day;
                    break;
                case "from":
                    ok = header(msg, "From").toLowerCase(Locale.US).contains(value);
                    break;
                case "to":
                    ok = (header(msg, "To") + header(msg, "Cc")).toLowerCase(Locale.US).contains(value);
                    break;
                case "subject":
                    ok = header(msg, "Subject").toLowerCase(Locale.US).contains(value);
                    break;
                case "has":
                    ok = !value.equals("attachment") || Wire.GSON.toJson(msg).contains("\"attachmentId\"");
                    break;
                case "in":
                case "label":
                    ok = value.equals("anywhere");
                    for (String id : labelsOf(msg)) {
                        ok |= id.equalsIgnoreCase(value)
                                || value.equalsIgnoreCase(Wire.str(labels.get(id), "name"));
                    }
                    break;
                case "is":
                    ok = labelsOf(msg).contains(value.toUpperCase(Locale.US))
                            || (value.equals("read") && !labelsOf(msg).contains("UNREAD"));
                    break;
                default:
                    // Free text is a substring test, so "cat" also matches "category". A
                    // plain-text body is seen only through the 200-character snippet. Gmail
                    // matches words across the whole message.
                    ok = (header(msg, "Subject") + " " + header(msg, "From") + " " + Wire.str(msg, "snippet")
                            + " " + bodyText(Wire.obj(msg, "payload"), "text/html"))
                            .toLowerCase(Locale.US).contains(t);
                    break;
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /** history?startHistoryId=H&labelId=L: the records after H that touch L; 404 for an unknown future id. */
    private MockResponse history(Call call) {
        // The historyTypes filter is not read, so records of every kind are returned.
        String start = call.param("startHistoryId");
        if (start == null) {
            return Wire.error(400, "invalidArgument", "startHistoryId is required");
        }
        long since = Ledger.token(start, -1);
        // Any id from zero up to the current one is accepted because records are never dropped,
        // where Gmail answers 404 for ids old enough to have expired.
        if (since < 0 || since > ledger.current()) {
            return Wire.error(404, "notFound", "Requested entity was not found.");
        }
        String label = call.param("labelId");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject h : history) {
            if (Long.parseLong(Wire.str(h, "id")) > since && (label == null || Wire.GSON.toJson(h).contains("\"" + label + "\""))) {
                list.add(h);
            }
        }
        int size = Wire.intParam(call, "maxResults", 100);
        int skip = Wire.intParam(call, "pageToken", 0);
        JsonArray value = new JsonArray();
        for (int i = skip; i < list.size() && i < skip + size; i++) {
            value.add(list.get(i).deepCopy());
        }
        JsonObject answer = new JsonObject();
        answer.add("history", value);
        if (skip + size < list.size()) {
            answer.addProperty("nextPageToken", String.valueOf(skip + size));
        }
        answer.addProperty("historyId", String.valueOf(ledger.current()));
        return Wire.ok(answer);
    }

    // ---- resumable uploads ----

    /**
     * The first leg of a resumable upload (upload/gmail/v1/users/me/messages/send, drafts, drafts/{id},
     * drafts/send): keeps the metadata and answers 200 with the session URL in Location.
     */
    MockResponse startUpload(Call call) {
        String kind;
        String draftId = null;
        JsonObject meta = call.json();
        if (call.at(4, "me", "messages", "send") && call.method.equals("POST")) {
            kind = "send";
        } else if (call.at(4, "me", "drafts") && call.method.equals("POST")) {
            kind = "draft";
        } else if (call.at(4, "me", "drafts", "send") && call.method.equals("POST")) {
            kind = "sendDraft";
            draftId = Wire.str(meta, "id");
        } else if (call.at(4, "me", "drafts", "*") && call.method.equals("PUT")) {
            kind = "updateDraft";
            draftId = call.segment(6);
        } else {
            return Wire.notFound(call);
        }
        if (draftId != null && !drafts.containsKey(draftId)) {
            return Wire.error(404, "notFound", "Requested entity was not found.");
        }
        String session = UUID.randomUUID().toString().replace("-", "");
        JsonObject s = new JsonObject();
        s.addProperty("kind", kind);
        s.addProperty("draftId", draftId);
        JsonObject message = Wire.obj(meta, "message");
        s.addProperty("threadId", message != null ? Wire.str(message, "threadId") : Wire.str(meta, "threadId"));
        sessions.put(session, s);
        return new MockResponse().setResponseCode(200)
                .setHeader("Location", Wire.link(base, call, "upload_id", session));
    }

    /** The second leg: the RFC 822 message itself, sent to the session URL. */
    MockResponse finishUpload(Call call) {
        JsonObject s = sessions.remove(call.param("upload_id"));
        if (s == null) {
            return Wire.error(404, "notFound", "The upload session does not exist.");
        }
        String kind = Wire.str(s, "kind");
        String draftId = Wire.str(s, "draftId");
        String threadId = Wire.str(s, "threadId");
        if (threadId != null && !threadExists(threadId)) {
            threadId = null;
        }
        if (draftId != null) {
            String old = drafts.get(draftId);
            JsonObject oldMessage = old == null ? null : messages.remove(old);
            if (oldMessage != null) {
                threadId = threadId != null ? threadId : Wire.str(oldMessage, "threadId");
                record("messagesDeleted", oldMessage, null);
            }
        }
        JsonObject payload = parseMime(call.body);
        if (header(wrap(payload), "From").isEmpty()) {
            JsonArray headers = Wire.arr(payload, "headers");
            JsonObject from = new JsonObject();
            from.addProperty("name", "From");
            from.addProperty("value", "\"" + Wire.str(profile, "name") + "\" <" + me() + ">");
            headers.add(from);
            payload.add("headers", headers);
        }
        boolean draft = kind.equals("draft") || kind.equals("updateDraft");
        List<String> labelIds = new ArrayList<>();
        labelIds.add(draft ? "DRAFT" : "SENT");
        JsonObject msg = newMessage(null, threadId, payload, labelIds, Clock.now().toEpochMilli());
        // No recipient check is made: a send with no To, Cc or Bcc is still stored as sent, where
        // Gmail rejects it.
        if (!draft) {
            String to = (header(msg, "To") + "," + header(msg, "Cc") + "," + header(msg, "Bcc")).toLowerCase(Locale.US);
            if (to.contains(me().toLowerCase(Locale.US))) {
                labelIds.add("INBOX");
                labelIds.add("UNREAD");
                msg.add("labelIds", Wire.strings(labelIds));
            }
        }
        messages.put(Wire.str(msg, "id"), msg);
        record("messagesAdded", msg, null);
        if (draft) {
            String id = draftId != null ? draftId : "r-" + Wire.str(msg, "id");
            drafts.put(id, Wire.str(msg, "id"));
            JsonObject answer = new JsonObject();
            answer.addProperty("id", id);
            answer.add("message", brief(msg));
            return Wire.ok(answer);
        }
        if (draftId != null) {
            drafts.remove(draftId);
        }
        return Wire.ok(brief(msg));
    }

    private boolean threadExists(String threadId) {
        for (JsonObject msg : messages.values()) {
            if (threadId.equals(Wire.str(msg, "threadId"))) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject wrap(JsonObject payload) {
        JsonObject m = new JsonObject();
        m.add("payload", payload);
        return m;
    }

    /** Parses an RFC 822 message into a Gmail payload; attachment bytes are kept under new attachment ids. */
    private JsonObject parseMime(byte[] raw) {
        return parsePart(new String(raw, StandardCharsets.ISO_8859_1), "");
    }

    private JsonObject parsePart(String text, String partId) {
        int split = text.indexOf("\r\n\r\n");
        int gap = 4;
        int lf = text.indexOf("\n\n");
        if (split < 0 || (lf >= 0 && lf < split)) {
            split = lf;
            gap = 2;
        }
        String head = split < 0 ? text : text.substring(0, split);
        String body = split < 0 ? "" : text.substring(split + gap);
        List<String[]> headers = new ArrayList<>();
        for (String line : head.split("\r?\n")) {
            if ((line.startsWith(" ") || line.startsWith("\t")) && !headers.isEmpty()) {
                String[] last = headers.get(headers.size() - 1);
                last[1] = last[1] + " " + line.trim();
            } else if (line.indexOf(':') > 0) {
                headers.add(new String[]{line.substring(0, line.indexOf(':')).trim(), line.substring(line.indexOf(':') + 1).trim()});
            }
        }
        String contentType = "text/plain";
        String encoding = "";
        String disposition = "";
        for (String[] h : headers) {
            if (h[0].equalsIgnoreCase("Content-Type")) {
                contentType = h[1];
            } else if (h[0].equalsIgnoreCase("Content-Transfer-Encoding")) {
                encoding = h[1].trim().toLowerCase(Locale.US);
            } else if (h[0].equalsIgnoreCase("Content-Disposition")) {
                disposition = h[1];
            }
        }
        String mimeType = contentType.split(";")[0].trim().toLowerCase(Locale.US);
        JsonObject part;
        if (mimeType.startsWith("multipart/")) {
            part = new JsonObject();
            part.addProperty("partId", partId);
            part.addProperty("mimeType", mimeType);
            part.addProperty("filename", "");
            JsonObject empty = new JsonObject();
            empty.addProperty("size", 0);
            part.add("body", empty);
            JsonArray parts = new JsonArray();
            String boundary = parameter(contentType, "boundary");
            if (boundary != null) {
                String[] pieces = body.split("(?m)^--" + Pattern.quote(boundary) + "(--)?\\s*$");
                int n = 0;
                for (int i = 1; i < pieces.length; i++) {
                    String piece = pieces[i].replaceFirst("^\r?\n", "");
                    if (piece.trim().isEmpty()) {
                        continue;
                    }
                    parts.add(parsePart(piece, (partId.isEmpty() ? "" : partId + ".") + n++));
                }
            }
            part.add("parts", parts);
        } else {
            byte[] bytes;
            if (encoding.equals("base64")) {
                bytes = Base64.getMimeDecoder().decode(body.trim());
            } else if (encoding.equals("quoted-printable")) {
                bytes = quotedPrintable(body);
            } else {
                bytes = body.replaceAll("\r?\n$", "").getBytes(StandardCharsets.ISO_8859_1);
            }
            String filename = parameter(disposition, "filename");
            if (filename == null) {
                filename = parameter(contentType, "name");
            }
            part = leaf(partId, mimeType, bytes, filename);
        }
        part.add("headers", headerArray(headers));
        return part;
    }

    private static String parameter(String headerValue, String name) {
        Matcher m = Pattern.compile("(?i)" + name + "=\"?([^\";]+)\"?").matcher(headerValue);
        return m.find() ? m.group(1).trim() : null;
    }

    private static byte[] quotedPrintable(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String t = text.replaceAll("=\r?\n", "");
        for (int i = 0; i < t.length(); i++) {
            char c = t.charAt(i);
            if (c == '=' && i + 2 < t.length()) {
                try {
                    out.write(Integer.parseInt(t.substring(i + 1, i + 3), 16));
                    i += 2;
                    continue;
                } catch (RuntimeException ignored) {
                    // Not an escape: the '=' is kept.
                }
            }
            out.write((byte) c);
        }
        return out.toByteArray();
    }

    // ---- batch ----

    /**
     * batch/gmail/v1: a multipart/mixed body of "GET /gmail/v1/users/me/messages/{id}?format=.." parts, answered
     * part by part in a multipart/mixed reply.
     */
    MockResponse batch(Call call) {
        String boundary = parameter(String.valueOf(call.header("Content-Type")), "boundary");
        if (boundary == null) {
            return Wire.error(400, "badRequest", "A batch needs a multipart boundary.");
        }
        String reply = "batch_" + UUID.randomUUID().toString().replace("-", "");
        StringBuilder out = new StringBuilder();
        String[] pieces = call.bodyText().split("(?m)^--" + Pattern.quote(boundary) + "(--)?\\s*$");
        for (int i = 1; i < pieces.length; i++) {
            String piece = pieces[i].trim();
            if (piece.isEmpty()) {
                continue;
            }
            Matcher contentId = Pattern.compile("(?im)^Content-ID:\\s*<?([^>\\s]+)>?").matcher(piece);
            Matcher line = Pattern.compile("(?m)^(GET|POST|DELETE)\\s+(\\S+)").matcher(piece);
            String status = "404 Not Found";
            JsonObject json;
            if (line.find()) {
                String target = line.group(2).replaceFirst("^https?://[^/]+", "");
                String path = target.split("\\?")[0];
                String format = null;
                Matcher f = Pattern.compile("[?&]format=([^&\\s]+)").matcher(target);
                if (f.find()) {
                    format = f.group(1);
                }
                String[] seg = path.replaceAll("^/", "").split("/");
                // Only GET of a single message is answered; any other request in a batch gets a
                // 404 part, whereas Gmail's batch endpoint runs any API call.
                JsonObject msg = seg.length == 6 && seg[0].equals("gmail") && seg[4].equals("messages")
                        ? messages.get(seg[5]) : null;
                if (msg != null && line.group(1).equals("GET")) {
                    status = "200 OK";
                    json = formatted(msg, format);
                } else {
                    json = errorBody(404, "Requested entity was not found.");
                }
            } else {
                status = "400 Bad Request";
                json = errorBody(400, "The part holds no request.");
            }
            out.append("--").append(reply).append("\r\n")
                    .append("Content-Type: application/http\r\n");
            if (contentId.find()) {
                out.append("Content-ID: <response-").append(contentId.group(1)).append(">\r\n");
            }
            out.append("\r\nHTTP/1.1 ").append(status).append("\r\n")
                    .append("Content-Type: application/json; charset=UTF-8\r\n\r\n")
                    .append(Wire.GSON.toJson(json)).append("\r\n");
        }
        out.append("--").append(reply).append("--\r\n");
        return new MockResponse().setResponseCode(200)
                .setHeader("Content-Type", "multipart/mixed; boundary=" + reply)
                .setBody(out.toString());
    }

    private static JsonObject errorBody(int code, String message) {
        JsonObject inner = new JsonObject();
        inner.addProperty("code", code);
        inner.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", inner);
        return body;
    }

    // ---- reads for tests ----

    List<JsonObject> messagesLabelled(String labelId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject msg : messages.values()) {
            if (labelsOf(msg).contains(labelId)) {
                list.add(msg.deepCopy());
            }
        }
        return list;
    }

    JsonObject message(String id) {
        JsonObject m = messages.get(id);
        return m == null ? null : m.deepCopy();
    }
}
