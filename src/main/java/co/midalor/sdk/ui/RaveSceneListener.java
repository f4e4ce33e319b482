package co.midalor.sdk.ui;

import co.midalor.sdk.RaveException;

/**
 * Told when a scene finishes: dueTouch is true when the user closed it.
 */
public interface RaveSceneListener {
    void onSceneComplete(boolean dueTouch, RaveException error);
}
