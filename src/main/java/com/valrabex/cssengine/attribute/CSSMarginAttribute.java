/*
 * Sets one side or all four margins of a view from a single dimension. MarginType picks the sides
 * and returns a four-slot array ordered left, top, right, bottom. Horizontal sides resolve against
 * the parent's width and vertical sides against its height. applyTo writes the values into the
 * view's MarginLayoutParams and keeps the current margins of sides the type does not cover.
 */
package com.valrabex.cssengine.attribute;

import android.view.View;
import android.view.ViewGroup;

import com.valrabex.cssengine.dimension.CSSUnitValue;
import com.valrabex.cssengine.style.CSSStyle;

public class CSSMarginAttribute extends CSSDimension {

    public enum MarginType {
        Left {
            @Override
            public int[] getMargins(CSSStyle css, CSSMarginAttribute attr) {
                int[] margins = new int[4];
                margins[0] = getValue(attr.unitValue, (css.parentRight - css.parentLeft));
                return margins;
            }
        },
        Right {
            @Override
            public int[] getMargins(CSSStyle css, CSSMarginAttribute attr) {
                int[] margins = new int[4];
                margins[2] = getValue(attr.unitValue, (css.parentRight - css.parentLeft));
                return margins;
            }
        },
        Top {
            @Override
            public int[] getMargins(CSSStyle css, CSSMarginAttribute attr) {
                int[] margins = new int[4];
                margins[1] = getValue(attr.unitValue, (css.parentBottom - css.parentTop));
                return margins;
            }
        },
        Bottom {
            @Override
            public int[] getMargins(CSSStyle css, CSSMarginAttribute attr) {
                int[] margins = new int[4];
                margins[3] = getValue(attr.unitValue, (css.parentBottom - css.parentTop));
                return margins;
            }
        },
        All {
            @Override
            public int[] getMargins(CSSStyle css, CSSMarginAttribute attr) {
                // All builds each side separately and merges them; each side array has one
                // non-zero slot at most, so the result holds all four resolved values.
                int[] margins = Left.getMargins(css, attr);
                int[] tempMargins = Right.getMargins(css, attr);
                margins = merge(tempMargins, margins);
                tempMargins = Top.getMargins(css, attr);
                margins = merge(tempMargins, margins);
                tempMargins = Bottom.getMargins(css, attr);
                margins = merge(tempMargins, margins);
                return margins;
            }
        }
        ;

        public abstract int[] getMargins(CSSStyle css, CSSMarginAttribute attr);

        /**
         * The float result is cast to int, which truncates toward zero, e.g. 12.8 becomes 12.
         */
        int getValue(CSSUnitValue value, int base) {
            return (int) value.calcValue(base);
        }

        /**
         * Copies only non-zero entries from src into dst, changing dst in place and returning it;
         * a zero in src keeps dst's value.
         */
        protected static int[] merge(int[] srcMargins, int[] dstMargins) {
            for (int i = 0; i < srcMargins.length; i++) {
                if (srcMargins[i] != 0) dstMargins[i] = srcMargins[i];
            }
            return dstMargins;
        }
    }

    /**
     * Set by the constructors; the no-argument constructor uses All.
     */
    public MarginType marginType;

    public CSSMarginAttribute() {
        marginType = MarginType.All;
    }

    public CSSMarginAttribute(MarginType type) {
        marginType = type;
    }


    @Override
    public CSSMarginAttribute clone() {
        CSSMarginAttribute newAttr = new CSSMarginAttribute(marginType);
        newAttr.unitValue = this.unitValue.clone();
        return newAttr;
    }

    @Override
    public void applyTo(CSSStyle css, View v) {
        if (v == null) return;
        ViewGroup.LayoutParams params = v.getLayoutParams();
        // Views whose layout params carry no margins are left unchanged.
        if (!(params instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
        int[] margins = marginType.getMargins(css, this);
        // Current margins, in the same left, top, right, bottom order as the computed array.
        int[] targetMargins = new int[] {
                marginParams.leftMargin
                , marginParams.topMargin
                , marginParams.rightMargin
                , marginParams.bottomMargin
        };
        switch (marginType) {
            case Left: targetMargins[0] = margins[0]; break;
            case Top: targetMargins[1] = margins[1]; break;
            case Right: targetMargins[2] = margins[2]; break;
            case Bottom: targetMargins[3] = margins[3]; break;
            // All replaces every side, including sides that resolved to zero.
            default: targetMargins = margins; break;
        }
        marginParams.setMargins(targetMargins[0], targetMargins[1], targetMargins[2], targetMargins[3]);
    }
}
