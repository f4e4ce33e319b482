package co.midalor.sdk.ui.scenes;

import co.midalor.sdk.RaveException;

/**
 * Told how a profile photo scene ended.
 */
public interface UploadPhotoSceneListener {
    void onSceneComplete(boolean photoUploaded, boolean didCancel, RaveException exception);
}
