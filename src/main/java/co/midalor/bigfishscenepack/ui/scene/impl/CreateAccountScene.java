/*
 * Shows a modal sign-up scene that takes a password for a given email and creates the account
 * through the login provider registered as "BigFish". A tap on continueSignUp checks the password
 * length and starts the provider's login with CONNECT_FALLBACK_CREATE. While the scene is resumed,
 * it registers as the provider's listener and installs an authenticator that sends the email and
 * password to SusiAPI.signUp and passes the outcome to the provider's handler. onLoginResult then
 * closes the scene and reports success to the CreateAccountSceneListener. The typed password lives
 * in a static field across pauses, and is cleared on construction and after a successful login.
 */
package co.midalor.bigfishscenepack.ui.scene.impl;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import co.midalor.bigfishscenepack.BigFishLoginProvider;
import co.midalor.bigfishscenepack.susi.SusiAPI;
import co.midalor.bigfishscenepack.susi.listener.SignUpListener;
import co.midalor.bigfishscenepack.susi.model.SignUpResponse;
import co.midalor.bigfishscenepack.ui.scene.ModalWindowScene;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.login.LoginProvider;
import co.midalor.sdk.login.LoginProviderCallbackListener;
import co.midalor.sdk.login.LoginProviderProfile;
import co.midalor.sdk.ui.RaveSceneListener;
import co.midalor.sdk.ui.scenes.CreateAccountSceneListener;
import co.midalor.util.logger.RaveLog;

import java.util.ArrayList;
import java.util.List;

public class CreateAccountScene extends ModalWindowScene implements LoginProviderCallbackListener {
    public static final String SCENE_NAME = "SignUp";
    private static final String TAG = CreateAccountScene.class.getSimpleName();
    public static final String FRAGMENT_TAG = CreateAccountScene.class.getName();

    private String email;
    private boolean existsWithoutPassword;
    private EditText passwordField;
    /**
     * Shared by every instance. onPause writes it, onSceneViewCreated restores it, and the
     * constructor and doPostLogin reset it.
     */
    private static String savedPassword = null;
    /**
     * Only read in onSceneViewCreated, so it must be set before the view is built to hide the
     * close button.
     */
    public boolean forced = false;
    private CreateAccountSceneListener createListener;

    public CreateAccountScene(Activity activity, String email, boolean existsWithoutPassword) {
        super(activity);
        // Resetting the static here keeps a password typed into an earlier scene from appearing in
        // this one.
        savedPassword = null;
        this.email = email;
        this.existsWithoutPassword = existsWithoutPassword;
        // Registered before any view exists, so the handler looks up passwordField only when the
        // tap happens.
        addOnTapListeners();
    }

    @Override
    protected String getXmlResourceFileName() {
        return "SignUpEmailScene.xml";
    }

    @Override
    protected String getCSSResourceFileName() {
        return "SignUpEmailScene.css";
    }

