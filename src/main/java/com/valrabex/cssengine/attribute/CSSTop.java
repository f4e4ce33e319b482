/*
 * Moves an element's top edge by a dimension resolved against the parent's height, then recomputes
 * bottom so elementHeight is kept.
 */
package com.valrabex.cssengine.attribute;

import android.view.View;

import com.valrabex.cssengine.style.CSSStyle;

public class CSSTop extends CSSDimension {

    @Override
    public void adjustLayout(View v, CSSStyle css) {

        if (css.positioning == 1) {
            // Positioning 1 adds to the current top; positioning 2 measures from parentTop, e.g.
            // parentTop 50 and a resolved 10 give top 60.
            css.top += Float.valueOf(unitValue.calcValue(css.parentBottom - css.parentTop)).intValue();
            css.bottom = css.top + css.elementHeight;
        } else if (css.positioning == 2) {
            css.top = css.parentTop + Float.valueOf(unitValue.calcValue(css.parentBottom - css.parentTop)).intValue();
            css.bottom = css.top + css.elementHeight;
        } 
        
    }

    @Override
    public CSSTop clone() {
        CSSTop newTop = new CSSTop();
        newTop.unitValue = this.unitValue.clone();
        return newTop;
    }
}
