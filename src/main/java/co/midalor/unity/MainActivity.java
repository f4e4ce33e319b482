/*
 * Starts the MidaLor SDK after the superclass start, then installs a new two-factor URL handler on
 * every start, so the handler set last replaces earlier ones. A configuration change is handled as
 * an SDK stop followed by a start.
 */
package co.midalor.unity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveTwoFactorAuthenticationURLHandler;

import com.unity3d.player.UnityPlayerActivity;

/**
 * Ties the MidaLor SDK lifecycle to the Unity player activity, and routes two-factor
 * authentication links to an external viewer.
 */
public class MainActivity extends UnityPlayerActivity {

    @Override protected void onStart() {
        super.onStart();
        MidaLor.onStart(this);

        MidaLor.twoFactorAuthenticationManager.setUrlHandler(new RaveTwoFactorAuthenticationURLHandler() {
            @Override
            public boolean canHandleURL(String theURL) {
                // Accepts any URL without checking it, so every URL reaches handleUrl.
                return true;
            }

            @Override
            public void handleUrl(String theURL) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                // Needed because the intent is started from the application context rather than an
                // activity, and Android requires a new task when starting an activity from a
                // non-activity context.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setData(Uri.parse(theURL));
                getApplication().startActivity(i);
            }
        });

    }

    @Override
    protected void onStop() {
        // The SDK is stopped before the superclass stop, the reverse of onStart, which starts it
        // after the superclass start.
        MidaLor.onStop(this);
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Restarts the SDK with this activity but does not reinstall the URL handler, which only
        // onStart does.
        MidaLor.onStop(this);
        MidaLor.onStart(this);
    }
}
