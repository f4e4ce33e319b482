/*
 * The email step of sign-up. The constructor refuses a user who is already authenticated, and the
 * scene is built from the EmailEntryScene XML and CSS files. A continue tap checks the typed
 * address, in order: empty, then format, then network. The first check that fails shows its dialog
 * and stops there. Once all three pass, the account scene opens with the address, and this scene
 * finishes and hands over to the welcome scene only after that scene reports an account created.
 */
package co.midalor.bigfishscenepack.ui.scene.impl;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import co.midalor.bigfishscenepack.BFIDConnectPlugin;
import co.midalor.bigfishscenepack.ui.scene.ModalWindowScene;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveAlreadyAuthenticatedException;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.ui.scenes.CreateAccountSceneListener;

/**
 * Big Fish sign-up: asks for the email, then the account scene makes the account with a password
 * and signs the user in; the welcome scene follows.
 */
public class RaveSignUpEmailScene extends ModalWindowScene {

    private final String email;

    /**
     * @param email shown in the email field, or null
     * @throws RaveAlreadyAuthenticatedException when the user is signed in already
     */
    public RaveSignUpEmailScene(Activity activity, String email) {
        super(activity);
        // The check runs after super, so a signed-in user gets the exception before any tap
        // listener is registered.
        if (MidaLor.isAuthenticated()) {
            throw new RaveAlreadyAuthenticatedException();
        }
        this.email = email;
        addOnTapListener("continueWithEmail", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueWithEmail();
            }
        });
    }

    @Override
    protected String getXmlResourceFileName() {
        return "EmailEntryScene.xml";
    }

    @Override
    protected String getCSSResourceFileName() {
        return "EmailEntryScene.css";
    }

    @Override
    public void onSceneViewCreated(ViewGroup rootView) {
        // The field is filled only when the scene file has it and an email was given; otherwise
        // the scene file decides its text.
        EditText field = (EditText) findViewByXMLId("signup-email-field");
        if (field != null && email != null) {
            field.setText(email);
        }
    }

    private void continueWithEmail() {
        EditText field = (EditText) findViewByXMLId("signup-email-field");
        // A missing field counts as empty input, and trimming makes an entry of only spaces fail
        // the empty check too.
        final String enteredEmail = field == null ? "" : field.getText().toString().trim();
        if (enteredEmail.isEmpty()) {
            showErrorAlertDialog(getLocalizedString("RSNoEmailErrorStr"));
        } else if (!BFIDConnectPlugin.isValidEmail(enteredEmail)) {
            showErrorAlertDialog(getLocalizedString("RSEmailAddressErrorStr"));
        } else if (!MidaLor.isNetworkAvailable(getActivity())) {
            showNoConnectionDialog();
        } else {
            CreateAccountScene scene = new CreateAccountScene(getActivity(), enteredEmail, false);
            scene.setListener(new CreateAccountSceneListener() {
                @Override
                public void onSceneComplete(boolean accountCreated, boolean canceled, RaveException exception) {
                    // A failed or canceled account step leaves this scene open; the canceled flag
                    // and the exception are not read.
                    if (accountCreated) {
                        finish();
                        RaveWelcomeScene welcome = new RaveWelcomeScene(getActivity());
                        welcome.setSceneCompleteListener(getDefaultSceneCompleteListener());
                        welcome.show();
                    }
                }
            });
            scene.show();
        }
    }
}
