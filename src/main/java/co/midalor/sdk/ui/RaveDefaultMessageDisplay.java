/*
 * Shows error, message and confirmation alerts, and keeps at most one tracked dialog and its
 * builder so they survive an activity stop and start. Each show method builds a
 * RaveAlertDialogBuilder from localized strings, wires every button and cancel listener to
 * dialogCleared, and passes the builder to registerDialogBuilderAndShow, which dismisses any
 * previous dialog on the UI thread. onStart must run before any show call, because the builders
 * read the activity it stores. onStop dismisses the visible dialog but keeps the builder, so the
 * next onStart rebuilds and re-shows it unless the user closed it.
 */
package co.midalor.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import co.midalor.sdk.RaveAssetsContext;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.MidaLor;

/**
 * RaveMessageDisplay that keeps track of any message dialog it creates, so that it can be dismissed
 * when the application goes to the background and re-shown later (if it is still applicable) when
 * the application returns to the foreground. The dialog builder is cached in addition to the dialog
 * in case the dialog has been dismissed by either user or system interaction.
 */
public class RaveDefaultMessageDisplay implements RaveMessageDisplay {

    /**
     * Set only by onStart. It is used both for string lookup and for UI-thread posting, so it is
     * null until the first onStart.
     */
    private Activity activity;
    /**
     * The dialog on screen, assigned inside the UI-thread runnable. It is null after onStop, after
     * dialogCleared, or while a post is still pending.
     */
    private AlertDialog currentDialog;
    /**
     * Outlives the dialog so onStart can rebuild it. Only dialogCleared drops it, which means only
     * a user close stops the re-show.
     */
    private RaveAlertDialogBuilder currentBuilder;

