/*
 * Collects an email, a password and a password confirmation, creates the account, and then signs
 * in straight away with the same credentials. Only after that sign-in succeeds is
 * RESULT_SUCCESSFUL reported. doCallback, guarded by callbackDone, sends the SignUpListener at
 * most one result and closes the scenes unless the result is a cancel. The "handleSignIn" action
 * swaps to the login scene, passes on whatever that scene reports, and finishes this one on
 * success. Email text is kept in an instance field across pauses, and the password goes to the
 * static pw1, which is cleared on construction and after success.
 */
package co.midalor.demoscenepack.ui.scene.impl;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import co.midalor.demoscenepack.SignUpData;
import co.midalor.demoscenepack.SignUpListener;
import co.midalor.demoscenepack.ui.scene.DemoSceneContext;
import co.midalor.sdk.RaveAlreadyAuthenticatedException;
import co.midalor.sdk.RaveCallbackResult;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.ui.RaveSceneListener;
import co.midalor.util.logger.RaveLog;

public class RaveSignUpEmailScene extends DemoSceneContext {
    public static final String SCENE_NAME = "SignUp";
    private static final String TAG = RaveSignUpEmailScene.class.getSimpleName();

    private static final int COPPA_AGE_FLOOR = 13;
    public static final String PASSWORD_ERROR_LABEL = "password-error-label";

    public static final String EMAIL_ERROR_LABEL = "email-error-label";

    private EditText emailField;
    private EditText passwordField;
    private EditText passwordConfirmField;

    /**
     * Prefills the email field in onSceneViewCreated. It is saved in onPause and can be preset
     * through setEmail.
     */
    private String email;

    /**
     * Set once a result reaches signUpListener, either through doCallback or through the forwarded
     * login scene, so that no second result is sent.
     */
    private boolean callbackDone;

    private SignUpData signUpData;

    /**
     * The email field's original text color, used to restore both the text and hint colors of the
     * fields after a red error highlight.
     */
    private int fieldColor;

    private SignUpListener signUpListener;

    @Override
    protected String getCSSResourceFileName() {
        return "demoscenepack/SignUpEmailScene.css";
    }

    @Override
    protected String getXmlResourceFileName() {
        return "demoscenepack/SignUpEmailScene.xml";
    }

    /**
     * Static, written in onPause and cleared by the constructor and by doPostLogin.
     */
    private static String pw1 = null;

    /**
     * Clears pw1 and email before the authentication check, so a preset email must be set after
     * construction.
     */
    public RaveSignUpEmailScene(Activity context) {
        super(context);
        pw1 = null;
        email = null;
        if (MidaLor.isAuthenticated()) {
            throw new RaveAlreadyAuthenticatedException();
        }
        addOnTapListeners();
    }

