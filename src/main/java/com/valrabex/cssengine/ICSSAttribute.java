package com.valrabex.cssengine;

import android.view.View;

import com.valrabex.cssengine.dimension.CSSMeasureParams;
import com.valrabex.cssengine.style.CSSStyle;

/**
 * One CSS declaration, e.g. "margin-top: 4px", set up from its value text.
 */
public interface ICSSAttribute {

    /**
     * Parses the declaration's value; throws a RuntimeException for a value it cannot read.
     */
    void setupValue(String value);

    void applyTo(CSSStyle style, View view);

    void adjustLayout(View view, CSSStyle style);

    void adjustMeasure(View view, CSSMeasureParams params);

    /**
     * Copies the values set on this attribute onto other, an attribute of the same class.
     */
    void override(ICSSAttribute other);

    ICSSAttribute clone();
}
