package co.midalor.sdk.internal.core.auth;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.internal.Constants;
import co.midalor.sdk.internal.RaveAccessTokenManager;
import co.midalor.sdk.internal.core.RaveAuthenticationManagerImpl;
import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.internal.net.action.v2.enums.UserKind;
import co.midalor.sdk.login.RaveLoginStatusListener;
import co.midalor.util.logger.RaveLog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the session: the session id, rave id, account state and display name of the signed-in
 * user, stored in the app's preferences so that a later start restores them. Without a session it
 * gets one: a new guest account on the server (register, then a session for it), unless the user
 * logged out and RaveAutoGuestLogin is off. With a session it checks it by fetching the current
 * user.
 * The login is shared with the publisher's other apps on the device through a record in the shared
 * storage (the cross-app login): with the storage permission each login writes it, and a check takes
 * over another app's login when this app has only a guest (merged into it) or no user.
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
    private static final String CAL_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String CAL_FILE_NAME = "login.json";
    private static final int CAL_PERMISSION_REQUEST = 0x4341;

    private Context context;
    private final RaveAuthenticationManagerImpl authManager;
    private final RaveAuthRESTAPI restAPI;
    private final RaveMetaUser metaUser;
    private String volatileRaveId;
    private boolean loggingOut;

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
     * when there is no user. Without a session one is already being made, or the user signed out;
     * a session that a sign-out is deleting is not made again.
     */
    public void invalidSID(RaveCompletionListener listener) {
        if (loggingOut || metaUser.getSid() == null) {
            complete(listener, null);
            return;
        }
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
        // A guest does not replace another user's shared login.
        JSONObject shared = hasCALPermission() ? readCALRecord() : null;
        boolean guest = metaUser.getState() == RaveUser.RaveUserState.ANONYMOUS;
        if (hasCALPermission() && (!guest || shared == null || shared.optBoolean("anonymous") || shared.optString("uuid").equals(user.getUuid()))) {
            try {
                writeCALRecord(new JSONObject().put("uuid", user.getUuid()).put("username", user.getUsername())
                        .put("anonymous", guest)
                        .put("device", MidaLor.getDeviceId())
                        .put("app", RaveSettings.get(RaveSettings.General.ApplicationID)));
            } catch (JSONException e) {
                RaveLog.e(TAG, "Could not share the login", e);
            }
        }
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

    /**
     * The session is being deleted on the server for a sign-out, which logOutAndClearCache ends.
     */
    public void willLogOut() {
        loggingOut = true;
    }

    public void logOutAndClearCache(final RaveCompletionListener listener) {
        loggingOut = false;
        // The publisher's other apps no longer take over a login that ended here.
        JSONObject shared = hasCALPermission() ? readCALRecord() : null;
        if (shared != null && shared.optString("uuid").equals(metaUser.getRaveId())) {
            getCALFile().delete();
        }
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
     * Takes over the login another app of the publisher shared, when this app has no user or a
     * guest and the shared one is not a guest: a guest is first merged into the shared user, then
     * a session for that user on the device that app registered, and this app's device is
     * registered to the user too. Without the storage permission it is asked for, and the check
     * ends.
     */
    public void checkCAL(final RaveCompletionListener listener) {
        if (getCALState() != RaveAuthenticationManager.RaveCALState.STATE_NONE) {
            Activity activity = MidaLor.getSafeCurrentActivity();
            if (getCALState() == RaveAuthenticationManager.RaveCALState.STATE_NO_PERMISSION && activity != null) {
                activity.requestPermissions(new String[] {CAL_PERMISSION}, CAL_PERMISSION_REQUEST);
            }
            complete(listener, null);
            return;
        }
        final JSONObject shared = readCALRecord();
        boolean takeOver = shared != null && !shared.optString("app").equals(RaveSettings.get(RaveSettings.General.ApplicationID))
                && !shared.optString("uuid").equals(metaUser.getRaveId())
                && (metaUser.getRaveId() == null || (metaUser.getState() == RaveUser.RaveUserState.ANONYMOUS && !shared.optBoolean("anonymous")));
        if (!takeOver) {
            complete(listener, null);
        } else if (!MidaLor.isNetworkAvailable()) {
            complete(listener, new RaveNoNetworkException("RSNoInternetConnectionErrorStr"));
        } else if (metaUser.getRaveId() != null) {
            // The guest joins the shared account, proven by the device that app registered to it.
            restAPI.mergeAccountWith(shared.optString("uuid"), shared.optString("device"), new RaveAuthRESTAPI.AuthMergeListener() {
                @Override
                public void onComplete(String mergedIntoUuid, RaveException error) {
                    if (error != null) {
                        complete(listener, error);
                    } else {
                        takeOverCAL(mergedIntoUuid, shared.optString("device"), true, listener);
                    }
                }
            });
        } else {
            takeOverCAL(shared.optString("uuid"), shared.optString("device"), false, listener);
        }
    }

    /**
     * A session for the shared user on the device the other app registered, then this app's device
     * is registered to the user too.
     */
    private void takeOverCAL(String raveId, String deviceId, final boolean merged, final RaveCompletionListener listener) {
        restAPI.createSession(null, raveId, deviceId, new RaveAuthRESTAPI.AuthSidListener() {
            @Override
            public void onComplete(String sid, RaveException error) {
                if (error != null) {
                    complete(listener, error);
                    return;
                }
                onNewSID(sid, null, merged, new RaveCompletionListener() {
                    @Override
                    public void onComplete(RaveException error) {
                        if (error != null) {
                            complete(listener, error);
                        } else {
                            restAPI.registerDeviceId(MidaLor.getDeviceId(), listener);
                        }
                    }
                });
            }
        });
    }

    public RaveAuthenticationManager.RaveCALState getCALState() {
        if (getPrefs().getBoolean(KEY_CAL_OPT_OUT, false)) {
            return RaveAuthenticationManager.RaveCALState.STATE_OPTED_OUT;
        }
        return hasCALPermission() ? RaveAuthenticationManager.RaveCALState.STATE_NONE
                : RaveAuthenticationManager.RaveCALState.STATE_NO_PERMISSION;
    }

    private boolean hasCALPermission() {
        return context.checkSelfPermission(CAL_PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }

    private File getCALFile() {
        return new File(new File(Environment.getExternalStorageDirectory(), Constants.SHARED_DATA_DIRECTORY), CAL_FILE_NAME);
    }

    /**
     * The login shared last: uuid, username, anonymous, device and app; null when there is none.
     */
    private JSONObject readCALRecord() {
        File file = getCALFile();
        try {
            return file.isFile() ? new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : null;
        } catch (IOException | JSONException e) {
            RaveLog.e(TAG, "Could not read the shared login", e);
            return null;
        }
    }

    private void writeCALRecord(JSONObject record) {
        File file = getCALFile();
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), record.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            RaveLog.e(TAG, "Could not share the login", e);
        }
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
