/*
 * Sets up the demo scene pack on top of the SDK and drives the cross-app login permission prompts.
 * Initialization first resolves a config stream and fixes the scaling of both layout engines. It
 * then registers connect plugins and custom XML tag builders, installs the merge policy and
 * two-factor URL handler, and starts asynchronous SDK initialization. The result of that
 * initialization sets the static isInitialized flag and is forwarded to the caller.
 * checkCrossAppLogin reads the cross-app login state and leads the user through up to two
 * permission dialogs, or a timed reminder for users who opted out, with the reminder time kept in
 * default shared preferences.
 */
package co.midalor.demoscenepack;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import co.midalor.demoscenepack.ui.scene.impl.dialog.DemoProgressDialog;
import co.midalor.demoscenepack.widget.MessagesBadgeWidgetBuilder;
import co.midalor.demoscenepack.widget.ModalWindowWidgetBuilder;
import co.midalor.demoscenepack.widget.SwitchWidgetBuilder;
import co.midalor.sdk.RaveAssetsContext;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveAuthentication;
import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.util.XMLSceneUtils;

import com.valrabex.cssengine.CSSEngine;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class RaveDemoScenePack {
    /**
     * Log tag, the simple class name, used for the initialization warning.
     */
    private static final String TAG = RaveDemoScenePack.class.getSimpleName();

    /**
     * Read by isScenePackInitialized; it is set to true synchronously during initialization, then
     * overwritten with the SDK's actual result when its callback fires.
     */
    private static boolean isInitialized = false;

    /**
     * Shared preferences key for the epoch millis when the opted-out reminder was last shown; an
     * absent value reads as 0.
     */
    public static final String SHARED_PREF_PROMPT_3_LAST_SHOWN_DATE = "RaveDemo_Prompt3LastShownDate";

    /**
     * Asset name opened when the caller passes no config stream.
     */
    private static final String DEFAULT_CONFIG_NAME = "config.json";

    /**
     * Settings key whose integer value is the number of days between reminders for an opted-out
     * user.
     */
    public static final String CONSTANT_SETTINGS_PERMISSION_REMINDER_DAYS = "RaveDemoSettings.Android.PermissionReminderDays";

    /**
     * configStream and listener may both be null; the SDK outcome arrives later through listener,
     * so callers must wait for it before relying on the SDK.
     */
    public static void initializeScenePackWithConfig(Context ctx, InputStream configStream,
                                                     final RaveCompletionListener listener) {
        if(configStream == null) {
            // A missing asset is swallowed here and configStream stays null, which is then handed
            // to the SDK as it is.
            try {
                configStream = ctx.getAssets().open(DEFAULT_CONFIG_NAME, AssetManager.ACCESS_BUFFER);
            } catch (IOException e) {
                // Config file not found, continue without it
            }
        }

        // Fixed scaling is set statically on both the XML scene builder and the CSS engine, so it
        // affects every scene built afterwards.
        XMLSceneUtils.scaleMode = XMLSceneUtils.ScaleMode.FIXED;
        CSSEngine.scaleMode = CSSEngine.ScaleMode.FIXED;

        // Live contacts are only forced on when the SDK is not yet initialized; on a repeat call
        // the existing setting is left alone.
        if (!MidaLor.isInitialized()) {
            RaveSettings.set(RaveSettings.Facebook.AlwaysUseLiveContacts, true);
        }
        // Connect plugins are registered before SDK initialization is started.
        RaveDemoScenePack.registerLoginProviders(ctx);

        // Register any custom scene builders here.
        RaveDemoScenePack.registerCustomXMLTags(ctx);

        // The progress dialog is prepared with the caller's context, after its builder has been
        // registered as the progress-widget tag.
        DemoProgressDialog.initializeProgressDialog(ctx);
        // The flag turns true before the SDK result is known; the completion callback below can
        // set it back to false.
        RaveDemoScenePack.isInitialized = true;

        // Merge and two-factor URL handling are installed on the SDK managers before
        // initialization is started.
        MidaLor.authenticationManager.setMergePolicy(new RaveDemoMergePolicy());

        MidaLor.twoFactorAuthenticationManager.setUrlHandler(new RaveDemoURLHandler(ctx));

        // The possibly null configStream is passed on, and only this callback decides the final
        // value of isInitialized.
        MidaLor.initializeRaveWithConfig(ctx, configStream, new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException error) {
                // A null error means success; any non-null error leaves the scene pack marked
                // uninitialized.
                if (error == null) {
                    isInitialized = true;
                } else {
                    RaveLog.w(TAG, "Rave Social is not initialized.  Can not complete Rave Social initialization");
                    isInitialized = false;
                }

                // The flag is updated before the caller is notified, so isScenePackInitialized
                // already reflects the outcome inside the listener.
                if (listener != null)
                    listener.onComplete(error);
            }
        });
    }

    /**
     * Uses the bundled config.json and reports the SDK result to listener.
     */
    public static void initializeScenePack(Context ctx, final RaveCompletionListener listener) {
        RaveDemoScenePack.initializeScenePackWithConfig(ctx, null, listener);
    }

    /**
     * Uses the bundled config.json and gives no completion notice.
     */
    public static void initializeScenePack(Context ctx) {
        RaveDemoScenePack.initializeScenePackWithConfig(ctx, null, null);
    }

    /**
     * Can return true while SDK initialization is still pending; see the isInitialized field.
     */
    public static boolean isScenePackInitialized(){
        return isInitialized;
    }

    // Registers a mapping between a custom XML tag and a corresponding custom view builder that will be used to create the View for this custom XML tag.
    protected static void registerCustomXMLTags(Context ctx) {
        // Each tag name as written in scene XML is mapped to the builder class the SDK uses for
        // it.
        MidaLor.addCustomViewBuilder("modal-window-widget", ModalWindowWidgetBuilder.class);
        MidaLor.addCustomViewBuilder("messages-badge-widget", MessagesBadgeWidgetBuilder.class);
        MidaLor.addCustomViewBuilder("progress-widget", DemoProgressDialog.Builder.class);

        // The switch widget needs API level 14 or higher.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // On older devices the "switch" tag is never registered.
            MidaLor.addCustomViewBuilder("switch", SwitchWidgetBuilder.class);
        }
    }

    /**
     * Phonebook is always registered; the other two plugins depend on a classpath probe and are
     * registered independently of each other.
     */
    private static void registerLoginProviders(Context ctx) {
        // Register connect plug-ins if the SDK for them is present.  If the SDK class
        // is missing, registration is skipped because of the ClassNotFound exception.

        MidaLor.authenticationManager.registerConnectPlugin("Phonebook");

        try {
            // Class.forName loads and initializes the class, so a class that is present but has
            // missing dependencies can throw NoClassDefFoundError, which is caught as well.
            Class.forName("com.facebook.FacebookSdk");
            MidaLor.authenticationManager.registerConnectPlugin("Facebook");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {
            // Do nothing.
        }

        try {
            // Same probe for the Google Play services client class.
            Class.forName("com.google.android.gms.common.api.GoogleApiClient");
            MidaLor.authenticationManager.registerConnectPlugin("Google");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {
            // Do nothing.
        }
    }

    /**
     * This method will handle logic around prompting for cross-app login.
     *
     * Logic will try to direct the user to grant cross-app login permissions, or remind
     * an opted-out user after the configured number of days.
     *
     * @param listener Will be called with null exception if all the flows proceed normally.
     *                 Exception will only not be null IF and ONLY IF the cross-app login check
     *                 returns RaveNoNetworkException.
     */
    public static void checkCrossAppLogin(final RaveCompletionListener listener) {
        // Every dialog is built against the current activity taken from the SDK manager.
        final Context context = MidaLor.getManager().getCurrentActivity();

        // The state is read once here; the nested callbacks read it again after each permission
        // attempt.
        RaveAuthenticationManager.RaveCALState calState = RaveAuthentication.getCALState();

        // Label shared by the positive button of every dialog.
        CharSequence okayText = RaveAssetsContext.getInstance().getString(context, "Okay");
        if (calState == RaveAuthenticationManager.RaveCALState.STATE_OPTED_OUT) {
            // Compute when the reminder may be shown next
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // The default 0 means no reminder was ever shown, so the next time becomes just the
            // interval after the epoch and the reminder shows on the first check.
            long lastPromptMsFromEpoch = preferences.getLong(SHARED_PREF_PROMPT_3_LAST_SHOWN_DATE, 0);
            // This is long arithmetic because DAY_IN_MILLIS is long. For example, 7 days gives
            // 604,800,000 ms after the last shown time.
            long promptReminderMsFromLast = RaveSettings.getAsInteger(CONSTANT_SETTINGS_PERMISSION_REMINDER_DAYS)*DateUtils.DAY_IN_MILLIS;
            // For example, a last shown time of 1,000,000,000,000 ms with a 3-day setting gives
            // 1,000,259,200,000 ms.
            long nextPromptMsFromEpoch = lastPromptMsFromEpoch + promptReminderMsFromLast;

            // Current wall clock time, compared with the stored time on the same epoch-millis
            // scale.
            long currentDateMsFromEpoch = new Date().getTime();

            // The check is strictly greater, so at exactly the next time no dialog is shown yet.
            if(currentDateMsFromEpoch > nextPromptMsFromEpoch) {
                CharSequence msg = RaveAssetsContext.getInstance().getString(context, "RSPermissionDeniedExplanation");
                CharSequence learnMore = RaveAssetsContext.getInstance().getString(context, "Learn more");

                // Both buttons complete with null and neither changes the opt-out state; the
                // timestamp is saved right after show() returns, not on a button press, so the
                // interval counts from when the dialog appeared.
                new AlertDialog.Builder(context)
                        .setMessage(msg)
                        .setPositiveButton(okayText, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Prompt again after the configured number of days
                                if(null != listener) {
                                    listener.onComplete(null);
                                }
                            }
                        })
                        .setNegativeButton(learnMore, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Send to url to specify reason for wanting permissions to be granted
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.scenepack.example"));
                                // The browser is started from the activity captured at the top of
                                // the method.
                                context.startActivity(browserIntent);
                                if(null != listener) {
                                    listener.onComplete(null);
                                }
                            }
                        }).show();

                // Update the msFromEpoch in shared preferences
                preferences.edit().putLong(SHARED_PREF_PROMPT_3_LAST_SHOWN_DATE, currentDateMsFromEpoch).commit();
            }
        } else if (calState == RaveAuthenticationManager.RaveCALState.STATE_NONE ||
                calState == RaveAuthenticationManager.RaveCALState.STATE_NO_PERMISSION) {

            // Prompt 1
            CharSequence msg = RaveAssetsContext.getInstance().getString(context, "RSPermissionPrompt1");
            // Prompt 1 serves both the no-state case and the missing-permission case.
            CharSequence no = RaveAssetsContext.getInstance().getString(context, "Not right now");
            // Okay starts a permission attempt; the negative button completes with null without
            // opting out, so prompt 1 comes back on the next call.
            new AlertDialog.Builder(context)
                    .setMessage(msg)
                    .setPositiveButton(okayText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Call out to authentication to try to get permissions
                            RaveAuthentication.checkCrossAppLogin(new RaveCompletionListener() {
                                @Override
                                public void onComplete(RaveException exception) {
                                    // Only a no-network error reaches the listener; any other
                                    // exception is dropped and the state is read again instead.
                                    if(exception instanceof RaveNoNetworkException) {
                                        if (null != listener) {
                                            listener.onComplete(exception);
                                        }
                                    } else {
                                        // Prompt 2 if permission is still missing
                                        if (RaveAuthentication.getCALState() == RaveAuthenticationManager.RaveCALState.STATE_NO_PERMISSION) {
                                            // Prompt 2 appears only if the first attempt still
                                            // left the state at no-permission; any other state
                                            // completes with null.
                                            CharSequence msg = RaveAssetsContext.getInstance().getString(context, "RSPermissionPrompt2");
                                            CharSequence dontShowAgain = RaveAssetsContext.getInstance().getString(context, "RSDontShowAgain");
                                            new AlertDialog.Builder(context)
                                                    .setMessage(msg)
                                                    .setPositiveButton(okayText, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            // Try again to see if you got permissions this time
                                                            RaveAuthentication.checkCrossAppLogin(new RaveCompletionListener() {
                                                                @Override
                                                                public void onComplete(RaveException exception) {
                                                                    // In the second attempt the same no-network rule
                                                                    // applies; on any other result, a state still at
                                                                    // no-permission turns on opt-out before completing
                                                                    // with null.
                                                                    if (exception instanceof RaveNoNetworkException) {
                                                                        if (null != listener) {
                                                                            listener.onComplete(exception);
                                                                        }
                                                                    } else {
                                                                        if (RaveAuthentication.getCALState() == RaveAuthenticationManager.RaveCALState.STATE_NO_PERMISSION) {
                                                                            // Still no permission, so opt out of further prompts
                                                                            RaveAuthentication.setCALOptOut(true);
                                                                        }
                                                                        if (null != listener) {
                                                                            listener.onComplete(null);
                                                                        }
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    })
                                                    .setNegativeButton(dontShowAgain, new DialogInterface.OnClickListener() {
                                                        // Record "don't show again" and prevent any more prompts
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            // Choosing "don't show again" opts out at once,
                                                            // without another permission attempt.
                                                            RaveAuthentication.setCALOptOut(true);
                                                            if (null != listener) {
                                                                listener.onComplete(null);
                                                            }
                                                        }
                                                    }).show();
                                        } else {
                                            // Permission obtained or the state changed otherwise,
                                            // so the flow finishes without prompt 2.
                                            if (null != listener) {
                                                listener.onComplete(null);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    })
                    // Dismiss without asking for permissions
                    .setNegativeButton(no, new DialogInterface.OnClickListener() {
                        // Declining prompt 1 completes with null and leaves the state unchanged.
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if(null != listener) {
                                listener.onComplete(null);
                            }
                        }
                    }).show();
        }
    }
}
