/*
 * Shows a modal password prompt for an email that was already known, and signs the user in through
 * the "BigFish" login provider. Tapping loginWithEmail checks the network and the password length,
 * saves the email to preferences and starts a provider login. While the scene is resumed it
 * registers itself as the provider's listener and installs an authenticator that sends the email
 * and the typed password to SusiAPI. It removes both in onPause. Only a successful onLoginResult
 * finishes the scene. A confirmed forgot-password request sends a reset email, and the field
 * reflects that state through forgotPwUsed.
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
import co.midalor.bigfishscenepack.susi.listener.ForgotPasswordListener;
import co.midalor.bigfishscenepack.susi.listener.SignInListener;
import co.midalor.bigfishscenepack.susi.model.ForgotPasswordResponse;
import co.midalor.bigfishscenepack.susi.model.SignInResponse;
import co.midalor.bigfishscenepack.ui.scene.BigFishDialogScene;
import co.midalor.bigfishscenepack.ui.scene.ModalWindowScene;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.login.LoginProvider;
import co.midalor.sdk.login.LoginProviderCallbackListener;
import co.midalor.sdk.login.LoginProviderProfile;
import co.midalor.sdk.ui.ProtectedClickListener;
import co.midalor.sdk.ui.RaveProgressDisplay;
import co.midalor.sdk.ui.RaveSceneListener;
import co.midalor.sdk.ui.scenes.LoginSceneListener;
import co.midalor.util.logger.RaveLog;

import java.util.ArrayList;
import java.util.List;

/**
 * <h2>PasswordEntryScene</h2>
 * <p/>
 * <p>
 * A scene defined in XML under raw/sceneXML named PasswordEntryScene that allows using to enter a password, and handle valid, invalid and forgotten password scenarios.
 * </p>
 * <p/>
 * 
 * 
 */
public class PasswordEntryScene extends ModalWindowScene implements LoginProviderCallbackListener {
  private static final String   TAG           = PasswordEntryScene.class.getSimpleName();
  public static final String    SCENE_NAME    = "PasswordEntryScene";
  public static final String    FRAGMENT_TAG  = PasswordEntryScene.class.getName();

  private LoginSceneListener    listener;

  /**
   * Bound in onSceneViewCreated, so it is null until the view exists. The tap handler and the
   * authenticator both read from it.
   */
  private EditText              passwordField;

  /**
   * Survives view re-creation: onSceneViewCreated checks it so that the reset-email state is shown
   * again on a rebuilt view.
   */
  private boolean               forgotPwUsed  = false;

  private String                email;

  /**
   *  set to true if you force the user to go through the SignUp or Login flow, i.e. the
   *  close button is disabled.
   */
  public boolean                forced;

  public PasswordEntryScene(Activity context, String email) {
    super(context);
    this.email = email;
    this.forced = false;
    addOnTapListeners();

  }

  @Override
  protected String getXmlResourceFileName() {
    return "PasswordEntryScene.xml";
  }

  @Override
  protected String getCSSResourceFileName() {
    return "PasswordEntryScene.css";
  }

