/*
 * Adds an underline or strike-through paint flag to a TextView or a container's TextView.
 * setupValue picks a Decoration by name, and apply finds the text view and lets that constant OR
 * its flag into the paint flags. Flags are only added, never cleared, so an existing decoration
 * stays.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.ITextViewContainer;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * Text decoration.
 */
public class PTextDecorationAttribute implements IXMLSceneAttribute {
    /**
     * Text decoration supported by xmlscenes.
     */
    public enum Decoration {
        Underline("underline") {
            @Override
            protected void applyDecoration(TextView tv) {
                // Reading the current flags first keeps bits such as anti-aliasing that are
                // already set.
                int flags = tv.getPaintFlags();
                flags |= Paint.UNDERLINE_TEXT_FLAG;
                tv.setPaintFlags(flags);
            }
        },
        LineThrough("line-through") {
            @Override
            protected void applyDecoration(TextView tv) {
                // The same read-OR-write as Underline, using the strike-through bit instead.
                int flags = tv.getPaintFlags();
                flags |= Paint.STRIKE_THRU_TEXT_FLAG;
                tv.setPaintFlags(flags);
            }
        };

        /**
         * Text compared with the attribute value, ignoring case.
         */
        public final String DECORATION_NAME;
        Decoration(String decorationName) {
            this.DECORATION_NAME = decorationName;
        }

        /**
         * Each constant supplies its own body for this method.
         */
        protected abstract void applyDecoration(TextView tv);
    }

    /**
     * While this is null, apply leaves the text view untouched.
     */
    private Decoration decoration = null;

    /**
     * {@inheritDoc}
     */
	public void setupValue(final String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }

        final Decoration[] values = Decoration.values();
        for (Decoration v : values) {
            // An unknown name leaves the previous decoration in place.
            if (v.DECORATION_NAME.equalsIgnoreCase(value)) {
                decoration = v;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void apply(BuildingResult<View> buildResult) {
        if (buildResult != null) {
            TextView tv = null;
            if (buildResult.view instanceof TextView) {
                tv = (TextView)buildResult.view;
            } else if (buildResult.view instanceof ITextViewContainer) {
                ITextViewContainer container = (ITextViewContainer)(buildResult.view);
                tv = container.getTextView();
            }

            // Both checks are needed: there may be no matched decoration, and there may be no text
            // view.
            if (decoration != null && tv != null) {
                decoration.applyDecoration(tv);
            }

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void apply(Context context, XMLSceneViewBuilder sceneViewBuilder) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder builder, IXMLSceneConcreteViewBuilder parentBuilder) {
    }
}
