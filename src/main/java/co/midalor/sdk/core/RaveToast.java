/*
 * Shows SDK toasts through one static RaveToastDisplay shared by all calls, created lazily as
 * RaveToastImplementation unless setImplementation supplied another first. While
 * RaveSettings.UI.HidesRaveElements is true, every method returns at once, including
 * setImplementation, so a replacement set then is dropped.
 */
package co.midalor.sdk.core;

import android.content.Context;

import co.midalor.sdk.RaveAssetsContext;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.ui.RaveToastDisplay;
import co.midalor.sdk.ui.RaveToastImplementation;

public class RaveToast {
    private static RaveToastDisplay impl;

    public static void showToast(Context context, String message) {
        if (RaveSettings.getAsBoolean(RaveSettings.UI.HidesRaveElements)) {
            return;
        }
        if (impl == null) {
            impl = new RaveToastImplementation();
        }
        impl.showToast(context, message);
    }

    public static void showWelcomeToast(Context context, boolean isSignup) {
        if (RaveSettings.getAsBoolean(RaveSettings.UI.HidesRaveElements)) {
            return;
        }
        if (impl == null) {
            impl = new RaveToastImplementation();
        }
        RaveUser user = RaveUsers.getCurrent();

        String username = user.getDisplayName();

        // A null or empty display name shows nothing; on signup the text is greeting, comma, name,
        // so greeting "Hi" and name "Ana" give "Hi, Ana".
        if (username != null && username.compareTo("") != 0) {
            if (isSignup) {
                RaveAssetsContext assetsContext = RaveAssetsContext.getInstance();
                String greeting = assetsContext.getString(context, "Welcome");

                impl.showToast(context, String.format("%s, %s", greeting, username));
            } else {
                impl.showWelcomeUserToast(context, username);
            }
        }
    }


    public static void setImplementation(RaveToastDisplay impl) {
        if (RaveSettings.getAsBoolean(RaveSettings.UI.HidesRaveElements)) {
            return;
        }
        RaveToast.impl = impl;
    }
}
