/*
 * Dialog work is posted to the current activity's UI thread, and the one dialog field links the
 * three methods: show makes a new dialog, setMessage changes the message in it, and dismiss drops
 * it.
 */
package co.midalor.sdk.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import co.midalor.sdk.MidaLor;

/**
 * The progress display used until the app sets its own: a progress dialog on the current activity.
 */
public class RaveDefaultProgressDisplay implements RaveProgressDisplay {

    /**
     * The dialog that show last made. It is null before any show and after a dismiss.
     */
    private ProgressDialog dialog;

    @Override
    public void show(final CharSequence message, final CancelHandler callback) {
        final Activity activity = MidaLor.getSafeCurrentActivity();
        // With no current activity there is nothing to host a dialog, so the request is dropped
        // and nothing is shown.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismisses any earlier dialog first, so this display keeps at most one dialog on
                // screen.
                dismissDialog();
                dialog = new ProgressDialog(activity);
                dialog.setMessage(message);
                // Only a non-null handler lets the user cancel, so a cancel always has a handler
                // to tell.
                dialog.setCancelable(callback != null);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        callback.onCancel();
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public void dismiss() {
        Activity activity = MidaLor.getSafeCurrentActivity();
        // With no activity, the dialog is still dismissed and dropped right away, on the calling
        // thread.
        if (activity == null) {
            dismissDialog();
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
            }
        });
    }

    @Override
    public void setMessage(final CharSequence message) {
        Activity activity = MidaLor.getSafeCurrentActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The field is null when no dialog was shown or after a dismiss; the new message
                // is then ignored.
                if (dialog != null) {
                    dialog.setMessage(message);
                }
            }
        });
    }

    private void dismissDialog() {
        // isShowing skips a dialog that is already off screen. The field is cleared either way.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
