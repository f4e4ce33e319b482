package com.valrabex.cssengine.dimension;

/**
 * The space a CSSLayout offers a child, and the child size its style works out.
 */
public class CSSMeasureParams {
    public final int availableWidth;
    public final int availableHeight;
    public int childWidth;
    public int childHeight;

    public CSSMeasureParams(int availableWidth, int availableHeight) {
        this.availableWidth = availableWidth;
        this.availableHeight = availableHeight;
    }
}
