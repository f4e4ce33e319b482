package co.midalor.xmlscene.ui.view;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * An indeterminate progress bar that knows how long one cycle of its frame animation takes.
 */
public class PProgressBar extends ProgressBar {
    private float animationDuration = 2000;

    public PProgressBar(Context context) {
        super(context);
        setIndeterminate(true);
    }

    /** One cycle, in milliseconds. */
    public void setAnimationDuration(float animationDuration) {
        this.animationDuration = animationDuration;
    }

    public float getAnimationDuration() {
        return animationDuration;
    }
}
