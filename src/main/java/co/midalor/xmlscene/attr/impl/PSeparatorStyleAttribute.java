/*
 * Sets a ListView's divider height from the style name "none" or "single-line". setupValue picks
 * the matching Style, and apply turns it into a pixel height. Views that are not ListViews are
 * ignored.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * Separator style of a list view.
 */
public class PSeparatorStyleAttribute implements IXMLSceneAttribute {

    /**
     * Each constant carries the text that setupValue compares against.
     */
    private enum Style {
        None("none"),
        SingleLine("single-line");

        String styleName;

        Style(String styleName) {
            this.styleName = styleName;
        }


    }

    /**
     * An empty or unmatched value leaves None here, so apply then hides the dividers.
     */
    private Style style = Style.None;

    /**
     * {@inheritDoc}
     */
    public void setupValue(final String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }

        final Style[] values = Style.values();
        for (Style v : values) {
            // The match ignores case, so "Single-Line" selects SingleLine, and no match keeps the
            // previous style.
            if (v.styleName.equalsIgnoreCase(value)) {
                style = v;
            }
        }
    }
    public void apply(final BuildingResult<View> buildResult) {
        if (buildResult != null 
                && buildResult.view != null 
                && buildResult.view instanceof ListView) {

            switch (style) {
            case None:
                ((ListView)buildResult.view).setDividerHeight(0);
                break;
            case SingleLine:
                {
                    // Converts 1 dp to pixels as 1 times density and truncates: density 2.0 gives
                    // 2 px, 1.5 gives 1 px, and 0.75 gives 0 px, which hides the divider.
                    int dividerHeightDip = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            1f, buildResult.view.getContext().getResources().getDisplayMetrics());
                    ((ListView)buildResult.view).setDividerHeight(dividerHeightDip);
                }
                break;
            }
        }
    }

    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder builder, 
            IXMLSceneConcreteViewBuilder parentBuilder) {
    }

    public void apply(Context context, XMLSceneViewBuilder sceneViewBuilder) {
    }

}
