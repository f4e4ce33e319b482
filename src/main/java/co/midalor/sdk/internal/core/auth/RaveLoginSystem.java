package co.midalor.sdk.internal.core.auth;

import android.content.Context;
import android.content.SharedPreferences;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.internal.RaveAccessTokenManager;
import co.midalor.sdk.internal.core.RaveAuthenticationManagerImpl;
import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.internal.net.action.v2.enums.UserKind;
import co.midalor.sdk.login.RaveLoginStatusListener;
import co.midalor.util.logger.RaveLog;

/**
 * Keeps the session: the session id, rave id, account state and display name of the signed-in
 * user, stored in the app's preferences so that a later start restores them. Without a session it
 * gets one: a new guest account on the server (register, then a session for it), unless the user
 * logged out and RaveAutoGuestLogin is off. With a session it checks it by fetching the current
 * user.
 */
public class RaveLoginSystem {
    private static final String TAG = "RaveLoginSystem";

    private static final String PREFERENCES_NAME = "RaveLoginSystem";
    private static final String KEY_SID = "co.midalor.sdk.sid";
    private static final String KEY_RAVE_ID = "co.midalor.sdk.raveid";
    private static final String KEY_STATE = "co.midalor.sdk.state";
    private static final String KEY_DISPLAY_NAME = "co.midalor.sdk.displayname";
    private static final String KEY_LOGGED_OUT = "co.midalor.sdk.loggedout";
    private static final String KEY_CAL_OPT_OUT = "co.midalor.sdk.caloptout";

    private Context context;
    private final RaveAuthenticationManagerImpl authManager;
    private final RaveAuthRESTAPI restAPI;
    private final RaveMetaUser metaUser;
    private String volatileRaveId;

    public RaveLoginSystem(Context context, RaveAuthenticationManagerImpl authManager, RaveAuthRESTAPI restAPI) {
        this.context = context;
        this.authManager = authManager;
        this.restAPI = restAPI;
        SharedPreferences prefs = getPrefs();
        this.metaUser = new RaveMetaUser(prefs.getString(KEY_SID, null), prefs.getString(KEY_RAVE_ID, null),
                RaveUser.RaveUserState.valueOf(prefs.getString(KEY_STATE, RaveUser.RaveUserState.NONE.name())),
                prefs.getString(KEY_DISPLAY_NAME, null));
    }

