/*
 * A small in-memory stand-in for the SDK's REST server, for tests and the example: its data and
 * routes (see RaveServerStandIn for the HTTP side).
 */
package co.midalor.server;

import co.midalor.server.RaveServerStandIn.Call;
import co.midalor.server.RaveServerStandIn.Fault;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in's state (applications, users with their devices and passwords, sessions, gift
 * content) and its routes, then the areas' routes (SocialRoutes). Every answer is computed from
 * what was sent before; nothing is canned. An application's gift types and settings are the
 * server's own admin data: {@link #addGiftType} and {@link #setApplicationSetting} define them,
 * and the answers list what was defined.
 * Error codes: 205 no or unknown session (the SDK drops its SID), 403 device not registered to the
 * user, 404 unknown user, application, gift type, gift content or route, 409 user uuid or group key
 * in use, 440 username or email in use, 700 malformed request.
 */
public final class RaveServerState {

    static final int INVALID_SESSION = 205;
    static final int UNKNOWN_DEVICE = 403;
    static final int NOT_FOUND = 404;
    static final int IN_USE = 409;
    static final int TAKEN = 440;
    static final int BAD_REQUEST = 700;

    /** The user fields a client may set, as they go on the wire. */
    private static final String[] PROFILE_KEYS = {"username", "display_name", "name", "email", "gender", "birthdate"};

    static final class Account {
        final JSONObject user = new JSONObject();
        final Set<String> devices = new HashSet<>();
        /** The applications the user has called the server from. */
        final Set<String> applications = new HashSet<>();
        String password;

        String uuid() {
            return user.optString("uuid");
        }
    }

    static final class App {
        final JSONObject application = new JSONObject();
        final JSONArray giftTypes = new JSONArray();
        /** "source/ref" -> the gift content attached to that external request. */
        final Map<String, JSONObject> giftContent = new HashMap<>();
    }

    /** One area's routes, with the data only they use: the answer, or null when none of its routes matches. */
    interface Routes {
        Object answer(RaveServerState state, App app, Call c) throws JSONException;
    }

    /** The areas asked in turn after the routes above. */
    private final List<Routes> areas = new ArrayList<>(List.of(
            new AccountRoutes(),
            new GameRoutes(),
            new ConnectRoutes(),
            new BigFishRoutes(),
            new SocialRoutes()));

    final Map<String, App> applications = new LinkedHashMap<>();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>();

    /** The area of routes of that class, for a test or the example to set up or look at. */
    public <T> T area(Class<T> type) {
        for (Routes area : areas) {
            if (type.isInstance(area)) {
                return type.cast(area);
            }
        }
        return null;
    }

    /** Defines a gift type of the application; GET applications/{appUuid}/gift_types lists it. */
    public synchronized void addGiftType(String appUuid, String key, String name) throws JSONException {
        seeApplication(appUuid).giftTypes.put(new JSONObject().put("uuid", newId()).put("key", key)
                .put("name", name).put("can_gift", true).put("can_request", true));
    }

    /** Sets one of the application's settings; GET applications/{appUuid} answers them. */
    public synchronized void setApplicationSetting(String appUuid, String key, String value) throws JSONException {
        App app = seeApplication(appUuid);
        if (!app.application.has("settings")) {
            app.application.put("settings", new JSONObject());
        }
        app.application.getJSONObject("settings").put(key, value);
    }

