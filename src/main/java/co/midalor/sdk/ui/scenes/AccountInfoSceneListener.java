package co.midalor.sdk.ui.scenes;

import co.midalor.sdk.RaveException;

/**
 * Told how an account info scene ended.
 */
public interface AccountInfoSceneListener {
    void onSceneComplete(boolean needsReload, boolean didLogout, RaveException exception);
}
