package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.widget.HorizontalScrollView;

/**
 * A plain Android HorizontalScrollView (XMLSceneViewNames.ANDROID_HORIZONTAL_SCROLL_VIEW); it takes one child.
 */
public class AHorizontalViewBuilder extends AbsPConcreteViewBuilder<HorizontalScrollView> {
    @Override
    protected HorizontalScrollView createNewView(Context context) {
        return new HorizontalScrollView(context);
    }
}
