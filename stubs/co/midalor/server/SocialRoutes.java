/*
 * A small in-memory stand-in for the SDK's REST server, for tests and the example: the social
 * routes (friends, followers, contacts, groups) and the data only they use.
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
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Friends lists with requests and request tokens, follow lists, contacts and groups (members with
 * roles, applications, invites, blocks), each answer worked out from the calls before. A list key
 * starting with "app." is kept per application, any other key across applications. The contacts
 * that the connect plugins' friend sync gave (ConnectRoutes) are read as contacts and friends too,
 * with the auth key of their list as source. Besides the state's codes: 403 when the caller's
 * group role does not allow the change.
 */
final class SocialRoutes implements RaveServerState.Routes {

    static final int NOT_ALLOWED = 403;

    /** Group roles, lowest first, as the SDK's GroupRole sends them. */
    private static final List<String> ROLES = List.of("NON_MEMBER", "USER", "MODERATOR", "ADMIN", "OWNER");

    static final class Group {
        final JSONObject group = new JSONObject();
        /** Members, uuid -> role. */
        final Map<String, String> members = new LinkedHashMap<>();
        /** Pending applications and invites, uuid -> when sent. */
        final Map<String, String> applications = new LinkedHashMap<>();
        final Map<String, String> invites = new LinkedHashMap<>();
        final Set<String> blocked = new LinkedHashSet<>();
    }

    private final Map<String, Group> groups = new LinkedHashMap<>();
    /** "list|uuid" -> the uuids of that user's friends on the list (both ways). */
    private final Map<String, Set<String>> friends = new LinkedHashMap<>();
    /** "list|sender" -> receiver uuid -> when sent. */
    private final Map<String, Map<String, String>> requests = new LinkedHashMap<>();
    /** Friend request token -> {list, owner uuid}. */
    private final Map<String, String[]> tokens = new HashMap<>();
    /** "list|uuid" -> the uuids that user follows. */
    private final Map<String, Set<String>> follows = new LinkedHashMap<>();
    /** uuid -> contact uuid -> the sources it was added from. */
    private final Map<String, Map<String, Set<String>>> contacts = new HashMap<>();

    @Override
    public Object answer(RaveServerState state, App app, Call c) throws JSONException {
        if (c.path.length > 1 && c.path[0].equals("me") && c.path[1].equals("friends")) {
            return friends(state, state.me(c), c);
        }
        if (c.path.length > 2 && c.path[0].equals("me") && c.path[1].equals("follows")) {
            return follows(state, state.me(c), list(c, c.path[2]), c);
        }
        if (c.path.length > 1 && c.path[0].equals("me") && c.path[1].equals("contacts")) {
            return contacts(state, state.me(c), c);
        }
        if (c.path.length > 0 && c.path[0].equals("groups") || c.is("GET", "me/groups") || c.path.length > 2 && c.path[0].equals("me") && c.path[1].equals("groups")) {
            return groups(state, state.me(c), c);
        }
        return null;
    }

    /** The stored name of a list: "app." lists are kept per application. */
    private static String list(Call c, String listKey) {
        return listKey.startsWith("app.") ? c.appUuid + "/" + listKey : listKey;
    }

    private static Set<String> of(Map<String, Set<String>> map, String key) {
        return map.computeIfAbsent(key, k -> new LinkedHashSet<>());
    }

    private static Map<String, String> sent(Map<String, Map<String, String>> map, String key) {
        return map.computeIfAbsent(key, k -> new LinkedHashMap<>());
    }

    /** Another user of the server, by uuid; not the caller. */
    private static Account other(RaveServerState state, Account me, String uuid) {
        Account account = uuid == null ? null : state.accounts.get(uuid.toLowerCase());
        if (account == null) {
            throw new Fault(RaveServerState.NOT_FOUND, "No such user " + uuid);
        }
        if (account == me) {
            throw new Fault(RaveServerState.BAD_REQUEST, "That is the caller");
        }
        return account;
    }

