/*
 * Part of the stand-in for the SDK's REST server: the connect plugins' routes, and the third-party
 * services they sign in with (Facebook, Google, Twitter): their accounts, tokens, friends, posts
 * and requests, with the Facebook Graph friends and Google People connections calls.
 */
package co.midalor.server;

import co.midalor.server.RaveServerState.Account;
import co.midalor.server.RaveServerState.App;
import co.midalor.server.RaveServerStandIn.Call;
import co.midalor.server.RaveServerStandIn.Fault;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A third-party account signs in with {@link #signIn}, which issues the token its SDK stand-in then
 * hands the app. The connect routes take {"access_token"} under the plugin's auth key (facebook,
 * google, gplus, twitter) and keep the account's id on the user under that key's uid field.
 * Error codes: 401 unknown token, 432 not connected, 442 the third-party account belongs to another
 * user, 445 the user is connected to another account of that service, 459 already merged.
 */
public final class ConnectRoutes implements RaveServerState.Routes {

    static final int UNKNOWN_TOKEN = 401;
    static final int NOT_CONNECTED = 432;
    static final int OWNED_BY_OTHER_USER = 442;
    static final int OTHER_ACCOUNT_CONNECTED = 445;
    static final int ALREADY_MERGED = 459;

    /** Auth key -> {the service that signs in, the user field holding the account's id}. */
    private static final Map<String, String[]> KEYS = Map.of(
            "facebook", new String[] {"facebook", "fb_uid"},
            "google", new String[] {"google", "google_uid"},
            "gplus", new String[] {"google", "gplus_uid"},
            "twitter", new String[] {"twitter", "tw_uid"});

    static final class ThirdParty {
        final String service;
        final String uid;
        final String name;
        final Set<String> friends = new LinkedHashSet<>();
        final List<JSONObject> posts = new ArrayList<>();

        ThirdParty(String service, String uid, String name) {
            this.service = service;
            this.uid = uid;
            this.name = name;
        }
    }

    private final Map<String, ThirdParty> byToken = new HashMap<>();
    private final Map<String, ThirdParty> byId = new HashMap<>();
    /** Rave id -> contact's Rave id -> the auth key whose friend list made the contact. */
    private final Map<String, Map<String, String>> contacts = new HashMap<>();

    /** Signs the service's account in (made on first use) and returns a new token for it. */
    public synchronized String signIn(String service, String uid, String name) {
        ThirdParty account = byId.computeIfAbsent(service + "/" + uid, k -> new ThirdParty(service, uid, name));
        String token = RaveServerState.newId();
        byToken.put(token, account);
        return token;
    }

    /** Makes two accounts of the service friends there. */
    public synchronized void befriend(String service, String uid, String otherUid) {
        byId.get(service + "/" + uid).friends.add(otherUid);
        byId.get(service + "/" + otherUid).friends.add(uid);
    }

    /** The posts the service's account made, oldest first. */
    public synchronized List<JSONObject> posts(String service, String uid) {
        return new ArrayList<>(byId.get(service + "/" + uid).posts);
    }

    /** The contacts that friend sync gave the user, with the auth key of the list each came from. */
    public synchronized Map<String, String> contactsOf(String raveId) {
        return new HashMap<>(contacts.getOrDefault(raveId, Map.of()));
    }