  @SuppressWarnings("unused")
  @Override
  public void onSceneViewCreated(ViewGroup rootView) {

    RaveLog.i(TAG, "onSceneViewCreated");

    Button signupButton = (Button) findViewByXMLId("signup-button");
    TextView emailField = (TextView) findViewByXMLId("email-field");
    // The view lookups depend on the XML ids in PasswordEntryScene.xml. A missing email-field is
    // tolerated, but passwordField is used below without a check.
    passwordField = (EditText) findViewByXMLId("signup-password-field");

    if (emailField != null && email != null) {
      emailField.setText(email);
    }

    passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Either a hardware Enter key or the keyboard's Done action submits by clicking
        // signup-button. Returning false lets the default editor handling run as well.
        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
          signupButton.performClick();
        }
        return false;
      }
    });
    // This replaces all IME options with this single flag, which stops the full-screen extract
    // editor from appearing.
    passwordField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

    // forced must be set before the view is created, because it is only read here.
    if (forced) {
      View closeButton = findViewByXMLId("close-button");
      if (closeButton != null) {
        closeButton.setVisibility(View.GONE);
      }
    }

    View helpText = findViewByXMLId("help-text");

    if (helpText != null) {
      // The help text starts hidden and only appears after a reset email has been sent.
      helpText.setVisibility(View.INVISIBLE);
    }

    if (forgotPwUsed) {
      showForgotPwText();
    }
  }

  @Override
  public void onResume() {
    RaveLog.i(TAG, "onResume");
    super.onResume();

    BigFishLoginProvider bflp = (BigFishLoginProvider) MidaLor.getManager().getLoginProvider("BigFish");
    if (bflp != null) {
      bflp.addListener(this);

      // Passing null in onPause removes this authenticator, so it can only act while the scene is
      // resumed.
      bflp.setAuthenticator(new BigFishLoginProvider.Authenticator() {
        @Override
        public void authenticate(final BigFishLoginProvider.Authenticator.ResultHandler handler) {
          boolean hasConnection = MidaLor.isNetworkAvailable(MidaLor.getManager().getCurrentActivity());

          if (hasConnection) {
            // If there is no network, no sign-in request is made and the handler is not called
            // here.
            SusiAPI.getInstance().signIn(email, passwordField.getText().toString(), new SignInListener() {
              @Override
              public void onResponse(SignInResponse response) {
                // A null response is treated as a connectivity failure. Both the handler and the
                // user get the no-internet message.
                if (response == null) {
                  handler.onFailed(getLocalizedString("RSNoInternetConnectionErrorStr"));
                  showErrorAlertDialog("RSNoInternetConnectionErrorStr");
                } else if (response.success) {
                  handler.onAuthenticated(response.usertoken, response.useremail, response.username);
                } else {
                  handler.onFailed(response.getValidationText());

                  // Collects zero, one or two field messages. For example, if only pass.msg is
                  // non-empty, the dialog shows just that one line. A field that is present with a
                  // null msg would throw here.
                  List<String> errorMessages = new ArrayList<String>();
                  if (response.email_login != null && !response.email_login.msg.isEmpty())
                    errorMessages.add(response.email_login.msg);
                  if (response.pass != null && !response.pass.msg.isEmpty())
                    errorMessages.add(response.pass.msg);

                  showErrorAlertDialog(errorMessages.toArray(new String[errorMessages.size()]));
                }
              }
            });
          }
        }
      });
    }
  }

  @Override
  public void onPause() {
    RaveLog.i(TAG, "onPause");
    super.onPause();

    BigFishLoginProvider bflp = (BigFishLoginProvider) MidaLor.getManager().getLoginProvider("BigFish");
    if (bflp != null) {
      bflp.setAuthenticator(null);
      bflp.removeListener(this);
    }

  }

  private void addOnTapListeners() {
    addOnTapListener("loginWithEmail", new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (MidaLor.isNetworkAvailable(getActivity())) {
          RaveLog.i(TAG, "Logging in with email");

          if (passwordField == null) {
            RaveLog.e(TAG, "No password field with XML ID password-field found");
          }
          else if (passwordField.getText().length() == 0) {
            showErrorAlertDialog(getLocalizedString("RSNoPasswordErrorStr"));
          }
          else if (!(passwordField.getText().length() >= 5 && passwordField.getText().length() <= 12)) {
            showErrorAlertDialog(getLocalizedString("RSPasswordErrorStr"));
          }
          else {
            // The email is saved before the login starts, so it is kept even if sign-in then
            // fails.
            setLastUsedEmailAddress(email);
            connectBigFish();
          }
        } else {
            showNoConnectionDialog();
        }
      }
    });

    addOnTapListener("handleForgot", new ProtectedClickListener(this) {
      @Override
      public void onProtectedClick(View view) {
        // The reset request is only sent when the OK/Cancel dialog closes without cancelling.
        BigFishDialogScene.DismissHandler forgot = new BigFishDialogScene.DismissHandler() {
          @Override
          public void onDismiss(boolean didCancel) {
            if (!didCancel) {
              sendForgotPasswordRequest(email);
            }
          }
        };
        showOkCancelDialog(forgot, "OK", "Cancel", getLocalizedString("RSConfirmResetPassword"));
      }
    });
  }

  private void sendForgotPasswordRequest(final String email) {
    // The progress display is dismissed in the response callback. Its cancel handler only logs.
    MidaLor.getProgress().show("Sending email...", new RaveProgressDisplay.CancelHandler() {
      @Override
      public void onCancel() {
        RaveLog.e(TAG, "Unimplemented cancel handler");
      }
    });

    SusiAPI.getInstance().forgotPassword(email, new ForgotPasswordListener() {
      @Override
      public void onResponse(ForgotPasswordResponse response) {
        MidaLor.getProgress().dismiss();

        if (response == null || !response.success) {
          // The message falls back to an empty string if the response or its forgotPassword part
          // is null, which gives "Error: ". Otherwise forgotPassword.msg is used as a key for
          // localization.
          String msg =   (response == null ? "" : (response.forgotPassword == null ? "" : getLocalizedString(response.forgotPassword.msg)));

          showErrorAlertDialog(getLocalizedString("Error") + ": " +  msg );
        } else {
          forgotPwUsed = true;
          showForgotPwText();
        }
      }
    });
  }

  private void showForgotPwText() {

    // Clears any attempt typed before the reset, and hides the forgot label with INVISIBLE so the
    // layout keeps its space.
    passwordField.setText("");

    View helpText = findViewByXMLId("help-text");
    if (helpText != null) {
      helpText.setVisibility(View.VISIBLE);
    }

    View forgotPassword = findViewByXMLId("forgot-password-label");
    if (forgotPassword != null) {
      forgotPassword.setVisibility(View.INVISIBLE);
    }

  }

  protected void connectBigFish() {
    ((BigFishLoginProvider) MidaLor.getManager().getLoginProvider("BigFish")).cacheToken(null);
    MidaLor.getManager().getLoginProvider("BigFish").login(LoginProvider.PostLoginAction.CONNECT_FALLBACK_CREATE);
  }

  // cache the most recently used email address for use in the login flow
  private void setLastUsedEmailAddress(String addr) {
    // commit() writes synchronously on the calling thread.
    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("LastUsedEmail", addr).commit();
  }

  /**
   * Reports a non-cancelled completion to the LoginSceneListener before the scene finishes.
   */
  private void doPostLogin() {
    MidaLor.getProgress().dismiss();
    doCallback(false);
    finish();
  }

  @Override
  public void onLoginResult(LoginProvider provider, LoginProvider.LoginResult result, LoginProvider.PostLoginResult postLoginResult) {
    // Only a LOGGED_IN result that also created a new session or connected an existing account
    // counts as success. In any other case the progress is dismissed, the result is logged and the
    // scene stays open.
    if ((result == LoginProvider.LoginResult.LOGGED_IN)
        && (postLoginResult == LoginProvider.PostLoginResult.CREATED_NEW_RAVE_SESSION || postLoginResult == LoginProvider.PostLoginResult.CONNECTED_TO_EXISTING_RAVE_ACCOUNT)) {

      doPostLogin();

    } else {
      MidaLor.getProgress().dismiss();
      RaveLog.e(TAG, "Error - LoginResult = " + result + ", PostLoginResult = " + postLoginResult);
    }
  }

  @Override
  public void onProfileRetrieved(LoginProviderProfile profile) {
    // no-op
  }

  /**
   * Stores the listener for doCallback and also registers a generic scene listener. That listener
   * forwards a scene completion's cancel flag and error with the sign-in arguments set to false
   * and null.
   */
  public void setListener(LoginSceneListener listener) {
    this.listener = listener;
    setListener(new RaveSceneListener() {
      @Override
      public void onSceneComplete(boolean didCancel, RaveException err) {
        listener.onSceneComplete(false, false, null, didCancel, err);
      }
    });
  }

  private void doCallback(boolean didCancel) {
    if (listener != null) {
      // these arguments wouldn't properly reflect the internals of the loginScene,
      // so we leave the args for the signIn false. Instead, we will just pass in
      // the cancelled boolean value.
      listener.onSceneComplete(false, false, null, didCancel, null);
    }
  }

}
