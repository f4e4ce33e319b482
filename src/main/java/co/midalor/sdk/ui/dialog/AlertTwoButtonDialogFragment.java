/*
 * Wraps a two-button alert dialog in a fragment and forwards button taps to the host activity when
 * that activity implements Listener. The static factory stores the title, message and button texts
 * in the arguments bundle, and onCreateDialog reads them back, so the dialog can be rebuilt from
 * those values when the framework recreates the fragment. The left text labels the negative button
 * and the right text labels the positive one. show(FragmentManager) adds the fragment only if no
 * fragment with this class's tag is already present.
 */
package co.midalor.sdk.ui.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * A dialog fragment wrapping an Alert dialog which includes a title, message, and two buttons.
 */
public class AlertTwoButtonDialogFragment extends DialogFragment {

    private static final String TAG = AlertTwoButtonDialogFragment.class.getSimpleName();
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_LEFT_BTN = "leftBtn";
    private static final String ARG_RIGHT_BTN = "rightBtn";

    /**
     * Set only in onAttach, and only when the activity implements Listener; if it stays null,
     * button taps do nothing beyond the dialog's own handling.
     */
    private Listener listener;

    private DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (null == listener) {
                return;
            }

            // Only the positive and negative buttons are set on the dialog, so other button codes
            // fall through without a callback.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    listener.onPositiveButtonClick();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    listener.onNegativeButtonClick();
                    break;
            }
        }
    };

    public static AlertTwoButtonDialogFragment newAlertDialog(String title, String message,
                                                               String leftBtnText, String rightBtnText) {
        AlertTwoButtonDialogFragment frag = new AlertTwoButtonDialogFragment();

        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_LEFT_BTN, leftBtnText);
        args.putString(ARG_RIGHT_BTN, rightBtnText);
        // The texts go into arguments rather than fields, because the framework keeps arguments
        // across fragment recreation.
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof Listener) {
            listener = (Listener) activity;
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        final FragmentActivity activity = getActivity();
        // The theme is fixed to the holo light alert style rather than taken from the activity's
        // theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
        Bundle args = getArguments();

        // Reads arguments without a null check, so this requires that the fragment was created
        // through newAlertDialog. Left maps to negative and right to positive, so
        // newAlertDialog("T", "M", "No", "Yes") gives a "Yes" tap that calls
        // onPositiveButtonClick.
        builder.setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_MESSAGE))
                .setNegativeButton(args.getString(ARG_LEFT_BTN), mOnClickListener)
                .setPositiveButton(args.getString(ARG_RIGHT_BTN), mOnClickListener);

        AlertDialog dialog = builder.create();
        // Touches outside the dialog do not dismiss it, so the user has to reach a decision
        // through the buttons or another dismiss path.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public AlertDialog getDialog() {
        // The cast holds because onCreateDialog returns an AlertDialog.
        return (AlertDialog) super.getDialog();
    }

    public void show(FragmentManager manag) {
        // Every instance uses the same class tag, so through this method at most one of these
        // dialogs is added to a given manager at a time, and later calls are ignored while one is
        // present.
        Fragment frag = manag.findFragmentByTag(TAG);
        if (null == frag) {
            super.show(manag, TAG);
        }
    }

    public interface Listener {
        public void onNegativeButtonClick();

        public void onPositiveButtonClick();
    }
}
