/*
 * Maps an alignment name to a Gravity value and sets it on a TextView or a container's TextView.
 * setupValue looks up an Alignment by name and stores its gravity, and apply finds the text view
 * and calls setGravity. apply does not check whether setupValue matched anything, so the stored
 * default is applied too.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.ITextViewContainer;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * Text alignment inside of text-view.
 */
public class PTextAligmentAttribute implements IXMLSceneAttribute {

	/**
	 * Alignment supported by xmlscenes.
	 */
    public enum Alignment {
        /**
         * Centers the text both horizontally and vertically.
         */
        Center("center") {
            @Override
            protected int getGravity() {
                return Gravity.CENTER;
            }
        },
        Left("left") {
            @Override
            protected int getGravity() {
                // Left is absolute, unlike START, so it is not mirrored for right-to-left layouts;
                // vertical centering is added to match Center.
                return Gravity.LEFT | Gravity.CENTER_VERTICAL;
            }
        },
        Right("right") {
            @Override
            protected int getGravity() {
                // Also absolute, with vertical centering, like Left.
                return Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            }
        };

        public final String alignmentStrName;
        Alignment(String alignmentStrName) {
            this.alignmentStrName = alignmentStrName;
        }

        /**
         * Each constant supplies its own gravity through this method.
         */
        protected abstract int getGravity();
    }

    /**
     * Because apply always calls setGravity, an empty or unmatched value still overwrites the text
     * view's gravity with NO_GRAVITY.
     */
    private int gravity = Gravity.NO_GRAVITY;

    /**
     * {@inheritDoc}
     */
    @Override
    public void setupValue(final String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }

        final Alignment[] values = Alignment.values();
        for (Alignment v : values) {
            // The case is ignored, so "CENTER" matches; the names are distinct, so at most one
            // constant matches.
            if (v.alignmentStrName.equalsIgnoreCase(value)) {
                gravity = v.getGravity();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void apply(BuildingResult<View> buildResult) {
        if (buildResult != null) {
            TextView tv = null;
            // Any other kind of view leaves tv null, and setupGravity then returns.
            if (buildResult.view instanceof TextView) {
                tv = (TextView)buildResult.view;
            } else if (buildResult.view instanceof ITextViewContainer) {
                ITextViewContainer container = (ITextViewContainer)(buildResult.view);
                tv = container.getTextView();
            }
            setupGravity(tv);
        }
    }

    /**
     * Setup gravity for TextView.
     * @param text text view to setup 
     */
    private void setupGravity(TextView text) {
        if (text == null) return;

        text.setGravity(gravity);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder builder, IXMLSceneConcreteViewBuilder parentBuilder) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void apply(Context context, XMLSceneViewBuilder sceneViewBuilder) {
    }
}
