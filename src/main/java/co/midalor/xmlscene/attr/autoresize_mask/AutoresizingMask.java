/*
 * Bit flags for the margins and sizes of a view that follow its parent's resize; a mask is an int
 * with one bit per flag, built with setFlag and tested with isSet.
 */
package co.midalor.xmlscene.attr.autoresize_mask;

/**
 * What may change when the parent's size changes.
 */
public enum AutoresizingMask {
    /**
     * None has no bit, so isSet is false for any mask and setFlag leaves a mask unchanged.
     * Example: FlexibleWidth.setFlag(1) gives 3.
     */
    None(0),
    FlexibleLeftMargin(1),
    FlexibleWidth(1 << 1),
    FlexibleRightMargin(1 << 2),
    FlexibleTopMargin(1 << 3),
    FlexibleHeight(1 << 4),
    FlexibleBottomMargin(1 << 5);

    public final int maskFlag;

    AutoresizingMask(int maskFlag) {
        this.maskFlag = maskFlag;
    }

    public int setFlag(int bitmap) {
        return bitmap | maskFlag;
    }

    public boolean isSet(int bitmap) {
        return (bitmap & maskFlag) != 0;
    }
}
