/*
 * Sets one side or all four paddings of a view from a single dimension. It uses the same left,
 * top, right, bottom slot order as margins, with the parent's width or height as the base. The
 * computed values are merged into the view's current padding, so any side that resolves to zero
 * keeps its existing padding.
 */
package com.valrabex.cssengine.attribute;

import android.view.View;

import com.valrabex.cssengine.dimension.CSSUnitValue;
import com.valrabex.cssengine.style.CSSStyle;

public class CSSPaddingAttribute extends CSSDimension {

    public enum PaddingType {
        Left {
            @Override
            public int[] getPaddings(CSSStyle css, CSSPaddingAttribute attr) {
                // Each single-side type fills only its own slot.
                int[] paddings = new int[4];
                paddings[0] = getValue(attr.unitValue, (css.parentRight - css.parentLeft));
                return paddings;
            }
        },
        Right {
            @Override
            public int[] getPaddings(CSSStyle css, CSSPaddingAttribute attr) {
                int[] paddings = new int[4];
                paddings[2] = getValue(attr.unitValue, (css.parentRight - css.parentLeft));
                return paddings;
            }
        },
        Top {
            @Override
            public int[] getPaddings(CSSStyle css, CSSPaddingAttribute attr) {
                int[] paddings = new int[4];
                paddings[1] = getValue(attr.unitValue, (css.parentBottom - css.parentTop));
                return paddings;
            }
        },
        Bottom {
            @Override
            public int[] getPaddings(CSSStyle css, CSSPaddingAttribute attr) {
                int[] paddings = new int[4];
                paddings[3] = getValue(attr.unitValue, (css.parentBottom - css.parentTop));
                return paddings;
            }
        },
        All {
            @Override
            public int[] getPaddings(CSSStyle css, CSSPaddingAttribute attr) {
                // All merges the four single-side arrays into one that holds every resolved side.
                int[] paddings = Left.getPaddings(css, attr);
                int[] tempPaddings = Right.getPaddings(css, attr);
                paddings = merge(tempPaddings, paddings);
                tempPaddings = Top.getPaddings(css, attr);
                paddings = merge(tempPaddings, paddings);
                tempPaddings = Bottom.getPaddings(css, attr);
                paddings = merge(tempPaddings, paddings);
                return paddings;
            }
        }
        ;

        public abstract int[] getPaddings(CSSStyle css, CSSPaddingAttribute attr);

        /**
         * The float result is cast to int, which truncates toward zero.
         */
        int getValue(CSSUnitValue value, int base) {
            return (int) value.calcValue(base);
        }

        /**
         * Copies non-zero entries from src into dst in place and returns dst.
         */
        protected static int[] merge(int[] srcPaddings, int[] dstPaddings) {
            for (int i = 0; i < srcPaddings.length; i++) {
                if (srcPaddings[i] != 0) dstPaddings[i] = srcPaddings[i];
            }
            return dstPaddings;
        }
    }

    public PaddingType paddingType;

    public CSSPaddingAttribute() {
        paddingType = PaddingType.All;
    }

    public CSSPaddingAttribute(PaddingType type) {
        paddingType = type;
    }


    @Override
    public CSSPaddingAttribute clone() {
        CSSPaddingAttribute newAttr = new CSSPaddingAttribute(paddingType);
        newAttr.unitValue = this.unitValue.clone();
        return newAttr;
    }

    @Override
    public void applyTo(CSSStyle css, View v) {
        if (v == null) return;

        int[] paddings = paddingType.getPaddings(css, this);
        int[] targetPaddings = new int[] {
                v.getPaddingLeft()
                , v.getPaddingTop()
                , v.getPaddingRight()
                , v.getPaddingBottom()
        };
        // Because merge skips zeros, a padding of 0 never clears an existing one, e.g. an existing
        // left padding of 8 stays 8.
        targetPaddings = PaddingType.merge(paddings, targetPaddings);
        v.setPadding(targetPaddings[0], targetPaddings[1], targetPaddings[2], targetPaddings[3]);

    }
}
