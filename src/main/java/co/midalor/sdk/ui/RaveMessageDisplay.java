package co.midalor.sdk.ui;

import android.app.Activity;

import co.midalor.sdk.RaveException;

public interface RaveMessageDisplay {
    /**
     * Receives the zero-based index of the option the user picked.
     */
    public interface ResponseHandler {
        public void onResponse(int index);
    }

    public interface ConfirmHandler {
        public void onConfirm(boolean confirmed);
    }

    /**
     * Show error alert.
     *
     * @param error Error to show.
     */
    void showError(RaveException error);

    /**
     * Show simple message alert.
     *
     * @param stringId String ID of the message.
     */
    void showMessage(CharSequence stringId);

    /**
     * Show a simple OK/Cancel confirmation dialog built from the provided properties.
     *
     * @param title the title for the dialog
     * @param message the message body for the dialog
     * @param handler will receive the confirmation response
     */
    public void showConfirmationMessage(CharSequence title, CharSequence message, final ConfirmHandler handler);

    public void showConfirmationMessage(CharSequence title, CharSequence message, final CharSequence[] options,
                                        final ResponseHandler handler);

    public void showPositiveNegativeMessage(CharSequence title, CharSequence message, final CharSequence[] options,
                                            final ResponseHandler responseHandler);

    /**
     * The activity passed here hosts the dialogs shown afterwards.
     */
    public void onStart(Activity activity);

    /**
     * Called when the activity stops. An open dialog may be dismissed here and shown again on the
     * next onStart.
     */
    public void onStop();
}
