package co.midalor.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import co.midalor.sdk.core.RaveAppDataKeysManager;
import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.core.RaveContactsManager;
import co.midalor.sdk.core.RaveFollowersManager;
import co.midalor.sdk.core.RaveFriendsManager;
import co.midalor.sdk.core.RaveGiftsManager;
import co.midalor.sdk.core.RaveGroupsManager;
import co.midalor.sdk.core.RaveLeaderboardsManager;
import co.midalor.sdk.core.RavePromotionsManager;
import co.midalor.sdk.core.RaveSharingManager;
import co.midalor.sdk.core.RaveTwoFactorAuthenticationManager;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.core.RaveUsersManager;
import co.midalor.sdk.internal.Constants;
import co.midalor.sdk.internal.RaveSystemManager;
import co.midalor.sdk.internal.core.RaveCoreAuthentication;
import co.midalor.sdk.internal.core.auth.RaveMetaUser;
import co.midalor.sdk.ui.RaveDefaultMessageDisplay;
import co.midalor.sdk.ui.RaveDefaultProgressDisplay;
import co.midalor.sdk.ui.RaveMessageDisplay;
import co.midalor.sdk.ui.RaveProgressDisplay;
import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The SDK's entry point: the managers, the start from the app's config, and the activity
 * lifecycle. The managers exist from the first activity start (or the start itself);
 * initializeRaveWithConfig starts the SDK on the settings of the config (store, server gateway,
 * action pipeline) and gets a session from the server.
 */
public class MidaLor {
    private static final String TAG = "MidaLor";

    private static final String PREFERENCES_NAME = "MidaLor";
    private static final String PREF_KEY_DEVICE_ID = "co.midalor.sdk.deviceid";

    public static RaveUsersManager usersManager;
    public static RaveAuthenticationManager authenticationManager;
    public static RaveFriendsManager friendsManager;
    public static RaveFollowersManager followersManager;
    public static RaveGroupsManager groupsManager;
    public static RaveContactsManager contactsManager;
    public static RaveSharingManager sharingManager;
    public static RaveGiftsManager giftsManager;
    public static RaveLeaderboardsManager leaderboardsManager;
    public static RaveTwoFactorAuthenticationManager twoFactorAuthenticationManager;
    public static RaveAppDataKeysManager appDataKeysManager;
    public static RavePromotionsManager promotionsManager;

    private static RaveSystemManager systemManager;
    private static Activity startedActivity;
    private static boolean initialized;
    private static RaveProgressDisplay progressDisplay;
    private static RaveMessageDisplay messageDisplay = new RaveDefaultMessageDisplay();

    /**
     * @throws RuntimeException before the SDK is started
     */
    public static RaveSystemManager getManager() {
        if (systemManager == null) {
            throw new RuntimeException("MidaLor has not been started");
        }
        return systemManager;
    }