    /** The public fields of a user. */
    private static JSONObject person(Account account) throws JSONException {
        JSONObject user = new JSONObject();
        for (String key : new String[] {"uuid", "username", "display_name", "name", "profile_image_url"}) {
            user.put(key, account.user.opt(key));
        }
        return user;
    }

    /** The users with their sources: "rave" for those of the list, the auth key for those friend sync gave. */
    private static JSONObject users(RaveServerState state, Set<String> uuids, Map<String, String> synced) throws JSONException {
        Map<String, Set<String>> sources = new LinkedHashMap<>();
        for (String uuid : uuids) {
            of(sources, uuid).add("rave");
        }
        for (Map.Entry<String, String> e : synced.entrySet()) {
            of(sources, e.getKey()).add(e.getValue());
        }
        JSONArray users = new JSONArray();
        for (Map.Entry<String, Set<String>> e : sources.entrySet()) {
            users.put(person(state.accounts.get(e.getKey())).put("sources", new JSONArray(e.getValue())));
        }
        return new JSONObject().put("users", users);
    }

    /** The uuids of the user's contacts: those added and those friend sync gave (for the leaderboards' contacts). */
    Set<String> contactsOf(RaveServerState state, Account user) {
        Set<String> all = new LinkedHashSet<>(contacts.getOrDefault(user.uuid(), Map.of()).keySet());
        all.addAll(synced(state, user).keySet());
        return all;
    }

    /** The contacts the connect plugins' friend sync gave the user: uuid -> the auth key of their list. */
    private static Map<String, String> synced(RaveServerState state, Account me) {
        ConnectRoutes connect = state.area(ConnectRoutes.class);
        return connect == null ? Map.of() : connect.contactsOf(me.uuid());
    }

    private JSONObject friends(RaveServerState state, Account me, Call c) throws JSONException {
        if (c.is("POST", "me/friends/requests/*/claim")) {
            String[] token = tokens.remove(c.path[3]);
            if (token == null) {
                throw new Fault(RaveServerState.NOT_FOUND, "No friend request token " + c.path[3]);
            }
            befriend(token[0], other(state, me, token[1]).uuid(), me.uuid());
            return new JSONObject();
        }
        if (c.path.length < 4) {
            return null;
        }
        String list = list(c, c.path[2]);
        Set<String> mine = of(friends, list + "|" + me.uuid());
        if (c.is("GET", "me/friends/*/contacts")) {
            return users(state, mine, synced(state, me));
        }
        if (c.is("DELETE", "me/friends/*/contacts/*")) {
            if (!mine.remove(c.path[4])) {
                throw new Fault(RaveServerState.NOT_FOUND, "Not a friend: " + c.path[4]);
            }
            of(friends, list + "|" + c.path[4]).remove(me.uuid());
            return new JSONObject();
        }
        if (c.is("POST", "me/friends/*/requests")) {
            String to = other(state, me, RaveServerState.text(c.body, "friend_uuid")).uuid();
            if (mine.contains(to) || sent(requests, list + "|" + me.uuid()).containsKey(to)) {
                throw new Fault(RaveServerState.IN_USE, "Already a friend or asked: " + to);
            }
            // A request to someone who asked first accepts theirs.
            if (sent(requests, list + "|" + to).remove(me.uuid()) != null) {
                befriend(list, me.uuid(), to);
            } else {
                sent(requests, list + "|" + me.uuid()).put(to, RaveServerState.now());
            }
            return new JSONObject();
        }
        if (c.is("POST", "me/friends/*/requests/token")) {
            String token = RaveServerState.newId();
            tokens.put(token, new String[] {list, me.uuid()});
            return new JSONObject().put("token", token);
        }
        if (c.is("GET", "me/friends/*/requests/sent")) {
            return requestList(state, sent(requests, list + "|" + me.uuid()));
        }
        if (c.is("GET", "me/friends/*/requests/received")) {
            Map<String, String> received = new LinkedHashMap<>();
            for (Map.Entry<String, Map<String, String>> e : requests.entrySet()) {
                if (e.getKey().startsWith(list + "|") && e.getValue().containsKey(me.uuid())) {
                    received.put(e.getKey().substring(list.length() + 1), e.getValue().get(me.uuid()));
                }
            }
            return requestList(state, received);
        }
        if (c.is("DELETE", "me/friends/*/requests/sent/*")) {
            request(list, me.uuid(), c.path[5]);
            return new JSONObject();
        }
        if (c.is("PUT", "me/friends/*/requests/received/*") || c.is("DELETE", "me/friends/*/requests/received/*")) {
            request(list, c.path[5], me.uuid());
            if (c.method.equals("PUT")) {
                befriend(list, c.path[5], me.uuid());
            }
            return new JSONObject();
        }
        return null;
    }

