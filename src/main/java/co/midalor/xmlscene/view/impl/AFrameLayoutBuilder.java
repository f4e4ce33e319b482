/*
 * Makes a bare FrameLayout for the android-frame-layout tag; everything else comes from
 * AbsPConcreteViewBuilder.
 */
package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A plain Android FrameLayout (XMLSceneViewNames.ANDROID_FRAME_LAYOUT).
 */
public class AFrameLayoutBuilder extends AbsPConcreteViewBuilder<FrameLayout> {
    @Override
    protected FrameLayout createNewView(Context context) {
        return new FrameLayout(context);
    }
}
