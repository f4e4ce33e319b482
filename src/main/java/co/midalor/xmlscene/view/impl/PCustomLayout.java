package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * The scene's container: children sit at their left and top margins unless a rule places them.
 * Children always get PCustomLayout.LayoutParams.
 */
public class PCustomLayout extends RelativeLayout {

    public PCustomLayout(Context context) {
        super(context);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        return params instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        return params instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) params) : new LayoutParams(params);
    }

    public static class LayoutParams extends RelativeLayout.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        /** Copies the size, and the rules of relative-layout params. */
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            copyRules(source);
        }

        /** Copies the size and margins, and the rules of relative-layout params. */
        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
            copyRules(source);
        }

        private void copyRules(ViewGroup.LayoutParams source) {
            if (source instanceof RelativeLayout.LayoutParams) {
                int[] rules = ((RelativeLayout.LayoutParams) source).getRules();
                for (int verb = 0; verb < rules.length; verb++) {
                    if (rules[verb] != 0) {
                        addRule(verb, rules[verb]);
                    }
                }
            }
        }
    }
}
