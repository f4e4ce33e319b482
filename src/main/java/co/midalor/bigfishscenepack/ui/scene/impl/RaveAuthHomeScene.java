/*
 * Shows the authentication home modal, from which the user starts email sign-up, email sign-in, or
 * a Facebook or Google login, and sends a successful login to a welcome scene. The constructor
 * registers the tap handlers. Each handler either opens a child scene or starts a third-party
 * widget, and the widget's completion reaches onLoginWidgetCompletion. A completion that arrives
 * while activities are not resumed is saved, and two static flags carry it to onResume, which
 * replays it after a delay. mPostLoginDone limits the welcome scene to one showing per start.
 * invalidStateExitToWelcome handles taps made while already authenticated.
 */
package co.midalor.bigfishscenepack.ui.scene.impl;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import co.midalor.bigfishscenepack.BigFishScenePackUtils;
import co.midalor.bigfishscenepack.ui.scene.BigFishDialogScene;
import co.midalor.bigfishscenepack.ui.scene.ModalWindowScene;
import co.midalor.sdk.RaveAlreadyAuthenticatedException;
import co.midalor.sdk.RaveCanceledException;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RavePluginConfigurationException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;

import com.telvator.bfglib.R;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgManagerInternal;
import com.telvator.bfglib.bfgreporting.bfgRave;
import com.telvator.bfglib.bfgutils.HtmlTextView;
import com.telvator.bfglib.bfgutils.bfgLog;

public class RaveAuthHomeScene extends ModalWindowScene {
    private static final String TAG = RaveAuthHomeScene.class.getSimpleName();

    private static final String SCENE_NAME = "RaveAuthHomeScene";
    private static final String XML_RESOURCE_FILE_NAME = "AuthHomeScene.xml";
    private static final String CSS_RESOURCE_FILE_NAME = "AuthHomeScene.css";
    private static final String BFG_LOGIN_WITH_EMAIL_EVENT = "handleSignIn";
    private static final String BFG_REGISTER_WITH_EMAIL_EVENT = "handleSignUp";
    private static final String BFG_LOGIN_WITH_FACEBOOK_EVENT = "signInWithFacebook";
    private static final String BFG_LOGIN_WITH_GOOGLE_EVENT = "signInWithGooglePlus";
    private static final String PROVIDER_BIG_FISH = "BigFish";
    /**
     * Created with no Looper argument, so it binds to the thread that builds the scene; the
     * delayed work in onResume and the no-network dialog run through it.
     */
    private final Handler mHandler = new Handler();

    /**
     * Static so it outlives a scene instance: set when a widget completes while activities are
     * paused, and cleared when the result is handled while they are resumed.
     */
    private static boolean sWelcomeSceneNavigationPending = false;
    /**
     * Static; set when a third-party login starts, and cleared by the widget's completion or by
     * the delayed reset in onResume.
     */
    private static boolean sLoginFlowInitiated = false;

    private Button mFacebookLoginButton;
    private Button mGoogleLoginButton;
    /**
     * Stops doPostLogin from opening a second welcome scene in one start; onStart and
     * invalidStateExitToWelcome reset it.
     */
    private boolean mPostLoginDone = false;

    public RaveAuthHomeScene(Activity activity) {
        super(activity);
        // Handlers are registered here, before onSceneViewCreated has looked up the buttons.
        initializeEventListeners();
    }

    @Override
    protected String getXmlResourceFileName() {
        return XML_RESOURCE_FILE_NAME;
    }

