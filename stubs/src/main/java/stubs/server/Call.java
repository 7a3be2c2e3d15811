package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * One request the app made to the local server (stand-in for the mail, calendar, files, sign-in and app API
 * hosts), as the tests read it back: method, path, query, headers and body. The path is percent-decoded and
 * split into segments; a query that arrived inside the path (a "?" the client percent-encoded) is split off.
 */
public final class Call {
    public final String method;
    /** The decoded path, starting with "/", with empty segments removed. */
    public final String path;
    /** The raw query string after the "?", or "" when there is none. */
    public final String query;
    public final Headers headers;
    public final byte[] body;
    final List<String> segments;
    private final Map<String, String> params = new LinkedHashMap<>();

    Call(RecordedRequest request) {
        this.method = request.getMethod();
        this.headers = request.getHeaders();
        this.body = request.getBody().readByteArray();
        String target = request.getPath();
        int mark = target.indexOf('?');
        String rawPath = mark < 0 ? target : target.substring(0, mark);
        String rawQuery = mark < 0 ? "" : target.substring(mark + 1);
        String decoded = decode(rawPath);
        int inner = decoded.indexOf('?');
        if (inner >= 0) {
            // The client sent a query as part of a path segment: it starts at the first "?".
            String tail = decoded.substring(inner + 1);
            decoded = decoded.substring(0, inner);
            rawQuery = rawQuery.isEmpty() ? tail : tail + "&" + rawQuery;
        }
        this.query = rawQuery;
        List<String> parts = new ArrayList<>();
        for (String part : decoded.split("/")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        this.segments = Collections.unmodifiableList(parts);
        this.path = "/" + String.join("/", parts);
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.put(name.toLowerCase(Locale.US), value);
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    /** A query parameter by name, in any letter case ("$top", "startDateTime"), or null. */
    public String param(String name) {
        return params.get(name.toLowerCase(Locale.US));
    }

    Map<String, String> params() {
        return params;
    }

    public String header(String name) {
        return headers.get(name);
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body as a JSON object; an empty or non-object body gives an empty object. */
    JsonObject json() {
        try {
            JsonElement element = new JsonParser().parse(bodyText());
            return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    /** The body as form fields (application/x-www-form-urlencoded). */
    Map<String, String> form() {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : bodyText().split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (Exception ignored) {
                // An undecodable pair is left out.
            }
        }
        return fields;
    }

    /** True when the segments from index start equal the given ones, "*" matching any one segment. */
    boolean at(int start, String... parts) {
        if (segments.size() != start + parts.length) {
            return false;
        }
        for (int i = 0; i < parts.length; i++) {
            if (!parts[i].equals("*") && !parts[i].equalsIgnoreCase(segments.get(start + i))) {
                return false;
            }
        }
        return true;
    }

    String segment(int index) {
        return segments.get(index);
    }

    @Override
    public String toString() {
        return method + " " + path + (query.isEmpty() ? "" : "?" + query);
    }
}