    @Override
    public void showError(RaveException error) {
        // A null error is ignored and nothing is shown or tracked.
        if (error != null) {
            CharSequence errorString = RaveAssetsContext.getInstance().getString(activity, "Error");
            CharSequence okString = RaveAssetsContext.getInstance().getString(activity, "OK");
            RaveAlertDialogBuilder builder = new RaveAlertDialogBuilder();
            builder.setTitle(errorString);
            builder.setMessage(error.getLocalizedMessage());
            // A back press or outside tap cancels the dialog. Clearing here keeps onStart from
            // bringing back a dialog the user already closed.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dialogCleared();
                }
            });
            builder.setPositiveButton(okString, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialogCleared();
                }
            });
            registerDialogBuilderAndShow(builder);
        }
    }

    @Override
    public void showMessage(CharSequence message) {
        // When the top non-dialog view has a scene context, the message goes there and this class
        // tracks nothing. The local dialog is only the fallback.
        SceneContextView sceneContextView =
                MidaLor.getManager().getSceneViewManager().getTopNonDialogView();
        if (sceneContextView != null) {
            RaveSceneContext sceneContext = sceneContextView.getSceneContext();
            if (sceneContext != null) {
                sceneContext.showMessageAlertDialog(message);
                return;
            }
        }
        if (message != null) {
            RaveAlertDialogBuilder builder = new RaveAlertDialogBuilder();
            // The message is passed through getString like a key, so it is localized here rather
            // than by the caller.
            builder.setMessage(RaveAssetsContext.getInstance().getString(activity, message));
            builder.setPositiveButton(RaveAssetsContext.getInstance().getString(activity, "OK"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialogCleared();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dialogCleared();
                }
            });
            registerDialogBuilderAndShow(builder);
        }
    }

    @Override
    public void showConfirmationMessage(CharSequence title, CharSequence message, final ConfirmHandler confirmHandler) {
        // bring up a confirmation message
        if (message != null) {
            RaveAlertDialogBuilder builder = new RaveAlertDialogBuilder();
            builder.setTitle(
                    RaveAssetsContext.getInstance().getString(activity, title));
            builder.setMessage(RaveAssetsContext.getInstance().getString(activity, message));
            // Not cancelable, so it closes only through a button. Without a handler there is only
            // OK, which clears the dialog.
            builder.setCancelable(false);
            CharSequence cancelTitle = RaveAssetsContext.getInstance().getString(activity, "Cancel");
            CharSequence okTitle = RaveAssetsContext.getInstance().getString(activity, "OK");
            if (confirmHandler != null) {
                builder.setNegativeButton(cancelTitle, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The state is cleared before the handler runs. If onConfirm shows another
                        // dialog, the new builder is registered after the clear and is not wiped
                        // by it.
                        dialogCleared();
                        confirmHandler.onConfirm(false);
                    }
                });
                builder.setPositiveButton(okTitle, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialogCleared();
                        confirmHandler.onConfirm(true);
                    }
                });
            } else {
                // With no handler there is nothing to report, so OK only clears the tracked
                // dialog.
                builder.setPositiveButton(okTitle, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialogCleared();
                    }
                });
            }
            registerDialogBuilderAndShow(builder);
        }
    }

    @Override
    public void showConfirmationMessage(CharSequence title, CharSequence message, final CharSequence[] options,
                                        final ResponseHandler responseHandler) {
        // bring up a confirmation message
        RaveAlertDialogBuilder builder = new RaveAlertDialogBuilder();
        // Unlike the single-handler overload, title and message are not null-checked here.
        builder.setTitle(
                RaveAssetsContext.getInstance().getString(activity, title));
        builder.setMessage(RaveAssetsContext.getInstance().getString(activity, message));
        builder.setCancelable(false);
        // The `which` value passed to onClick is the index of the tapped entry in options. For
        // example, tapping the third entry reports 2 to the handler.
        builder.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialogCleared();
                if (responseHandler != null) responseHandler.onResponse(which);
            }
        });
        registerDialogBuilderAndShow(builder);
    }

    @Override
    public void showPositiveNegativeMessage(CharSequence title, CharSequence message, final CharSequence[] options,
                                            final ResponseHandler responseHandler) {
        RaveAlertDialogBuilder builder = new RaveAlertDialogBuilder();
        builder.setTitle(
                RaveAssetsContext.getInstance().getString(activity, title));
        builder.setMessage(RaveAssetsContext.getInstance().getString(activity, message));
        builder.setCancelable(false);
        // options must hold at least two entries, and responseHandler must be non-null, because
        // both are used without checks. The positive button reports 0 and the negative button
        // reports 1, whatever the platform's `which` value is.
        builder.setPositiveButton(RaveAssetsContext.getInstance().getString(activity, options[0]),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialogCleared();
                        responseHandler.onResponse(0);
                    }
                });
        builder.setNegativeButton(RaveAssetsContext.getInstance().getString(activity, options[1]),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                         dialogCleared();
                         responseHandler.onResponse(1);
                    }
                });
        registerDialogBuilderAndShow(builder);
    }

    /**
     * Runs from every button and cancel listener. Dropping the builder is what marks the dialog as
     * finished for good.
     */
    private void dialogCleared() {
        currentBuilder = null;
        currentDialog = null;
    }

    /**
     * Only one tracked dialog exists at a time, so any previous one is dismissed first. The
     * builder is stored at once. The previous dialog is dismissed and currentDialog is assigned
     * when the UI-thread runnable runs.
     */
    private void registerDialogBuilderAndShow(final RaveAlertDialogBuilder builder) {
        currentBuilder = builder;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentDialog != null) {
                    currentDialog.dismiss();
                }
                // buildAndShow receives the activity field as it is when the runnable runs, not
                // when the call was made.
                currentDialog = builder.buildAndShow(activity);
            }
        });
    }

    @Override
    public void onStart(final Activity a) {
        this.activity = a;
        // The dialog is re-shown only when a builder is still pending and nothing is on screen.
        // For example, if onStop dismissed the dialog, the builder is still set and currentDialog
        // is null, so the dialog is rebuilt on the new activity.
        if (currentDialog == null && currentBuilder != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // currentBuilder is read when the runnable runs, so a dialogCleared that
                    // happens in between makes this call fail on a null builder.
                    currentDialog = currentBuilder.buildAndShow(a);
                }
            });
        }
    }

    @Override
    public void onStop() {
        if (currentDialog != null) {
            // dismiss() does not fire the OnCancelListener, so currentBuilder survives for the
            // next onStart.
            currentDialog.dismiss();
            currentDialog = null;
        }
    }
}