    /** Takes back the pending request from one user to another. */
    private void request(String list, String from, String to) {
        if (sent(requests, list + "|" + from).remove(to) == null) {
            throw new Fault(RaveServerState.NOT_FOUND, "No friend request from " + from + " to " + to);
        }
    }

    private void befriend(String list, String a, String b) {
        of(friends, list + "|" + a).add(b);
        of(friends, list + "|" + b).add(a);
    }

    private static JSONObject requestList(RaveServerState state, Map<String, String> users) throws JSONException {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> e : users.entrySet()) {
            list.put(new JSONObject().put("user", person(state.accounts.get(e.getKey()))).put("ts", e.getValue()));
        }
        return new JSONObject().put("requests", list);
    }

    private JSONObject follows(RaveServerState state, Account me, String list, Call c) throws JSONException {
        Set<String> following = of(follows, list + "|" + me.uuid());
        if (c.is("GET", "me/follows/*/following")) {
            return users(state, following, Map.of());
        }
        if (c.is("GET", "me/follows/*/followers")) {
            Set<String> followers = new LinkedHashSet<>();
            for (Map.Entry<String, Set<String>> e : follows.entrySet()) {
                if (e.getKey().startsWith(list + "|") && e.getValue().contains(me.uuid())) {
                    followers.add(e.getKey().substring(list.length() + 1));
                }
            }
            return users(state, followers, Map.of());
        }
        if (c.is("POST", "me/follows/*/following")) {
            String uuid = other(state, me, RaveServerState.text(c.body, "user_uuid")).uuid();
            if (!following.add(uuid)) {
                throw new Fault(RaveServerState.IN_USE, "Already following " + uuid);
            }
            return new JSONObject();
        }
        if (c.is("DELETE", "me/follows/*/following/*")) {
            if (!following.remove(c.path[4])) {
                throw new Fault(RaveServerState.NOT_FOUND, "Not following " + c.path[4]);
            }
            return new JSONObject();
        }
        return null;
    }

    private Object contacts(RaveServerState state, Account me, Call c) throws JSONException {
        Map<String, Set<String>> mine = contacts.computeIfAbsent(me.uuid(), k -> new LinkedHashMap<>());
        // Friend sync's contacts are read with the ones added here.
        Map<String, Set<String>> all = new LinkedHashMap<>();
        for (Map.Entry<String, Set<String>> e : mine.entrySet()) {
            of(all, e.getKey()).addAll(e.getValue());
        }
        for (Map.Entry<String, String> e : synced(state, me).entrySet()) {
            of(all, e.getKey()).add(e.getValue());
        }
        if (c.is("GET", "me/contacts")) {
            return contactList(state, all, null, false);
        }
        if (c.is("GET", "me/contacts/applications/*")) {
            return contactList(state, all, c.path[3], false);
        }
        if (c.is("GET", "me/contacts/facebook")) {
            return contactList(state, all, null, true);
        }
        if (c.is("POST", "me/contacts")) {
            String source = RaveServerState.text(c.body, "source");
            String[][] fields = {{"usernames", "username"}, {"emails", "email"}, {"uuids", "uuid"}};
            for (String[] field : fields) {
                JSONArray values = c.body.optJSONArray(field[0]);
                for (int i = 0; values != null && i < values.length(); i++) {
                    Account account = state.find(field[1], values.getString(i), me);
                    // Names and addresses of no user are not contacts; they stay unknown.
                    if (account != null) {
                        mine.computeIfAbsent(account.uuid(), k -> new LinkedHashSet<>()).add(source == null ? "gg" : source);
                    }
                }
            }
            return new JSONObject();
        }
        if (c.is("DELETE", "me/contacts")) {
            String uuid = RaveServerState.text(RaveServerState.require(c.body, "user"), "uuid");
            if (mine.remove(uuid) == null) {
                throw new Fault(RaveServerState.NOT_FOUND, "Not a contact: " + uuid);
            }
            return new JSONObject();
        }
        return null;
    }

    /** The contacts, only those playing the given application or only those from Facebook when asked. */
    private static JSONObject contactList(RaveServerState state, Map<String, Set<String>> mine, String appUuid, boolean facebook)
            throws JSONException {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Set<String>> e : mine.entrySet()) {
            Account account = state.accounts.get(e.getKey());
            if (appUuid != null && !account.applications.contains(appUuid) || facebook && !e.getValue().contains("facebook")) {
                continue;
            }
            JSONObject user = RaveServerState.copy(account.user);
            user.remove("email");
            list.put(new JSONObject().put("user", user).put("source", facebook ? "facebook" : new JSONArray(e.getValue())));
        }
        return new JSONObject().put("contacts", list);
    }

    private Object groups(RaveServerState state, Account me, Call c) throws JSONException {
        if (c.is("POST", "groups")) {
            return new JSONObject().put("group", createGroup(me, c.body));
        }
        if (c.is("GET", "groups") || c.is("GET", "me/groups")) {
            String query = c.query.get("query");
            JSONArray list = new JSONArray();
            for (Group group : groups.values()) {
                boolean mine = group.members.containsKey(me.uuid());
                String words = (group.group.optString("key") + " " + group.group.optString("display_name")).toLowerCase(Locale.ROOT);
                if ((mine || c.path[0].equals("groups") && group.group.optBoolean("is_visible"))
                        && (query == null || words.contains(query.toLowerCase(Locale.ROOT)))) {
                    list.put(groupFor(group, me));
                }
            }
            return new JSONObject().put("groups", list);
        }
        if (c.is("GET", "me/groups/invites") || c.is("GET", "me/groups/applications")) {
            boolean invites = c.path[2].equals("invites");
            JSONArray list = new JSONArray();
            for (Group group : groups.values()) {
                String when = (invites ? group.invites : group.applications).get(me.uuid());
                if (when != null) {
                    list.put(entry(me, when).put("key", group.group.getString("key")));
                }
            }
            return new JSONObject().put(invites ? "invites" : "applications", list);
        }
        if (c.path.length < 2 || !c.path[0].equals("groups")) {
            return null;
        }
        Group group = groups.get(c.path[1]);
        if (group == null) {
            throw new Fault(RaveServerState.NOT_FOUND, "No group " + c.path[1]);
        }
        String role = group.members.getOrDefault(me.uuid(), "NON_MEMBER");
        String uuid = c.path.length > 3 ? c.path[3] : null;
        if (c.is("GET", "groups/*")) {
            return new JSONObject().put("group", groupFor(group, me));
        }
        if (c.is("PUT", "groups/*")) {
            allow(role, "ADMIN");
            setFlags(group, c.body);
            return new JSONObject().put("group", groupFor(group, me));
        }
        if (c.is("DELETE", "groups/*")) {
            allow(role, "OWNER");
            groups.remove(c.path[1]);
            return new JSONObject();
        }
        if (c.is("GET", "groups/*/members")) {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, String> member : group.members.entrySet()) {
                list.put(person(state.accounts.get(member.getKey())).put("role", member.getValue()));
            }
            return new JSONObject().put("members", list);
        }
        if (c.is("GET", "groups/*/members/*")) {
            if (!group.members.containsKey(uuid)) {
                throw new Fault(RaveServerState.NOT_FOUND, uuid + " is not a member");
            }
            return new JSONObject().put("member", person(state.accounts.get(uuid)).put("role", group.members.get(uuid)));
        }
        if (c.is("GET", "groups/*/members/*/is_member")) {
            return new JSONObject().put("is_member", String.valueOf(group.members.containsKey(uuid)));
        }
        if (c.is("DELETE", "groups/*/members/*")) {
            // Members leave by themselves; others are removed only by a higher moderator.
            String theirs = group.members.get(uuid);
            if (theirs == null) {
                throw new Fault(RaveServerState.NOT_FOUND, uuid + " is not a member");
            }
            if (uuid.equals(me.uuid()) ? theirs.equals("OWNER") : !outranks(role, theirs) || !outranks(role, "USER")) {
                throw new Fault(NOT_ALLOWED, role + " may not remove " + theirs);
            }
            group.members.remove(uuid);
            return new JSONObject();
        }
        if (c.is("PUT", "groups/*/change_role/*")) {
            String to = RaveServerState.text(c.body, "role");
            String theirs = group.members.getOrDefault(uuid, "NON_MEMBER");
            if (!ROLES.contains(to)) {
                throw new Fault(RaveServerState.BAD_REQUEST, "No role " + to);
            }
            // The owner changes any role; an admin any below its own; a moderator only raises a
            // member to moderator.
            boolean allowed = role.equals("OWNER") && !uuid.equals(me.uuid())
                    || role.equals("ADMIN") && outranks(role, theirs) && outranks(role, to)
                    || role.equals("MODERATOR") && theirs.equals("USER") && to.equals("MODERATOR");
            if (!allowed || group.blocked.contains(uuid)) {
                throw new Fault(NOT_ALLOWED, role + " may not make " + theirs + " a " + to);
            }
            if (to.equals("NON_MEMBER")) {
                group.members.remove(uuid);
            } else {
                other(state, me, uuid);
                if (to.equals("OWNER")) {
                    group.members.put(me.uuid(), "ADMIN");
                }
                group.members.put(uuid, to);
            }
            return new JSONObject();
        }
        if (c.is("GET", "groups/*/applications") || c.is("GET", "groups/*/invites")) {
            allow(role, "MODERATOR");
            boolean invites = c.path[2].equals("invites");
            JSONArray list = new JSONArray();
            for (Map.Entry<String, String> e : (invites ? group.invites : group.applications).entrySet()) {
                list.put(entry(state.accounts.get(e.getKey()), e.getValue()));
            }
            return new JSONObject().put(invites ? "invites" : "applications", list);
        }
        if (c.is("POST", "groups/*/applications")) {
            if (group.members.containsKey(me.uuid()) || group.blocked.contains(me.uuid())) {
                throw new Fault(NOT_ALLOWED, "Member or blocked: cannot apply to " + c.path[1]);
            }
            // An open group takes the applicant at once; a private one waits for a moderator.
            if (group.group.optBoolean("is_private")) {
                group.applications.put(me.uuid(), RaveServerState.now());
            } else {
                group.members.put(me.uuid(), "USER");
            }
            return new JSONObject();
        }
        if (c.is("DELETE", "groups/*/applications/*") || c.is("POST", "groups/*/applications/*/accept")
                || c.is("POST", "groups/*/applications/*/reject")) {
            if (!(c.method.equals("DELETE") && uuid.equals(me.uuid()))) {
                allow(role, "MODERATOR");
            }
            pending(group.applications, uuid);
            if (c.path.length > 4 && c.path[4].equals("accept")) {
                group.members.put(uuid, "USER");
            }
            return new JSONObject();
        }
        if (c.is("POST", "groups/*/invites/accept")) {
            pending(group.invites, me.uuid());
            group.members.put(me.uuid(), "USER");
            return new JSONObject();
        }
        if (c.is("POST", "groups/*/invites/*")) {
            allow(role, "MODERATOR");
            other(state, me, uuid);
            if (group.members.containsKey(uuid) || group.blocked.contains(uuid)) {
                throw new Fault(NOT_ALLOWED, "Member or blocked: cannot invite " + uuid);
            }
            group.invites.put(uuid, RaveServerState.now());
            return new JSONObject();
        }
        if (c.is("DELETE", "groups/*/invites/*")) {
            // The invitee rejects an invite; a moderator revokes one.
            if (!uuid.equals(me.uuid())) {
                allow(role, "MODERATOR");
            }
            pending(group.invites, uuid);
            return new JSONObject();
        }
        if (c.path.length == 3 && c.path[2].equals("blocked")) {
            allow(role, "MODERATOR");
            if (c.method.equals("GET")) {
                JSONArray list = new JSONArray();
                for (String blocked : group.blocked) {
                    list.put(person(state.accounts.get(blocked)));
                }
                return new JSONObject().put("users", list);
            }
            JSONArray users = c.body.getJSONArray("users");
            for (int i = 0; i < users.length(); i++) {
                String user = other(state, me, users.getString(i)).uuid();
                if (c.method.equals("DELETE")) {
                    group.blocked.remove(user);
                } else if (outranks(role, group.members.getOrDefault(user, "NON_MEMBER"))) {
                    // A blocked user leaves the group and its pending lists.
                    group.blocked.add(user);
                    group.members.remove(user);
                    group.applications.remove(user);
                    group.invites.remove(user);
                } else {
                    throw new Fault(NOT_ALLOWED, role + " may not block " + user);
                }
            }
            return new JSONObject();
        }
        return null;
    }

    private static boolean outranks(String role, String other) {
        return ROLES.indexOf(role) > ROLES.indexOf(other);
    }

    private static void allow(String role, String least) {
        if (ROLES.indexOf(role) < ROLES.indexOf(least)) {
            throw new Fault(NOT_ALLOWED, "This needs the group role " + least + ", the caller is " + role);
        }
    }

    private static void pending(Map<String, String> pending, String uuid) {
        if (pending.remove(uuid) == null) {
            throw new Fault(RaveServerState.NOT_FOUND, "Nothing pending for " + uuid);
        }
    }

    /** An application or invite of one user. */
    private static JSONObject entry(Account account, String sentAt) throws JSONException {
        return person(account).put("sent_at", sentAt);
    }

    /** Creates a group owned by the caller, who is its first member. */
    private JSONObject createGroup(Account account, JSONObject body) throws JSONException {
        String key = RaveServerState.text(body, "key");
        if (key == null) {
            throw new Fault(RaveServerState.BAD_REQUEST, "key missing");
        }
        if (groups.containsKey(key)) {
            throw new Fault(RaveServerState.IN_USE, "Group " + key + " already exists");
        }
        Group group = new Group();
        group.group.put("key", key);
        setFlags(group, body);
        group.members.put(account.uuid(), "OWNER");
        groups.put(key, group);
        return groupFor(group, account);
    }

    private static void setFlags(Group group, JSONObject body) throws JSONException {
        group.group.put("display_name", RaveServerState.text(body, "display_name"));
        for (String flag : new String[] {"is_private", "is_visible", "is_closed"}) {
            group.group.put(flag, body.optBoolean(flag));
        }
    }

    /** The group as the given user sees it. */
    private static JSONObject groupFor(Group group, Account account) throws JSONException {
        String role = group.members.getOrDefault(account.uuid(), "NON_MEMBER");
        return RaveServerState.copy(group.group).put("is_admin", outranks(role, "MODERATOR"))
                .put("is_user_member", group.members.containsKey(account.uuid()));
    }
}
