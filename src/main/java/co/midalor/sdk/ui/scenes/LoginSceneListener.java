package co.midalor.sdk.ui.scenes;

import co.midalor.sdk.RaveException;

/**
 * Told how a login scene ended.
 */
public interface LoginSceneListener {
    void onSceneComplete(boolean didLogin, boolean didClickSignUp, String emailEntered, boolean didClickRequestPassword, RaveException exception);
}
