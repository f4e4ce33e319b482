/*
 * Shows a modal alert that asks for a two-factor code and hands the outcome to one callback. The
 * message and both button labels are text keys resolved through RaveAssetsContext, so a key with
 * no string resource is shown as written. The callback fires with the field's text on OK and with
 * null on Cancel or any other cancel, such as Back.
 */
package co.midalor.demoscenepack.ui.scene.impl.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import co.midalor.sdk.RaveAssetsContext;

/**
 * Asks the user for a two-factor code: the message, a field for the code, OK and Cancel. The
 * callback gets the code on OK and null on Cancel or Back.
 */
public class TwoFactorAuthDialog {

    public interface TwoFactorAuthDialogCallback {
        void onComplete(String code);
    }

    private final Activity activity;
    private final String message;
    private final TwoFactorAuthDialogCallback callback;

    public TwoFactorAuthDialog(Activity activity, String message, TwoFactorAuthDialogCallback callback) {
        this.activity = activity;
        this.message = message;
        this.callback = callback;
    }

    public void show() {
        final EditText codeField = new EditText(activity);
        // Number input only picks the keyboard; the text is never checked, so OK with nothing
        // typed passes an empty string rather than null.
        codeField.setInputType(InputType.TYPE_CLASS_NUMBER);
        RaveAssetsContext assets = RaveAssetsContext.getInstance();
        new AlertDialog.Builder(activity)
                .setMessage(assets.getString(activity, message))
                .setView(codeField)
                .setPositiveButton(assets.getString(activity, "OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onComplete(codeField.getText().toString());
                    }
                })
                .setNegativeButton(assets.getString(activity, "Cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onComplete(null);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancel and Back both report null, so the callback can tell them apart
                        // from OK but not from each other.
                        callback.onComplete(null);
                    }
                })
                .show();
    }
}
