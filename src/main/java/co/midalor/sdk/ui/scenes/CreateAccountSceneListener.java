package co.midalor.sdk.ui.scenes;

import co.midalor.sdk.RaveException;

/**
 * Told how an account creation scene ended.
 */
public interface CreateAccountSceneListener {
    void onSceneComplete(boolean accountCreated, boolean canceled, RaveException exception);
}
