/*
 * Part of the stand-in for the SDK's REST server: the routes of the BigFish login, which check a
 * Big Fish user token with the Big Fish sign-in server stand-in.
 */
package co.midalor.server;

import co.midalor.server.RaveServerStandIn.Call;
import co.midalor.server.RaveServerStandIn.Fault;
import co.midalor.server.RaveServerState.Account;
import co.midalor.server.RaveServerState.App;

import com.telvator.susiserver.SusiServerStandIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The BigFish login (auth key "bigfish", body {"bigfish":{"token":...}}): sign in to the account
 * linked to the token's Big Fish account, register a new one linked to it, connect it to the
 * current user, read and drop that link. A linked account is authenticated. Errors: 401 token
 * unknown, 442 the Big Fish account is linked to another user, 445 the user has another Big Fish
 * account.
 */
final class BigFishRoutes implements RaveServerState.Routes {

    static final int BAD_TOKEN = 401;
    static final int USER_ALREADY_ASSOCIATED = 442;
    static final int RAVE_ALREADY_ASSOCIATED = 445;
    static final String KEY = "bigfish_id";

    @Override
    public Object answer(RaveServerState state, App app, Call c) throws JSONException {
        if (c.is("POST", "auth/sessions/bigfish")) {
            Account account = state.find(KEY, bigFish(c.body).id, null);
            if (account == null) {
                throw new Fault(RaveServerState.NOT_FOUND, "No user with this Big Fish account");
            }
            state.addDevice(account, c.body);
            String sid = RaveServerState.newId();
            state.sessions.put(sid, account.uuid());
            return new JSONObject().put("sid", sid);
        }
        if (c.is("POST", "auth/register/bigfish")) {
            SusiServerStandIn.Account bigFish = bigFish(c.body);
            if (state.find(KEY, bigFish.id, null) != null) {
                throw new Fault(USER_ALREADY_ASSOCIATED, "This Big Fish account belongs to another user");
            }
            Account account = new Account();
            account.user.put("uuid", RaveServerState.newId()).put("has_otp", false).put("is_confirmed", true)
                    .put("created_at", RaveServerState.now());
            state.addDevice(account, c.body);
            link(state, account, bigFish);
            state.accounts.put(account.uuid(), account);
            return new JSONObject().put("user", RaveServerState.copy(account.user));
        }
        if (c.is("POST", "me/bigfish")) {
            Account me = state.me(c);
            SusiServerStandIn.Account bigFish = bigFish(c.body);
            Account owner = state.find(KEY, bigFish.id, me);
            if (owner != null) {
                if (!c.body.optBoolean("force")) {
                    throw new Fault(USER_ALREADY_ASSOCIATED, "This Big Fish account belongs to another user");
                }
                owner.user.remove(KEY);
            }
            String current = RaveServerState.text(me.user, KEY);
            if (current != null && !current.equals(bigFish.id)) {
                throw new Fault(RAVE_ALREADY_ASSOCIATED, "This user has another Big Fish account");
            }
            link(state, me, bigFish);
            return connectState(me);
        }
        if (c.is("GET", "me/bigfish")) {
            return connectState(state.me(c));
        }
        if (c.is("DELETE", "me/bigfish")) {
            Account me = state.me(c);
            me.user.remove(KEY);
            return connectState(me);
        }
        return null;
    }

    private static JSONObject connectState(Account account) throws JSONException {
        return new JSONObject().put("user", RaveServerState.copy(account.user))
                .put("connected", account.user.has(KEY)).put("uid", account.user.optString(KEY, null));
    }

    /** Links the account to the Big Fish account and takes its email where the user has none. */
    private static void link(RaveServerState state, Account account, SusiServerStandIn.Account bigFish) throws JSONException {
        account.user.put(KEY, bigFish.id);
        if (!account.user.has("email") && state.find("email", bigFish.email, account) == null) {
            account.user.put("email", bigFish.email);
        }
        account.user.put("state", "authenticated").put("updated_at", RaveServerState.now());
    }

    /** The Big Fish account of the request's token. */
    private static SusiServerStandIn.Account bigFish(JSONObject body) {
        SusiServerStandIn.Account account = SusiServerStandIn.accountOf(RaveServerState.text(RaveServerState.require(body, "bigfish"), "token"));
        if (account == null) {
            throw new Fault(BAD_TOKEN, "Unknown Big Fish token");
        }
        return account;
    }
}
