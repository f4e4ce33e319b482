package co.midalor.bigfishscenepack.ui.scene;

import co.midalor.sdk.RaveSceneContext;

/**
 * The pack's dialogs; a scene's alerts tell a {@link DismissHandler} how they were closed.
 */
public final class BigFishDialogScene {

    /** Told how a dialog closed: cancelled is true for the cancel button or a cancel. */
    public interface DismissHandler extends RaveSceneContext.DismissHandler {
    }

    private BigFishDialogScene() {
    }
}
