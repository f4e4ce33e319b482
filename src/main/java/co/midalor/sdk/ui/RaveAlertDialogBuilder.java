package co.midalor.sdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * A builder class which allows for easy creation of alerts.
 * Supports up to 2 buttons and tries to follow the Builder design pattern (buildAndShow)
 *
 * Recommended usage:
 * 1. Create alert builder
 * 2. Specify message
 * 3. Specify number of buttons and callbacks
 * 4. Finish optional arguments
 * 5. build and show dialog
 *
 * Sample code for a yes/no question
 *
 * alertBuilder = new RaveAlertDialogBuilder()
 *                            .setMessage("Did you like this tutorial?")
 *                            .setNegativeButton("Nope", new DialogInterface.OnClickListener() {
 *                                     @Override
 *                                      public void onClick (DialogInterface dialog, int which){
 *                                          //respond to nope being pressed
 *                                      }
 *                                  })
 *                            .setPositiveButton("Sure", new DialogInterface.OnClickListener() {
 *                                     @Override
 *                                      public void onClick (DialogInterface dialog, int which){
 *                                          //respond to sure being pressed
 *                                      }
 *                                   });
 *
 * AlertDialog dialog = alertBuilder.buildAndShow(MainActivity.this);
 *
 */
public class RaveAlertDialogBuilder {
    /**
     * Every field stays null until its setter is called, and buildAndShow passes only non-null
     * fields to the platform builder, so unset options keep the AlertDialog defaults.
     */
    private CharSequence title;
    private CharSequence message;
    private AlertButton positiveButton;
    private AlertButton negativeButton;
    private DialogInterface.OnCancelListener cancelListener;
    /**
     * Boxed so that null means cancelability was never set and the platform default applies.
     */
    private Boolean cancelable;
    private View view;
    private CharSequence[] items;
    private DialogInterface.OnClickListener itemListener;

    /**
     * Sets the title of the alert window to the provided value
     * @param title the string that will be rendered as the alert's title.
     * @return this builder
     */
    public RaveAlertDialogBuilder setTitle(final CharSequence title) {
        // Passing null clears an earlier title, since buildAndShow skips null fields.
        this.title = title;
        return this;
    }

    /**
     * Sets the message strings of the alert window to the provided values.
     * Strings can be placed on separate lines by utilizing line breaks.
     * @param message a string that will be rendered below the alert's title string.
     * @return this builder
     */
    public RaveAlertDialogBuilder setMessage(final CharSequence message) {
        this.message = message;
        return this;
    }

    /**
     * Specifies which callback to utilize when the positive button is clicked,
     * and which string to utilize as the button's label
     * @param buttonTitle the string that will be rendered as the button's label
     * @param listener action which is implemented when OK button is pressed
     * @return this builder
     */
    public RaveAlertDialogBuilder setPositiveButton(final CharSequence buttonTitle, final DialogInterface.OnClickListener listener) {
        // A second call replaces the earlier button. A null label or listener is stored as given.
        positiveButton = new AlertButton(buttonTitle, listener);
        return this;
    }

    /**
     * Specifies which callback to utilize when the negative button is clicked,
     * and which string to utilize as the button's label
     * @param buttonTitle the string that will be rendered as the button's label
     * @param listener action which is implemented when CANCEL button is pressed
     * @return this builder
     */
    public RaveAlertDialogBuilder setNegativeButton(final CharSequence buttonTitle, final DialogInterface.OnClickListener listener) {
        negativeButton = new AlertButton(buttonTitle, listener);
        return this;
    }

    /**
     * Specifies a action for canceling on event
     * @param listener Provide the action to be executed
     */
    public RaveAlertDialogBuilder setOnCancelListener(final DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
        return this;
    }

    /**
     * Sets if the dialog is cancelable
     * @param cancelable whether the dialog can be cancelled
     */
    public RaveAlertDialogBuilder setCancelable(final boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * Sets a custom view for the layout
     * @param view the custom view
     */
    public RaveAlertDialogBuilder setView(final View view) {
        this.view = view;
        return this;
    }

    /**
     * Shows the entries as a list and reports each tap to the listener with the index of the
     * tapped entry.
     */
    public RaveAlertDialogBuilder setItems(final CharSequence[] items, final DialogInterface.OnClickListener listener) {
        // The array is kept by reference, so changes made to it before buildAndShow show up in the
        // list. The listener may be null.
        this.items = items;
        itemListener = listener;
        return this;
    }

    /**
     * Constructs the actual alert window using the information provided to the builder
     * and shows it on the screen.
     * @param context is the base context that all resources and dialogs will utilize
     * @return an alert window which contains all the attributes set by the builder
     */
    public AlertDialog buildAndShow(Context context) {
        // The context must be able to host a window, such as an Activity. This method must run on
        // the main thread because it shows the dialog.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        //If title is provided, build alert with title
        if (title != null) {
            dialogBuilder.setTitle(title);
        }

        //If message is provided, build alert with message
        if (message != null) {
            dialogBuilder.setMessage(message);
        }

        if (positiveButton != null) {
            dialogBuilder.setPositiveButton(positiveButton.text, positiveButton.onClickListener);
        }

        if (negativeButton != null) {
            dialogBuilder.setNegativeButton(negativeButton.text, negativeButton.onClickListener);
        }

        if (cancelListener != null) {
            dialogBuilder.setOnCancelListener(cancelListener);
        }

        if (cancelable != null) {
            dialogBuilder.setCancelable(cancelable);
        }

        if (items != null) {
            dialogBuilder.setItems(items, itemListener);
        }

        if (view != null) {
            dialogBuilder.setView(view);
        }

        // show() both creates and displays the dialog. The builder keeps its state, so calling
        // buildAndShow again shows another dialog with the same options.
        return dialogBuilder.show();
    }

    /**
     * Pairs a button label with its click listener until buildAndShow reads them.
     */
    private class AlertButton {
        private CharSequence text;
        private DialogInterface.OnClickListener onClickListener;

        public AlertButton(CharSequence text, DialogInterface.OnClickListener onClickListener) {
            this.text = text;
            this.onClickListener = onClickListener;
        }
    }

}
