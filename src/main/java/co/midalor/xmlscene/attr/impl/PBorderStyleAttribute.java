/*
 * Normalizes the style name when parsed. When the view is built, each of the three styles draws a
 * thin stroke over a transparent fill and sets it as the view's background. Any other value leaves
 * the view untouched, and the attribute loads no assets and does nothing before the build.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;

import co.midalor.xmlscene.attr.AttrUtil;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * The frame of a text field: "none" (default), "line" (thin black), "bezel" (thin grey) or
 * "rounded-rect" (thin grey, rounded corners).
 */
public class PBorderStyleAttribute implements IXMLSceneAttribute {
    private String style;

    @Override
    public void setupValue(String value) {
        // Trimmed and lower-cased with Locale.US, so " Rounded-Rect " matches and no
        // locale-specific case rule changes its letters.
        style = value == null ? null : value.trim().toLowerCase(java.util.Locale.US);
    }

    @Override
    public void apply(BuildingResult<View> buildingResult) {
        // A null style, "none" or any unknown value returns here and keeps whatever background the
        // view already has.
        if (buildingResult == null || buildingResult.view == null
                || !("line".equals(style) || "bezel".equals(style) || "rounded-rect".equals(style))) {
            return;
        }
        View view = buildingResult.view;
        // Pixels in one dp: 1 at a density of 1, 3 at a density of 3.
        float dip = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, view.getResources().getDisplayMetrics());
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.TRANSPARENT);
        // The stroke is at least one pixel: at a density of 0.75 the cast gives 0, which is raised
        // to 1.
        border.setStroke(Math.max(1, (int) dip), "line".equals(style) ? Color.BLACK : Color.GRAY);
        if ("rounded-rect".equals(style)) {
            // Five dp of corner radius, e.g. 15 px at a density of 3.
            border.setCornerRadius(5 * dip);
        }
        // Replaces any background the view had, including one set earlier by another attribute.
        AttrUtil.setViewBackground(view, border);
    }

    @Override
    public void apply(Context context, XMLSceneViewBuilder viewBuilder) {
    }

    @Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentBuilder, IXMLSceneConcreteViewBuilder currentBuilder) {
    }
}
