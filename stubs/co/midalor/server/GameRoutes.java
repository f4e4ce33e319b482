/*
 * A small in-memory stand-in for the SDK's REST server, for tests and the example: the game routes
 * (leaderboards and scores, gifts and gift requests, app data keys, recommended applications).
 */
package co.midalor.server;

import co.midalor.server.RaveServerState.Account;
import co.midalor.server.RaveServerState.App;
import co.midalor.server.RaveServerStandIn.Call;
import co.midalor.server.RaveServerStandIn.Fault;

import java.util.ArrayList;
import java.util.Collection;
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
 * The game routes and their data. Leaderboards and the catalogue of applications are the server's
 * own admin data, which {@link #addLeaderboard} and {@link #addApplication} define; everything else
 * follows from the players' calls: each player's best score per leaderboard ranks them, gifts and
 * gift requests go from the sender to each receiver until accepted, rejected, granted or ignored,
 * and each player's app data keys (save slots) are kept per application.
 */
public final class GameRoutes implements RaveServerState.Routes {

    /** The page size when a score query names none. */
    static final int DEFAULT_PAGE_SIZE = 25;

    /** A leaderboard: its definition and each player's best score. */
    static final class Board {
        final JSONObject definition = new JSONObject();
        final Map<String, Best> best = new LinkedHashMap<>();

        boolean ascending() {
            return definition.optBoolean("is_asc");
        }

        /** True when score a ranks before score b: lower first on an ascending board. */
        boolean better(int a, int b) {
            return ascending() ? a < b : a > b;
        }
    }

    static final class Best {
        final String user;
        int score;
        String timestamp;

        Best(String user) {
            this.user = user;
        }
    }

    /** One player's save keys in one application. */
    static final class Keys {
        final Set<String> owned = new LinkedHashSet<>();
        final Set<String> rejected = new LinkedHashSet<>();
        final Set<String> unresolved = new LinkedHashSet<>();
        String selected;
    }

    /** appUuid -> leaderboard key -> leaderboard. */
    private final Map<String, Map<String, Board>> boards = new HashMap<>();
    /** Pending gifts and gift requests by uuid; each has "from", "to" and the gift type. */
    private final Map<String, JSONObject> gifts = new LinkedHashMap<>();
    private final Map<String, JSONObject> requests = new LinkedHashMap<>();
    /** Gifts accepted, as appUuid/userUuid -> gift type key -> count. */
    private final Map<String, Map<String, Integer>> received = new HashMap<>();
    /** appUuid/userUuid -> save keys. */
    private final Map<String, Keys> keys = new HashMap<>();
    /** Applications of the catalogue, uuid -> name. */
    private final Map<String, String> catalogue = new LinkedHashMap<>();

    /** Defines a leaderboard of the application; {@code ascending} ranks lower scores first. */
    public synchronized void addLeaderboard(String appUuid, String key, String name, boolean ascending) throws JSONException {
        Board board = new Board();
        board.definition.put("key", key).put("name", name).put("description", name).put("sorter", 1)
                .put("is_asc", ascending).put("version", 1).put("latest_version", 1);
        boards.computeIfAbsent(appUuid, k -> new LinkedHashMap<>()).put(key, board);
    }

    /** Adds an application to the catalogue that recommendations are drawn from. */
    public synchronized void addApplication(String appUuid, String name) {
        catalogue.put(appUuid, name);
    }

    /** How many gifts of the type the user has accepted in the application. */
    public synchronized int receivedGifts(String appUuid, String userUuid, String giftTypeKey) {
        return received.getOrDefault(appUuid + "/" + userUuid, Map.of()).getOrDefault(giftTypeKey, 0);
    }

    @Override
    public synchronized Object answer(RaveServerState state, App app, Call c) throws JSONException {
        if (app == null) {
            // Not a call of the SDK's (a third-party service's): none of these routes.
            return null;
        }
        String appUuid = app.application.getString("uuid");
        String[] p = c.path;
        if (p.length >= 2 && p[0].equals("me") && p[1].equals("leaderboards")) {
            return leaderboards(state, appUuid, c);
        }
        if (c.is("POST", "me/application/leaderboards/*/scores")) {
            return submit(state.me(c), board(appUuid, p[3]), RaveServerState.require(c.body, "leaderboard"));
        }
        if (p.length >= 2 && p[0].equals("me") && (p[1].equals("gifts") || p[1].equals("requests"))) {
            return gifts(state, app, c);
        }
        if (p.length >= 3 && p[0].equals("me") && p[1].equals("application") && p[2].equals("save_keys")) {
            return saveKeys(keysOf(appUuid, state.me(c)), c);
        }
        if (c.is("GET", "users/*/save_key")) {
            Account user = state.accounts.get(p[1].toLowerCase());
            Keys userKeys = user == null ? null : keys.get(appUuid + "/" + user.uuid());
            if (userKeys == null || userKeys.selected == null) {
                throw new Fault(RaveServerState.NOT_FOUND, "No save key for user " + p[1]);
            }
            return new JSONObject().put("uuid", userKeys.selected);
        }
        if (c.is("POST", "application/users/save_keys")) {
            JSONArray sets = new JSONArray();
            JSONArray users = c.body.optJSONArray("user_uuids");
            for (int i = 0; users != null && i < users.length(); i++) {
                Keys userKeys = keys.get(appUuid + "/" + users.getString(i).toLowerCase());
                if (userKeys != null && userKeys.selected != null) {
                    sets.put(new JSONObject().put("user_uuid", users.getString(i)).put("app_data_key_uuid", userKeys.selected));
                }
            }
            return new JSONObject().put("key_sets", sets);
        }
        if (c.is("GET", "me/recommendations")) {
            state.me(c);
            return recommendations(state, c);
        }
        if (c.is("GET", "applications/recommendations")) {
            return recommendations(state, c);
        }
        return null;
    }

    // Leaderboards

    private Object leaderboards(RaveServerState state, String appUuid, Call c) throws JSONException {
        Account me = state.me(c);
        String[] p = c.path;
        if (c.is("GET", "me/leaderboards")) {
            JSONArray list = new JSONArray();
            for (Board board : boards.getOrDefault(appUuid, Map.of()).values()) {
                list.put(leaderboardFor(state, board, me));
            }
            return new JSONObject().put("leaderboards", list);
        }
        if (c.is("GET", "me/leaderboards/*")) {
            return new JSONObject().put("leaderboard", leaderboardFor(state, board(appUuid, p[2]), me));
        }
        boolean contacts = c.is("GET", "me/leaderboards/*/scores/contacts");
        if (contacts || c.is("GET", "me/leaderboards/*/scores")) {
            List<Best> ranked = ranked(board(appUuid, p[2]), contacts ? contactsOf(state, me) : null);
            return new JSONObject().put("scores", scores(state, board(appUuid, p[2]), ranked, c.query));
        }
        throw new Fault(RaveServerState.NOT_FOUND, "No route for " + c.method + " /v5/" + String.join("/", p));
    }

    private Board board(String appUuid, String key) {
        Board board = boards.getOrDefault(appUuid, Map.of()).get(key);
        if (board == null) {
            throw new Fault(RaveServerState.NOT_FOUND, "No leaderboard " + key);
        }
        return board;
    }

    /** The leaderboard as the player sees it: with their high score, global and contacts positions. */
    private JSONObject leaderboardFor(RaveServerState state, Board board, Account me) throws JSONException {
        JSONObject leaderboard = RaveServerState.copy(board.definition).put("entries", board.best.size());
        Best mine = board.best.get(me.uuid());
        if (mine != null) {
            leaderboard.put("high_score", mine.score).put("high_score_timestamp", mine.timestamp)
                    .put("global_position", position(board, ranked(board, null), mine.score))
                    .put("contacts_position", position(board, ranked(board, contactsOf(state, me)), mine.score));
        }
        return leaderboard;
    }

    /** Keeps the player's score when it beats their best; answers the leaderboard as they now see it. */
    private JSONObject submit(Account me, Board board, JSONObject given) throws JSONException {
        if (!given.has("score")) {
            throw new Fault(RaveServerState.BAD_REQUEST, "score missing");
        }
        int score = given.getInt("score");
        Best best = board.best.get(me.uuid());
        if (best == null || board.better(score, best.score)) {
            best = best == null ? new Best(me.uuid()) : best;
            best.score = score;
            best.timestamp = given.isNull("timestamp") ? RaveServerState.now() : given.getString("timestamp");
            board.best.remove(me.uuid());
            board.best.put(me.uuid(), best);
        }
        return new JSONObject();
    }

    /** The best scores, best first, of everyone or only of the given users; ties keep submission order. */
    static List<Best> ranked(Board board, Collection<String> only) {
        List<Best> ranked = new ArrayList<>();
        for (Best best : board.best.values()) {
            if (only == null || only.contains(best.user)) {
                ranked.add(best);
            }
        }
        ranked.sort((a, b) -> board.better(a.score, b.score) ? -1 : board.better(b.score, a.score) ? 1 : 0);
        return ranked;
    }

    /** A score's position: one more than the number of better scores, so ties share a position. */
    static int position(Board board, List<Best> ranked, int score) {
        int position = 1;
        for (Best best : ranked) {
            if (board.better(best.score, score)) {
                position++;
            }
        }
        return position;
    }

    /**
     * The part of the ranking a query asks for. An anchor, the player named by user_uuid or the
     * place a given score would take, gives the page holding it or, with adjacent, the entries up
     * to that many places above and below it; without an anchor, page (from 1) of page_size.
     */
    static JSONArray scores(RaveServerState state, Board board, List<Best> ranked, Map<String, String> query) throws JSONException {
        int pageSize = intOf(query, "page_size", DEFAULT_PAGE_SIZE);
        int adjacent = intOf(query, "adjacent", -1);
        int anchor = -1;
        if (query.containsKey("user_uuid")) {
            for (int i = 0; i < ranked.size() && anchor < 0; i++) {
                anchor = ranked.get(i).user.equalsIgnoreCase(query.get("user_uuid")) ? i : -1;
            }
            if (anchor < 0) {
                return new JSONArray();
            }
        } else if (query.containsKey("score")) {
            anchor = position(board, ranked, intOf(query, "score", 0)) - 1;
        }
        int from;
        int to;
        if (anchor >= 0 && adjacent >= 0) {
            from = anchor - adjacent;
            to = anchor + adjacent + 1;
        } else {
            int page = anchor >= 0 ? anchor / pageSize : intOf(query, "page", 1) - 1;
            from = page * pageSize;
            to = from + pageSize;
        }
        JSONArray scores = new JSONArray();
        for (int i = Math.max(0, from); i < Math.min(to, ranked.size()); i++) {
            Best best = ranked.get(i);
            Account user = state.accounts.get(best.user);
            scores.put(new JSONObject().put("user_uuid", best.user)
                    .put("user_display_name", user == null ? null : user.user.opt("display_name"))
                    .put("user_profile_image_url", user == null ? null : user.user.opt("profile_image_url"))
                    .put("score", best.score).put("position", position(board, ranked, best.score)));
        }
        return scores;
    }

    private static int intOf(Map<String, String> query, String key, int otherwise) {
        String value = query.get(key);
        if (value == null) {
            return otherwise;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new Fault(RaveServerState.BAD_REQUEST, key + " must be a number");
        }
    }

    /** The player and the users in their contacts. */
    private static Set<String> contactsOf(RaveServerState state, Account me) {
        Set<String> contacts = new LinkedHashSet<>();
        contacts.add(me.uuid());
        SocialRoutes social = state.area(SocialRoutes.class);
        if (social != null) {
            contacts.addAll(social.contactsOf(state, me));
        }
        return contacts;
    }

    // Gifts and gift requests

    private Object gifts(RaveServerState state, App app, Call c) throws JSONException {
        Account me = state.me(c);
        String appUuid = app.application.getString("uuid");
        boolean isRequest = c.path[1].equals("requests");
        Map<String, JSONObject> pending = isRequest ? requests : gifts;
        if (c.is("POST", "me/gifts/external")) {
            return sendExternal(app, c.body);
        }
        if (c.path.length == 2 && c.method.equals("GET")) {
            JSONArray list = new JSONArray();
            for (JSONObject gift : pending.values()) {
                if (gift.getString("to").equals(me.uuid()) && gift.getString("app").equals(appUuid)) {
                    list.put(RaveServerState.copy(gift));
                }
            }
            return new JSONObject().put(isRequest ? "requests" : "gifts", list);
        }
        if (c.path.length == 2 && c.method.equals("POST")) {
            return send(state, app, me, c.body, pending);
        }
        if (c.path.length == 3 && (c.method.equals("PUT") || c.method.equals("DELETE"))) {
            JSONObject gift = pending.get(c.path[2]);
            if (gift == null || !gift.getString("to").equals(me.uuid())) {
                throw new Fault(RaveServerState.NOT_FOUND, "No " + (isRequest ? "gift request " : "gift ") + c.path[2]);
            }
            pending.remove(c.path[2]);
            if (c.method.equals("PUT") && !isRequest) {
                received.computeIfAbsent(appUuid + "/" + me.uuid(), k -> new HashMap<>())
                        .merge(gift.getString("gift_type_key"), 1, Integer::sum);
            } else if (c.method.equals("PUT") && c.body.optBoolean("add_gifts")) {
                // A granted request sends the asked-for gift back to the asker.
                pendingGift(gifts, appUuid, gift.getString("gift_type_uuid"), gift.getString("gift_type_key"), me.uuid(),
                        gift.getString("from"));
            }
            return new JSONObject();
        }
        return null;
    }

    /** Sends a gift or gift request of one type, named by uuid or key, to each of the users. */
    private JSONObject send(RaveServerState state, App app, Account me, JSONObject body, Map<String, JSONObject> pending) throws JSONException {
        JSONObject type = giftType(app, RaveServerState.text(body, "gift_type_uuid"), RaveServerState.text(body, "gift_type_key"));
        JSONArray users = body.optJSONArray("users");
        if (users == null) {
            throw new Fault(RaveServerState.BAD_REQUEST, "users missing");
        }
        JSONArray succeeded = new JSONArray();
        JSONArray failed = new JSONArray();
        for (int i = 0; i < users.length(); i++) {
            String uuid = users.getString(i);
            Account to = state.accounts.get(uuid.toLowerCase());
            if (to == null || to == me) {
                failed.put(new JSONObject().put("uuid", uuid).put("msg", to == null ? "No such user" : "Cannot send to yourself"));
            } else {
                pendingGift(pending, app.application.getString("uuid"), type.getString("uuid"), type.getString("key"), me.uuid(), to.uuid());
                succeeded.put(uuid);
            }
        }
        return new JSONObject().put("succeeded", succeeded).put("failed", failed);
    }

    private static void pendingGift(Map<String, JSONObject> pending, String appUuid, String typeUuid, String typeKey,
            String from, String to) throws JSONException {
        String uuid = RaveServerState.newId();
        pending.put(uuid, new JSONObject().put("uuid", uuid).put("app", appUuid).put("from", from).put("to", to)
                .put("gift_type_uuid", typeUuid).put("gift_type_key", typeKey).put("created_at", RaveServerState.now()));
    }

    /**
     * A gift to players of other networks, by their ids there: answers the ids it went to. They
     * get it through the share that carries its key (me/gift_content).
     */
    private JSONObject sendExternal(App app, JSONObject body) throws JSONException {
        giftType(app, null, RaveServerState.text(body, "gift_type_key"));
        JSONObject reply = new JSONObject();
        for (String network : new String[] {"facebook_uids", "gplus_uids"}) {
            JSONArray ids = body.optJSONArray(network);
            reply.put(network, ids == null ? new JSONArray() : new JSONArray(ids.toString()));
        }
        return reply;
    }

    private static JSONObject giftType(App app, String uuid, String key) throws JSONException {
        for (int i = 0; i < app.giftTypes.length(); i++) {
            JSONObject type = app.giftTypes.getJSONObject(i);
            if (type.optString("uuid").equals(uuid) || type.optString("key").equals(key)) {
                return type;
            }
        }
        throw new Fault(RaveServerState.NOT_FOUND, "No gift type " + (uuid != null ? uuid : key));
    }

    // App data keys

    private Keys keysOf(String appUuid, Account me) {
        return keys.computeIfAbsent(appUuid + "/" + me.uuid(), k -> new Keys());
    }

    private Object saveKeys(Keys mine, Call c) throws JSONException {
        if (c.is("GET", "me/application/save_keys")) {
            return new JSONObject().put("selected", mine.selected == null ? JSONObject.NULL : mine.selected)
                    .put("rejected", new JSONArray(mine.rejected)).put("unresolved", new JSONArray(mine.unresolved));
        }
        if (c.is("GET", "me/application/save_keys/available")) {
            return new JSONObject().put("uuids", new JSONArray(mine.owned));
        }
        if (c.is("POST", "me/application/save_keys")) {
            String key = RaveServerState.text(c.body, "uuid");
            if (key == null || !key.matches("[0-9a-f]{32}")) {
                throw new Fault(RaveServerState.BAD_REQUEST, "uuid must be 32 character hex");
            }
            if (!mine.owned.add(key)) {
                throw new Fault(RaveServerState.IN_USE, "Key " + key + " already exists");
            }
            return new JSONObject();
        }
        if (c.is("PUT", "me/application/save_keys/unresolve")) {
            JSONArray given = c.body.optJSONArray("app_data_keys");
            if (given == null) {
                throw new Fault(RaveServerState.BAD_REQUEST, "app_data_keys missing");
            }
            // The player is to choose among these keys: none stays selected until they do.
            for (int i = 0; i < given.length(); i++) {
                mine.owned.add(given.getString(i));
                mine.rejected.remove(given.getString(i));
                mine.unresolved.add(given.getString(i));
            }
            mine.selected = null;
            return new JSONObject();
        }
        String key = c.path.length == 4 ? c.path[3] : null;
        if (key != null && !mine.owned.contains(key)) {
            throw new Fault(RaveServerState.NOT_FOUND, "No key " + key);
        }
        if (c.is("PUT", "me/application/save_keys/*")) {
            if (!c.body.optBoolean("selected")) {
                throw new Fault(RaveServerState.BAD_REQUEST, "only selected:true is accepted");
            }
            // Choosing a key resolves the choice: the other keys that waited for it are rejected.
            mine.rejected.addAll(mine.unresolved);
            mine.unresolved.clear();
            if (mine.selected != null) {
                mine.rejected.add(mine.selected);
            }
            mine.rejected.remove(key);
            mine.selected = key;
            return new JSONObject();
        }
        if (c.is("DELETE", "me/application/save_keys/*")) {
            mine.owned.remove(key);
            mine.rejected.remove(key);
            mine.unresolved.remove(key);
            mine.selected = key.equals(mine.selected) ? null : mine.selected;
            return new JSONObject();
        }
        return null;
    }

    // Recommendations

    /** The other applications the server knows, named from the catalogue, from offset up to limit. */
    private JSONObject recommendations(RaveServerState state, Call c) throws JSONException {
        Set<String> known = new LinkedHashSet<>(catalogue.keySet());
        known.addAll(state.applications.keySet());
        known.remove(c.query.containsKey("app_uuid") ? c.query.get("app_uuid") : c.appUuid);
        List<String> uuids = new ArrayList<>(known);
        int offset = Math.min(intOf(c.query, "offset", 0), uuids.size());
        int limit = intOf(c.query, "limit", uuids.size());
        JSONArray applications = new JSONArray();
        for (String uuid : uuids.subList(offset, Math.min(uuids.size(), offset + limit))) {
            applications.put(new JSONObject().put("uuid", uuid).put("name", catalogue.getOrDefault(uuid, uuid))
                    .put("resources", new JSONObject()));
        }
        return new JSONObject().put("applications", applications);
    }
}
