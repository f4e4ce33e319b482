/*
 * Static helpers that build and cache the CSSStyle for a view from an engine's qualifiers. A style
 * starts from a CSSViewStyle found in the view's tags and always gets a default-state width. It is
 * cached on CSSLayout params or on a CSSLayout itself; any other view gets a new style on every
 * call.
 */
package com.valrabex.cssengine;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import com.valrabex.cssengine.attribute.CSSWidth;
import com.valrabex.cssengine.style.CSSStyle;
import com.valrabex.cssengine.style.States;
import com.valrabex.cssengine.view.CSSLayout;

import java.util.HashSet;
import java.util.Set;

public final class CSSUtil {
    /**
     * setBackground exists only from API 16 (Jelly Bean), so older devices fall back to
     * setBackgroundDrawable. The annotation silences the new-API lint warning for this guarded
     * branch.
     */
    @SuppressLint("NewApi")
    public static final void setViewBackground(View view, Drawable drawable) {
        if (view == null) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    public static final CSSStyle getStyleForView(CSSEngine engine, View view) {
        if (view == null || engine == null) {
            // Missing input gives an empty style rather than null, so callers can apply it
            // directly.
            return new CSSStyle();
        }

        // Layout params take precedence over the view being a CSSLayout. The first call builds the
        // style and stores it there, and later calls reuse it.
        if (view.getLayoutParams() instanceof CSSLayout.LayoutParams) {
            CSSStyle style = ((CSSLayout.LayoutParams) view.getLayoutParams()).getStyle();
            if (style == null) {
                style = createCssStyleForView(engine, view);
                ((CSSLayout.LayoutParams) view.getLayoutParams()).setStyle(style);
            }

            return style;
        }

        if (view instanceof CSSLayout) {
            CSSStyle style = ((CSSLayout) view).getCssStyle();
            if (style == null) {
                style = createCssStyleForView(engine, view);
                ((CSSLayout) view).setCssStyle(style);
            }

            return style;
        } else {
            // Nothing caches the style here, so it is rebuilt on every call.
            return createCssStyleForView(engine, view);
        }
    }

    public static final CSSStyle createCssStyleForView(CSSEngine engine, View view) {
        CSSStyle style = new CSSStyle();
        CSSViewStyle viewStyle = getViewStyle(engine, view);
        if (viewStyle != null) {
            viewStyle.update();
            viewStyle.fillStyle(style);
        }

        // setup default attributes
        setupDefaultAttributes(style);

        return style;
    }

    /**
     * The default-state set is created if missing. A width of "100%" is added only when no
     * CSSWidth is already there, so a width from a qualifier wins.
     */
    private static void setupDefaultAttributes(CSSStyle style) {
        // setup default width
        Set<ICSSAttribute> attributes = style.stateAttributes.get(States.Default.stateName);
        if (attributes == null) {
            attributes = new HashSet<>(1);
            style.stateAttributes.put(States.Default.stateName, attributes);
        }

        if (!containsWidthAttribute(attributes)) {
            CSSWidth widthAttr = new CSSWidth();
            widthAttr.setupValue("100%");
            attributes.add(widthAttr);
        }
    }

    private static boolean containsWidthAttribute(Set<ICSSAttribute> attributeSet) {
        if (attributeSet == null) {
            return false;
        }

        for (ICSSAttribute attribute : attributeSet) {
            if (attribute instanceof CSSWidth) {
                return true;
            }
        }

        return false;
    }

    private static final CSSViewStyle getViewStyle(CSSEngine engine, View view) {
        if (view == null) {
            return null;
        }

        // The keyed tag is checked first, then the view's plain tag.
        Object tag = view.getTag(R.id.com_valrabex_css_global_id);

        if (tag == null) {
            tag = view.getTag();
        }

        if (tag == null) {
            return null;
        }

        if (tag instanceof CSSViewStyle) {
            return (CSSViewStyle) tag;
        }

        // A string tag is split on single spaces into qualifier names, so "header large" adds
        // "header" then "large". The result is stored under the keyed tag, so later calls return
        // it directly and the plain tag is left unchanged.
        if (tag instanceof String) {
            CSSViewStyle style = null;
            String selectorName = (String) tag;
            String[] names = selectorName.split(" ");
            style = new CSSViewStyle(engine);
            for (String name : names) {
                style.addQualifier(name);
            }
            view.setTag(R.id.com_valrabex_css_global_id, style);
            return style;
        }

        // A tag of any other type gives no view style, so the built style holds only the defaults.
        return null;
    }
}
