package com.telvator.bfglib.bfgreporting;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;

import com.telvator.bfglib.bfgutils.bfgLog;

/**
 * The library's view of the SDK's login: which of its logins the user is signed in with; and the
 * sign-in flow's events (a scene shown, a tap of the user), written to the library's log.
 */
public class bfgRave {
    private static final String TAG = "bfgAuthFlow";

    /** The SDK's plugin keys and the names the library gives them. */
    private static final String[][] PLUGINS = {{"BigFish", "big_fish"}, {"Facebook", "facebook"}, {"Google+", "google"}, {"Google", "google"}};

    private static final bfgRave instance = new bfgRave();

    public static bfgRave sharedInstance() {
        return instance;
    }

    /**
     * @return "big_fish", "facebook" or "google" for the connected plugin the user is
     *         authenticated with, else null
     */
    public String getCurrentAuthenticatedPlugin() {
        if (!MidaLor.isAuthenticated()) {
            return null;
        }
        for (String[] plugin : PLUGINS) {
            Object connectPlugin = MidaLor.authenticationManager.getConnectPlugin(plugin[0]);
            if (connectPlugin != null && ((RaveConnectPlugin) connectPlugin).getLastKnownReadiness()) {
                return plugin[1];
            }
        }
        return null;
    }

    public void logSceneShown(String sceneName) {
        bfgLog.d(TAG, "scene shown: " + sceneName);
    }

    public void logUserTap(String sceneName, String tap) {
        bfgLog.d(TAG, "tap: " + sceneName + " / " + tap);
    }

    public void logUserTap(String tap) {
        bfgLog.d(TAG, "tap: " + tap);
    }
}
