/*
 * Lets the user choose a sign-in route: the Facebook and Google login widgets in the layout, or
 * tap actions that open the email sign-up or email sign-in scenes. Both widget completions go
 * through onLoginWidgetCompletion, which on success opens one confirmation scene carrying the
 * plugin key and the login listener. The listener is read when a sign-in succeeds or the email
 * sign-in scene opens, so setLoginSceneListener must be called before then.
 */
package co.midalor.demoscenepack.ui.scene.impl;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import co.midalor.demoscenepack.ui.scene.DemoSceneContext;
import co.midalor.sdk.RaveCanceledException;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.ui.scenes.LoginSceneListener;
import co.midalor.sdk.ui.widget.facebook.FacebookLoginWidgetBuilder;
import co.midalor.sdk.ui.widget.google.GoogleLoginWidgetBuilder;

/**
 * A scene which allows user to choose the way to sign in.
 */
public class RaveAuthHomeScene extends DemoSceneContext {
    private LoginSceneListener mListener;
    private boolean postLoginDone;

    public RaveAuthHomeScene(Activity activity) {
        super(activity);
        addOnTapListeners();
    }

    @Override
    public void onSceneViewCreated(ViewGroup content) {
        // The layout must hold both widget ids, since the lookups are used without a null check.
        // Each completion is tagged with the plugin key it came from.
        FacebookLoginWidgetBuilder facebookLoginWidget = (FacebookLoginWidgetBuilder) findWidgetById("sign-in-with-facebook-widget", FacebookLoginWidgetBuilder.class);
        GoogleLoginWidgetBuilder googleLoginWidget = (GoogleLoginWidgetBuilder) findWidgetById("sign-in-with-google-widget", GoogleLoginWidgetBuilder.class);
        facebookLoginWidget.setCompletionListener(new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException e) {
                onLoginWidgetCompletion("Facebook", e);
            }
        });

        googleLoginWidget.setCompletionListener(new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException e) {
                onLoginWidgetCompletion("Google", e);
            }
        });
    }

    public void setLoginSceneListener(LoginSceneListener listener) {
        mListener = listener;
    }

    private void addOnTapListeners() {
        // Email sign-up and email sign-in each open a new scene on the same activity.
        addOnTapListener("registerWithEmail", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerWithEmail();
            }
        });

        addOnTapListener("signInWithEmail", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signInWithEmail();
            }
        });
    }

    /**
     * Any other error, a plugin configuration error among them, is shown with its message.
     */
    private void onLoginWidgetCompletion(String pluginKeyName, RaveException exception) {
        // the sign-in was successful, we continue
        if (exception == null) {
            doPostLogin(pluginKeyName);
            //in case of no internet connection
        } else if (exception instanceof RaveNoNetworkException) {
            // A cancelled sign-in matches the next branch and shows no dialog.
            showErrorAlertDialog("RSNoInternetConnectionErrorStr");
        } else if (exception instanceof RaveCanceledException) {
            // there is nothing to do here in this case
        } else {
            showErrorAlertDialog(exception.getLocalizedMessage());
        }
    }

    private void doPostLogin(String pluginKeyName) {
        // postLoginDone is never reset, so after the first successful widget sign-in, later
        // successes on this scene open no further confirmation scene. The parameters mark the
        // sign-in as not anonymous and no account created.
        if (!postLoginDone) {
            RaveConfirmationScene confirmationScene = new RaveConfirmationScene(getActivity());
            confirmationScene.setSceneParams(false, false, pluginKeyName, mListener);
            confirmationScene.show();
        }

        postLoginDone = true;
    }

    private void registerWithEmail() {
        // Unlike signInWithEmail, the sign-up scene is not given the login listener.
        RaveSignUpEmailScene signUpEmail = new RaveSignUpEmailScene(getActivity());
        signUpEmail.show();
    }

    private void signInWithEmail() {
        RaveLoginScene loginScene = new RaveLoginScene(getActivity());
        loginScene.setListener(mListener);
        loginScene.show();
    }

    @Override
    protected String getCSSResourceFileName() {
        return "demoscenepack/AuthHomeScene.css";
    }

    @Override
    protected String getXmlResourceFileName() {
        return "demoscenepack/AuthHomeScene.xml";
    }
}
