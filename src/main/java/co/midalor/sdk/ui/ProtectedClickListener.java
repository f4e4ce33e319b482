package co.midalor.sdk.ui;

import android.os.SystemClock;
import android.view.View;

import co.midalor.sdk.RaveSceneContext;

/**
 * A tap handler that ignores taps on a finished scene and a second tap that comes right after
 * the first, so that one action is not started twice.
 */
public abstract class ProtectedClickListener implements View.OnClickListener {
    private static final long REPEAT_INTERVAL_MS = 1000;

    private final RaveSceneContext sceneContext;
    private long lastClickTime = -REPEAT_INTERVAL_MS;

    public ProtectedClickListener(RaveSceneContext sceneContext) {
        this.sceneContext = sceneContext;
    }

    @Override
    public final void onClick(View view) {
        long now = SystemClock.uptimeMillis();
        if (sceneContext.isFinished() || now - lastClickTime < REPEAT_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        onProtectedClick(view);
    }

    public abstract void onProtectedClick(View view);
}
