/*
 * Converts a size held by the base dimension into a scaled size in one of three ways: as a share
 * of a parent size, as a parent size plus a scaled offset, or as a scaled value alone. getDipValue
 * chooses the case and getDips does the scaling. getDips reads the global scale mode in
 * XMLSceneUtils and uses either density-based dips or the shorter screen side divided by a fixed
 * reference height. The one-argument overload passes no parent, which is then taken as zero.
 */
package co.midalor.xmlscene.attr.dimention;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import co.midalor.xmlscene.util.XMLSceneUtils;

/**
 *
 * Class that is able to manipulate with size representation.
 *
 */

public class PSizeDimension extends PDimension {

    public PSizeDimension(DimensionType source) {
        // With value 0 and no parent basis, getDipValue returns 0 without any scaling.
        this(source, 0);
    }

    public PSizeDimension(DimensionType source, float value) {
        super(source, value);
    }

    public PSizeDimension(DimensionType source, float value, boolean isPercent) {
        super(source, value, isPercent);
    }

    public PSizeDimension(DimensionType source, float value, boolean isPercent, boolean basedOnParentSize) {
        super(source, value, isPercent, basedOnParentSize);
    }

    public PSizeDimension(PDimension dimension) {
        super(dimension);
    }

    /**
    *
    * Convert value depending on type (percent or dip) to dip value based on information from context
    *
    */

    public float getDipValue(Context context, Float parentSize) {
        // A missing parent counts as zero, so a parent-based size with no parent yields only its
        // scaled offset.
        if (parentSize == null) {
            parentSize = 0.0F;
        }
        float dipValue = value;
        // A zero or negative value that doesn't depend on the parent is returned unscaled, e.g. -1
        // comes back as -1.
        if (value > 0 || basedOnParentSize) {
            // Percent is checked first, so a size that is both percent and parent-based goes only
            // through getPercentageValue.
            if (isPercent) {
                dipValue = getPercentageValue(parentSize);
            } else if (basedOnParentSize) {
                // The offset may be negative: with parent 300 and a scaled offset of -40 the
                // result is 260.
                dipValue = parentSize + getDips(context);
            } else {
                dipValue = getDips(context);
            }
        }
        return dipValue;
    }

    /**
    *
    * Get dip value from context with XMLSceneUtils#scaleMode property
    *
    */
    private float getDips(Context context) {
        float resultValue;
        if (XMLSceneUtils.scaleMode == XMLSceneUtils.ScaleMode.DIPS) {
            // Dips mode multiplies the value by the display density.
            resultValue = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
        } else {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // Fixed mode scales by the shorter screen side (height when the sides are equal). The
            // float cast avoids integer division: on a 1080 by 1920 screen with a reference height
            // of 360, each unit becomes 3.
            resultValue = displayMetrics.heightPixels > displayMetrics.widthPixels ? ((float) displayMetrics.widthPixels / XMLSceneUtils.fixedScaleHeight) * value : ((float) displayMetrics.heightPixels / XMLSceneUtils.fixedScaleHeight) * value;
        }
        return resultValue;
    }

    /**
    *
    * Get dip value from context
    *
    */
    public float getDipValue(Context context) {
        return getDipValue(context, null);
    }

}
