package co.midalor.sdk.internal.plugin;

import android.content.Context;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.connect.RaveConnectPluginBase;
import co.midalor.sdk.connect.RaveConnectPluginShareRequestsListener;
import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.internal.core.RaveAuthenticationManagerImpl;
import co.midalor.sdk.internal.net.RaveServerGateway;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A connect plugin whose service signs the user in with an access token. The token goes to the
 * server as the auth dictionary {"access_token": token} under the plugin's auth key; the server
 * answers the connected account's id in the user under uidKey. Posts, shares and contact-list
 * uploads go to the server with the same dictionary.
 */
public abstract class RaveTokenConnectPlugin extends RaveConnectPluginBase {

    private static final String TAG = "RaveTokenConnectPlugin";

    private final String keyName;
    private final String authKey;
    private final String uidKey;
    protected Context context;

    protected RaveTokenConnectPlugin(String keyName, String authKey, String uidKey) {
        this.keyName = keyName;
        this.authKey = authKey;
        this.uidKey = uidKey;
    }

    @Override
    public String getKeyName() {
        return keyName;
    }

    @Override
    public String getDisplayName() {
        return keyName;
    }

    @Override
    public String getRaveAuthKey() {
        return authKey;
    }

    @Override
    public void initialize(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The service SDK's own token, or null when it is signed out.
     */
    protected String getServiceToken() {
        return null;
    }

    /**
     * The service's token, else a token imported for it (see useTokenForRaveUpgrade).
     */
    @Override
    public String getCurrentToken(RaveTokenType type) {
        String token = type == RaveTokenType.ACCESS ? getServiceToken() : null;
        return token != null ? token : getCachedToken(type.name());
    }

    /**
     * Imports a token the app got for this service when the plugin's token import policy agrees,
     * then runs the policy's post-import action (login or connect) once the SDK is initialized.
     */
    @Override
    public void useTokenForRaveUpgrade(String access) {
        RaveAuthenticationManager.RaveTokenImportPolicy policy = ((RaveAuthenticationManagerImpl) MidaLor.authenticationManager).getTokenImportPolicyFor(keyName);
        if (policy != null && policy.shouldImportToken(keyName)) {
            cacheToken(RaveTokenType.ACCESS.name(), access);
            if (MidaLor.isInitialized()) {
                policy.performPostImportAction(keyName, null);
            }
        }
    }

    /**
     * There is no sign-in screen here: only a token the service already has is used.
     */
    @Override
    public void getNewToken(RaveCompletionListener listener) {
        callSafely(TAG, listener, getCurrentToken() == null ? new RaveException(keyName + " is not signed in") : null);
    }

    /**
     * Null while the service is signed out, so nothing is sent for this plugin then.
     */
    @Override
    public Map<String, ?> getRaveAuthDictionary() {
        String token = getCurrentToken();
        if (token == null) {
            return null;
        }
        Map<String, String> dictionary = new HashMap<String, String>();
        dictionary.put("access_token", token);
        return dictionary;
    }

    /**
     * The user's account on this service is the id under uidKey; a missing or null id means not
     * connected.
     */
    @Override
    public ConnectState mapConnectResponse(JSONObject jsonObject) throws JSONException {
        JSONObject user = jsonObject.getJSONObject("user");
        ConnectState state = new ConnectState();
        state.userId = user.isNull(uidKey) ? null : user.getString(uidKey);
        state.isConnected = state.userId != null;
        return state;
    }

    /**
     * The token must belong to the account the user is connected with, when the service tells
     * whose token it is.
     */
    @Override
    protected void checkTokenUidMatchesRaveId(RaveUser user, UIDMatchListener listener) {
        String uid = getCurrentUid();
        lastKnownReadiness = uid == null || uid.equals(getConnectedId(user));
        listener.onCompletion(lastKnownReadiness, null);
    }

    @Override
    public void syncContactLists(RaveCompletionListener listener) {
        doSyncContactLists("RaveSettings." + keyName + ".ContactLists", listener);
    }

    @Override
    public void post(String message, String description, String link, final RaveCompletionListener listener) {
        try {
            JSONObject body = new JSONObject().putOpt("message", message).putOpt("description", description).putOpt("link", link);
            send("posts", body, new RaveServerGateway.RaveServerJSONResponseHandler() {
                @Override
                public void onResponse(JSONObject data, RaveException error) {
                    callSafely(TAG, listener, error);
                }
            });
        } catch (RaveException | JSONException e) {
            callSafely(TAG, listener, e instanceof RaveException ? (RaveException) e : new RaveException(e));
        }
    }

    /**
     * The server sends one request to the given users of this service; the listener gets the
     * request's ids and the users it reached.
     */
    @Override
    public void share(List<String> userIds, String message, String link, final RaveConnectPluginShareRequestsListener listener) {
        try {
            JSONObject body = new JSONObject().put("user_ids", new JSONArray(userIds)).putOpt("message", message).putOpt("link", link);
            send("requests", body, new RaveServerGateway.RaveServerJSONResponseHandler() {
                @Override
                public void onResponse(JSONObject data, RaveException error) {
                    if (error != null) {
                        listener.onComplete(null, null, error);
                    } else {
                        listener.onComplete(strings(data.optJSONArray("request_ids")), strings(data.optJSONArray("user_ids")), null);
                    }
                }
            });
        } catch (RaveException | JSONException e) {
            listener.onComplete(null, null, e instanceof RaveException ? (RaveException) e : new RaveException(e));
        }
    }

    /**
     * POSTs the body with the auth dictionary to me/{authKey}/{path}.
     *
     * @throws RaveException when the service is signed out
     */
    private void send(String path, JSONObject body, RaveServerGateway.RaveServerJSONResponseHandler handler) throws JSONException {
        Map<String, ?> dictionary = getRaveAuthDictionary();
        if (dictionary == null) {
            throw new RaveException(keyName + " is not signed in");
        }
        body.put(authKey, new JSONObject(dictionary));
        RaveServerGateway gateway = MidaLor.getManager().getServerGateway();
        gateway.queueRequest(gateway.createJSONPOSTRequest("me/" + authKey + "/" + path, body, handler));
    }

    private static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }
}