    synchronized Object answer(Call c) throws JSONException {
        if (isEmpty(c.appUuid) && c.authorization == null) {
            throw new Fault(BAD_REQUEST, "Rave-App-UUID header missing");
        }
        App app = isEmpty(c.appUuid) ? null : seeApplication(c.appUuid);

        if (c.is("POST", "auth/register")) {
            return register(c.body);
        }
        if (c.is("POST", "auth/sessions")) {
            return createSession(c.body);
        }
        if (c.is("DELETE", "auth/sessions")) {
            sessions.remove(c.sid);
            return new JSONObject();
        }
        if (c.is("GET", "me")) {
            return new JSONObject().put("user", copy(me(c).user));
        }
        if (c.is("PUT", "me")) {
            return new JSONObject().put("user", copy(putMe(me(c), c.body)));
        }
        if (c.is("POST", "me/device")) {
            addDevice(me(c), c.body);
            return new JSONObject();
        }
        if (c.is("POST", "me/gift_content")) {
            me(c);
            return attachGiftContent(app, c.body);
        }
        if (c.is("GET", "applications/gift_content/*/*")) {
            return giftContent(app, c.path[2], c.path[3], false);
        }
        if (c.is("DELETE", "applications/gift_content/*/*")) {
            // Like the GET, sent without a session: whoever opens the shared link may detach it.
            return giftContent(app, c.path[2], c.path[3], true);
        }
        if (c.is("GET", "applications/*") && !c.is("GET", "applications/recommendations")) {
            return new JSONObject().put("application", copy(application(c.path[1]).application));
        }
        if (c.is("GET", "applications/*/gift_types")) {
            return new JSONArray(application(c.path[1]).giftTypes.toString());
        }
        for (Routes area : areas) {
            Object reply = area.answer(this, app, c);
            if (reply != null) {
                return reply;
            }
        }
        throw new Fault(NOT_FOUND, "No route for " + c.method + " /v5/" + String.join("/", c.path));
    }

    /** Anonymous or profile registration; the user fields are answered at the top level and under "user". */
    private JSONObject register(JSONObject body) throws JSONException {
        JSONObject given = require(body, "user");
        String uuid = text(given, "uuid");
        Account account = uuid == null ? null : accounts.get(uuid.toLowerCase());
        if (account != null) {
            // A repeated registration from one of the user's own devices gets the same user.
            if (!account.devices.contains(deviceId(body))) {
                throw new Fault(IN_USE, "User " + uuid + " is already registered");
            }
        } else {
            if (uuid != null && !uuid.toLowerCase().matches("[0-9a-f]{32}")) {
                throw new Fault(BAD_REQUEST, "uuid must be 32 character hex");
            }
            account = new Account();
            account.user.put("uuid", uuid != null ? uuid.toLowerCase() : newId());
            account.user.put("has_otp", false);
            account.user.put("is_confirmed", false);
            account.user.put("created_at", now());
            applyProfile(account, given);
            addDevice(account, body);
            accounts.put(account.uuid(), account);
        }
        JSONObject reply = copy(account.user);
        reply.put("user", copy(account.user));
        return reply;
    }

    private JSONObject createSession(JSONObject body) throws JSONException {
        JSONObject given = require(body, "user");
        Account account = null;
        String uuid = text(given, "uuid");
        if (uuid != null) {
            account = accounts.get(uuid.toLowerCase());
        } else {
            account = find("username", text(given, "username"), null);
        }
        if (account == null) {
            throw new Fault(NOT_FOUND, "No such user");
        }
        // Without a password, a device the user registered is what proves the account.
        if (!account.devices.contains(deviceId(body))) {
            throw new Fault(UNKNOWN_DEVICE, "Device is not registered to this user");
        }
        String sid = newId();
        sessions.put(sid, account.uuid());
        return new JSONObject().put("sid", sid);
    }

    /** Attaches one of the application's gift types, by key, to an external request. */
    private JSONObject attachGiftContent(App app, JSONObject body) throws JSONException {
        String source = text(body, "source");
        String ref = text(body, "ref");
        String giftKey = text(body, "gift_key");
        if (source == null || ref == null || giftKey == null) {
            throw new Fault(BAD_REQUEST, "source, ref and gift_key are required");
        }
        boolean known = false;
        for (int i = 0; i < app.giftTypes.length(); i++) {
            known |= giftKey.equals(app.giftTypes.getJSONObject(i).optString("key"));
        }
        if (!known) {
            throw new Fault(NOT_FOUND, "No gift type " + giftKey);
        }
        JSONObject content = new JSONObject().put("source", source).put("ref", ref).put("gift_key", giftKey)
                .put("count", body.optInt("count", 1));
        app.giftContent.put(source + "/" + ref, content);
        return copy(content);
    }

