package com.valrabex.cssengine.attribute;

import android.view.View;

import com.valrabex.cssengine.ICSSAttribute;
import com.valrabex.cssengine.dimension.CSSMeasureParams;
import com.valrabex.cssengine.style.CSSStyle;

import java.util.Locale;

/**
 * "position: static | relative | absolute", the style's positioning 0, 1 or 2 that top, left,
 * right and bottom go by.
 */
public class CSSPosition implements ICSSAttribute {

    private int positioning = 0;

    @Override
    public void setupValue(String value) {
        String name = value.trim().toLowerCase(Locale.US);
        if ("static".equals(name)) {
            positioning = 0;
        } else if ("relative".equals(name)) {
            positioning = 1;
        } else if ("absolute".equals(name)) {
            positioning = 2;
        } else {
            throw new IllegalArgumentException("Unknown position: " + value);
        }
    }

    /**
     * The style is applied before its view is laid out, so top, left, right and bottom find the
     * positioning already set.
     */
    @Override
    public void applyTo(CSSStyle css, View v) {
        css.positioning = positioning;
    }

    @Override
    public void adjustMeasure(View v, CSSMeasureParams params) {
    }

    @Override
    public void adjustLayout(View v, CSSStyle css) {
    }

    @Override
    public void override(ICSSAttribute other) {
        if (other instanceof CSSPosition) {
            ((CSSPosition) other).positioning = positioning;
        }
    }

    @Override
    public CSSPosition clone() {
        CSSPosition position = new CSSPosition();
        position.positioning = positioning;
        return position;
    }
}
