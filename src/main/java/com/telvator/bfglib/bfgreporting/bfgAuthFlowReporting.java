package com.telvator.bfglib.bfgreporting;

import com.telvator.bfglib.bfgutils.bfgLog;

/**
 * The sign-in flow's events (a scene shown, a tap of the user), written to the library's log.
 */
public class bfgAuthFlowReporting {
    private static final String TAG = "bfgAuthFlow";

    private static final bfgAuthFlowReporting instance = new bfgAuthFlowReporting();

    public static bfgAuthFlowReporting sharedInstance() {
        return instance;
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
