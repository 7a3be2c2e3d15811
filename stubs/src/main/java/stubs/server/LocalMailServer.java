package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stands in for every host the phone app talks to: the Outlook REST API (outlook.office.com/api/...),
 * Microsoft Graph and OneDrive (graph.microsoft.com/v1.0/...), the Gmail API and Google userinfo
 * (www.googleapis.com/gmail/..., upload/..., batch/..., oauth2/v1/userinfo), the Microsoft and Google sign-in
 * and token services (login.microsoftonline.com/common/oauth2/v2.0/..., accounts.google.com/o/oauth2/v2/auth,
 * www.googleapis.com/oauth2/v4/token) and the app's own API (mail-api.example/v2/...).
 * <p>
 * One server on 127.0.0.1 and a free port answers them all. The app reaches it through its local-server
 * setting, which keeps each request's path and query and changes only scheme, host and port; the services'
 * paths do not overlap, so the path alone says which service is meant. Answers come from in-memory state
 * seeded by a JSON file (stubs/data/server-seed.json), and the app's writes change that state. Every
 * request is recorded for the tests to read.
 * <p>
 * Sign-in: the authorize pages redirect at once to the given redirect_uri with a one-time code
 * ({@link #googleRedirect} makes the same redirect for AppAuth's intent); the token endpoints trade a code or
 * a refresh token for an access token, and answer a wrong one with the OAuth error JSON. An access token
 * expires after the seed's "tokenLifetimeSeconds"; a call with an expired or unknown token gets 401.
 */
public final class LocalMailServer implements Closeable {
    /** System property naming the seed file; when unset, stubs/data/server-seed.json is looked up from the working directory. */
    public static final String SEED_PROPERTY = "amos.server.seed";

    private static final String OUTLOOK = "outlook";
    /** Held here, since the logging system keeps only weak references to its loggers. */
    private static final java.util.logging.Logger WEB_LOG = java.util.logging.Logger.getLogger(MockWebServer.class.getName());
    private static final String GMAIL = "gmail";

    private final MockWebServer web = new MockWebServer();
    private final String base;
    private final Ledger ledger = new Ledger();
    private final OutlookStore outlook;
    private final DriveStore drive;
    private final GmailStore gmail;
    private final List<Call> calls = new ArrayList<>();
    private final Map<String, String> codes = new LinkedHashMap<>();
    private final Map<String, Token> tokens = new LinkedHashMap<>();
    private final Map<String, String> refreshTokens = new LinkedHashMap<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final JsonObject defaultSetting;
    private final String appVersion;
    private long tokenLifetimeSeconds;

    private static final class Token {
        final String provider;
        final Instant expires;

        Token(String provider, Instant expires) {
            this.provider = provider;
            this.expires = expires;
        }
    }

    private LocalMailServer(JsonObject seed) throws IOException {
        Clock.reset();
        // MockWebServer logs each request at INFO; the recorded calls say the same to the tests.
        WEB_LOG.setLevel(java.util.logging.Level.WARNING);
        web.start(InetAddress.getByName("127.0.0.1"), 0);
        base = "http://127.0.0.1:" + web.getPort() + "/";
        tokenLifetimeSeconds = seed.has("tokenLifetimeSeconds") ? seed.get("tokenLifetimeSeconds").getAsLong() : 3600;
        JsonObject outlookSeed = Wire.obj(seed, OUTLOOK);
        outlook = new OutlookStore(base, ledger, outlookSeed);
        drive = new DriveStore(base, ledger, outlook.profile, Wire.obj(outlookSeed, "drive"));
        gmail = new GmailStore(base, ledger, Wire.obj(seed, GMAIL));
        JsonObject appApi = Wire.obj(seed, "appApi");
        defaultSetting = appApi != null && appApi.has("defaultSetting") ? Wire.obj(appApi, "defaultSetting") : new JsonObject();
        appVersion = appApi != null ? Wire.str(appApi, "versionApp") : null;
        for (JsonElement e : Wire.arr(seed, "tokens")) {
            JsonObject t = e.getAsJsonObject();
            String provider = Wire.str(t, "provider");
            tokens.put(Wire.str(t, "access_token"), new Token(provider, Clock.now().plusSeconds(tokenLifetimeSeconds)));
            if (t.has("refresh_token")) {
                refreshTokens.put(Wire.str(t, "refresh_token"), provider);
            }
        }
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(new Call(request));
            }
        });
    }

    /** Starts a server seeded from the default seed file (see {@link #SEED_PROPERTY}). */
    public static LocalMailServer start() throws IOException {
        return start(defaultSeed());
    }

    public static LocalMailServer start(File seedFile) throws IOException {
        String text = new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8);
        JsonObject seed = new JsonParser().parse(text).getAsJsonObject();
        resolveDays(seed);
        return new LocalMailServer(seed);
    }

    private static final java.util.regex.Pattern DAY =
            java.util.regex.Pattern.compile("today([+-]\\d+)?T(\\d\\d:\\d\\d)");

    /**
     * Seed times may be written relative to the day the server starts, "today-2T09:30" or "today+1T14:00"
     * (UTC), so that the seeded mail is recent and the events fall in the calendar's current view.
     */
    private static void resolveDays(JsonObject object) {
        for (Map.Entry<String, JsonElement> e : object.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonObject()) {
                resolveDays(v.getAsJsonObject());
            } else if (v.isJsonArray()) {
                for (JsonElement item : v.getAsJsonArray()) {
                    if (item.isJsonObject()) {
                        resolveDays(item.getAsJsonObject());
                    }
                }
            } else if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                java.util.regex.Matcher m = DAY.matcher(v.getAsString());
                if (m.matches()) {
                    java.time.LocalDate day = java.time.LocalDate.now(java.time.ZoneOffset.UTC)
                            .plusDays(m.group(1) == null ? 0 : Long.parseLong(m.group(1).replace("+", "")));
                    Instant at = java.time.LocalDateTime.parse(day + "T" + m.group(2) + ":00")
                            .toInstant(java.time.ZoneOffset.UTC);
                    e.setValue(new com.google.gson.JsonPrimitive(e.getKey().equals("DateTime")
                            ? Wire.eventTime(at) : at.toString()));
                }
            }
        }
    }

    /** The seed file: the {@link #SEED_PROPERTY} setting, else stubs/data/server-seed.json here or one level up. */
    public static File defaultSeed() {
        String set = System.getProperty(SEED_PROPERTY);
        if (set != null && !set.isEmpty()) {
            return new File(set);
        }
        File dir = new File(System.getProperty("basedir", System.getProperty("user.dir"))).getAbsoluteFile();
        for (File d = dir; d != null; d = d.getParentFile()) {
            File seed = new File(d, "stubs/data/server-seed.json");
            if (seed.isFile()) {
                return seed;
            }
        }
        return new File(dir, "../stubs/data/server-seed.json");
    }

    /** The server's address, "http://127.0.0.1:PORT/": the value for the app's local-server setting. */
    public String url() {
        return base;
    }

    @Override
    public void close() throws IOException {
        web.shutdown();
    }

    private synchronized MockResponse answer(Call call) {
        calls.add(call);
        try {
            return route(call);
        } catch (RuntimeException e) {
            return Wire.error(500, "InternalServerError", String.valueOf(e));
        }
    }

    private MockResponse route(Call call) {
        List<String> s = call.segments;
        if (s.isEmpty()) {
            return Wire.notFound(call);
        }
        String first = s.get(0);
        switch (first) {
            case "api":
                return authorized(call, OUTLOOK) ? outlook.handle(call) : unauthorized(call);
            case "v1.0":
                return authorized(call, OUTLOOK) ? drive.handle(call) : unauthorized(call);
            case "gmail":
                return authorized(call, GMAIL) ? gmail.handle(call) : unauthorized(call);
            case "batch":
                return authorized(call, GMAIL) ? gmail.batch(call) : unauthorized(call);
            case "upload":
                if (call.param("upload_id") != null) {
                    return gmail.finishUpload(call);
                }
                return authorized(call, GMAIL) ? gmail.startUpload(call) : unauthorized(call);
            case "upload-session":
                return drive.uploadChunk(call);
            case "download":
                return drive.download(call);
            case "oauth2":
                if (call.at(0, "oauth2", "v1", "userinfo") || call.at(0, "oauth2", "v2", "userinfo")) {
                    return authorized(call, GMAIL) ? gmail.userInfo() : unauthorized(call);
                }
                if (call.at(0, "oauth2", "v4", "token") && call.method.equals("POST")) {
                    return token(call, GMAIL);
                }
                return Wire.notFound(call);
            case "o":
                return authorize(call, GMAIL);
            case "v2":
                return appApi(call);
            case "terms.html":
            case "privacy.html":
            case "license.html":
                // The app's legal pages: a plain page each.
                return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                        .setBody("<html><body><h1>" + first.replace(".html", "") + "</h1><p>The "
                                + first.replace(".html", "") + " of the mail app.</p></body></html>");
            default:
                if (call.at(1, "oauth2", "v2.0", "token") && call.method.equals("POST")) {
                    return token(call, OUTLOOK);
                }
                if (call.at(1, "oauth2", "v2.0", "authorize")) {
                    return authorize(call, OUTLOOK);
                }
                return Wire.notFound(call);
        }
    }

    // ---- sign-in ----

    private String newCode(String provider) {
        String code = "M" + UUID.randomUUID().toString().replace("-", "");
        codes.put(code, provider);
        return code;
    }

    /** The authorize page: a redirect to redirect_uri carrying a new code and the caller's state. */
    private MockResponse authorize(Call call, String provider) {
        String redirect = call.param("redirect_uri");
        if (redirect == null || redirect.isEmpty()) {
            return new MockResponse().setResponseCode(400).setHeader("Content-Type", "text/html")
                    .setBody("<html><body>The request has no redirect_uri.</body></html>");
        }
        return new MockResponse().setResponseCode(302)
                .setHeader("Location", redirectWithCode(redirect, newCode(provider), call.param("state")));
    }

    private static String redirectWithCode(String redirect, String code, String state) {
        try {
            String location = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code;
            return state == null ? location : location + "&state=" + URLEncoder.encode(state, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * What Google's authorize step would deliver to AppAuth's redirect activity: redirectUri with a new
     * one-time code and the request's state, e.g. "app.scheme:/auth?code=..&state=..".
     */
    public synchronized String googleRedirect(String redirectUri, String state) {
        return redirectWithCode(redirectUri, newCode(GMAIL), state);
    }

    /**
     * Where the Microsoft authorize page (loaded in the sign-in WebView) redirects at once: redirectUri with a
     * new one-time code and the request's state.
     */
    public synchronized String microsoftRedirect(String redirectUri, String state) {
        return redirectWithCode(redirectUri, newCode(OUTLOOK), state);
    }

    /** A new one-time code for "outlook" or "gmail", as the authorize page would give. */
    public synchronized String issueCode(String provider) {
        return newCode(provider);
    }

    /** A new access token for "outlook" or "gmail", valid for the token lifetime from now. */
    public synchronized String issueAccessToken(String provider) {
        String access = provider.substring(0, 2).toUpperCase(Locale.US) + "a." + UUID.randomUUID();
        tokens.put(access, new Token(provider, Clock.now().plusSeconds(tokenLifetimeSeconds)));
        return access;
    }

    /** How long access tokens given from now on stay valid. */
    public synchronized void setTokenLifetime(long seconds) {
        tokenLifetimeSeconds = seconds;
    }

    /** Moves the server's clock forward, so tokens expire without waiting. */
    public synchronized void advanceClock(long seconds) {
        Clock.advance(Duration.ofSeconds(seconds));
    }

    /**
     * The token endpoint: grant_type authorization_code takes a code the authorize step gave for this provider
     * (once); refresh_token takes a refresh token given for it. A wrong one gets 400 with the OAuth error JSON.
     */
    private MockResponse token(Call call, String provider) {
        Map<String, String> form = call.form();
        String grant = form.get("grant_type");
        if (form.get("client_id") == null || form.get("client_id").isEmpty()) {
            return oauthError("invalid_request", "The request body must contain client_id.");
        }
        boolean refresh;
        if ("authorization_code".equals(grant)) {
            String code = form.get("code");
            if (code == null || !provider.equals(codes.get(code))) {
                return oauthError("invalid_grant", "The provided authorization code is invalid or expired.");
            }
            codes.remove(code);
            refresh = false;
        } else if ("refresh_token".equals(grant)) {
            if (!provider.equals(refreshTokens.get(form.get("refresh_token")))) {
                return oauthError("invalid_grant", "The provided refresh token is invalid or was revoked.");
            }
            refresh = true;
        } else {
            return oauthError("unsupported_grant_type", "The grant type " + grant + " is not supported.");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("token_type", "Bearer");
        String scope = form.get("scope");
        if (scope != null) {
            answer.addProperty("scope", scope);
        }
        answer.addProperty("expires_in", tokenLifetimeSeconds);
        answer.addProperty("access_token", issueAccessToken(provider));
        // Google gives a refresh token only for a code; Microsoft gives a new one each time.
        if (!refresh || provider.equals(OUTLOOK)) {
            String refreshToken = provider.substring(0, 2).toUpperCase(Locale.US) + "r." + UUID.randomUUID();
            refreshTokens.put(refreshToken, provider);
            answer.addProperty("refresh_token", refreshToken);
        }
        return Wire.ok(answer);
    }

    private static MockResponse oauthError(String error, String description) {
        JsonObject body = new JsonObject();
        body.addProperty("error", error);
        body.addProperty("error_description", description);
        return Wire.json(400, body);
    }

    private boolean authorized(Call call, String provider) {
        String header = call.header("Authorization");
        if (header == null || !header.toLowerCase(Locale.US).startsWith("bearer ")) {
            return false;
        }
        Token token = tokens.get(header.substring(7).trim());
        return token != null && token.provider.equals(provider) && Clock.now().isBefore(token.expires);
    }

    private static MockResponse unauthorized(Call call) {
        String header = call.header("Authorization");
        String message = header == null ? "The request has no access token." : "The access token is invalid or has expired.";
        return Wire.error(401, "InvalidAuthenticationToken", message)
                .setHeader("WWW-Authenticate", "Bearer error=\"invalid_token\"");
    }

    // ---- the app's own API ----

    private MockResponse appApi(Call call) {
        JsonObject body = call.json();
        if (call.at(0, "v2", "get-config") && call.method.equals("GET")) {
            // The app version the server asks for (the splash offers an upgrade below it).
            JsonObject config = new JsonObject();
            config.addProperty("version_app", appVersion);
            return Wire.ok(config);
        }
        if (call.at(0, "v2", "register-user") && call.method.equals("POST")) {
            String accountId = Wire.str(body, "accountId");
            if (accountId == null || Wire.str(body, "email") == null) {
                return appError(400, "accountId and email are required");
            }
            for (JsonObject user : users.values()) {
                for (JsonElement a : Wire.arr(user, "_accounts")) {
                    if (accountId.equals(Wire.str(a.getAsJsonObject(), "accountId"))) {
                        return Wire.ok(Wire.visible(user));
                    }
                }
            }
            JsonObject user = new JsonObject();
            user.addProperty("user_id", "user-" + ledger.next());
            user.add("setting", defaultSetting.deepCopy());
            user.add("_accounts", new JsonArray());
            users.put(Wire.str(user, "user_id"), user);
            addAccount(user, body);
            return Wire.ok(Wire.visible(user));
        }
        if (call.at(0, "v2", "add-account") && call.method.equals("POST")) {
            JsonObject user = users.get(String.valueOf(Wire.str(body, "user_id")));
            if (user == null) {
                return appError(404, "user not found");
            }
            if (Wire.str(body, "accountId") == null) {
                return appError(400, "accountId is required");
            }
            addAccount(user, body);
            return Wire.ok(Wire.visible(user));
        }
        if (call.at(0, "v2", "update-user") && call.method.equals("PUT")) {
            JsonObject user = users.get(String.valueOf(Wire.str(body, "user_id")));
            if (user == null) {
                return appError(404, "user not found");
            }
            JsonObject setting = Wire.obj(body, "setting");
            if (setting != null) {
                user.add("setting", setting.deepCopy());
            }
            return Wire.ok(Wire.visible(user));
        }
        return Wire.notFound(call);
    }

    private static void addAccount(JsonObject user, JsonObject signUp) {
        JsonArray accounts = Wire.arr(user, "_accounts");
        String id = Wire.str(signUp, "accountId");
        for (int i = accounts.size() - 1; i >= 0; i--) {
            if (id.equals(Wire.str(accounts.get(i).getAsJsonObject(), "accountId"))) {
                accounts.remove(i);
            }
        }
        accounts.add(signUp.deepCopy());
        user.add("_accounts", accounts);
    }

    private static MockResponse appError(int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        return Wire.json(code, body);
    }

    // ---- what the tests read ----

    /** Every request so far, in order. */
    public synchronized List<Call> requests() {
        return Collections.unmodifiableList(new ArrayList<>(calls));
    }

    /** The requests with this method whose decoded path contains pathPart (e.g. "POST", "/sendmail"). */
    public synchronized List<Call> requests(String method, String pathPart) {
        List<Call> found = new ArrayList<>();
        for (Call call : calls) {
            if (call.method.equalsIgnoreCase(method) && call.path.contains(pathPart)) {
                found.add(call);
            }
        }
        return found;
    }

    public synchronized void clearRequests() {
        calls.clear();
    }

    /** The Outlook messages in a folder (id or well-known name such as "inbox", "sentitems"), newest first. */
    public synchronized List<JsonObject> outlookMessages(String folder) {
        return outlook.messagesIn(folder);
    }

    public synchronized JsonObject outlookMessage(String id) {
        return outlook.message(id);
    }

    public synchronized boolean outlookFlagged(String id) {
        return outlook.isFlagged(id);
    }

    public synchronized JsonObject outlookEvent(String id) {
        return outlook.event(id);
    }

    /** The Gmail messages that carry a label ("INBOX", "SENT", "DRAFT", ...). */
    public synchronized List<JsonObject> gmailMessages(String labelId) {
        return gmail.messagesLabelled(labelId);
    }

    public synchronized JsonObject gmailMessage(String id) {
        return gmail.message(id);
    }

    /** A drive item by id ("root" for the root) or, when no item has that id, by name. */
    public synchronized JsonObject driveItem(String idOrName) {
        JsonObject item = drive.item(idOrName);
        return item != null ? item : drive.itemNamed(idOrName);
    }

    public synchronized byte[] driveContent(String id) {
        return drive.content(id);
    }

    /** The app API's user (user_id, setting and the accounts it was given), or null. */
    public synchronized JsonObject appUser(String userId) {
        JsonObject user = users.get(userId);
        if (user == null) {
            return null;
        }
        JsonObject copy = Wire.visible(user);
        copy.add("accounts", Wire.arr(user, "_accounts").deepCopy());
        return copy;
    }
}
