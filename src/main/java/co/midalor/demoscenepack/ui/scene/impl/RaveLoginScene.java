/*
 * Shows an email and password login form and reports each outcome to whichever listener was
 * registered. It covers email login, the Facebook and Google login widgets, sign-up and password
 * reset. The constructor registers tap handlers that validate the fields and call the
 * authentication manager. Results go through notifyAboutResult or onLoginWidgetCompletion into
 * doPostLogin, which posts the success callback and closes the scenes on the handler. Static login
 * and password fields carry typed text across pauses and new scene instances, and
 * onSceneViewCreated restores it. The callbackDone and postLoginDone flags keep success from being
 * reported twice, and they let onDestroy report cancellation only when no result was sent.
 */
package co.midalor.demoscenepack.ui.scene.impl;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;

import co.midalor.demoscenepack.SignUpData;
import co.midalor.demoscenepack.SignUpListener;
import co.midalor.demoscenepack.ui.scene.DemoSceneContext;
import co.midalor.sdk.RaveAlreadyAuthenticatedException;
import co.midalor.sdk.RaveCallbackResult;
import co.midalor.sdk.RaveCanceledException;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.RavePluginConfigurationException;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.ui.RaveSceneListener;
import co.midalor.sdk.ui.scenes.LoginSceneListener;
import co.midalor.sdk.ui.widget.facebook.FacebookLoginWidgetBuilder;
import co.midalor.sdk.ui.widget.google.GoogleLoginWidgetBuilder;
import co.midalor.util.logger.RaveLog;

public class RaveLoginScene extends DemoSceneContext {

    public static final String SCENE_NAME = "Login";
    public static final String LOGIN_EMAIL_FIELD = "login-email-field";
    public static final String LOGIN_PASSWORD_FIELD = "login-password-field";

    private static final String TAG = RaveLoginScene.class.getSimpleName();

    /**
     * Set by doPostLogin and reset in onStart, so within one start the success runnable is posted
     * at most once, even when email login and a widget both report success.
     */
    private boolean postLoginDone = false;
    /**
     * True once callbackSuccess or callbackCancel has run, and reset in onSceneViewCreated.
     * onDestroy and the SignUpListener adapter check it so that a cancel or error is not reported
     * after a result was already sent.
     */
    private boolean callbackDone = false;

    /**
     * Static, so the typed email survives a new scene instance. It is written in onPause and after
     * a successful login, and read in onSceneViewCreated.
     */
    private static String login;
    // Never, never do this in a commercial app
    private static String password;

    /**
     * Taken from the email field before any red highlight, and used to restore the hint color of
     * both fields once their input is valid.
     */
    private int hintColor;

    private EditText loginField;
    private EditText passwordField;

    /**
     * A no-argument Handler binds to the Looper of the thread that builds the scene, so every
     * runnable posted here runs on that thread.
     */
    final Handler mHandler = new Handler();

    private LoginSceneListener loginListener;
    private SignUpListener signUpListener;

    /**
     * Fails with RaveAlreadyAuthenticatedException when a user is already authenticated, before
     * any tap handler is registered.
     */
    public RaveLoginScene(Activity activity) {
        super(activity);
        if (MidaLor.isAuthenticated()) {
            throw new RaveAlreadyAuthenticatedException();
        }
        addOnTapListeners();
    }

