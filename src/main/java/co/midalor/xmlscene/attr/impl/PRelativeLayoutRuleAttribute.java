/*
 * Parses a rule value made of a numeric verb and an optional view id name, then adds that rule to
 * the built view's PCustomLayout.LayoutParams. setupValue must run before apply(BuildingResult),
 * because apply does nothing while verb is null. If the view's params are not already
 * PCustomLayout.LayoutParams, apply first attaches converted or new wrap-content params. The
 * context-level apply and onPreBuildView hooks are empty.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;
import co.midalor.xmlscene.view.impl.PCustomLayout;

/**
 * Rule positioning of view inside RelativeLayout container.
 */
public class PRelativeLayoutRuleAttribute implements IXMLSceneAttribute {

    /**
     * Stays null unless the first token is all digits, and apply checks it before touching the
     * view.
     */
    private Integer verb;
    /**
     * Resource entry name of the anchor view, resolved to an id in apply; null or empty adds the
     * rule without an anchor.
     */
    private String viewId;

    /**
     * {@inheritDoc}
     */
    @Override
    public void setupValue(final String value) {
        if (!TextUtils.isEmpty(value)) {

            // Splitting on a single space turns "3 header" into verb 3 and viewId "header", but "3
            // header" yields an empty second token, so the rule is added without an anchor.
            final String[] ruleValues = value.split(" ");

            // A non-numeric first token leaves verb as it was, which for a fresh instance means
            // apply is a no-op.
            if (ruleValues.length > 0 && TextUtils.isDigitsOnly(ruleValues[0])) {
                verb = Integer.valueOf(ruleValues[0]);
            }
            if (ruleValues.length > 1) {
                viewId = ruleValues[1];
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("deprecation")
    @Override
    public void apply(final BuildingResult<View> buildResult) {
        if (verb != null && buildResult != null && buildResult.view != null) {
            final View view = buildResult.view;
            final PCustomLayout.LayoutParams rlParams = getViewLayoutParams(view);
            if (rlParams != null) {
                if (TextUtils.isEmpty(viewId)) {
                    rlParams.addRule(verb);
                } else {
                    // getIdentifier returns 0 when the name is not an id in the app package, and
                    // that 0 is passed as the anchor unchanged.
                    final int identifier = view.getContext().getResources().getIdentifier(viewId, "id", view.getContext().getPackageName());
                    rlParams.addRule(verb, identifier);
                }
                // The parent has to measure again for the new rule to move the view;
                // postInvalidate also works when called off the UI thread.
                view.requestLayout();
                view.postInvalidate();
            }
        }
    }

    /**
     * Get view's layout params, if it's null create new params.
     * @param view view, which params are to be found.
     * @return layout params of the given view.
     */
    private PCustomLayout.LayoutParams getViewLayoutParams(final View view) {
        final ViewGroup.LayoutParams viewLayoutParams = view.getLayoutParams();
        final PCustomLayout.LayoutParams rlLayoutParams;
        // Matching params are changed in place, so they need no setLayoutParams call.
        if (viewLayoutParams instanceof PCustomLayout.LayoutParams) {
            rlLayoutParams = (PCustomLayout.LayoutParams)viewLayoutParams;
        } else {
            if (viewLayoutParams == null) {
                rlLayoutParams = new PCustomLayout.LayoutParams(PCustomLayout.LayoutParams.WRAP_CONTENT, PCustomLayout.LayoutParams.WRAP_CONTENT);
            } else {
                // The new params are built from the existing ones instead of starting from wrap
                // content.
                rlLayoutParams = new PCustomLayout.LayoutParams(viewLayoutParams);
            }
            // The new object must be attached, or rules added to it would never reach the view.
            view.setLayoutParams(rlLayoutParams);
        }
        return rlLayoutParams;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void apply(final Context context, final XMLSceneViewBuilder sceneViewBuilder) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder builder, IXMLSceneConcreteViewBuilder parentBuilder) {
    }

}
