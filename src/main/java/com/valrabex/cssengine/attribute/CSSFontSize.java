/*
 * Sets a TextView's pixel text size from a dimension resolved against a base of 14. The size is
 * scaled by the display's shorter side relative to CSSEngine.fixedScaleHeight, then by
 * CSSEngine.textScaleHeight. The inherited CSSDimension.applyTo runs afterwards for every view.
 */
package com.valrabex.cssengine.attribute;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.valrabex.cssengine.CSSEngine;
import com.valrabex.cssengine.ICSSAttribute;
import com.valrabex.cssengine.style.CSSStyle;

public class CSSFontSize extends CSSDimension implements ICSSInheritableAttribute {

    /**
     * Shared base for every instance; calcValue resolves the unit value against it.
     */
    private static Integer systemTextSize = 14;

    @Override
    public void applyTo(CSSStyle css, View v) {
        if (v instanceof TextView) {
            TextView view = (TextView) v;

            // Zero or negative values leave the text size alone, and non-TextView views go
            // straight to the inherited call.
            if (unitValue.value > 0) {
                float calculatedValue = unitValue.calcValue(getSystemTextSize(v));
                DisplayMetrics metric = v.getResources().getDisplayMetrics();
                int currentDisplayHeight = metric.heightPixels;
                int currentDisplayWidth = metric.widthPixels;
                float scaleValue;
                // Scale against the shorter side of the display
                if (currentDisplayHeight > currentDisplayWidth) {
                    scaleValue = currentDisplayWidth / (float) CSSEngine.fixedScaleHeight;
                } else {
                    scaleValue = currentDisplayHeight / (float) CSSEngine.fixedScaleHeight;
                }
                // E.g. a resolved 14 with a 1080 px short side, fixedScaleHeight 720 and
                // textScaleHeight 1 gives 14 × 1.5 = 21 px.
                calculatedValue = calculatedValue * scaleValue * CSSEngine.textScaleHeight;

                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, calculatedValue);
            }
        }

        super.applyTo(css, v);
    }

    /**
     * Ignores the view and returns the shared static base.
     */
    private int getSystemTextSize(View v) {
        return systemTextSize;
    }

    @Override
    public CSSFontSize clone() {
        CSSFontSize newFont = new CSSFontSize();
        newFont.unitValue = this.unitValue.clone();
        return newFont;
    }

    @Override
    public void override(ICSSAttribute other) {
        // Only another CSSFontSize receives a copy of this unit value.
        if (other instanceof CSSFontSize) {
            ((CSSFontSize) other).unitValue = this.unitValue.clone();
        }
    }
}