    @Override
    public synchronized Object answer(RaveServerState state, App app, Call c) throws JSONException {
        if (c.authorization != null && app == null) {
            return service(c);
        }
        String[] path = c.path;
        if (c.is("POST", "auth/register/*") && KEYS.containsKey(path[2])) {
            return register(state, path[2], c.body);
        }
        if (c.is("POST", "auth/sessions/*") && KEYS.containsKey(path[2])) {
            Account account = owner(state, path[2], thirdParty(c.body, path[2]));
            if (account == null) {
                throw new Fault(RaveServerState.NOT_FOUND, "No user is connected to this " + path[2] + " account");
            }
            state.addDevice(account, c.body);
            String sid = RaveServerState.newId();
            state.sessions.put(sid, account.uuid());
            return new JSONObject().put("sid", sid);
        }
        if (c.is("POST", "users/external_auth")) {
            String key = authKeyOf(c.body);
            Account account = key == null ? null : owner(state, key, thirdParty(c.body, key));
            if (account == null) {
                throw new Fault(RaveServerState.NOT_FOUND, "No user is connected to this account");
            }
            return new JSONObject().put("user", RaveServerState.copy(account.user));
        }
        if (c.is("POST", "me/merge") && authKeyOf(c.body) != null) {
            return merge(state, state.me(c), authKeyOf(c.body), c.body);
        }
        if (c.is("POST", "me/*") && KEYS.containsKey(path[1])) {
            return connect(state, state.me(c), path[1], c.body);
        }
        if (c.is("DELETE", "me/*") && KEYS.containsKey(path[1])) {
            Account me = state.me(c);
            if (me.user.isNull(uidField(path[1]))) {
                throw new Fault(NOT_CONNECTED, "Not connected to " + path[1]);
            }
            me.user.put(uidField(path[1]), JSONObject.NULL);
            updateState(state, me);
            return userReply(me);
        }
        if (c.is("GET", "me/*") && KEYS.containsKey(path[1])) {
            return userReply(state.me(c));
        }
        if (c.is("POST", "me/contact_lists/sync/external/*") && KEYS.containsKey(path[4])) {
            Account me = state.me(c);
            ThirdParty account = thirdParty(c.body, path[4]);
            Map<String, String> mine = contacts.computeIfAbsent(me.uuid(), k -> new LinkedHashMap<>());
            for (String friend : account.friends) {
                Account user = owner(state, path[4], byId.get(account.service + "/" + friend));
                if (user != null) {
                    mine.put(user.uuid(), path[4]);
                }
            }
            return new JSONObject();
        }
        if (c.is("POST", "me/*/posts") && KEYS.containsKey(path[1])) {
            state.me(c);
            JSONObject post = new JSONObject().put("id", RaveServerState.newId()).put("via", path[1]);
            for (String field : new String[] {"message", "description", "link"}) {
                post.putOpt(field, RaveServerState.text(c.body, field));
            }
            thirdParty(c.body, path[1]).posts.add(post);
            return new JSONObject().put("post", RaveServerState.copy(post));
        }
        if (c.is("POST", "me/*/requests") && KEYS.containsKey(path[1])) {
            state.me(c);
            ThirdParty account = thirdParty(c.body, path[1]);
            JSONArray reached = new JSONArray();
            JSONArray userIds = c.body.optJSONArray("user_ids");
            for (int i = 0; userIds != null && i < userIds.length(); i++) {
                if (account.friends.contains(userIds.getString(i))) {
                    reached.put(userIds.getString(i));
                }
            }
            // One request to the friends reached, none when the share reached no one.
            JSONArray requestIds = reached.length() == 0 ? new JSONArray() : new JSONArray().put(RaveServerState.newId());
            return new JSONObject().put("request_ids", requestIds).put("user_ids", reached);
        }
        return null;
    }

    /** The services' own calls, answered in their own shapes: Graph friends, People connections. */
    private JSONObject service(Call c) throws JSONException {
        ThirdParty account = byToken.get(c.authorization.replaceFirst("^Bearer ", ""));
        if (account == null) {
            throw new Fault(UNKNOWN_TOKEN, "Unknown token");
        }
        JSONArray list = new JSONArray();
        for (String friend : account.friends) {
            ThirdParty other = byId.get(account.service + "/" + friend);
            if (c.is("GET", "graph/me/friends")) {
                list.put(new JSONObject().put("id", other.uid).put("name", other.name));
            } else {
                JSONObject primary = new JSONObject().put("primary", true);
                list.put(new JSONObject()
                        .put("metadata", new JSONObject().put("sources", new JSONArray().put(new JSONObject().put("type", "PROFILE").put("id", other.uid))))
                        .put("names", new JSONArray().put(new JSONObject().put("displayName", other.name).put("metadata", primary))));
            }
        }
        if (c.is("GET", "graph/me/friends")) {
            return new JSONObject().put("data", list);
        }
        if (c.is("GET", "people/me/connections")) {
            return new JSONObject().put("connections", list);
        }
        throw new Fault(RaveServerState.NOT_FOUND, "No service route for " + String.join("/", c.path));
    }

