package com.valrabex.cssengine.attribute;

import android.view.View;

import com.valrabex.cssengine.dimension.CSSMeasureParams;

/**
 * Width of a CSSLayout child; a percentage is of the width the layout offers.
 */
public class CSSWidth extends CSSDimension {

    @Override
    public void adjustMeasure(View v, CSSMeasureParams params) {
        params.childWidth = (int) unitValue.calcValue(params.availableWidth);
    }

    @Override
    public CSSWidth clone() {
        CSSWidth newWidth = new CSSWidth();
        newWidth.unitValue = unitValue.clone();
        return newWidth;
    }
}
