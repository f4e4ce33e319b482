package co.midalor.demoscenepack;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import co.midalor.sdk.core.RaveTwoFactorAuthenticationURLHandler;

/**
 * Opens every two-factor provisioning URL in whatever app views it (an authenticator app or the
 * browser).
 */
public class RaveDemoURLHandler implements RaveTwoFactorAuthenticationURLHandler {

    private final Context context;

    public RaveDemoURLHandler(Context context) {
        this.context = context;
    }

    @Override
    public boolean canHandleURL(String url) {
        return true;
    }

    @Override
    public void handleUrl(String url) {
        // NEW_TASK, since the context may be the application rather than an activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
