/*
 * Makes an empty View for the android-view tag; its look comes only from its attributes.
 */
package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.view.View;

/**
 * A plain Android view (XMLSceneViewNames.ANDROID_VIEW).
 */
public class AViewBuilder extends AbsPConcreteViewBuilder<View> {
    @Override
    protected View createNewView(Context context) {
        return new View(context);
    }
}
