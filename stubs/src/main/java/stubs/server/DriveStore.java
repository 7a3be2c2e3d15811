/*
 * Keeps the Outlook account's drive in memory for tests, with items keyed by id, file bytes kept
 * beside them and a shared ledger number on each change that stands in for change tokens. It
 * differs from OneDrive in four ways. Delta tokens are plain ledger numbers, and later pages go by
 * $skip. A delete removes the item and everything under it at once, with no recycle bin. Download
 * URLs point back at this server and do not expire.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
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
import okio.Buffer;

/**
 * Stand-in for Microsoft Graph's /v1.0/me and OneDrive drive calls: the Outlook account's drive items (folders
 * and files with their bytes), seeded from the "drive" part of the seed file. Upload sessions take the file in
 * ranged chunks; delete and the delta call follow the state; downloads are served from this server.
 */
final class DriveStore {
    private static final String DRIVE_ID = "b!localdrive";
    private static final Pattern RANGE = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)");

    private final String base;
    private final Ledger ledger;
    private final JsonObject outlookProfile;
    private final Map<String, JsonObject> items = new LinkedHashMap<>();
    private final Map<String, byte[]> contents = new LinkedHashMap<>();
    private final Map<String, Upload> uploads = new LinkedHashMap<>();
    private final String rootId;

    private static final class Upload {
        final String parentId;
        final String name;
        Buffer received = new Buffer();
        long total = -1;

        Upload(String parentId, String name) {
            this.parentId = parentId;
            this.name = name;
        }
    }

    DriveStore(String base, Ledger ledger, JsonObject outlookProfile, JsonObject seed) {
        this.base = base;
        this.ledger = ledger;
        this.outlookProfile = outlookProfile;
        this.rootId = seed != null && seed.has("rootId") ? Wire.str(seed, "rootId") : "root-" + DRIVE_ID;
        JsonObject root = newItem(rootId, "root", null);
        root.add("folder", new JsonObject());
        items.put(rootId, root);
        for (JsonElement e : Wire.arr(seed, "items")) {
            JsonObject s = e.getAsJsonObject();
            String parent = s.has("parent") ? itemId(Wire.str(s, "parent")) : rootId;
            JsonObject item = newItem(s.has("id") ? Wire.str(s, "id") : newId(), Wire.str(s, "name"), parent);
            if (s.has("text") || s.has("base64")) {
                byte[] bytes = s.has("text") ? Wire.str(s, "text").getBytes(StandardCharsets.UTF_8)
                        : Base64.getDecoder().decode(Wire.str(s, "base64"));
                setFile(item, bytes, s.has("mimeType") ? Wire.str(s, "mimeType") : "application/octet-stream");
            } else {
                item.add("folder", new JsonObject());
            }
            if (s.has("lastModifiedDateTime")) {
                item.addProperty("lastModifiedDateTime", Wire.str(s, "lastModifiedDateTime"));
                item.addProperty("createdDateTime", Wire.str(s, "lastModifiedDateTime"));
            }
            items.put(Wire.str(item, "id"), item);
        }
        updateFolders();
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase(Locale.US) + "!1";
    }

    private String itemId(String idOrRoot) {
        return "root".equalsIgnoreCase(idOrRoot) ? rootId : idOrRoot;
    }

    private JsonObject newItem(String id, String name, String parentId) {
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("name", name);
        item.addProperty("size", 0);
        item.addProperty("createdDateTime", Wire.now());
        item.addProperty("lastModifiedDateTime", Wire.now());
        if (parentId != null) {
            JsonObject parent = new JsonObject();
            parent.addProperty("driveId", DRIVE_ID);
            parent.addProperty("id", parentId);
            parent.addProperty("path", path(parentId));
            item.add("parentReference", parent);
        }
        item.addProperty("_seq", ledger.next());
        return item;
    }

    private String path(String folderId) {
        JsonObject folder = items.get(folderId);
        if (folder == null || folderId.equals(rootId)) {
            return "/drive/root:";
        }
        return path(parentOf(folder)) + "/" + Wire.str(folder, "name");
    }

    private static String parentOf(JsonObject item) {
        return Wire.str(Wire.obj(item, "parentReference"), "id");
    }

    private void setFile(JsonObject item, byte[] bytes, String mimeType) {
        String id = Wire.str(item, "id");
        contents.put(id, bytes);
        item.addProperty("size", bytes.length);
        JsonObject file = new JsonObject();
        file.addProperty("mimeType", mimeType);
        JsonObject hashes = new JsonObject();
        hashes.addProperty("sha1Hash", sha1(bytes));
        file.add("hashes", hashes);
        item.add("file", file);
        item.addProperty("@microsoft.graph.downloadUrl", base + "download/drive/" + id);
        item.addProperty("lastModifiedDateTime", Wire.now());
        item.addProperty("_seq", ledger.next());
    }

    private static String sha1(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Folder sizes and child counts follow their contents. */
    private void updateFolders() {
        for (JsonObject item : items.values()) {
            if (item.has("folder")) {
                String id = Wire.str(item, "id");
                int count = 0;
                long size = 0;
                for (JsonObject child : items.values()) {
                    if (id.equals(parentOf(child))) {
                        count++;
                        size += child.get("size").getAsLong();
                    }
                }
                item.getAsJsonObject("folder").addProperty("childCount", count);
                item.addProperty("size", size);
            }
        }
    }

    MockResponse handle(Call call) {
        // Segments: v1.0, me, ...
        if (call.at(0, "v1.0", "me") && call.method.equals("GET")) {
            JsonObject me = new JsonObject();
            me.addProperty("id", Wire.str(outlookProfile, "Id"));
            me.addProperty("displayName", Wire.str(outlookProfile, "DisplayName"));
            me.addProperty("userPrincipalName", Wire.str(outlookProfile, "EmailAddress"));
            me.addProperty("mail", Wire.str(outlookProfile, "EmailAddress"));
            return Wire.ok(me);
        }
        if (call.segments.size() < 4 || !"drive".equalsIgnoreCase(call.segment(2))) {
            return Wire.notFound(call);
        }
        if (call.at(0, "v1.0", "me", "drive", "root") && call.method.equals("GET")) {
            return Wire.ok(Wire.visible(items.get(rootId)));
        }
        if (call.at(0, "v1.0", "me", "drive", "root", "delta") && call.method.equals("GET")) {
            return delta(call);
        }
        if (call.at(0, "v1.0", "me", "drive", "recent") && call.method.equals("GET")) {
            return recent();
        }
        if (call.at(0, "v1.0", "me", "drive", "items", "*", "*", "createUploadSession")
                && call.method.equals("POST")) {
            String folder = itemId(call.segment(4).replaceAll(":$", ""));
            String name = call.segment(5).replaceAll(":$", "");
            if (!items.containsKey(folder) || !items.get(folder).has("folder")) {
                return Wire.error(404, "itemNotFound", "No folder " + folder);
            }
            String session = UUID.randomUUID().toString();
            uploads.put(session, new Upload(folder, name));
            JsonObject answer = new JsonObject();
            answer.addProperty("uploadUrl", base + "upload-session/" + session);
            // The expiration given is the current time, and sessions here are never expired,
            // unlike Graph, which gives a future time after which the session is gone.
            answer.addProperty("expirationDateTime", Wire.now());
            answer.add("nextExpectedRanges", Wire.strings(java.util.Collections.singletonList("0-")));
            return Wire.ok(answer);
        }
        if (call.segments.size() < 5 || !"items".equalsIgnoreCase(call.segment(3))) {
            return Wire.notFound(call);
        }
        String id = itemId(call.segment(4));
        JsonObject item = items.get(id);
        if (item == null) {
            return Wire.error(404, "itemNotFound", "Item does not exist");
        }
        if (call.at(0, "v1.0", "me", "drive", "items", "*")) {
            if (call.method.equals("GET")) {
                return Wire.ok(Wire.visible(item));
            }
            if (call.method.equals("DELETE")) {
                if (id.equals(rootId)) {
                    return Wire.error(403, "accessDenied", "The root cannot be deleted.");
                }
                delete(id);
                updateFolders();
                return Wire.empty(204);
            }
        }
        if (call.at(0, "v1.0", "me", "drive", "items", "*", "children") && call.method.equals("GET")) {
            List<JsonObject> children = new ArrayList<>();
            for (JsonObject child : items.values()) {
                if (id.equals(parentOf(child))) {
                    children.add(Wire.visible(child));
                }
            }
            children.sort(Comparator.comparing(c -> Wire.str(c, "name").toLowerCase(Locale.US)));
            return Wire.ok(Wire.page(base, call, children, 200, null));
        }
        if (call.at(0, "v1.0", "me", "drive", "items", "*", "content") && call.method.equals("GET")) {
            if (!contents.containsKey(id)) {
                return Wire.error(404, "itemNotFound", "A folder has no content.");
            }
            return new MockResponse().setResponseCode(302).setHeader("Location", base + "download/drive/" + id);
        }
        return Wire.notFound(call);
    }

    private void delete(String id) {
        for (JsonObject child : new ArrayList<>(items.values())) {
            if (id.equals(parentOf(child))) {
                delete(Wire.str(child, "id"));
            }
        }
        items.remove(id);
        contents.remove(id);
        ledger.removed("drive", id);
    }

    /** Everything on the first call; after ?token=N, what changed since, removals with a "deleted" facet. */
    private MockResponse delta(Call call) {
        // The token is the ledger number from an earlier deltaLink, not an opaque token as in
        // Graph; with no token, since stays -1, so every item is listed and removals are left out.
        long since = Ledger.token(call.param("token"), -1);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject item : items.values()) {
            if (item.get("_seq").getAsLong() > since) {
                list.add(Wire.visible(item));
            }
        }
        if (since >= 0) {
            for (String id : ledger.removedSince("drive", since)) {
                JsonObject gone = new JsonObject();
                gone.addProperty("id", id);
                JsonObject deleted = new JsonObject();
                deleted.addProperty("state", "deleted");
                gone.add("deleted", deleted);
                list.add(gone);
            }
        }
        int size = Wire.intParam(call, "$top", 200);
        int skip = Wire.intParam(call, "$skip", 0);
        JsonArray value = new JsonArray();
        for (int i = skip; i < list.size() && i < skip + size; i++) {
            value.add(list.get(i));
        }
        JsonObject page = new JsonObject();
        page.add("value", value);
        if (skip + size < list.size()) {
            // Later pages are reached with a numeric $skip offset, whereas Graph pages delta
            // results with its own skip tokens.
            page.addProperty("@odata.nextLink", Wire.link(base, call, "$skip", String.valueOf(skip + size)));
        } else {
            page.addProperty("@odata.deltaLink", Wire.link(base, call, "$skip", null, "token",
                    String.valueOf(ledger.current())));
        }
        return Wire.ok(page);
    }

    private MockResponse recent() {
        List<JsonObject> files = new ArrayList<>();
        for (JsonObject item : items.values()) {
            if (item.has("file")) {
                files.add(item);
            }
        }
        files.sort(Comparator.comparing((JsonObject f) -> Wire.str(f, "lastModifiedDateTime")).reversed());
        JsonArray value = new JsonArray();
        for (JsonObject f : files) {
            JsonObject remote = new JsonObject();
            remote.addProperty("id", Wire.str(f, "id"));
            remote.addProperty("name", Wire.str(f, "name"));
            remote.addProperty("size", f.get("size").getAsLong());
            remote.add("file", f.get("file").deepCopy());
            JsonObject parent = new JsonObject();
            parent.addProperty("driveId", DRIVE_ID);
            parent.addProperty("id", parentOf(f));
            remote.add("parentReference", parent);
            JsonObject recent = new JsonObject();
            recent.addProperty("id", Wire.str(f, "id"));
            recent.addProperty("name", Wire.str(f, "name"));
            recent.addProperty("lastModifiedDateTime", Wire.str(f, "lastModifiedDateTime"));
            recent.add("remoteItem", remote);
            value.add(recent);
        }
        JsonObject list = new JsonObject();
        list.add("value", value);
        return Wire.ok(list);
    }

    /**
     * One chunk to an upload URL: raw bytes with "Content-Range: bytes a-b/total". A chunk that does not start
     * where the last one ended gets 416. The last chunk creates the file (or replaces one of the same name).
     */
    MockResponse uploadChunk(Call call) {
        Upload upload = call.segments.size() == 2 ? uploads.get(call.segment(1)) : null;
        if (upload == null) {
            return Wire.error(404, "itemNotFound", "The upload session does not exist or has expired.");
        }
        if (call.method.equals("DELETE")) {
            uploads.remove(call.segment(1));
            return Wire.empty(204);
        }
        Matcher range = RANGE.matcher(String.valueOf(call.header("Content-Range")));
        if (!call.method.equals("PUT") || !range.matches()) {
            return Wire.error(400, "invalidRequest", "A chunk is a PUT with a Content-Range header.");
        }
        long from = Long.parseLong(range.group(1));
        long to = Long.parseLong(range.group(2));
        long total = Long.parseLong(range.group(3));
        // Chunk sizes are not checked here, whereas Graph wants every chunk except the last to be
        // a multiple of 320 KiB.
        if (from != upload.received.size() || to - from + 1 != call.body.length
                || (upload.total >= 0 && upload.total != total) || to >= total) {
            return Wire.error(416, "invalidRange", "Expected the range starting at " + upload.received.size());
        }
        upload.total = total;
        upload.received.write(call.body);
        if (upload.received.size() < total) {
            JsonObject answer = new JsonObject();
            answer.addProperty("expirationDateTime", Wire.now());
            answer.add("nextExpectedRanges", Wire.strings(
                    java.util.Collections.singletonList(upload.received.size() + "-")));
            return Wire.json(202, answer);
        }
        uploads.remove(call.segment(1));
        JsonObject item = null;
        for (JsonObject existing : items.values()) {
            if (upload.parentId.equals(parentOf(existing)) && upload.name.equals(Wire.str(existing, "name"))) {
                item = existing;
            }
        }
        boolean created = item == null;
        if (created) {
            item = newItem(newId(), upload.name, upload.parentId);
            items.put(Wire.str(item, "id"), item);
        }
        setFile(item, upload.received.readByteArray(), guessType(upload.name));
        updateFolders();
        return Wire.json(created ? 201 : 200, Wire.visible(item));
    }

    private static String guessType(String name) {
        String type = java.net.URLConnection.guessContentTypeFromName(name);
        return type == null ? "application/octet-stream" : type;
    }

    MockResponse download(Call call) {
        byte[] bytes = call.segments.size() == 3 ? contents.get(call.segment(2)) : null;
        if (bytes == null) {
            return Wire.error(404, "itemNotFound", "Item does not exist");
        }
        return new MockResponse().setResponseCode(200)
                .setHeader("Content-Type", Wire.str(Wire.obj(items.get(call.segment(2)), "file"), "mimeType"))
                .setBody(new Buffer().write(bytes));
    }

    // ---- reads for tests ----

    JsonObject item(String id) {
        JsonObject item = items.get(itemId(id));
        return item == null ? null : Wire.visible(item);
    }

    JsonObject itemNamed(String name) {
        for (JsonObject item : items.values()) {
            if (name.equals(Wire.str(item, "name"))) {
                return Wire.visible(item);
            }
        }
        return null;
    }

    byte[] content(String id) {
        return contents.get(id);
    }
}
