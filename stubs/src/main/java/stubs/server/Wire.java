package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

/**
 * Small helpers of the local server (stand-in for the mail, calendar, files, sign-in and app API hosts):
 * JSON answers, times in the services' forms, and the $top/$skip paging with next and delta links.
 */
final class Wire {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final DateTimeFormatter OFFSET_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");
    private static final DateTimeFormatter EVENT_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'.0000000'");

    private Wire() {
    }

    static MockResponse json(int code, JsonElement body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(GSON.toJson(body));
    }

    static MockResponse ok(JsonElement body) {
        return json(200, body);
    }

    static MockResponse empty(int code) {
        return new MockResponse().setResponseCode(code);
    }

    /** The error form of the Outlook, Graph and Gmail APIs: {"error":{"code":..,"message":..}}. */
    static MockResponse error(int code, String errorCode, String message) {
        JsonObject inner = new JsonObject();
        inner.addProperty("code", errorCode);
        inner.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", inner);
        return json(code, body);
    }

    static MockResponse notFound(Call call) {
        return error(404, "ErrorItemNotFound", "Nothing at " + call.path);
    }

    /** Now as the services write an offset time: 2026-12-16T15:00:00Z. */
    static String now() {
        return OFFSET_TIME.format(LocalDateTime.ofInstant(Clock.now(), ZoneOffset.UTC));
    }

    static String eventTime(Instant instant) {
        return EVENT_TIME.format(LocalDateTime.ofInstant(instant, ZoneOffset.UTC));
    }

    /**
     * Reads the time forms the services and the app use: with or without a Z or offset, with or without
     * fractional seconds, or a plain date. A time without zone is UTC. Null when it is not a time.
     */
    static Instant parseTime(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        String t = text.trim().replace("'", "");
        try {
            if (t.length() == 10) {
                return LocalDateTime.parse(t + "T00:00:00").toInstant(ZoneOffset.UTC);
            }
            if (t.endsWith("Z") || t.matches(".*[+-]\\d\\d:\\d\\d$")) {
                return java.time.OffsetDateTime.parse(t).toInstant();
            }
            return LocalDateTime.parse(t).toInstant(ZoneOffset.UTC);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static JsonArray strings(List<String> values) {
        JsonArray array = new JsonArray();
        for (String v : values) {
            array.add(new JsonPrimitive(v));
        }
        return array;
    }

    static List<String> strings(JsonArray array) {
        List<String> values = new ArrayList<>();
        for (JsonElement e : array) {
            values.add(e.getAsString());
        }
        return values;
    }

    /** A copy of o without the server's own bookkeeping keys (those starting with "_"). */
    static JsonObject visible(JsonObject o) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                copy.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return copy;
    }

    static int intParam(Call call, String name, int fallback) {
        String v = call.param(name);
        try {
            return v == null ? fallback : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * The page size the Outlook and Graph calls ask for: $top, else the "odata.maxpagesize=N" preference,
     * else the given default.
     */
    static int pageSize(Call call, int fallback) {
        int top = intParam(call, "$top", -1);
        if (top > 0) {
            return top;
        }
        for (String prefer : call.headers.values("Prefer")) {
            for (String part : prefer.split(",")) {
                String p = part.trim();
                if (p.startsWith("odata.maxpagesize=")) {
                    try {
                        return Integer.parseInt(p.substring("odata.maxpagesize=".length()).trim());
                    } catch (NumberFormatException ignored) {
                        // Falls through to the default.
                    }
                }
            }
        }
        return fallback;
    }

    static boolean tracksChanges(Call call) {
        for (String prefer : call.headers.values("Prefer")) {
            if (prefer.contains("odata.track-changes")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The same call's URL on this server with the given parameters set (null removes one), keeping the
     * others: the form of an @odata.nextLink or deltaLink.
     */
    static String link(String base, Call call, String... replace) {
        StringBuilder query = new StringBuilder();
        java.util.Map<String, String> params = new java.util.LinkedHashMap<>();
        for (String pair : call.query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            params.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
        }
        for (int i = 0; i < replace.length; i += 2) {
            String name = replace[i];
            params.keySet().removeIf(k -> k.equalsIgnoreCase(name));
            if (replace[i + 1] != null) {
                params.put(name, replace[i + 1]);
            }
        }
        for (Map.Entry<String, String> e : params.entrySet()) {
            query.append(query.length() == 0 ? "?" : "&").append(e.getKey()).append('=')
                    .append(e.getValue().replace(" ", "%20").replace("\"", "%22"));
        }
        String path = call.path.substring(1).replace(" ", "%20");
        return base + path + query;
    }

    /**
     * One page of an OData list: {"value":[..]} with "@odata.nextLink" while items remain, and, when the
     * call tracks changes, "@odata.deltaLink" carrying deltaToken on the last page.
     */
    static JsonObject page(String base, Call call, List<JsonObject> items, int defaultSize, String deltaToken) {
        int size = pageSize(call, defaultSize);
        int skip = Math.max(0, intParam(call, "$skip", 0));
        JsonArray value = new JsonArray();
        for (int i = skip; i < items.size() && i < skip + size; i++) {
            value.add(items.get(i));
        }
        JsonObject page = new JsonObject();
        page.add("value", value);
        if (skip + size < items.size()) {
            page.addProperty("@odata.nextLink", link(base, call, "$skip", String.valueOf(skip + size)));
        } else if (deltaToken != null) {
            page.addProperty("@odata.deltaLink", link(base, call, "$skip", null, "$top", null,
                    "$deltatoken", deltaToken));
        }
        return page;
    }
}