    private JSONObject giftContent(App app, String source, String ref, boolean remove) throws JSONException {
        JSONObject content = remove ? app.giftContent.remove(source + "/" + ref) : app.giftContent.get(source + "/" + ref);
        if (content == null) {
            throw new Fault(NOT_FOUND, "No gift content for " + source + "/" + ref);
        }
        return new JSONObject().put("gift_key", content.getString("gift_key"));
    }

    JSONObject putMe(Account account, JSONObject body) throws JSONException {
        applyProfile(account, require(body, "user"));
        return account.user;
    }

    /** Sets the given non-null profile fields and the password, then the state follows from them. */
    void applyProfile(Account account, JSONObject given) throws JSONException {
        for (String key : PROFILE_KEYS) {
            String value = text(given, key);
            if (value != null && (key.equals("username") || key.equals("email"))
                    && find(key, value, account) != null) {
                throw new Fault(TAKEN, key + " " + value + " is already in use");
            }
        }
        for (String key : PROFILE_KEYS) {
            String value = text(given, key);
            if (value != null) {
                account.user.put(key, value);
            }
        }
        if (text(given, "password") != null) {
            account.password = text(given, "password");
        }
        String state = "anonymous";
        // A password with an email, a third-party service's account or a Big Fish account signs the user in.
        if (account.password != null && account.user.has("email") || ConnectRoutes.isConnected(account.user)
                || account.user.has(BigFishRoutes.KEY)) {
            state = "authenticated";
        } else {
            for (String key : PROFILE_KEYS) {
                if (account.user.has(key)) {
                    state = "personalized";
                }
            }
        }
        account.user.put("state", state);
        account.user.put("updated_at", now());
    }

    void addDevice(Account account, JSONObject body) throws JSONException {
        String identifier = deviceId(body);
        if (identifier == null) {
            throw new Fault(BAD_REQUEST, "device identifier missing");
        }
        account.devices.add(identifier);
    }

    Account me(Call c) {
        String uuid = c.sid == null ? null : sessions.get(c.sid);
        if (uuid == null) {
            throw new Fault(INVALID_SESSION, "Invalid session");
        }
        Account account = accounts.get(uuid);
        account.applications.add(c.appUuid);
        return account;
    }

    /** The account other than {@code except} whose field {@code key} equals {@code value}, if any. */
    Account find(String key, String value, Account except) {
        for (Account account : accounts.values()) {
            if (account != except && value != null && value.equalsIgnoreCase(account.user.optString(key, null))) {
                return account;
            }
        }
        return null;
    }

    App seeApplication(String appUuid) throws JSONException {
        App app = applications.get(appUuid);
        if (app == null) {
            app = new App();
            app.application.put("uuid", appUuid).put("created_at", now());
            applications.put(appUuid, app);
        }
        return app;
    }

    App application(String appUuid) {
        App app = applications.get(appUuid);
        if (app == null) {
            throw new Fault(NOT_FOUND, "No application " + appUuid);
        }
        return app;
    }

    static String deviceId(JSONObject body) {
        JSONObject device = body.optJSONObject("device");
        return device == null ? null : text(device, "identifier");
    }

    static JSONObject require(JSONObject body, String key) {
        JSONObject value = body.optJSONObject(key);
        if (value == null) {
            throw new Fault(BAD_REQUEST, "\"" + key + "\" missing");
        }
        return value;
    }

    /** The string under key, or null when it is missing or JSON null. */
    static String text(JSONObject object, String key) {
        return object.isNull(key) ? null : object.optString(key);
    }

    static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    static JSONObject copy(JSONObject object) throws JSONException {
        return new JSONObject(object.toString());
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }
}
