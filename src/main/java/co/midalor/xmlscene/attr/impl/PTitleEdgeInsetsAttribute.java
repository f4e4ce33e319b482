/*
 * Parses four comma-separated edge insets in braces and applies them, converted from dips to
 * pixels, as the padding of a built TextView. setupValue resets and fills the four fields. apply
 * reads them only when the built view is itself a TextView, so other views are left untouched.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

public class PTitleEdgeInsetsAttribute implements IXMLSceneAttribute {

    public static final String EDGES_SEPARATOR = ",";

    private float top;
    private float left;
    private float bottom;
    private float right;

    @Override
    public void setupValue(String str) {
        // Resetting first means a later call with fewer or no values falls back to 0 for the
        // missing edges instead of keeping old ones.
        top = 0f;
        left = 0f;
        bottom = 0f;
        right = 0f;


        if (!TextUtils.isEmpty(str)) {
            str = str.replaceFirst("\\{", "");
            int indexOfLastBrace = str.lastIndexOf("}");
            if (indexOfLastBrace >= 0) {
                str = str.substring(0, indexOfLastBrace);
            }
            // Values map in the order top, left, bottom, right; for example "{5, 10, 5}" gives top
            // 5, left 10, bottom 5 and right 0.
            final String[] split = str.split(EDGES_SEPARATOR);
            if (split.length > 0) {
                top = getEdgeValue(split[0]);
            }
            if (split.length > 1) {
                left = getEdgeValue(split[1]);
            }
            if (split.length > 2) {
                bottom = getEdgeValue(split[2]);
            }
            if (split.length > 3) {
                right = getEdgeValue(split[3]);
            }
        }

    }

    /**
     * Trims spaces around the number; text that is not a float, including an empty entry, becomes
     * 0.
     */
    private Float getEdgeValue(String edge) {
        try {
            return Float.valueOf(edge.trim());
        } catch (NumberFormatException ex) {
            return Float.valueOf(0f);
        }
    }

    @Override
    public void apply(BuildingResult buildingResult) {
        if (buildingResult != null) {
            if (buildingResult.view instanceof TextView) {
                final TextView textView = (TextView) buildingResult.view;
                final Context context = textView.getContext();
                // setPadding takes left, top, right, bottom, so the fields are passed in a
                // different order than they were parsed.
                textView.setPadding(getDipValue(context, left), getDipValue(context, top),
                        getDipValue(context, right),
                        getDipValue(context, bottom));
            }
        }
    }

    private int getDipValue(Context context, float value) {
        // Converts dips to pixels and truncates, so 3.3 at density 1.5 gives 4.95 and then 4.
        int valueDip = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources()
                .getDisplayMetrics());
        return valueDip;
    }

    @Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder concreteViewBuilder, IXMLSceneConcreteViewBuilder parentViewBuilder) {
        //do nothing
    }

    @Override
    public void apply(Context context, XMLSceneViewBuilder xmlSceneViewBuilder) {
        //do nothing
    }
}
