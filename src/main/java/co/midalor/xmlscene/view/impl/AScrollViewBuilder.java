package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.widget.ScrollView;

/**
 * A plain Android ScrollView (XMLSceneViewNames.ANDROID_SCROLL_VIEW); it takes one child.
 */
public class AScrollViewBuilder extends AbsPConcreteViewBuilder<ScrollView> {
    @Override
    protected ScrollView createNewView(Context context) {
        return new ScrollView(context);
    }
}
