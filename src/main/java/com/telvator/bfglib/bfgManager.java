package com.telvator.bfglib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import co.midalor.sdk.MidaLor;

import com.telvator.bfglib.bfgutils.bfgLog;

/**
 * The library's manager: the game's activity its dialogs show over, the main thread its work is
 * posted to, and the web pages (privacy, terms, any link) it opens in the device's browser.
 */
public class bfgManager {
    private static final String TAG = "bfgManager";

    static final String PRIVACY_URL = "http://www.telvator.com/company/privacy.html";
    static final String TERMS_URL = "http://www.telvator.com/company/terms.html";

    private static bfgManager instance;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized bfgManager sharedInstance() {
        if (instance == null) {
            instance = new bfgManager();
        }
        return instance;
    }

    /** The game's current activity, or null when there is none. */
    public static Activity getParentViewController() {
        return MidaLor.getSafeCurrentActivity();
    }

    public static void postRunnable(Runnable task) {
        mainHandler.post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        mainHandler.postDelayed(task, delayMillis);
    }

    public void showPrivacy() {
        showWebBrowser(PRIVACY_URL);
    }

    public void showTerms() {
        showWebBrowser(TERMS_URL);
    }

    public void showWebBrowser(String url) {
        Activity activity = getParentViewController();
        if (activity == null) {
            bfgLog.e(TAG, "No activity to open " + url + " from");
            return;
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
