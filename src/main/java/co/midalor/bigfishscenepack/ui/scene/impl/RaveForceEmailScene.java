/*
 * Makes the user enter an email address before continuing. Tapping emailFinished checks the
 * network and reads login-email-field. An empty value is rejected with an error dialog. Otherwise
 * the email is set on the current user and pushed to the server: on success the scene finishes,
 * and on failure it shows the error's localized message and stays open. The layout comes from
 * ForceEmailScene.xml, styled with ForgotPasswordScene.css.
 */
package co.midalor.bigfishscenepack.ui.scene.impl;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import co.midalor.bigfishscenepack.ui.scene.ModalWindowScene;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.MidaLor;
import co.midalor.util.logger.RaveLog;

public class RaveForceEmailScene extends ModalWindowScene {

  protected static final String TAG = RaveForceEmailScene.class.getSimpleName();

  public RaveForceEmailScene(Activity context) {
    super(context);
    addOnTapListeners();
  }

  @Override
  protected String getXmlResourceFileName() {
    return "ForceEmailScene.xml";
  }

  @Override
  protected String getCSSResourceFileName() {
    return "ForgotPasswordScene.css";
  }

  @SuppressWarnings("unused")
  @Override
  public void onSceneViewCreated(ViewGroup rootView) {
    // Left intentionally blank
  }

  private void addOnTapListeners() {
    addOnTapListener("emailFinished", new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (MidaLor.isNetworkAvailable(getActivity())) {
          EditText emailField = (EditText) RaveForceEmailScene.this.findViewByXMLId("login-email-field");
          // The log text names forgot-email-field, but the lookup uses login-email-field.
          if (emailField == null) {
            RaveLog.e(TAG, "No email field with XML ID forgot-email-field found");
          } else {
            Editable emailTextField = emailField.getText();
            if (emailTextField != null) {
              String emailText = emailTextField.toString();

              if (TextUtils.isEmpty(emailText)) {
                showErrorAlertDialog(getLocalizedString("RSNoEmailErrorStr"));
              } else {
                // The email is set on the local current user before the push, so it remains set
                // there even if the push fails.
                MidaLor.usersManager.getCurrent().setEmail(emailText);

                MidaLor.usersManager.pushCurrent(new RaveCompletionListener() {
                  @Override
                  public void onComplete(RaveException err) {
                    if (err != null) {
                      showErrorAlertDialog(err.getLocalizedMessage());
                    } else {
                      finish();
                    }
                  }
                });
              }
            }
          }
        } else {
          showNoConnectionDialog();
        }
      }
    });
  }

}
