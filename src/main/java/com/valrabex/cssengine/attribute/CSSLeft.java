/*
 * Moves an element's left edge by a dimension resolved against the parent's width, then recomputes
 * right so elementWidth is kept.
 */
package com.valrabex.cssengine.attribute;

import android.view.View;

import com.valrabex.cssengine.style.CSSStyle;

public class CSSLeft extends CSSDimension {

    @Override
    public void adjustLayout(View v, CSSStyle css) {

        if (css.positioning == 1) {
            // Positioning 1 adds to the current left; positioning 2 measures from parentLeft, e.g.
            // parentLeft 0 and a resolved 30 give left 30.
            css.left += Float.valueOf(unitValue.calcValue(css.parentRight - css.parentLeft)).intValue();
            css.right = css.left + css.elementWidth;
        } else if (css.positioning == 2) {
            css.left = css.parentLeft + Float.valueOf(unitValue.calcValue(css.parentRight - css.parentLeft)).intValue();
            css.right = css.left + css.elementWidth;
        }

    }

    @Override
    public CSSLeft clone() {
        CSSLeft newLeft = new CSSLeft();
        newLeft.unitValue = this.unitValue.clone();
        return newLeft;
    }
}