    @Override
    public void onSceneViewCreated(ViewGroup view) {
        // This xml specifies the collection of fields for information we want to get during the sign up process
        final Button signupButton = (Button) findViewByXMLId("signup-button");
        // signupButton is captured by the password field's editor listener, which clicks it on
        // Enter or Done.
        passwordConfirmField = (EditText) findViewByXMLId("signup-password2-field");
        passwordField = (EditText) findViewByXMLId("signup-password1-field");
        emailField = (EditText) findViewByXMLId("signup-email-field");
        if (emailField != null) {
            fieldColor = emailField.getCurrentTextColor();
            emailField.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                    | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            if (email != null) {
                emailField.setText(email);
            }
            // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from opening its full-screen extract
            // editor, for example in landscape.
            emailField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // A Tab key or the IME Next action moves focus to the password field.
                    // Returning false lets default handling run as well.
                    if (((event != null)
                            && (event.getKeyCode() == KeyEvent.KEYCODE_TAB))
                            || actionId == EditorInfo.IME_ACTION_NEXT) {
                        passwordField.requestFocus();
                    }
                    return false;
                }
            });
        } else {
            RaveLog.e(TAG, "SignUpEmailScene XML missing element with id "
                    + "signup-email-field");
        }

        if (passwordField != null) {
            passwordField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Enter or Done clicks the sign-up button, so the form goes through the same
                    // validation as a tap. Previous returns focus to the email field.
                    if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                            || actionId == EditorInfo.IME_ACTION_DONE) {
                        signupButton.performClick();
                    } else if ((actionId == EditorInfo.IME_ACTION_PREVIOUS)) {
                        emailField.requestFocus();
                    }
                    return false;
                }
            });
        } else {
            RaveLog.e(TAG, "SignUpEmailScene XML missing element with"
                    + " id " + "signup-password-field");
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (passwordField != null) {
            pw1 = passwordField.getText().toString();
        }
        if (emailField != null) {
            email = emailField.getText().toString();
        }
    }

    private void addOnTapListeners() {
        addOnTapListener("continueSignUp", new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Validation runs in order: email, password, then match. The first failure
                // highlights its field in red, shows a dialog and stops.
                final String email = emailField.getText().toString();
                final String password = passwordField.getText().toString();
                final String passwordConfirm = passwordConfirmField.getText().toString();

                final CharSequence emailError = validateEmail(email);
                if (emailError != null) {
                    emailField.setHintTextColor(Color.RED);
                    emailField.setTextColor(Color.RED);
                    showErrorAlertDialog(emailError);
                    return;
                } else {
                    emailField.setHintTextColor(fieldColor);
                    emailField.setTextColor(fieldColor);
                }

                final CharSequence passwordError = validatePassword(password);
                if (passwordError != null) {
                    passwordField.setHintTextColor(Color.RED);
                    passwordField.setTextColor(Color.RED);
                    showErrorAlertDialog(passwordError);
                    return;
                } else {
                    passwordField.setHintTextColor(fieldColor);
                    passwordField.setTextColor(fieldColor);
                }

                final CharSequence compareError = validateMatching(password, passwordConfirm);
                if (compareError != null) {
                    // A mismatch highlights the first password field, not the confirmation field.
                    passwordField.setHintTextColor(Color.RED);
                    passwordField.setTextColor(Color.RED);
                    showErrorAlertDialog(compareError);
                    return;
                } else {
                    passwordField.setHintTextColor(fieldColor);
                    passwordField.setTextColor(fieldColor);
                }

                // Do the signup
                MidaLor.getProgress().show("Signing up...", null);
                // The progress indicator stays up through both sign-up and the sign-in that
                // follows. handlePostCreate or the sign-in completion dismisses it.
                MidaLor.authenticationManager.signUpWithEmail(email, password, new RaveCompletionListener() {

                    @Override
                    public void onComplete(RaveException error) {
                        handlePostCreate(email, password, error);
                    }
                });

            }
        });

        addOnTapListener("handleSignIn", new OnClickListener() {

            @Override
            public void onClick(View v) {
                handleSignIn();
            }
        });

        addOnTapListener("handleClose", new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissAll();
            }
        });

    }

    private void handleSignIn() {
        // Results from the login scene are passed straight through, and callbackDone is set so
        // that this scene does not report again. A successful login also finishes this scene.
        RaveLoginScene scene = new RaveLoginScene(getActivity());
        scene.setListener(new SignUpListener() {

            @Override
            public void onSceneComplete(RaveCallbackResult result, SignUpData dataIn, RaveException error) {
                if (signUpListener != null) {
                    signUpListener.onSceneComplete(result, dataIn, error);
                    callbackDone = true;
                }
                if (result == RaveCallbackResult.RESULT_SUCCESSFUL) {
                    finish(false);
                }
            }
        });
        scene.show();
    }

    /**
     * Error code 440 shows the email-taken message, and any other error shows the server message.
     * On success, it signs in with the same email and password, and only that sign-in's success
     * reaches doPostLogin.
     */
    private void handlePostCreate(String email, String password,
                                  RaveException error) {
        if (error != null) {
            // dismiss the progress
            MidaLor.getProgress().dismiss();
            if (error.getErrorCode() != 440) {
                showErrorAlertDialog(error.getMessage());
            } else {
                showErrorAlertDialog(getLocalizedString("RSEmailIsTakenRegistrationErrorStr"));
            }
        } else {
            MidaLor.authenticationManager.signInWithEmail(email, password, new RaveCompletionListener() {
                @Override
                public void onComplete(RaveException error) {
                    MidaLor.getProgress().dismiss();
                    if (error != null) {
                        showErrorAlertDialog(error.getMessage());
                    } else {
                        doPostLogin();
                    }
                }
            });
        }
    }

    private CharSequence validateEmail(String email) {
        if (email.isEmpty())
            return getLocalizedString("RSNoEmailErrorStr");
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches())
            return getLocalizedString("RSEmailAddressErrorStr");
        return null;
    }

    /**
     * Same rule as the login form: lengths 6 through 32 inclusive are accepted. For example,
     * "abc12" fails and "abc123" passes.
     */
    private CharSequence validatePassword(String password) {
        if (password.isEmpty())
            return getLocalizedString("RSNoPasswordErrorStr");
        if (password.length() < 6 || password.length() > 32)
            return getLocalizedString("RSPasswordErrorStr");
        return null;

    }

    /**
     * An empty confirmation is reported before any comparison. compareTo is an exact,
     * case-sensitive comparison, so "Secret1" and "secret1" count as a mismatch.
     */
    private CharSequence validateMatching(String p1, String p2) {
        if (p2.isEmpty())
            return getLocalizedString("RSNoReenterPasswordErrorStr");
        if (p1.compareTo(p2) != 0)
            return getLocalizedString("RSPasswordsMismatchErrorStr");
        return null;
    }

    private void setLastUsedEmailAddress(String email) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // commit writes the preference synchronously and returns once it is stored.
        preferences.edit().putString("LastUsedEmail", email).commit();
    }

    /**
     * Post login callback
     */
    private void doPostLogin() {
        // Reports success with a null error through the single-delivery path, then clears the
        // remembered password.
        MidaLor.getProgress().dismiss();
        doCallback(RaveCallbackResult.RESULT_SUCCESSFUL, null);
        pw1 = null;
    }

    /**
     * Maps scene completion to a result. Any error gives RESULT_ERROR. With no error, a touch
     * dismissal gives RESULT_CANCELED, and otherwise the result is RESULT_SUCCESSFUL. For example,
     * closing the scene by touch with no error reports a cancel.
     */
    public void setListener(final SignUpListener signUpListener) {
        this.signUpListener = signUpListener;
        setListener(new RaveSceneListener() {

            @Override
            public void onSceneComplete(boolean dueTouch, RaveException error) {
                final RaveCallbackResult result = (error != null) ? RaveCallbackResult.RESULT_ERROR
                        : (dueTouch ? RaveCallbackResult.RESULT_CANCELED : RaveCallbackResult.RESULT_SUCCESSFUL);
                doCallback(result, error);
            }
        });
    }

    @Deprecated
    public void setSignUpListener(final SignUpListener signUpListener) {
        setListener(signUpListener);
    }

    /**
     * callbackDone is set before the listener runs, so a call re-entered from the listener or from
     * dismissAll sends nothing more. A cancel leaves the scenes open, and listener exceptions are
     * logged. callbackSceneComplete(false) runs on every call, even when nothing was delivered.
     */
    private void doCallback(RaveCallbackResult result, RaveException error) {
        if (!callbackDone) {
            if (signUpListener != null) {
                callbackDone = true;
                try {
                    signUpListener.onSceneComplete(result, signUpData, error);
                    if (result != RaveCallbackResult.RESULT_CANCELED) {
                        dismissAll();
                    }
                } catch(Throwable t) {
                    RaveLog.e(TAG, "An error occured inside the onSceneComplete() callback of " + signUpListener.getClass().getName() + " listening to " + TAG, t);
                }
            }
        }
        callbackSceneComplete(false);
    }

    /**
     * Takes effect only when called after the constructor, which clears email, and before the view
     * is created, where the field is prefilled.
     */
    public void setEmail(String email) {
        this.email = email;
    }
}