    @Override
    public void onSceneViewCreated(ViewGroup rootView) {
        final Button submitButton = (Button) findViewByXMLId("signup-button");

        passwordField = (EditText) findViewByXMLId("signup-password-field");
        TextView emailLabel = (TextView) findViewByXMLId("email-field");
        if (passwordField != null && savedPassword != null) {
            passwordField.setText(savedPassword);
        }
        if(emailLabel != null) {
            emailLabel.setText(email);
        }
        //	Handle the "return" key to submit the password
        passwordField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        passwordField.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either a hardware Enter key event or the keyboard's Done action submits via the
                // button. Returning false leaves the event to the default handling as well.
                if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE)
                    submitButton.performClick();
                return false;
            }
        });
        if (forced) {
            View cb = findViewByXMLId("close-button");
            if (cb != null) {
                cb.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration happens on every resume and is undone in onPause, so only a visible scene
        // receives login results and handles sign-up.
        BigFishLoginProvider bflp = (BigFishLoginProvider) MidaLor.getManager()
                .getLoginProvider("BigFish");
        if (bflp != null) {
            bflp.addListener(this);
            // The authenticator reads the password field when the provider calls it, not when it
            // is installed, so later edits are sent.
            bflp.setAuthenticator(new BigFishLoginProvider.Authenticator() {
                @Override
                public void authenticate(final BigFishLoginProvider.Authenticator.ResultHandler handler) {
                    RaveLog.i(TAG, "Authenticating BFID User");
                    if (MidaLor.isNetworkAvailable(MidaLor.getManager().getCurrentActivity())) {
                        // The same text is sent as both the password and its confirmation.
                        SusiAPI.getInstance().signUp(
                                email,
                                passwordField.getText().toString(),
                                passwordField.getText().toString(),
                                new SignUpListener() {
                                    @Override
                                    public void onResponse(SignUpResponse response) {
                                        // The progress indicator is dismissed before any of the
                                        // three outcomes is handled.
                                        MidaLor.getProgress().dismiss();
                                        // A null response is treated as a lost connection. The
                                        // handler gets the localized text, and the alert is raised
                                        // as well.
                                        if (response == null) {
                                            handler.onFailed(getLocalizedString("RSNoInternetConnectionErrorStr"));
                                            showErrorAlertDialog("RSNoInternetConnectionErrorStr");
                                        } else if (response.success) {
                                            handler.onAuthenticated(response.usertoken, response.useremail, response.username);
                                        } else {
                                            // The provider gets the combined validation text,
                                            // while the user sees the per-field messages for
                                            // email, password and confirmation, in that order.
                                            // Each is shown only if its field is present and its
                                            // message is non-empty.
                                            handler.onFailed(response.getValidationText());
                                            List<String> errMsg = new ArrayList<String>();
                                            if (response.reg_email != null && !response.reg_email.msg.isEmpty()) {
                                                errMsg.add(response.reg_email.msg);
                                            }
                                            if (response.reg_pass != null && !response.reg_pass.msg.isEmpty()) {
                                                errMsg.add(response.reg_pass.msg);
                                            }
                                            if (response.reg_pass_confirm != null && !response.reg_pass_confirm.msg.isEmpty()) {
                                                errMsg.add(response.reg_pass_confirm.msg);
                                            }
                                            showErrorAlertDialog(errMsg.toArray(new String[errMsg.size()]));
                                        }
                                    }
                                }
                        );
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        BigFishLoginProvider bflp = (BigFishLoginProvider) MidaLor.getManager().getLoginProvider("BigFish");
        if (bflp != null) {
            // Clearing the authenticator stops a paused scene from being asked to sign up. The
            // password is saved so the field can be refilled when the view is rebuilt.
            bflp.setAuthenticator(null);
            bflp.removeListener(this);
        }
        if (passwordField != null) {
            savedPassword = passwordField.getText().toString();
        }
    }

    @Override
    public void onProfileRetrieved(LoginProviderProfile localLoginProviderProfile) {
    }

    private void addOnTapListeners() {
        addOnTapListener("continueSignUp", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MidaLor.isNetworkAvailable(getActivity())) {
                    RaveLog.i(TAG, "Logging in with email");
                    if (passwordField == null) {
                        RaveLog.e(TAG, "No password field with XML ID password-field found");
                    } else {
                        // An empty field gets its own message. Otherwise lengths 5 to 12 inclusive
                        // pass: 4 characters is rejected, 12 is accepted, 13 is rejected.
                        if (passwordField.getText().length() == 0) {
                            showErrorAlertDialog(getLocalizedString("RSNoPasswordErrorStr"));
                        } else if (passwordField.getText().length() < 5 || passwordField.getText().length() > 12) {
                            showErrorAlertDialog(getLocalizedString("RSPasswordErrorStr"));
                        } else {
                            // The email is stored before login starts, so it is kept even if
                            // sign-up later fails.
                            setLastUsedEmailAddress(email);
                            connectBigFish();
                        }
                    }
                } else {
                    showNoConnectionDialog();
                }
            }
        });
    }

    /**
     * Unlike onResume and onPause, this does not check the provider for null, so a
     * BigFishLoginProvider must be registered under "BigFish". The cached token is set to null
     * before login is started.
     */
    protected void connectBigFish() {
        ((BigFishLoginProvider) MidaLor.getManager().getLoginProvider("BigFish")).cacheToken(null);
        MidaLor.getManager().getLoginProvider("BigFish").login(LoginProvider.PostLoginAction.CONNECT_FALLBACK_CREATE);
    }

    private void setLastUsedEmailAddress(String addr) {
        // commit writes the preference synchronously on the calling thread. Its boolean result is
        // not used.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("LastUsedEmail", addr).commit();
    }

    /**
     * Order: dismiss the progress indicator, report accountCreated true, close the scene, then
     * forget the saved password.
     */
    private void doPostLogin() {
        MidaLor.getProgress().dismiss();
        doCallback(true);
        finish(false);
        savedPassword = null;
    }

    @Override
    public void onLoginResult(LoginProvider localLoginProvider, LoginProvider.LoginResult loginResult,
                              LoginProvider.PostLoginResult postLoginResult) {
        // Success needs LOGGED_IN together with either a new session or a connection to an
        // existing account. Any other combination only dismisses progress and logs, and the scene
        // stays open.
        if (loginResult == LoginProvider.LoginResult.LOGGED_IN &&
                (postLoginResult == LoginProvider.PostLoginResult.CREATED_NEW_RAVE_SESSION ||
                        postLoginResult == LoginProvider.PostLoginResult.CONNECTED_TO_EXISTING_RAVE_ACCOUNT)) {
            doPostLogin();
        } else {
            MidaLor.getProgress().dismiss();
            RaveLog.e(TAG, "Error - LoginResult = " + loginResult
                    + ", PostLoginResult = " + postLoginResult);
        }
    }

    /**
     * The listener is kept for doCallback, which reports true after a successful login, while the
     * wrapped base listener reports false. The same listener therefore receives both paths.
     */
    public void setListener(final CreateAccountSceneListener listener) {
        createListener = listener;
        // Forward scene completion from the base scene listener as "no account created"
        setListener(new RaveSceneListener() {
            @Override
            public void onSceneComplete(boolean canceled, RaveException error) {
                listener.onSceneComplete(false, canceled, error);
            }
        });
    }

    /**
     * Does nothing if no listener was set. Reports not canceled and no error.
     */
    private void doCallback(boolean accountCreated) {
        if (createListener != null)
            createListener.onSceneComplete(accountCreated, false, null);
    }

}
