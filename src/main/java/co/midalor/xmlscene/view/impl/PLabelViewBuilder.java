/*
 * Makes a TextView for the label tag and applies the scene-wide text mode.
 */
package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.widget.TextView;

import co.midalor.xmlscene.util.XMLSceneUtils;

/**
 * A label ("label"): a TextView.
 */
public class PLabelViewBuilder extends AbsPConcreteViewBuilder<TextView> {
    @Override
    protected TextView createNewView(Context context) {
        TextView textView = new TextView(context);
        // The static mode is read when each label is created, so changing it affects only labels
        // built afterwards.
        if (XMLSceneUtils.textViewMode == XMLSceneUtils.TextViewMode.NOPADDING) {
            textView.setIncludeFontPadding(false);
        }
        return textView;
    }
}
