package co.midalor.sdk.ui;

import android.content.Context;

/**
 * Shows the SDK's toasts (RaveToast).
 */
public interface RaveToastDisplay {

    void showToast(Context context, String message);

    void showWelcomeUserToast(Context context, String message);
}
