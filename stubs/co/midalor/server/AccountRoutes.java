/*
 * A small in-memory stand-in for the SDK's REST server, for tests and the example: the account
 * routes (see RaveServerState for the base data and routes).
 */
package co.midalor.server;

import co.midalor.server.RaveServerStandIn.Call;
import co.midalor.server.RaveServerStandIn.Fault;
import co.midalor.server.RaveServerState.Account;
import co.midalor.server.RaveServerState.App;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Accounts past the start: password sessions and resets, email confirmation, user look-ups,
 * blocks and reports, custom metadata, web-API access tokens, two-factor secrets with backup codes,
 * merges into a password account or a device's user, random users, identities and profile
 * pictures. The mails the server would send (confirmation codes, reset links) land in {@link #mails}.
 * Error codes: 201 wrong password, 204 the account has no password, 207 a second factor is needed
 * or the one given is wrong, 401 no account with this email.
 */
public final class AccountRoutes implements RaveServerState.Routes {

    static final int WRONG_PASSWORD = 201;
    static final int NO_PASSWORD = 204;
    static final int SECOND_FACTOR = 207;
    static final int NO_ACCOUNT = 401;

    private static final long TOKEN_LIFETIME_DAYS = 7;
    private static final String BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** uuid -> the uuids that user blocked. */
    private final Map<String, Set<String>> blocked = new HashMap<>();
    /** Each report: reporter, reported user, reason. */
    private final List<JSONObject> reports = new ArrayList<>();
    private final Map<String, JSONObject> metadata = new HashMap<>();
    /** token -> {uuid, expires}. */
    private final Map<String, JSONObject> tokens = new HashMap<>();
    /** uuid -> the secret handed out for activation, then the active secret. */
    private final Map<String, String> pendingSecrets = new HashMap<>();
    private final Map<String, String> secrets = new HashMap<>();
    private final Map<String, Set<String>> backupCodes = new HashMap<>();
    /** uuid -> the code mailed to confirm the account's email. */
    private final Map<String, String> confirmationCodes = new HashMap<>();
    /** email -> the mails sent to it, oldest first. */
    private final Map<String, List<String>> mails = new HashMap<>();

    @Override
    public Object answer(RaveServerState state, App app, Call c) throws JSONException {
        if (c.is("POST", "auth/sessions/password")) {
            return passwordSession(state, c.body);
        }
        if (c.is("POST", "auth/sessions/password/forgot")) {
            Account account = byEmail(state, RaveServerState.text(RaveServerState.require(c.body, "user"), "email"));
            if (account.password == null) {
                throw new Fault(NO_PASSWORD, "This account has no password");
            }
            mail(account, "Reset your password: " + RaveServerState.newId());
            return new JSONObject();
        }
        if (c.is("POST", "auth/email/confirm")) {
            Account account = user(state, RaveServerState.text(RaveServerState.require(c.body, "user"), "uuid"));
            String code = confirmationCodes.get(account.uuid());
            if (code == null || !code.equals(RaveServerState.text(c.body, "otp"))) {
                throw new Fault(RaveServerState.BAD_REQUEST, "Wrong confirmation code");
            }
            confirmationCodes.remove(account.uuid());
            account.user.put("is_confirmed", true);
            return new JSONObject();
        }
        if (c.is("GET", "users")) {
            return users(state, c.query);
        }
        if (c.is("GET", "users/*")) {
            return new JSONObject().put("user", RaveServerState.copy(user(state, c.path[1]).user));
        }
        if (c.is("GET", "*/email/verify")) {
            Account account = state.find("email", c.query.get("email"), null);
            return new JSONObject().put("exists", account != null).put("has_password", account != null && account.password != null);
        }
        if (c.is("GET", "me/applications/*/users")) {
            return randomUsers(state, state.me(c), c.query);
        }
        if (c.is("GET", "me/identities") || c.is("GET", "me/identities/application")) {
            return new JSONObject().put("identities", identities(state.me(c)));
        }
        if (c.is("POST", "me/profile_image")) {
            return profileImage(state.me(c), c);
        }
        if (c.is("POST", "me/report_user")) {
            Account reporter = state.me(c);
            Account reported = user(state, RaveServerState.text(RaveServerState.require(c.body, "user"), "uuid"));
            reports.add(new JSONObject().put("reporter", reporter.uuid()).put("user", reported.uuid())
                    .put("reason", RaveServerState.text(c.body, "data")));
            return new JSONObject();
        }
        if (c.is("GET", "me/blocked")) {
            JSONArray list = new JSONArray();
            for (String uuid : blockedBy(state.me(c))) {
                list.put(RaveServerState.copy(state.accounts.get(uuid).user));
            }
            return new JSONObject().put("users", list);
        }
        if (c.is("POST", "me/blocked")) {
            Account me = state.me(c);
            blockedBy(me).add(user(state, RaveServerState.text(c.body, "blocked_uuid")).uuid());
            return new JSONObject();
        }
        if (c.is("DELETE", "me/blocked/*")) {
            if (!blockedBy(state.me(c)).remove(c.path[2].toLowerCase())) {
                throw new Fault(RaveServerState.NOT_FOUND, "User " + c.path[2] + " is not blocked");
            }
            return new JSONObject();
        }
        if (c.is("GET", "me/metadata")) {
            JSONObject stored = metadata.get(state.me(c).uuid());
            return new JSONObject().put("custom_metadata", stored == null ? "" : stored.toString());
        }
        if (c.is("POST", "me/metadata")) {
            JSONObject given = RaveServerState.require(c.body, "custom_metadata");
            JSONObject stored = metadata.computeIfAbsent(state.me(c).uuid(), k -> new JSONObject());
            for (Iterator<String> keys = given.keys(); keys.hasNext(); ) {
                String key = keys.next();
                stored.put(key, given.get(key));
            }
            return new JSONObject();
        }
        if (c.is("GET", "me/token")) {
            String token = RaveServerState.newId();
            tokens.put(token, new JSONObject().put("uuid", state.me(c).uuid())
                    .put("expires", Instant.now().plus(TOKEN_LIFETIME_DAYS, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString()));
            return new JSONObject().put("token", token);
        }
        if (c.is("GET", "me/token/*")) {
            Account me = state.me(c);
            JSONObject token = tokens.get(c.path[2]);
            String expires = token == null ? RaveServerState.now() : token.getString("expires");
            boolean valid = token != null && token.getString("uuid").equals(me.uuid()) && Instant.parse(expires).isAfter(Instant.now());
            return new JSONObject().put("is_valid", valid).put("expires", expires);
        }
        if (c.is("GET", "me/totp/provisioning")) {
            return provisioning(state.me(c));
        }
        if (c.is("POST", "me/totp/provisioning")) {
            return activate(state.me(c), c.body);
        }
        if (c.is("DELETE", "me/totp")) {
            Account me = state.me(c);
            String code = c.query.containsKey("otp_code") ? c.query.get("otp_code") : c.query.get("backup_code");
            checkSecondFactor(me, code);
            secrets.remove(me.uuid());
            backupCodes.remove(me.uuid());
            me.user.put("has_otp", false);
            return new JSONObject();
        }
        if (c.is("POST", "me/merge") && c.body.has("password")) {
            return merge(state, state.me(c), c.body);
        }
        if (c.is("POST", "me/merge") && c.body.has("rave")) {
            // The user named, proven by a device registered to it (another app's login on this device).
            Account me = state.me(c);
            JSONObject given = RaveServerState.require(c.body, "rave");
            Account target = user(state, RaveServerState.text(RaveServerState.require(given, "user"), "uuid"));
            if (!target.devices.contains(RaveServerState.deviceId(given))) {
                throw new Fault(RaveServerState.UNKNOWN_DEVICE, "Device is not registered to this user");
            }
            return mergeInto(state, me, target);
        }
        return null;
    }

    /** The mails sent to this address so far, oldest first; the account's confirmation code is mailed once asked for. */
    public List<String> mails(RaveServerState state, String email) {
        synchronized (state) {
            Account account = state.find("email", email, null);
            if (account != null && !account.user.optBoolean("is_confirmed") && !confirmationCodes.containsKey(account.uuid())) {
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                confirmationCodes.put(account.uuid(), code);
                mail(account, "Your confirmation code: " + code);
            }
            List<String> sent = mails.get(email.toLowerCase());
            return sent == null ? new ArrayList<>() : new ArrayList<>(sent);
        }
    }

    /** The reports made so far, each as {reporter, user, reason}. */
    public List<JSONObject> reports(RaveServerState state) {
        synchronized (state) {
            return new ArrayList<>(reports);
        }
    }

    /** The time-based one-time code of a secret now, as an authenticator app shows it. */
    public static String currentCode(String secret) {
        return code(secret, Instant.now().getEpochSecond() / 30);
    }

    private void mail(Account account, String text) {
        mails.computeIfAbsent(account.user.optString("email").toLowerCase(), k -> new ArrayList<>()).add(text);
    }

    private JSONObject passwordSession(RaveServerState state, JSONObject body) throws JSONException {
        JSONObject given = RaveServerState.require(body, "user");
        Account account = checkPassword(state, RaveServerState.text(given, "email"), RaveServerState.text(given, "password"));
        checkSecondFactor(account, RaveServerState.text(body, "otp_code"));
        state.addDevice(account, body);
        String sid = RaveServerState.newId();
        state.sessions.put(sid, account.uuid());
        return new JSONObject().put("sid", sid);
    }

    private Account checkPassword(RaveServerState state, String email, String password) {
        Account account = byEmail(state, email);
        if (account.password == null || !account.password.equals(password)) {
            throw new Fault(WRONG_PASSWORD, "Wrong email and password combination");
        }
        return account;
    }

    private static Account byEmail(RaveServerState state, String email) {
        Account account = state.find("email", email, null);
        if (account == null) {
            throw new Fault(NO_ACCOUNT, "No account with email " + email);
        }
        return account;
    }

    private static Account user(RaveServerState state, String uuid) {
        Account account = uuid == null ? null : state.accounts.get(uuid.toLowerCase());
        if (account == null) {
            throw new Fault(RaveServerState.NOT_FOUND, "No user " + uuid);
        }
        return account;
    }

    private Set<String> blockedBy(Account account) {
        return blocked.computeIfAbsent(account.uuid(), k -> new LinkedHashSet<>());
    }

    /** The users with the given email or username: a list of none or one. */
    private static JSONObject users(RaveServerState state, Map<String, String> query) throws JSONException {
        String key = query.containsKey("email") ? "email" : "username";
        if (query.get(key) == null) {
            throw new Fault(RaveServerState.BAD_REQUEST, "email or username missing");
        }
        Account account = state.find(key, query.get(key), null);
        JSONArray list = new JSONArray();
        if (account != null) {
            list.put(RaveServerState.copy(account.user));
        }
        return new JSONObject().put("users", list);
    }

    /** Up to limit other users, in random order. */
    private JSONObject randomUsers(RaveServerState state, Account me, Map<String, String> query) throws JSONException {
        List<Account> others = new ArrayList<>(state.accounts.values());
        others.remove(me);
        others.removeIf(account -> blockedBy(me).contains(account.uuid()));
        Collections.shuffle(others, RANDOM);
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : others.size();
        JSONArray list = new JSONArray();
        for (Account account : others.subList(0, Math.min(limit, others.size()))) {
            list.put(RaveServerState.copy(account.user));
        }
        return new JSONObject().put("users", list);
    }

    /** The ids the user is known by: the rave id, then each connected account's id. */
    private static JSONArray identities(Account account) {
        JSONArray list = new JSONArray().put(account.uuid());
        for (String key : new String[] {"fb_uid", "google_uid", "tw_uid", "third_party_id"}) {
            String id = RaveServerState.text(account.user, key);
            if (id != null) {
                list.put(id);
            }
        }
        return list;
    }

    private static JSONObject profileImage(Account me, Call c) throws JSONException {
        byte[] picture = c.parts.get("picture");
        if (picture == null || picture.length == 0) {
            throw new Fault(RaveServerState.BAD_REQUEST, "picture missing");
        }
        me.user.put("profile_image_url", "/v5/users/" + me.uuid() + "/profile_image/" + Integer.toHexString(Arrays.hashCode(picture)));
        me.user.put("updated_at", RaveServerState.now());
        return new JSONObject().put("user", RaveServerState.copy(me.user));
    }

    private JSONObject provisioning(Account me) throws JSONException {
        if (me.password == null) {
            throw new Fault(RaveServerState.BAD_REQUEST, "Two-factor authentication needs a password account");
        }
        StringBuilder secret = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            secret.append(BASE32.charAt(RANDOM.nextInt(BASE32.length())));
        }
        pendingSecrets.put(me.uuid(), secret.toString());
        String uri = "otpauth://totp/MidaLor:" + me.user.optString("email") + "?secret=" + secret + "&issuer=MidaLor";
        return new JSONObject().put("provisioning_uri", uri).put("secret", secret.toString());
    }

    private JSONObject activate(Account me, JSONObject body) throws JSONException {
        String secret = RaveServerState.text(body, "secret");
        if (secret == null || !secret.equals(pendingSecrets.get(me.uuid()))) {
            throw new Fault(RaveServerState.BAD_REQUEST, "Unknown secret");
        }
        if (!isCurrentCode(secret, RaveServerState.text(body, "code"))) {
            throw new Fault(SECOND_FACTOR, "Wrong code");
        }
        pendingSecrets.remove(me.uuid());
        secrets.put(me.uuid(), secret);
        Set<String> codes = new LinkedHashSet<>();
        while (codes.size() < 10) {
            codes.add(RaveServerState.newId().substring(0, 4) + "-" + RaveServerState.newId().substring(0, 4));
        }
        backupCodes.put(me.uuid(), codes);
        me.user.put("has_otp", true);
        return new JSONObject().put("backup_codes", new JSONArray(codes));
    }

    /** Passes when the account has no second factor, or the code is its current code or an unused backup code. */
    private void checkSecondFactor(Account account, String code) {
        String secret = secrets.get(account.uuid());
        if (secret == null || isCurrentCode(secret, code)) {
            return;
        }
        Set<String> backups = backupCodes.get(account.uuid());
        if (code == null || backups == null || !backups.remove(code)) {
            throw new Fault(SECOND_FACTOR, "Two-factor authentication code required");
        }
    }

    private static boolean isCurrentCode(String secret, String code) {
        long step = Instant.now().getEpochSecond() / 30;
        return code != null && (code.equals(code(secret, step)) || code.equals(code(secret, step - 1)));
    }

    /** RFC 6238 with HMAC-SHA1 and six digits; the key is the secret's text. */
    private static String code(String secret, long step) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.US_ASCII), "HmacSHA1"));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
            int offset = hash[hash.length - 1] & 0xf;
            int value = (ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7fffffff) % 1000000;
            return String.format("%06d", value);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Merges the caller's account into the password account. */
    private JSONObject merge(RaveServerState state, Account me, JSONObject body) throws JSONException {
        JSONObject given = RaveServerState.require(body, "password");
        Account target = checkPassword(state, RaveServerState.text(given, "email"), RaveServerState.text(given, "password"));
        checkSecondFactor(target, RaveServerState.text(body, "otp_code"));
        return mergeInto(state, me, target);
    }

    /**
     * The target gets the caller's devices, blocks and the profile fields it lacks; the caller's
     * account and sessions end.
     */
    private JSONObject mergeInto(RaveServerState state, Account me, Account target) throws JSONException {
        if (target != me) {
            target.devices.addAll(me.devices);
            for (String key : new String[] {"username", "display_name", "name", "gender", "birthdate"}) {
                if (!target.user.has(key) && me.user.has(key)) {
                    target.user.put(key, me.user.get(key));
                }
            }
            state.accounts.remove(me.uuid());
            state.sessions.values().removeIf(me.uuid()::equals);
            Set<String> myBlocks = blocked.remove(me.uuid());
            if (myBlocks != null) {
                blockedBy(target).addAll(myBlocks);
            }
        }
        return new JSONObject().put("user", new JSONObject().put("uuid", target.uuid()));
    }
}
