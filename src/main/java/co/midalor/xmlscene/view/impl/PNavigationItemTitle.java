package co.midalor.xmlscene.view.impl;

import android.view.Gravity;
import android.widget.TextView;

/**
 * The title of a navigation bar ("navigationitemtitle"): a layout holding one centred line of
 * text.
 */
public class PNavigationItemTitle extends PRelativeLayoutWithTextViewBuilder {
    public static final String TITLE_TEXT_VIEW_ID = "navigation-item-title";

    @Override
    protected String getTextViewId() {
        return TITLE_TEXT_VIEW_ID;
    }

    @Override
    protected void setupDefaultTextViewSettings(TextView textView) {
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine();
    }
}