    /**
     * Loads the settings from the config (a JSON object, see RaveSettings.load), starts the SDK if needed and initializes the managers. Without a
     * stream the raw resource named by Constants is read, if the app has one.
     */
    public static void initializeRaveWithConfig(Context context, InputStream config, final RaveCompletionListener listener) {
        Context appContext = context.getApplicationContext();
        if (config == null) {
            int id = appContext.getResources().getIdentifier(Constants.CONFIG_RAW_FILE_NAME, Constants.CONFIG_RAW_FILE_TYPE, appContext.getPackageName());
            if (id != 0) {
                config = appContext.getResources().openRawResource(id);
            }
        }
        if (config != null) {
            try {
                RaveSettings.load(new JSONObject(readFully(config)));
            } catch (Exception e) {
                RaveLog.e(TAG, "Could not read the config", e);
                if (listener != null) {
                    listener.onComplete(new RaveException("Could not read the config", e));
                }
                return;
            }
        }
        RaveSystemManager.createManagers(appContext);
        synchronized (MidaLor.class) {
            if (systemManager == null) {
                systemManager = new RaveSystemManager(appContext);
                if (startedActivity != null) {
                    systemManager.onStart(startedActivity);
                }
            }
        }
        systemManager.initialize(new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException error) {
                initialized = error == null;
                if (listener != null) {
                    listener.onComplete(error);
                }
            }
        });
    }

    private static String readFully(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Called by the app's activities when they start: the SDK follows this activity.
     */
    public static void onStart(Activity activity) {
        RaveSystemManager.createManagers(activity.getApplicationContext());
        startedActivity = activity;
        messageDisplay.onStart(activity);
        if (systemManager != null) {
            systemManager.onStart(activity);
        }
    }

    public static void onStop(Activity activity) {
        if (activity == null || activity == startedActivity) {
            startedActivity = null;
        }
        if (systemManager != null) {
            systemManager.onStop(activity);
        }
        messageDisplay.onStop();
    }

    public static void onStop() {
        onStop(null);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static RaveUser getCurrentUser() {
        return usersManager.getCurrent();
    }

    private static RaveMetaUser getMetaUser() {
        return ((RaveCoreAuthentication) authenticationManager).getMetaUser();
    }

    public static boolean isLoggedIn() {
        return authenticationManager != null && authenticationManager.isLoggedIn();
    }

    public static boolean isAuthenticated() {
        return isLoggedIn() && getMetaUser().getState() == RaveUser.RaveUserState.AUTHENTICATED;
    }

    public static boolean isPersonalized() {
        return isLoggedIn() && getMetaUser().getState() == RaveUser.RaveUserState.PERSONALIZED;
    }

    public static boolean isLoggedInAsGuest() {
        return isLoggedIn() && getMetaUser().getState() == RaveUser.RaveUserState.ANONYMOUS;
    }

    /** The older login-provider API's name for a connect plugin's readiness, as last checked. */
    public static boolean isProviderReady(String pluginKeyName) {
        return isPluginReady(pluginKeyName);
    }

    /**
     * Logs in with the registered connect plugin of that key name (see RaveAuthenticationManager.loginWith).
     */
    public static void loginWith(String pluginKeyName, RaveCompletionListener listener) {
        authenticationManager.loginWith(pluginKeyName, listener);
    }

    /**
     * Connects the logged-in user to the connect plugin of that key name, under its conflict policy.
     */
    public static void connectTo(String pluginKeyName, RaveCompletionListener listener) {
        authenticationManager.connectTo(pluginKeyName, listener);
    }

    /**
     * The plugin's readiness as last checked; false for a plugin not registered.
     */
    public static boolean isPluginReady(String pluginKeyName) {
        return authenticationManager.lastKnownReadinessOf(pluginKeyName);
    }

    public static void checkReadinessOf(String pluginKeyName, RaveAuthenticationManager.RaveReadinessListener listener) {
        authenticationManager.checkReadinessOf(pluginKeyName, listener);
    }

    /**
     * True while no user or a guest user is signed in.
     */
    public static boolean isAnonymous() {
        return authenticationManager == null || authenticationManager.isAnonymous();
    }

    /**
     * Logs in as a new guest user, with a new session.
     */
    public static void loginAsGuest(RaveCompletionListener listener) {
        authenticationManager.loginAsGuest(null, listener);
    }

    /**
     * Ends the session on the server and forgets the signed-in user.
     */
    public static void logOut(RaveCompletionListener listener) {
        authenticationManager.logOut(listener);
    }

    /**
     * True when the app is built debuggable.
     */
    public static boolean isDebugMode() {
        return systemManager != null && (systemManager.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * The SDK works from its local store while there is no network.
     */
    public static boolean isOfflineMode() {
        return !isNetworkAvailable();
    }

    public static boolean isNetworkAvailable() {
        return systemManager != null && isNetworkAvailable(systemManager.getContext());
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A random identifier made on the first call and kept in the app's preferences.
     */
    public static synchronized String getDeviceId() {
        SharedPreferences prefs = getManager().getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String deviceId = prefs.getString(PREF_KEY_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(PREF_KEY_DEVICE_ID, deviceId).commit();
        }
        return deviceId;
    }

    /**
     * The current activity, or null when there is none or it is finishing or destroyed.
     */
    public static Activity getSafeCurrentActivity() {
        Activity activity = systemManager == null ? null : systemManager.getCurrentActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        return activity;
    }

    public static RaveProgressDisplay getProgress() {
        if (progressDisplay == null) {
            progressDisplay = new RaveDefaultProgressDisplay();
        }
        return progressDisplay;
    }

    /**
     * Scenes and the SDK show their progress through this display from now on.
     */
    public static void setProgressDisplay(RaveProgressDisplay display) {
        progressDisplay = display;
    }

    /**
     * Scene files may use the tag from now on; the builder class makes its views.
     */
    public static void addCustomViewBuilder(String tagName, Class<? extends IXMLSceneConcreteViewBuilder> builderClass) {
        XMLSceneViewFactory.getInstance().addBuilder(tagName, builderClass);
    }

    public static RaveMessageDisplay getMessageDisplay() {
        return messageDisplay;
    }
}