    /**
     * Binds handlers to the action names "loginWithEmail", "createAccount", "handleForgot" and
     * "handleClose", which the scene framework matches on tap.
     */
    protected void addOnTapListeners() {
        addOnTapListener("loginWithEmail", new OnClickListener() {
            @Override
            public void onClick(View view) {
                final String email = loginField.getText().toString();
                final String password = passwordField.getText().toString();
                // The email is checked before the password, and the first failure returns early,
                // so the user sees at most one error dialog per tap.
                final CharSequence emailError = validateEmail(email);
                if (emailError != null) {
                    loginField.setHintTextColor(Color.RED);
                    loginField.setTextColor(Color.RED);
                    showErrorAlertDialog(emailError);
                    return;
                } else {
                    // Undoes a red highlight left by an earlier failed attempt.
                    loginField.setHintTextColor(hintColor);
                    loginField.setTextColor(Color.BLACK);
                }
                final CharSequence passwordError = validatePassword(password);
                if (passwordError != null) {
                    passwordField.setHintTextColor(Color.RED);
                    passwordField.setTextColor(Color.RED);
                    // Clears the rejected password so the user has to type it again.
                    passwordField.setText("");
                    showErrorAlertDialog(passwordError);
                    return;
                } else {
                    passwordField.setHintTextColor(hintColor);
                    passwordField.setTextColor(Color.BLACK);
                }
                // All good, do the sign in
                MidaLor.getProgress().show("Signing in...", null);
                // The completion listener dismisses the progress indicator before the result goes
                // to notifyAboutResult, so no dialog opens under the spinner.
                MidaLor.authenticationManager.signInWithEmail(email, password, new RaveCompletionListener() {

                    @Override
                    public void onComplete(RaveException error) {
                        MidaLor.getProgress().dismiss();
                        notifyAboutResult(error);
                    }
                });
            }
        });

        addOnTapListener("createAccount", new OnClickListener() {

            @Override
            public void onClick(View v) {
                showSignUp();
            }
        });

        addOnTapListener("handleForgot", new OnClickListener() {

            @Override
            public void onClick(View v) {
                handleForgot();
            }
        });

        addOnTapListener("handleClose", new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissAll();
            }
        });

    }

    /**
     * Uses the email currently in the login field and applies the same validation as login. An
     * empty or malformed address shows a dialog and sends no request.
     */
    private void handleForgot() {
        String email = loginField.getText().toString();
        final CharSequence emailError = validateEmail(email);
        if (emailError != null) {
            showErrorAlertDialog(emailError);
            return;
        }
        MidaLor.authenticationManager.sendResetPasswordToEmail(email, new RaveCompletionListener() {

            @Override
            public void onComplete(RaveException error) {
                if (error != null) {
                    // A 204 error code is treated as a distinct case with the RSPasswordMissing
                    // message. Every other error code shows the server's messages.
                    if (error.getErrorCode() != 204) { // No Content
                        showErrorAlertDialog(error.getMessages());
                    } else {
                        showErrorAlertDialog(getLocalizedString("RSPasswordMissing"));
                    }
                } else {
                    showMessageAlertDialog(getLocalizedString("RSForgotPasswordSentStr"));
                }
            }
        });
    }

    /**
     * Returns null when the email is valid, otherwise a localized message. The empty check comes
     * first, so "" gets the missing-email text rather than the format error.
     */
    private CharSequence validateEmail(String email) {
        if (email.isEmpty())
            return getLocalizedString("RSNoEmailErrorStr");
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches())
            return getLocalizedString("RSEmailAddressErrorStr");
        return null;
    }

    /**
     * Accepts lengths 6 through 32 inclusive. For example, 5 characters fail, 6 pass, 32 pass and
     * 33 fail.
     */
    private CharSequence validatePassword(String password) {
        if (password.isEmpty())
            return getLocalizedString("RSNoPasswordErrorStr");
        if (password.length() < 6 || password.length() > 32)
            return getLocalizedString("RSPasswordErrorStr");
        return null;

    }

    /**
     * Error code 201 clears the password. Code 401 opens sign-up once its dialog is dismissed. Any
     * other code shows the error message. With no error, the success path notifies signUpListener
     * and then calls doPostLogin.
     */
    private void notifyAboutResult(RaveException error) {

        if (error != null) {
            switch (error.getErrorCode()) {
                case 201: {
                    // Wrong email and password combination
                    showErrorAlertDialog(getLocalizedString("RSEmailAndPasswordCombinationErrorStr"));
                    passwordField.setText("");
                    break;
                }
                case 401: {
                    // No account for this email, offer the sign up
                    showErrorAlertDialog(new RaveSceneContext.DismissHandler() {
                        @Override
                        public void onDismiss(boolean dueTouch) {
                            showSignUp();
                        }
                    }, getLocalizedString("RSNoEmailExistsStr"));
                    break;
                }
                default:
                    showErrorAlertDialog(error.getMessage());
                    break;
            }
        } else {
            if (signUpListener != null) {
                // The error passed here is always null, because this branch runs only on success.
                signUpListener.onSceneComplete(RaveCallbackResult.RESULT_SUCCESSFUL, null, error);
            }
            doPostLogin(null);
        }
    }

    /**
     * A cancel from the sign-up scene is swallowed, so the login scene stays open. Every other
     * sign-up result is passed on to this scene's own signUpListener.
     */
    private void showSignUp() {
        RaveSignUpEmailScene scene = new RaveSignUpEmailScene(getActivity());
        scene.setListener(new SignUpListener() {

            @Override
            public void onSceneComplete(RaveCallbackResult result, SignUpData dataIn, RaveException error) {
                if (result == RaveCallbackResult.RESULT_CANCELED) {
                    return;
                }
                if (signUpListener != null) {
                    signUpListener.onSceneComplete(result, dataIn, error);
                }
            }
        });
        scene.show();
    }

    /**
     * Turns a plain scene completion into RESULT_CANCELED when there is no error and RESULT_ERROR
     * otherwise. It skips this once callbackDone is set, and it logs any exception from the
     * listener instead of propagating it.
     */
    public void setListener(final SignUpListener listener) {
        signUpListener = listener;
        setListener(new RaveSceneListener() {

            @Override
            public void onSceneComplete(final boolean dueTouch, final RaveException error) {
                if (!callbackDone && signUpListener != null) {
                    try {
                        signUpListener.onSceneComplete(((error == null) ? RaveCallbackResult.RESULT_CANCELED : RaveCallbackResult.RESULT_ERROR), null, error);
                    } catch(Throwable t) {
                        RaveLog.e(TAG, "An error occurred inside the onSceneComplete() callback of " + listener.getClass().getName() + " listening to " + getSceneName(), t);
                    }
                }
            }
        });
    }

    @Override
    protected String getCSSResourceFileName() {
        return "demoscenepack/LoginScene.css";
    }

    @Override
    protected String getXmlResourceFileName() {
        // The presence of the GoogleApiClient class selects the layout. NoClassDefFoundError is
        // caught as well, so a failed link also falls back to the layout without Google.
        boolean googleEnabled = false;
        try {
            Class.forName("com.google.android.gms.common.api.GoogleApiClient");
            googleEnabled = true;
        } catch (NoClassDefFoundError | ClassNotFoundException ignore) {
            googleEnabled = false;
        }
        if (!googleEnabled) {
            return "demoscenepack/LoginSceneNoGoogle.xml";
        } else {
            return "demoscenepack/LoginScene.xml";
        }
    }

    @Override
    public void onSceneViewCreated(final ViewGroup view) {
        // Either field may be null if the layout lacks the ID. That is logged, and the rest of the
        // setup still runs with null checks.
        loginField = (EditText) findViewByXMLId(LOGIN_EMAIL_FIELD);
        passwordField = (EditText) findViewByXMLId(LOGIN_PASSWORD_FIELD);

        if (loginField == null) {
            RaveLog.e(TAG, "No email field with XML ID login-email found");
        } else if (passwordField == null) {
            RaveLog.e(TAG, "No password field with XML ID password-field found");
        } else {
            if (loginField != null) {
                // Captured here, before any validation can turn the hint red.
                hintColor = loginField.getCurrentHintTextColor();
                if (login != null) {
                    loginField.setText(login);
                }
            } else {
                RaveLog.e(TAG, "Didn't find login-email field");
            }
        }

        if (passwordField != null) {
            if (password != null) {
                passwordField.setText(password);
            }
        }

        // Reset so that a newly created view can deliver a result again.
        callbackDone = false;

        // Either widget may be missing, for example in the layout without Google, so each one is
        // wired only when found.
        FacebookLoginWidgetBuilder fbButton = (FacebookLoginWidgetBuilder) findWidgetById("sign-in-with-facebook-widget", FacebookLoginWidgetBuilder.class);
        GoogleLoginWidgetBuilder googleButton = (GoogleLoginWidgetBuilder) findWidgetById("sign-in-with-google-widget", GoogleLoginWidgetBuilder.class);

        if (fbButton != null) {
            fbButton.setCompletionListener(new RaveCompletionListener() {
                @Override
                public void onComplete(RaveException error) {
                    onLoginWidgetCompletion("Facebook", error);
                }
            });
        }

        if (googleButton != null) {
            googleButton.setCompletionListener(new RaveCompletionListener() {
                @Override
                public void onComplete(RaveException error) {
                    onLoginWidgetCompletion("Google", error);
                }
            });
        }

    }

    protected String getSceneName() {
        return SCENE_NAME;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-enables doPostLogin for this start of the scene.
        postLoginDone = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (loginField != null) {
            login = loginField.getText().toString();
        }
        // The password is kept only while the scene is not finished, so a closed scene never
        // refills it. The email is always kept.
        if ((passwordField != null) && !isFinished()) {
            password = passwordField.getText().toString();
        } else {
            password = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        RaveLog.i(TAG, "onResume");
    }

    /**
     * Success calls doPostLogin with the provider name as the plugin key. No network posts an
     * alert through the handler. A cancel does nothing. A configuration error shows its localized
     * message. Any other error type shows nothing.
     */
    private void onLoginWidgetCompletion(String loginPluginKey, RaveException error) {
        if (error == null) { // success
            doPostLogin(loginPluginKey);
        } else {
            if (error instanceof RaveNoNetworkException) {
                // Display message alert no network
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        showErrorAlertDialog("RSNoInternetConnectionErrorStr");
                    }
                });
            } else if (error instanceof RaveCanceledException) {
                // Canceled by the user, then do nothing
            } else if (error instanceof RavePluginConfigurationException) {
                // Display alert
                showErrorAlertDialog(error.getLocalizedMessage());
            }
        }
    }

    /**
     * The flag is set synchronously, outside the runnable, so a second call made before the posted
     * runnable runs posts nothing. Inside the runnable, callbackSuccess sets callbackDone before
     * dismissAll, and then the email is remembered and the password is cleared.
     */
    private void doPostLogin(final String loginPluginKey) {
        if (!postLoginDone) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callbackSuccess(loginPluginKey, false);
                    dismissAll();
                    RaveLoginScene.password = null;
                    RaveLoginScene.login = loginField.getText().toString();
                }
            });
        }
        postLoginDone = true;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Reports a cancel only if no success or cancel was already delivered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!callbackDone) {
            callbackCancel();
        }
    }

    /**
     * Passes plain scene completion to the LoginSceneListener with guest, autoLogin and plugin key
     * fixed at false, false and null.
     */
    public void setListener(final LoginSceneListener listener) {
        loginListener = listener;
        setListener(new RaveSceneListener() {

            @Override
            public void onSceneComplete(final boolean dueTouch, final RaveException error) {
                listener.onSceneComplete(false, false, null, dueTouch, error);
            }
        });
    }

    /**
     * Guest status comes from MidaLor. The only caller passes false for autoLogin, and the plugin
     * key is null for email login or "Facebook" or "Google" for the widgets. Listener exceptions
     * are logged, not rethrown.
     */
    private void callbackSuccess(String loginPluginKey, boolean autoLogin) {
        callbackDone = true;
        if (loginListener != null) {
            try {
                loginListener.onSceneComplete(MidaLor.isLoggedInAsGuest(), autoLogin, loginPluginKey, false, null);
            } catch(Throwable t) {
                RaveLog.e(TAG, "An error occured inside the onSceneComplete() callback of " + loginListener.getClass().getName() + " listening to " + getSceneName(), t);
            }
        }
    }

    /**
     * Sends the same callback as success but with no plugin key. callbackDone is set first, so
     * onDestroy cannot repeat the callback.
     */
    private void callbackCancel() {
        callbackDone = true;
        if (loginListener != null) {
            try {
                loginListener.onSceneComplete(MidaLor.isLoggedInAsGuest(), false, null, false, null);
            } catch(Throwable t) {
                RaveLog.e(TAG, "An error occured inside the onSceneComplete() callback of " + loginListener.getClass().getName() + " listening to " + getSceneName(), t);
            }
        }
    }
}