    @Override
    protected String getCSSResourceFileName() {
        return CSS_RESOURCE_FILE_NAME;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebound on each resume so the privacy and terms links in the privacy-statement view open
        // in-app screens.
        interceptTosPrivacy("privacy-statement", getLocalizedString("BFTermsAndPrivacy"));

        // Used only by the pending-navigation branch; if it is empty, that branch is skipped and
        // the authentication check is tried next.
        final String pluginKeyName = getPluginKeyNameInstance();

        // A login was started and no completion is waiting: after 4000 ms the cancel button is
        // shown again and the flag is cleared.
        if (sLoginFlowInitiated && !sWelcomeSceneNavigationPending) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Show the cancel button again after a 4 second delay
                    updateCancelButtonVisibility(View.VISIBLE);
                    sLoginFlowInitiated = false;
                }
            }, 4000);
        } else if (sWelcomeSceneNavigationPending && !TextUtils.isEmpty(pluginKeyName)) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onLoginWidgetCompletion(pluginKeyName, getExceptionInstance());
                }
            }, 1000);
        } else if (MidaLor.isAuthenticated()) {
            dismissAll();
        }

        // Runs on every branch, so social buttons disabled at the start of a widget login are
        // usable again after returning.
        enableLoginOptions();
    }

    @Override
    public void onSceneViewCreated(ViewGroup sceneRoot) {
        View facebookControl;
        View googleControl;

        // BigFish+Facebook+Google
        facebookControl = findViewByXMLId("google-enabled");
        googleControl = findViewByXMLId("google-disabled");

        // If either container is missing, neither button field is set, and enableLoginOptions and
        // disableLoginOptions do nothing because of their null checks.
        if (facebookControl != null && googleControl != null) {
            if (hasEnabledGoogleLogin()) {
                facebookControl.setVisibility(View.VISIBLE);
                googleControl.setVisibility(View.GONE);
                mFacebookLoginButton = (Button) findViewByXMLId("facebook-button-google-enabled");
                mGoogleLoginButton = (Button) findViewByXMLId("google-white-button");
            } else {
                facebookControl.setVisibility(View.GONE);
                googleControl.setVisibility(View.VISIBLE);
                mFacebookLoginButton = (Button) findViewByXMLId("facebook-button-google-disabled");
            }
        }

        addAutomationSupport();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start allows one more welcome-scene navigation.
        mPostLoginDone = false;
    }

    private void addAutomationSupport() {
    }

    /**
     * Disables and unfocuses both social buttons so a second widget login can't start while one
     * runs; a missing button is skipped.
     */
    private void disableLoginOptions() {
        if (mFacebookLoginButton != null) {
            mFacebookLoginButton.setEnabled(false);
            mFacebookLoginButton.setFocusable(false);
        }

        if (mGoogleLoginButton != null) {
            mGoogleLoginButton.setEnabled(false);
            mGoogleLoginButton.setFocusable(false);
        }
    }

    /**
     * loginType is expected to be "Facebook", "Google+" or PROVIDER_BIG_FISH; any other value logs
     * no scene but still shows the welcome scene.
     */
    private void doPostLogin(String loginType) {

        if (!mPostLoginDone) {
            switch (loginType) {
                case "Facebook":
                    getAuthFlowReporting().logSceneShown("FB welcome");
                    break;
                case "Google+":
                    getAuthFlowReporting().logSceneShown("Google welcome");
                    break;
                case PROVIDER_BIG_FISH:
                    getAuthFlowReporting().logSceneShown("joinBFG welcome");
                    break;
            }

            // The default listener is given to the welcome scene, so its completion is handled
            // like any other scene in this flow.
            RaveWelcomeScene welcomeScene = new RaveWelcomeScene(getActivity());
            welcomeScene.setSceneCompleteListener(getDefaultSceneCompleteListener());
            welcomeScene.show();
            // Set after show(), so later completions or replays in the same start do nothing.
            mPostLoginDone = true;
        }
    }

    private void enableLoginOptions() {
        if (mFacebookLoginButton != null) {
            mFacebookLoginButton.setEnabled(true);
            mFacebookLoginButton.setFocusable(true);
        }

        if (mGoogleLoginButton != null) {
            mGoogleLoginButton.setEnabled(true);
            mGoogleLoginButton.setFocusable(true);
        }
    }

    /**
     * Each handler checks authentication first; an already-authenticated user goes through
     * invalidStateExitToWelcome and no new login starts.
     */
    private void initializeEventListeners() {

        // Big Fish (Create Account)
        addOnTapListener(BFG_REGISTER_WITH_EMAIL_EVENT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MidaLor.isAuthenticated()) {
                    bfgLog.e(TAG, "Invalid attempt to create a Big Fish account. User is already authenticated");
                    invalidStateExitToWelcome();
                } else {
                    getAuthFlowReporting().logUserTap("authStart", "register with email");
                    try {
                        // The constructor may throw RaveAlreadyAuthenticatedException, either
                        // directly or wrapped as a cause; both are handled like the authentication
                        // check above.
                        RaveSignUpEmailScene scene = new RaveSignUpEmailScene(getActivity(), null);
                        scene.setSceneCompleteListener(getDefaultSceneCompleteListener());
                        getAuthFlowReporting().logSceneShown("joinBFG Main");
                        scene.show();
                    } catch (RaveAlreadyAuthenticatedException alreadyAuthenticatedException) {
                        bfgLog.e(TAG, "RaveAlreadyAuthenticatedException: Access denied to Create an Account scene.");
                        invalidStateExitToWelcome();
                    } catch (Exception exception) {
                        if (isRaveAlreadyAuthenticatedCause(exception)) {
                            bfgLog.e(TAG, "RaveAlreadyAuthenticatedException: Access denied to Create an Account scene.");
                            invalidStateExitToWelcome();
                        } else {
                            bfgLog.e(TAG, !TextUtils.isEmpty(exception.getMessage()) ? exception.getMessage() : "An Unexpected error occurred while authenticating user");
                        }
                    }
                }
            }
        });

        // Big Fish (Login)
        addOnTapListener(BFG_LOGIN_WITH_EMAIL_EVENT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MidaLor.isAuthenticated()) {
                    bfgLog.e(TAG, "Invalid attempt to login with a Big Fish account. User is already authenticated");
                    invalidStateExitToWelcome();
                } else {
                    getAuthFlowReporting().logUserTap("authStart", "log in with email");
                    try {
                        // Same pattern as sign-up: an already-authenticated exception, direct or
                        // wrapped, exits to the welcome path, and other errors are only logged.
                        RaveLoginScene scene = new RaveLoginScene(getActivity());
                        scene.setSceneCompleteListener(getDefaultSceneCompleteListener());
                        getAuthFlowReporting().logSceneShown("signInBFG Main");
                        scene.show();
                    } catch (RaveAlreadyAuthenticatedException alreadyAuthenticatedException) {
                        bfgLog.w(TAG, "User is already authenticated. Access denied to Login scene");
                        invalidStateExitToWelcome();
                    } catch (Exception exception) {
                        if (isRaveAlreadyAuthenticatedCause(exception)) {
                            bfgLog.w(TAG, "User is already authenticated. Access denied to Login scene");
                            invalidStateExitToWelcome();
                        } else {
                            bfgLog.e(TAG, !TextUtils.isEmpty(exception.getMessage()) ? exception.getMessage() : "An Unexpected error occurred while authenticating user");
                        }
                    }
                }
            }
        });

        // Facebook Login
        addOnTapListener(BFG_LOGIN_WITH_FACEBOOK_EVENT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MidaLor.isAuthenticated()) {
                    bfgLog.e(TAG, "Invalid attempt to login with a Facebook account. User is already authenticated");
                    invalidStateExitToWelcome();
                } else {
                    // The buttons stay disabled until the widget's completion or the next onResume
                    // enables them again.
                    disableLoginOptions();
                    onStartUserLogin("sign in FB");
                    // "Facebook" is both the widget's plugin key and the doPostLogin case that
                    // logs the FB welcome.
                    onThirdPartyWidgetClicked(v.getContext(), "Facebook", new RaveCompletionListener() {
                        @Override
                        public void onComplete(RaveException exception) {
                            // Buttons are re-enabled and the start flag is cleared before the
                            // result is routed, so a later onResume won't schedule the
                            // cancel-button reset for this login.
                            enableLoginOptions();
                            sLoginFlowInitiated = false;
                            onLoginWidgetCompletion("Facebook", exception);
                        }
                    });
                }
            }
        });

        // Google Login
        addOnTapListener(BFG_LOGIN_WITH_GOOGLE_EVENT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MidaLor.isAuthenticated()) {
                    bfgLog.e(TAG, "Invalid attempt to login with a Google account. User is already authenticated");
                    invalidStateExitToWelcome();
                } else {
                    disableLoginOptions();
                    onStartUserLogin("sign in with Google");
                    // "Google+" must match the doPostLogin case that logs the Google welcome.
                    onThirdPartyWidgetClicked(v.getContext(), "Google+", new RaveCompletionListener() {
                        @Override
                        public void onComplete(RaveException exception) {
                            enableLoginOptions();
                            sLoginFlowInitiated = false;
                            onLoginWidgetCompletion("Google+", exception);
                        }
                    });
                }
            }
        });
    }

    /**
     * Only the URL path of a clicked link is compared, so the host is ignored. True is returned
     * just for the privacy and terms paths; a null or other URL gives false.
     */
    private void interceptTosPrivacy(final String viewId, final CharSequence text) {
        final TextView view = (TextView) findViewByXMLId(viewId);
        if (view == null) return;

        HtmlTextView.prepareTextView(view, new HtmlTextView.Callback() {
            @Override
            public boolean onClick(View widget, String url) {
                boolean ret = false;
                if (url != null) {
                    // For example, a link ending in /company/terms.html matches the terms path
                    // "/company/terms.html" on any host.
                    url = Uri.parse(url).getPath();
                    final String privacyPolicyUrl = Uri.parse("http://www.telvator.VAR_COUNTRY_CODE/company/privacy.html").getPath();
                    final String termsOfServiceUrl = Uri.parse("http://www.telvator.VAR_COUNTRY_CODE/company/terms.html").getPath();
                    if (url.equalsIgnoreCase(privacyPolicyUrl)) {
                        getAuthFlowReporting().logUserTap(getCurrentSceneName(), "privacy policy");
                        bfgManager.sharedInstance().showPrivacy();
                        ret = true;

                    } else if (url.equalsIgnoreCase(termsOfServiceUrl)) {
                        getAuthFlowReporting().logUserTap(getCurrentSceneName(), "tos");
                        bfgManager.sharedInstance().showTerms();
                        ret = true;
                    }
                }
                return ret;
            }
        }, text);
    }

    private void invalidStateExitToWelcome() {
        // Cleared first so doPostLogin can show the welcome scene even if one was already shown in
        // this start.
        mPostLoginDone = false;
        setSceneIsBusy(false);
        // The plugin name is matched case-insensitively: "facebook", "google" and "big_fish" map
        // to the doPostLogin keys; any other value, or an empty one, closes the whole flow.
        String authenticatedPlugin = bfgRave.sharedInstance().getCurrentAuthenticatedPlugin();
        String loginType;
        if (!TextUtils.isEmpty(authenticatedPlugin)) {
            if (authenticatedPlugin.equalsIgnoreCase("facebook")) {
                loginType = "Facebook";
                doPostLogin(loginType);
            } else if (authenticatedPlugin.equalsIgnoreCase("google")) {
                loginType = "Google+";
                doPostLogin(loginType);
            } else if (authenticatedPlugin.equalsIgnoreCase("big_fish")) {
                loginType = PROVIDER_BIG_FISH;
                doPostLogin(loginType);
            } else {
                // Don't know how to handle this authentication source. Simply exit the authentication flow
                bfgLog.e(TAG, "RaveAuthenticationException: Unknown Authentication Source. Exiting Authentication Homepage.");
                dismissAll();
            }
        } else {
            // Don't know how to handle an empty authentication source. Simply exit the authentication flow
            bfgLog.e(TAG, "RaveAuthenticationException: Unknown Authentication Source. Exiting Authentication Homepage.");
            dismissAll();
        }
    }

    /**
     * Results are checked in order: success, no network, user cancel, plugin configuration,
     * already authenticated, error code 442 or 445, then a generic error.
     */
    private void onLoginWidgetCompletion(final String pluginKeyName, RaveException exception) {
        // If the activity is not in resumed state, save the plugin name and exception and navigate on resume
        if (!bfgManagerInternal.activitiesStateResumed()) {
            sWelcomeSceneNavigationPending = true;
            saveRaveInstanceState(pluginKeyName, exception);
        } else {
            sWelcomeSceneNavigationPending = false;
            if (exception == null) {
                doPostLogin(pluginKeyName);
            } else if (BigFishScenePackUtils.getInstance().isNoNetworkRaveException(exception)) {
                // The no-network dialog is posted to mHandler and not shown inline.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showErrorAlertDialog(getActivity().getString(R.string.error_no_network_dialog_message));
                    }
                });
            } else if (exception instanceof RaveCanceledException) {
                // A user cancel writes only a debug log; no dialog is shown.
                bfgLog.debug(TAG, "Login using " + pluginKeyName + " cancelled by user");
            } else if (exception instanceof RavePluginConfigurationException) {
                bfgLog.e(TAG, "RavePluginConfigurationException: " + exception.getMessage());
                showErrorAlertDialog(getLocalizedString("Unknown error occured. Please contact developers."));
            } else if (isRaveAlreadyAuthenticatedCause(exception)) {
                invalidStateExitToWelcome();
            } else if (exception.getErrorCode() == 442 || exception.getErrorCode() == 445) {

                BigFishDialogScene.DismissHandler dismissHandler = new BigFishDialogScene.DismissHandler() {
                    @Override
                    public void onDismiss(boolean proceed) {
                        // The proceed value is ignored; either choice takes the same path.
                        setSceneIsBusy(false);

                        // Log out of the Big Fish plugin, then continue to the welcome scene
                        RaveConnectPlugin plugin = (RaveConnectPlugin) MidaLor.authenticationManager.getConnectPlugin(PROVIDER_BIG_FISH);
                        plugin.logOut();
                        doPostLogin(pluginKeyName);
                    }
                };
                showErrorAlertDialog(dismissHandler, getLocalizedString("BFAccountAlreadyConnectedToAnotherRaveAccount"));
            } else {
                bfgLog.e(TAG, "Login using " + pluginKeyName + " failed: " + exception.getMessage());
                showErrorAlertDialog(getLocalizedString("Unknown error occured. Please contact developers."));
            }
        }
    }

    private void onStartUserLogin(String platformName) {
        // Set before the tap is reported, so an onResume while the widget is open sees a login in
        // progress.
        sLoginFlowInitiated = true;
        getAuthFlowReporting().logUserTap("authStart", platformName);
    }
}
