package co.midalor.sdk.login;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveCanceledException;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.connect.RaveConnectPlugin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The older login-provider API over one registered connect plugin: its logins and connects run
 * through the authentication manager, and each result is told to the provider's listeners.
 */
public class LoginProvider {

    public enum PostLoginAction {
        /** Connect the login to the current user; without one, sign in or create a user. */
        CONNECT_FALLBACK_CREATE
    }

    public enum LoginResult {
        LOGGED_IN, ERROR, CANCELED
    }

    public enum PostLoginResult {
        CREATED_NEW_RAVE_SESSION,
        CONNECTED_TO_EXISTING_RAVE_ACCOUNT,
        UNABLE_TO_CONNECT_TO_EXISTING_RAVE_ACCOUNT,
        UNABLE_TO_CONNECT_USER_ALREADY_ASSOCIATED,
        UNABLE_TO_CONNECT_RAVE_ALREADY_ASSOCIATED
    }

    private final String pluginKeyName;
    private final List<LoginProviderCallbackListener> listeners = new CopyOnWriteArrayList<LoginProviderCallbackListener>();

    public LoginProvider(String pluginKeyName) {
        this.pluginKeyName = pluginKeyName;
    }

    protected RaveConnectPlugin getPlugin() {
        return (RaveConnectPlugin) MidaLor.authenticationManager.getConnectPlugin(pluginKeyName);
    }

    public String getType() {
        return pluginKeyName;
    }

    public String getDisplayName() {
        return getPlugin().getDisplayName();
    }

    public boolean isReady() {
        return MidaLor.authenticationManager.lastKnownReadinessOf(pluginKeyName);
    }

    public void addListener(LoginProviderCallbackListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(LoginProviderCallbackListener listener) {
        listeners.remove(listener);
    }

    /**
     * An authenticated user gets the login connected; else the login signs in, connecting it to
     * the guest, or making a new user.
     */
    public void login(PostLoginAction action) {
        if (MidaLor.isAuthenticated()) {
            MidaLor.authenticationManager.connectTo(pluginKeyName, reporter(PostLoginResult.CONNECTED_TO_EXISTING_RAVE_ACCOUNT));
        } else {
            MidaLor.authenticationManager.loginWith(pluginKeyName, reporter(PostLoginResult.CREATED_NEW_RAVE_SESSION));
        }
    }

    public void connectToExistingRaveAccount(boolean force) {
        RaveCompletionListener reporter = reporter(PostLoginResult.CONNECTED_TO_EXISTING_RAVE_ACCOUNT);
        if (force) {
            MidaLor.authenticationManager.forceConnectTo(pluginKeyName, reporter);
        } else {
            MidaLor.authenticationManager.connectTo(pluginKeyName, reporter);
        }
    }

    public void disconnectFromExistingRaveAccount(RaveCompletionListener listener) {
        MidaLor.authenticationManager.disconnectFrom(pluginKeyName, listener);
    }

    public void logOut() {
        getPlugin().logOut();
    }

    /**
     * Tells the listeners the outcome: success as given; 442 and 445 as a login whose account is
     * linked elsewhere; a cancel as canceled; anything else as an error.
     */
    private RaveCompletionListener reporter(final PostLoginResult success) {
        return new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException error) {
                LoginResult result = LoginResult.LOGGED_IN;
                PostLoginResult postLoginResult = success;
                if (error instanceof RaveCanceledException) {
                    result = LoginResult.CANCELED;
                    postLoginResult = PostLoginResult.UNABLE_TO_CONNECT_TO_EXISTING_RAVE_ACCOUNT;
                } else if (error != null && error.getErrorCode() == 442) {
                    postLoginResult = PostLoginResult.UNABLE_TO_CONNECT_USER_ALREADY_ASSOCIATED;
                } else if (error != null && error.getErrorCode() == 445) {
                    postLoginResult = PostLoginResult.UNABLE_TO_CONNECT_RAVE_ALREADY_ASSOCIATED;
                } else if (error != null) {
                    result = LoginResult.ERROR;
                    postLoginResult = PostLoginResult.UNABLE_TO_CONNECT_TO_EXISTING_RAVE_ACCOUNT;
                }
                for (LoginProviderCallbackListener listener : listeners) {
                    listener.onLoginResult(LoginProvider.this, result, postLoginResult);
                }
            }
        };
    }
}