    public void setContext(Context context) {
        this.context = context;
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private void saveMetaUser() {
        getPrefs().edit()
                .putString(KEY_SID, metaUser.getSid())
                .putString(KEY_RAVE_ID, metaUser.getRaveId())
                .putString(KEY_STATE, metaUser.getState().name())
                .putString(KEY_DISPLAY_NAME, metaUser.getDisplayName())
                .commit();
    }

    public RaveMetaUser getMetaUser() {
        return metaUser;
    }

    /**
     * The SDK's start: restores the stored session or gets a new one, then reports the user as
     * logged in.
     */
    public void didInitialize(final RaveCompletionListener listener) {
        run(new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException error) {
                if (error == null && metaUser.getSid() != null) {
                    authManager.fireLoginStatusUpdated(RaveLoginStatusListener.RaveLoginStatus.LOGGED_IN, null);
                }
                complete(listener, error);
            }
        });
    }

    /**
     * A session that could not be had offline is tried again once the network is back.
     */
    public void didNetworkChange(RaveCompletionListener listener) {
        if (metaUser.getSid() == null && MidaLor.isNetworkAvailable()) {
            didInitialize(listener);
        } else {
            complete(listener, null);
        }
    }

    public void onStart(RaveCompletionListener listener) {
        run(listener);
    }

    private void run(final RaveCompletionListener listener) {
        if (metaUser.getSid() != null) {
            // Offline the stored session stands as it is.
            if (!MidaLor.isNetworkAvailable()) {
                complete(listener, null);
                return;
            }
            MidaLor.usersManager.updateCurrent(listener);
        } else if (getPrefs().getBoolean(KEY_LOGGED_OUT, false) && !RaveSettings.getAsBoolean(RaveSettings.General.AutoGuestLogin)) {
            complete(listener, null);
        } else if (!MidaLor.isNetworkAvailable()) {
            complete(listener, new RaveNoNetworkException("RSNoInternetConnectionErrorStr"));
        } else if (metaUser.getRaveId() != null) {
            createSession(metaUser.getRaveId(), listener);
        } else {
            initVolatileRaveId();
            loginAsGuest(volatileRaveId, listener);
        }
    }

    /**
     * Registers a guest account with the given uuid (null lets the server choose one), creates a
     * session for it and takes that session.
     */
    public void loginAsGuest(String uuid, final RaveCompletionListener listener) {
        restAPI.registerAnonymous(uuid, new RaveAuthRESTAPI.AuthUserListener() {
            @Override
            public void onComplete(User user, RaveException error) {
                if (error != null) {
                    complete(listener, error);
                    return;
                }
                MidaLor.getManager().getMeManager().getCache().saveUser(UserKind.ACTIVE, user);
                onUserUpdated(user, null);
                createSession(user.getUuid(), listener);
            }
        });
    }

    /**
     * Creates a session for the user and takes it.
     */
    private void createSession(String raveId, final RaveCompletionListener listener) {
        restAPI.createSession(null, raveId, new RaveAuthRESTAPI.AuthSidListener() {
            @Override
            public void onComplete(String sid, RaveException error) {
                if (error != null) {
                    complete(listener, error);
                } else {
                    onNewSID(sid, null, false, listener);
                }
            }
        });
    }

    /**
     * The server no longer knows the session: a new one is made for the same user, or a new guest
     * when there is no user.
     */
    public void invalidSID(RaveCompletionListener listener) {
        metaUser.setSid(null);
        saveMetaUser();
        run(listener);
    }

    /**
     * Takes a new session and fetches its user; when the user changed, the cached data of the
     * previous one is dropped.
     */
    public void onNewSID(String sid, String pluginKeyName, boolean merged, final RaveCompletionListener listener) {
        RaveLog.d(TAG, "New session" + (pluginKeyName != null ? " with " + pluginKeyName : "") + (merged ? " after a merge" : ""));
        final String previousRaveId = metaUser.getRaveId();
        metaUser.setSid(sid);
        saveMetaUser();
        getPrefs().edit().putBoolean(KEY_LOGGED_OUT, false).commit();
        MidaLor.usersManager.updateCurrent(new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException error) {
                if (error == null && previousRaveId != null && !previousRaveId.equals(metaUser.getRaveId())) {
                    MidaLor.getManager().getCachePolicy().resetForNewUser();
                }
                complete(listener, error);
            }
        });
    }

    public void onSIDDeleted(RaveCompletionListener listener) {
        metaUser.setSid(null);
        saveMetaUser();
        complete(listener, null);
    }

    /**
     * The current user was saved: the meta user follows it.
     */
    public void onUserUpdated(User user, RaveCompletionListener listener) {
        metaUser.setRaveId(user.getUuid());
        metaUser.setState(RaveMetaUser.stateOf(user.getState()));
        metaUser.setDisplayName(user.getDisplayName());
        saveMetaUser();
        complete(listener, null);
    }

    /**
     * Forgets the signed-in user; with clearStore also the user data in the local store.
     */
    public void clearCache(boolean clearStore) {
        metaUser.setSid(null);
        metaUser.setRaveId(null);
        metaUser.setState(RaveUser.RaveUserState.NONE);
        metaUser.setDisplayName(null);
        saveMetaUser();
        RaveAccessTokenManager.clearCache(context);
        if (clearStore) {
            MidaLor.getManager().getMeManager().getCache().clear();
        }
    }

    public void logOutAndClearCache(final RaveCompletionListener listener) {
        clearCache(false);
        getPrefs().edit().putBoolean(KEY_LOGGED_OUT, true).commit();
        MidaLor.getManager().getCachePolicy().onLogout();
        authManager.fireLoginStatusUpdated(RaveLoginStatusListener.RaveLoginStatus.LOGGED_OUT, null);
        if (RaveSettings.getAsBoolean(RaveSettings.General.AutoGuestLogin)) {
            didInitialize(listener);
        } else {
            complete(listener, null);
        }
    }

    public void initVolatileRaveId() {
        volatileRaveId = RaveAuthenticationManagerImpl.createUUID();
    }

    public String getVolatileRaveId() {
        return volatileRaveId;
    }

    /**
     * No other app on this device shares a login with this one, so there is nothing to take over.
     */
    public void checkCAL(RaveCompletionListener listener) {
        complete(listener, null);
    }

    public RaveAuthenticationManager.RaveCALState getCALState() {
        return getPrefs().getBoolean(KEY_CAL_OPT_OUT, false) ? RaveAuthenticationManager.RaveCALState.STATE_OPTED_OUT
                : RaveAuthenticationManager.RaveCALState.STATE_NONE;
    }

    public void setCALOptOut(boolean optOut) {
        getPrefs().edit().putBoolean(KEY_CAL_OPT_OUT, optOut).commit();
    }

    private void complete(RaveCompletionListener listener, RaveException error) {
        if (listener != null) {
            try {
                listener.onComplete(error);
            } catch (Throwable t) {
                RaveLog.e(TAG, "Error calling onComplete for listener " + listener.getClass().getName(), t);
            }
        }
    }
}
