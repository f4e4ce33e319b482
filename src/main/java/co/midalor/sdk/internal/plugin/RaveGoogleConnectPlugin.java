/*
 * Connects users through Google by asking GoogleAuthUtil for a token for the first Google account
 * known to AccountManager, then caching it through the base plugin so getCurrentToken finds it.
 * getNewToken fetches on a new thread and posts back to the main looper before caching and calling
 * the listener. External contacts come from GetGoogleContactsTask for the same account. The
 * protected constructor lets subclasses reuse this sign-in under their own key, auth key and uid
 * key.
 */
package co.midalor.sdk.internal.plugin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Handler;
import android.os.Looper;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.core.RaveContactsManager;
import co.midalor.sdk.core.RaveUser;

import com.google.android.gms.auth.GoogleAuthUtil;

/**
 * Google: the token is asked of Google sign-in for the first Google account on the device, off the
 * main thread, and kept until logout. External contacts are the account's Google contacts.
 */
public class RaveGoogleConnectPlugin extends RaveTokenConnectPlugin {

    private static final String TAG = "RaveGoogleConnectPlugin";

    /**
     * The oauth2: prefix makes getToken return an OAuth2 access token for the profile and email
     * scopes.
     */
    static final String SIGN_IN_SCOPE = "oauth2:profile email";

    public RaveGoogleConnectPlugin() {
        this("Google", "google", "google_uid");
    }

    protected RaveGoogleConnectPlugin(String keyName, String authKey, String uidKey) {
        super(keyName, authKey, uidKey);
    }

    @Override
    protected String getConnectedId(RaveUser user) {
        return user.getGoogleId();
    }

    @Override
    public void getNewToken(final RaveCompletionListener listener) {
        // Checked on the calling thread, so a device with no Google account fails at once without
        // starting a thread.
        final Account account = getAccount();
        if (account == null) {
            callSafely(TAG, listener, new RaveException("No Google account is signed in"));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String token = null;
                RaveException error = null;
                try {
                    // Blocks on the network, hence the worker thread; every exception, including
                    // one asking for user consent, becomes a single RaveException.
                    token = GoogleAuthUtil.getToken(context, account, SIGN_IN_SCOPE);
                } catch (Exception e) {
                    error = new RaveException("Error getting a Google token", e);
                }
                final String result = token;
                final RaveException failure = error;
                // Back on the main thread, the token is cached only on success; on failure nothing
                // is cached and the listener gets the error.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            cacheToken(RaveTokenType.ACCESS.name(), result);
                        }
                        callSafely(TAG, listener, failure);
                    }
                });
            }
        }).start();
    }

    @Override
    public boolean supportsExternalContacts() {
        return true;
    }

    @Override
    public void fetchExternalContacts(RaveContactsManager.RaveContactsListener listener) {
        Account account = getAccount();
        if (account == null) {
            callSafely(TAG, listener, null, new RaveException("No Google account is signed in"));
        } else {
            new GetGoogleContactsTask(context, account, listener).execute();
        }
    }

    private Account getAccount() {
        // Before initialize there is no context, so an empty array is used and the result is null
        // instead of a crash.
        Account[] accounts = context == null ? new Account[0] : AccountManager.get(context).getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
        // Only the first account of the Google type is used, even when the device has several.
        return accounts.length == 0 ? null : accounts[0];
    }
}
