/*
 * Moves an element's bottom edge by a dimension resolved against the parent's height, then
 * recomputes top so elementHeight is kept.
 */
package com.valrabex.cssengine.attribute;

import android.view.View;

import com.valrabex.cssengine.style.CSSStyle;

public class CSSBottom extends CSSDimension {

    @Override
    public void adjustLayout(View v, CSSStyle css) {
        int positioning = css.positioning;

        if (positioning == 1) {
            // With positioning 1 the current bottom moves up by the resolved value, truncated to
            // int.
            css.bottom -= Float.valueOf(unitValue.calcValue(css.parentBottom - css.parentTop)).intValue();
            css.top = css.bottom - css.elementHeight;
        } else if (positioning == 2) {
            // With positioning 2 bottom is measured from parentBottom, e.g. parentBottom 400, a
            // resolved 40 and elementHeight 100 give bottom 360 and top 260.
            css.bottom = css.parentBottom - Float.valueOf(unitValue.calcValue(css.parentBottom - css.parentTop)).intValue();
            css.top = css.bottom - css.elementHeight;
        }

    }

    @Override
    public CSSBottom clone() {
        CSSBottom newBottom = new CSSBottom();
        newBottom.unitValue = this.unitValue.clone();
        return newBottom;
    }
}
