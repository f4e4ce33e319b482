/*
 * Parses a duration given in seconds and applies it to a built progress bar. setupValue stores the
 * duration in milliseconds. apply(BuildingResult) hands the duration to a PProgressBar and, when
 * the indeterminate drawable is a frame animation, rebuilds that animation with the total split
 * evenly across its frames. The context-based apply and onPreBuildView do nothing.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ProgressBar;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.ui.view.PProgressBar;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * Attribute that identify animation duration
 */
public class PAnimationDurationAttribute implements IXMLSceneAttribute {

    public static final int DEFAULT_ANIMATION_DURATION = 0;

    /**
     * Held in milliseconds as a float; 0 when the value is empty or not a number.
     */
    protected float animationDuration = DEFAULT_ANIMATION_DURATION;

    @Override
    public void setupValue(String value) {
        if (TextUtils.isEmpty(value)) {
            animationDuration = DEFAULT_ANIMATION_DURATION;
        } else {
            try {
                // Input is in seconds, e.g. "1.5" becomes 1500.
                animationDuration = Float.valueOf(value) * 1000;
            } catch (NumberFormatException ex) {
                animationDuration = DEFAULT_ANIMATION_DURATION;
            }
        }
    }

    @Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder viewBuilder, IXMLSceneConcreteViewBuilder parentViewBuilder) {

    }

    @Override
    public void apply(BuildingResult buildingResult) {
        // Views that are not progress bars are ignored.
        if (buildingResult != null && buildingResult.view instanceof ProgressBar) {
            apply((ProgressBar) buildingResult.view);
        }
    }

    private void apply(ProgressBar progressBar) {
        if (progressBar instanceof PProgressBar) {
            ((PProgressBar) progressBar).setAnimationDuration(animationDuration);
        }
        // Only frame animations are rebuilt; any other indeterminate drawable is left as it is,
        // and only a PProgressBar gets the value.
        if (progressBar.getIndeterminateDrawable() instanceof AnimationDrawable) {
            AnimationDrawable currentDrawableAnimation = (AnimationDrawable) progressBar.getIndeterminateDrawable();
            // Frame durations are given as frames are added, so the frames are copied into a new
            // looping animation instead of being retimed in place.
            AnimationDrawable newDrawableAnimationList = new AnimationDrawable();
            newDrawableAnimationList.setOneShot(false);
            int numberOfFrames = currentDrawableAnimation.getNumberOfFrames();
            // The total is split evenly and truncated, e.g. 1000 ms over 3 frames gives 333 each,
            // for 999 in all. With no frames the loop below never runs.
            int duration = Float.valueOf(animationDuration / numberOfFrames).intValue();

            for (int i = 0; i < numberOfFrames; i++) {
                Drawable drawableFrame = currentDrawableAnimation.getFrame(i);
                newDrawableAnimationList.addFrame(drawableFrame, duration);
            }

            progressBar.setIndeterminateDrawable(newDrawableAnimationList);
        }
    }

    @Override
    public void apply(Context context, XMLSceneViewBuilder viewBuilder) {
    }
}
