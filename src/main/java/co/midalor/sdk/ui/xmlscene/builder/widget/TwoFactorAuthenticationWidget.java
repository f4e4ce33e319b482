/*
 * Shows enable or disable controls and a status label for the current user's two-factor
 * authentication, and runs the enable or disable request after a yes/no confirmation. The
 * constructor registers a "toggle" tap handler. init has to run afterwards with the scene context:
 * it finds the views, registers the widget as a current-user observer, and draws the first state.
 * Later, userChanged redraws when the changed keys include twoFactorEnabled. Outcomes of the
 * requests go to the listener set by setListener. The views change only through updateUI, not
 * directly when a request completes.
 */
package co.midalor.sdk.ui.xmlscene.builder.widget;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveTwoFactorAuthenticationManager;
import co.midalor.sdk.core.RaveUsersManager;
import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

import java.util.Collection;
import java.util.List;

public class TwoFactorAuthenticationWidget extends AbsPWidgetBuilder implements RaveUsersManager.RaveCurrentUserObserver
{
    private static final String TAG = TwoFactorAuthenticationWidget.class.getSimpleName();
    public static final String PEGASUS_XML_TAG = "two-factor-authentication-widget";

    public void init(final RaveSceneContext sceneContext)
    {
        // The context is stored before updateUI runs, because updateUI uses it to fetch localized
        // status text.
        this.context = sceneContext;
        this.enableView = this.context.findViewByXMLId("enable-two-factor-view");
        this.disableView = this.context.findViewByXMLId("disable-two-factor-view");
        this.statusLabel = (TextView)this.context.findViewByXMLId("two-factor-status-label");
        // Registers before the first draw, so changes reported from here on trigger redraws.
        MidaLor.usersManager.addCurrentUserObserver(this);

        updateUI();
    }

    public TwoFactorAuthenticationWidget()
    {
        // Add a tap listener for the 'toggle' gesture
        this.addOnTapListener("toggle", new View.OnClickListener()
        {
            public void onClick(final View view)
            {
                // The current user's flag is read on each tap. Disabled leads to the enable
                // prompt, and enabled leads to the disable prompt.
                if (!MidaLor.getCurrentUser().isTwoFactorEnabled())
                {
                    TwoFactorAuthenticationWidget.this.showConfirmation(view, "Would you like to enable two-factor authentication?", new ConfirmationDialogCallback()
                    {
                        @Override
                        public void onConfirm(final boolean confirmed)
                        {
                            // A "No" answer ends the flow without a request or a listener call.
                            if (confirmed)
                            {
                                // Runs asynchronously; on success the completion receives the
                                // verification codes, which go to the listener unchanged.
                                MidaLor.twoFactorAuthenticationManager.enableTwoFactorAuthentication(new RaveTwoFactorAuthenticationManager.RaveActivationListener()
                                {
                                    @Override
                                    public void onComplete(final List<String> verificationCodes, final RaveException error)
                                    {
                                        // The listener is read when the completion runs, not when
                                        // the tap happens. With no listener set, the outcome,
                                        // including any error, is neither logged nor reported.
                                        if (listener != null)
                                        {
                                            if (error != null)
                                            {
                                                RaveLog.e(TAG, "Error enabling two-factor authentication: " + error.getLocalizedMessage());
                                                listener.onError(error);
                                            }
                                            else
                                            {
                                                listener.onTwoFactorEnabled(verificationCodes);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
                else
                {
                    TwoFactorAuthenticationWidget.this.showConfirmation(view, "Are you sure you wish to disable two-factor authentication?", new ConfirmationDialogCallback()
                    {
                        @Override
                        public void onConfirm(final boolean confirmed)
                        {
                            if (confirmed)
                            {
                                MidaLor.twoFactorAuthenticationManager.disableTwoFactorAuthentication(new RaveCompletionListener()
                                {
                                    @Override
                                    public void onComplete(final RaveException error)
                                    {
                                        // The same rule applies as for enabling: without a
                                        // listener, errors are not logged here.
                                        if (listener != null)
                                        {
                                            if (error != null)
                                            {
                                                RaveLog.e(TAG, "Error disabling 2FA: " + error.getLocalizedMessage());
                                                listener.onError(error);
                                            }
                                            else
                                            {
                                                listener.onTwoFactorDisabled();
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    public void setListener(final TwoFactorAuthenticationListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void userChanged(final Collection<String> keys)
    {
        // Reacts only when the change set names twoFactorEnabled; other user changes leave the
        // views as they are.
        if (keys.contains("twoFactorEnabled"))
        {
            this.updateUI();
        }
    }

    public interface TwoFactorAuthenticationListener
    {
        void onError(RaveException error);
        void onTwoFactorEnabled(List<String> verificationCodes);
        void onTwoFactorDisabled();
    }

    private void updateUI()
    {
        // Assumes a current user exists whenever the UI is redrawn.
        final boolean enabled = MidaLor.getCurrentUser().isTwoFactorEnabled();
        // Both views have to be found before either visibility changes, so a missing id leaves
        // both untouched while the label still updates.
        if (this.enableView != null && this.disableView != null)
        {
            this.enableView.setVisibility(enabled ? View.GONE : View.VISIBLE);
            this.disableView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
        if (this.statusLabel != null)
        {
            // The label text comes from the scene context's localized strings, keyed by the
            // enabled state.
            this.statusLabel.setText(this.context.getLocalizedString(enabled ? "RSTwoFactorEnabled" : "RSTwoFactorDisabled"));
        }
    }

    /**
     * Null until init runs; updateUI and its callers depend on init having set it.
     */
    private RaveSceneContext context;
    private View enableView;
    private View disableView;
    private TextView statusLabel;
    private TwoFactorAuthenticationListener listener;

    private void showConfirmation(final View view, final String message, final ConfirmationDialogCallback callback)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setMessage(message);
        // Each button reports its answer once. Dismissing the dialog any other way calls neither
        // button listener, so the callback never fires.
        builder.setPositiveButton("Yes", (dialog, which) -> callback.onConfirm(true));
        builder.setNegativeButton("No", (dialog, which) -> callback.onConfirm(false));
        builder.create().show();
    }

    private interface ConfirmationDialogCallback
    {
        void onConfirm(boolean confirmed);
    }
}
