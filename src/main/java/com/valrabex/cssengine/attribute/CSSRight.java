/*
 * Moves an element's right edge by a dimension resolved against the parent's width, then
 * recomputes left so elementWidth is kept.
 */
package com.valrabex.cssengine.attribute;

import android.view.View;

import com.valrabex.cssengine.style.CSSStyle;

public class CSSRight extends CSSDimension {

    @Override
    public void adjustLayout(View v, CSSStyle css) {

        if (css.positioning == 1) {
            // Positioning 1 pulls the current right in; positioning 2 measures from parentRight,
            // e.g. parentRight 500 and a resolved 20 give right 480.
            css.right -= Float.valueOf(unitValue.calcValue(css.parentRight - css.parentLeft)).intValue();
            css.left = css.right - css.elementWidth;
        } else if (css.positioning == 2) {
            css.right = css.parentRight - Float.valueOf(unitValue.calcValue(css.parentRight - css.parentLeft)).intValue();
            css.left = css.right - css.elementWidth;
        }

    }

    @Override
    public CSSRight clone() {
        CSSRight newRight = new CSSRight();
        newRight.unitValue = this.unitValue.clone();
        return newRight;
    }
}
