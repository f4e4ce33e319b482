package co.midalor.sdk.ui;

/**
 * Shows the SDK's progress while a request runs.
 */
public interface RaveProgressDisplay {

    /**
     * Called when the user cancels the progress display.
     */
    public interface CancelHandler {
        public void onCancel();
    }

    /**
     * Shows the message, replacing any progress already shown.
     *
     * @param callback told when the user cancels, or null
     */
    void show(CharSequence message, CancelHandler callback);

    void dismiss();

    /** Changes the message of the progress shown, if any. */
    void setMessage(CharSequence message);
}
