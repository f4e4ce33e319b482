package co.midalor.bigfishscenepack;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.connect.RaveConnectPluginBase;
import co.midalor.sdk.core.RaveAuthentication;
import co.midalor.sdk.core.RaveAuthenticationManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The BigFish login as a connect plugin: its token is a Big Fish user token, which the
 * authenticator of the scene on screen gets from the sign-up / sign-in server; the SDK's server
 * checks it under the auth key "bigfish".
 */
public class BFIDConnectPlugin extends RaveConnectPluginBase {

    public static final String KEY_NAME = "BigFish";
    private static final String TAG = "BFIDConnectPlugin";
    private static final String TOKEN = "access";

    private BigFishLoginProvider.Authenticator authenticator;

    public static boolean isValidEmail(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    public void setAuthenticator(BigFishLoginProvider.Authenticator authenticator) {
        this.authenticator = authenticator;
    }

    public void cacheToken(String token) {
        cacheToken(TOKEN, token);
    }

    @Override
    public String getKeyName() {
        return KEY_NAME;
    }

    @Override
    public String getDisplayName() {
        return "Big Fish";
    }

    @Override
    public String getRaveAuthKey() {
        return "bigfish";
    }

    @Override
    public Map<String, ?> getRaveAuthDictionary() {
        Map<String, String> auth = new HashMap<String, String>();
        auth.put("token", getCurrentToken());
        return auth;
    }

    @Override
    public String getCurrentToken(RaveTokenType type) {
        return type == RaveTokenType.ACCESS ? getCachedToken(TOKEN) : null;
    }

    /** Asks the authenticator for a token; with none installed there is no way to get one. */
    @Override
    public void getNewToken(final RaveCompletionListener listener) {
        if (authenticator == null) {
            callSafely(TAG, listener, new RaveException("No Big Fish sign-in form to get a token from"));
            return;
        }
        authenticator.authenticate(new BigFishLoginProvider.Authenticator.ResultHandler() {
            @Override
            public void onAuthenticated(String token, String email, String username) {
                cacheToken(token);
                callSafely(TAG, listener, null);
            }

            @Override
            public void onFailed(String validationText) {
                callSafely(TAG, listener, new RaveException(validationText));
            }
        });
    }

    @Override
    public ConnectState mapConnectResponse(JSONObject jsonObject) throws JSONException {
        ConnectState state = new ConnectState();
        state.isConnected = jsonObject.optBoolean("connected");
        state.userId = jsonObject.optString("uid", null);
        return state;
    }

    /** Ready when the user is logged in, a token is cached and the server has the link. */
    @Override
    public void checkReadiness(final RaveAuthenticationManager.RaveReadinessListener listener) {
        if (!MidaLor.isLoggedIn() || getCurrentToken() == null) {
            lastKnownReadiness = false;
            callSafely(TAG, false, listener, null);
            return;
        }
        RaveAuthentication.fetchConnectStateOf(KEY_NAME, new RaveAuthenticationManager.RaveConnectStateListener() {
            @Override
            public void onComplete(boolean isConnected, String userId, RaveException exception) {
                lastKnownReadiness = isConnected;
                callSafely(TAG, isConnected, listener, exception);
            }
        });
    }
}