    private JSONObject register(RaveServerState state, String key, JSONObject body) throws JSONException {
        ThirdParty thirdParty = thirdParty(body, key);
        if (owner(state, key, thirdParty) != null) {
            throw new Fault(RaveServerState.IN_USE, "This " + key + " account already has a user");
        }
        Account account = new Account();
        account.user.put("uuid", RaveServerState.newId()).put("has_otp", false).put("is_confirmed", false)
                .put("created_at", RaveServerState.now()).put("display_name", thirdParty.name)
                .put(uidField(key), thirdParty.uid);
        state.addDevice(account, body);
        updateState(state, account);
        state.accounts.put(account.uuid(), account);
        return userReply(account);
    }

    /**
     * Connects the user to the account, which names a user with no display name; with force, an
     * account of another user moves over and one of the user's own is replaced.
     */
    private JSONObject connect(RaveServerState state, Account me, String key, JSONObject body) throws JSONException {
        ThirdParty thirdParty = thirdParty(body, key);
        Account owner = owner(state, key, thirdParty);
        boolean force = body.optBoolean("force");
        if (owner != null && owner != me) {
            if (!force) {
                throw new Fault(OWNED_BY_OTHER_USER, "This " + key + " account belongs to another user");
            }
            owner.user.put(uidField(key), JSONObject.NULL);
            updateState(state, owner);
        }
        String current = RaveServerState.text(me.user, uidField(key));
        if (current != null && !current.equals(thirdParty.uid) && !force) {
            throw new Fault(OTHER_ACCOUNT_CONNECTED, "Already connected to another " + key + " account");
        }
        me.user.put(uidField(key), thirdParty.uid);
        if (RaveServerState.text(me.user, "display_name") == null) {
            me.user.put("display_name", thirdParty.name);
        }
        updateState(state, me);
        return userReply(me);
    }

    /** Merges the user into the user the third-party account belongs to. */
    private JSONObject merge(RaveServerState state, Account me, String key, JSONObject body) throws JSONException {
        Account owner = owner(state, key, thirdParty(body, key));
        if (owner == null) {
            throw new Fault(RaveServerState.NOT_FOUND, "No user is connected to this " + key + " account");
        }
        if (owner == me) {
            throw new Fault(ALREADY_MERGED, "Already merged");
        }
        owner.devices.addAll(me.devices);
        state.accounts.remove(me.uuid());
        state.sessions.values().removeIf(me.uuid()::equals);
        return new JSONObject().put("user", new JSONObject().put("uuid", owner.uuid()));
    }

    /** The user's state follows from the profile and the connections (see RaveServerState.applyProfile). */
    private static void updateState(RaveServerState state, Account account) throws JSONException {
        state.applyProfile(account, new JSONObject());
    }

    /** Whether the user is connected to an account of any service. */
    static boolean isConnected(JSONObject user) {
        for (String[] key : KEYS.values()) {
            if (!user.isNull(key[1])) {
                return true;
            }
        }
        return false;
    }

    /** The user with every uid field present, null when not connected, so a client clears them. */
    private static JSONObject userReply(Account account) throws JSONException {
        JSONObject user = RaveServerState.copy(account.user);
        for (String[] key : KEYS.values()) {
            if (!user.has(key[1])) {
                user.put(key[1], JSONObject.NULL);
            }
        }
        return new JSONObject().put("user", user);
    }

    private Account owner(RaveServerState state, String key, ThirdParty thirdParty) {
        return state.find(uidField(key), thirdParty.uid, null);
    }

    private static String uidField(String key) {
        return KEYS.get(key)[1];
    }

    private static String authKeyOf(JSONObject body) {
        for (String key : KEYS.keySet()) {
            if (body.has(key)) {
                return key;
            }
        }
        return null;
    }

    /** The service's account the body's {key: {"access_token"}} signs in. */
    private ThirdParty thirdParty(JSONObject body, String key) {
        JSONObject auth = RaveServerState.require(body, key);
        ThirdParty account = byToken.get(RaveServerState.text(auth, "access_token"));
        if (account == null || !account.service.equals(KEYS.get(key)[0])) {
            throw new Fault(UNKNOWN_TOKEN, "Unknown " + key + " token");
        }
        return account;
    }
}
