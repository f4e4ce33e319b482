/*
 * Connects users through Facebook, taking both the token and the user's id from the Facebook SDK's
 * current AccessToken, while the server-facing work stays in RaveTokenConnectPlugin. initialize
 * installs a live-contacts decorator on the friends manager only when the AlwaysUseLiveContacts
 * setting is on. fetchExternalContacts asks the Graph API for the user's friends asynchronously
 * and reports them as external contacts under this plugin's key name. getShareInstallId reads the
 * request ids from the Intent that opened the current activity and remembers the last id it
 * returned.
 */
package co.midalor.sdk.internal.plugin;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.core.RaveContact;
import co.midalor.sdk.core.RaveContactsManager;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.internal.core.RaveContactImpl;
import co.midalor.sdk.internal.core.RaveFriendsManagerImpl;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Facebook: the token is the Facebook SDK's current access token. External contacts are the
 * user's Facebook friends from the Graph API; with the Facebook.AlwaysUseLiveContacts setting,
 * friend sync runs when that friend list changes. A launch through a Facebook app request gives
 * the share-install id.
 */
public class RaveFacebookConnectPlugin extends RaveTokenConnectPlugin {

    private static final String TAG = "RaveFacebookConnectPlugin";

    /**
     * The last id getShareInstallId returned; it lives only in this instance, so a new plugin
     * instance starts with nothing handed out.
     */
    private String handedInstallId;

    public RaveFacebookConnectPlugin() {
        super("Facebook", "facebook", "fb_uid");
    }

    @Override
    public void initialize(Context context) {
        super.initialize(context);
        if (RaveSettings.getAsBoolean(RaveSettings.Facebook.AlwaysUseLiveContacts)) {
            ((RaveFriendsManagerImpl) MidaLor.friendsManager).setLiveContactsDecorator(new FacebookLiveContactsDecorator(context));
        }
    }

    @Override
    protected String getServiceToken() {
        // Read fresh on each call, so a token the Facebook SDK refreshes or clears shows up at
        // once; null means signed out, which lets getCurrentToken fall back to an imported token.
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token == null ? null : token.getToken();
    }

    @Override
    public String getCurrentUid() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token == null ? null : token.getUserId();
    }

    @Override
    protected String getConnectedId(RaveUser user) {
        return user.getFacebookId();
    }


    @Override
    public void logOut() {
        // Clearing the Facebook token before super.logOut means getServiceToken already returns
        // null while the base class logs out.
        AccessToken.setCurrentAccessToken(null);
        super.logOut();
    }

    @Override
    public boolean supportsExternalContacts() {
        return true;
    }

    @Override
    public boolean supportsShare() {
        return true;
    }

    @Override
    public boolean supportsPost() {
        return true;
    }

    @Override
    public boolean supportsShareInstalled() {
        return true;
    }

    @Override
    public void fetchExternalContacts(final RaveContactsManager.RaveContactsListener listener) {
        GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(JSONArray objects, GraphResponse response) {
                // A null array means the request failed; the message carries the Graph error's
                // text, or the word null when the response has no error.
                if (objects == null) {
                    callSafely(TAG, listener, null, new RaveException("Error getting Facebook friends: "
                            + (response.getError() == null ? null : response.getError().getErrorMessage())));
                    return;
                }
                List<RaveContact> contacts = new ArrayList<RaveContact>();
                for (int i = 0; i < objects.length(); i++) {
                    JSONObject friend = objects.optJSONObject(i);
                    // A friend without an id gets an empty string from optString, while a missing
                    // name becomes null because of the explicit fallback.
                    contacts.add(RaveContactImpl.external(getKeyName(), friend.optString("id"), friend.optString("name", null), null));
                }
                // An empty list still counts as success: the listener gets no error.
                callSafely(TAG, listener, contacts, null);
            }
        }).executeAsync();
    }

    /**
     * The first id of the request_ids parameter of the link that started the current activity;
     * each id is handed out once.
     */
    @Override
    public String getShareInstallId() {
        Activity activity = MidaLor.getSafeCurrentActivity();
        Uri data = activity == null || activity.getIntent() == null ? null : activity.getIntent().getData();
        // Uri.getQueryParameter throws on opaque URIs such as mailto:x, so those count as no link.
        String ids = data == null || data.isOpaque() ? null : data.getQueryParameter("request_ids");
        // For request_ids=12,34 only 12 is used.
        String id = ids == null ? null : ids.split(",")[0];
        // A second call during the same launch finds the id it already handed out and returns
        // null, so the install is reported once.
        if (id == null || id.equals(handedInstallId)) {
            return null;
        }
        handedInstallId = id;
        return id;
    }
}
