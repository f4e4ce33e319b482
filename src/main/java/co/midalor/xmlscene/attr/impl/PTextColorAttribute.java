/*
 * Parses a color name or color string and sets it as the text color of a TextView or a container's
 * TextView. setupValue checks XMLSceneColorUtils.sColorNameMap with a lowercased key first, then
 * falls back to Color.parseColor and, if that fails, to white. apply finds the text view and
 * applies the stored color.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.util.XMLSceneColorUtils;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.ITextViewContainer;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import java.util.Locale;

/**
 * Text color.
 */
public class PTextColorAttribute implements IXMLSceneAttribute {

    /**
     * apply writes this even when setupValue never ran or got an empty value, so such text turns
     * white.
     */
    private int color = Color.WHITE;

    /**
     * {@inheritDoc}
     */
	public void setupValue(final String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }

        // Lowercasing with Locale.US keeps keys like "WHITE" from turning into a dotless-i form
        // under a Turkish locale.
        final Integer intColor = XMLSceneColorUtils.sColorNameMap.get(value.toLowerCase(Locale.US));
        if (intColor == null) {
            try {
                // parseColor accepts forms such as "#FF0000" or "#80FF0000" and throws
                // IllegalArgumentException for text it cannot read.
                color = Color.parseColor(value);
            } catch (IllegalArgumentException ie) {
                // An unreadable value replaces any earlier color with white rather than keeping
                // it.
                color = Color.WHITE; //default white
            }
        } else {
            color = intColor;
        }
    }

    /**
     * {@inheritDoc}
     */
    public void apply(BuildingResult<View> buildResult) {
        if (buildResult != null) {
            TextView tv = null;
            // Views that are neither TextView nor ITextViewContainer leave tv null, so nothing is
            // colored.
            if (buildResult.view instanceof TextView) {
                tv = (TextView)buildResult.view;
            } else if (buildResult.view instanceof ITextViewContainer) {
                ITextViewContainer container = (ITextViewContainer)(buildResult.view);
                tv = container.getTextView();
            }
            setupColor(tv);
        }
    }

    /**
     * Setup color of the TextView.
     * @param text text view to setup 
     */
    private void setupColor(TextView text) {
        if (text == null) return;

        text.setTextColor(color);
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
