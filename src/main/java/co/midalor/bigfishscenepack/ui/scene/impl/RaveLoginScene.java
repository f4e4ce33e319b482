/*
 * Collects an email, checks that it is present, well formed and that a network is up, then hands
 * it to the password scene, which does the sign-in. This scene only reports success: when the
 * password scene ends and the SDK is authenticated, callbackSuccess closes it and tells both the
 * BigFish sign-up listener and the scene listener. Going to sign-up closes this scene and passes
 * the typed email on.
 */
package co.midalor.bigfishscenepack.ui.scene.impl;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import co.midalor.bigfishscenepack.BFIDConnectPlugin;
import co.midalor.bigfishscenepack.BigFishSignUpData;
import co.midalor.bigfishscenepack.BigFishSignUpListener;
import co.midalor.bigfishscenepack.ui.scene.ModalWindowScene;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveAlreadyAuthenticatedException;
import co.midalor.sdk.RaveCallbackResult;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.ui.scenes.LoginSceneListener;

/**
 * Big Fish sign-in: asks for the email, then the password scene signs the user in with the
 * BigFish login. "handleSignUp" goes to the sign-up scene instead.
 */
public class RaveLoginScene extends ModalWindowScene {

    /** Set to true to hide the close button: the user must sign in. */
    public boolean forced;
    /**
     * Null until setListener(BigFishSignUpListener) is called; it hears only successes, each with
     * an empty BigFishSignUpData.
     */
    private BigFishSignUpListener signUpListener;

    /**
     * @throws RaveAlreadyAuthenticatedException when the user is signed in already
     */
    public RaveLoginScene(Activity activity) {
        super(activity);
        // The check runs after super, which must come first; for a user who is already signed in,
        // construction fails, so the scene never opens.
        if (MidaLor.isAuthenticated()) {
            throw new RaveAlreadyAuthenticatedException();
        }
        addOnTapListener("loginWithEmail", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueWithEmail();
            }
        });
        addOnTapListener("handleSignUp", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new scene gets the trimmed email typed so far (null without the field) and
                // reports its end to this scene's listener; this scene finishes before the next
                // one shows.
                RaveSignUpEmailScene scene = new RaveSignUpEmailScene(getActivity(), getEmail());
                scene.setSceneCompleteListener(getDefaultSceneCompleteListener());
                finish();
                scene.show();
            }
        });
    }

    @Override
    protected String getXmlResourceFileName() {
        return "LoginScene.xml";
    }

    @Override
    protected String getCSSResourceFileName() {
        return "LoginScene.css";
    }

    @Override
    public void onSceneViewCreated(ViewGroup rootView) {
        // forced is read only here, as the views are built, so it must be set before then to hide
        // the button.
        View closeButton = findViewByXMLId("close-button");
        if (forced && closeButton != null) {
            closeButton.setVisibility(View.GONE);
        }
    }

    private String getEmail() {
        EditText field = (EditText) findViewByXMLId("login-email-field");
        return field == null ? null : field.getText().toString().trim();
    }

    private void continueWithEmail() {
        String email = getEmail();
        // Checks run in order and only the first failure is shown: e.g. "a@b" is not empty, fails
        // the pattern that needs a dot after the "@", and gets the address error without the
        // network check.
        if (email == null || email.isEmpty()) {
            showErrorAlertDialog(getLocalizedString("RSNoEmailErrorStr"));
        } else if (!BFIDConnectPlugin.isValidEmail(email)) {
            showErrorAlertDialog(getLocalizedString("RSEmailAddressErrorStr"));
        } else if (!MidaLor.isNetworkAvailable(getActivity())) {
            showNoConnectionDialog();
        } else {
            PasswordEntryScene scene = new PasswordEntryScene(getActivity(), email);
            // Passed on so the password scene is forced too.
            scene.forced = forced;
            scene.setListener(new LoginSceneListener() {
                @Override
                public void onSceneComplete(boolean didLogin, boolean didClickSignUp, String emailEntered, boolean didClickRequestPassword,
                                            RaveException exception) {
                    // The password scene's ending is judged by the SDK's state, not by its
                    // arguments; without a sign-in this scene just stays open.
                    if (MidaLor.isAuthenticated()) {
                        callbackSuccess("BigFish", false);
                    }
                }
            });
            scene.show();
        }
    }

    /** The user is signed in: the scene closes and its listeners hear of the success. */
    protected void callbackSuccess(String providerType, boolean accountCreated) {
        // Closed first, then the BigFish listener is told, then callbackSceneComplete(false)
        // reaches the scene listener.
        finish();
        if (signUpListener != null) {
            signUpListener.onSceneComplete(RaveCallbackResult.RESULT_SUCCESSFUL, new BigFishSignUpData(), null);
        }
        callbackSceneComplete(false);
    }

    /**
     * An overload, not an override: it sets only the sign-up listener and leaves the
     * RaveSceneListener from setSceneCompleteListener in place.
     */
    public void setListener(BigFishSignUpListener listener) {
        signUpListener = listener;
    }
}
