/*
 * Parses a shadow color the same way as the text color and applies it as a TextView shadow, using
 * offsets taken from buildResult.properties. setupValue checks the named color map, then
 * Color.parseColor. apply finds the text view, reads "shadowOffsetX" and "shadowOffsetY" if they
 * are present, and stores the color under "shadowColor" in the same map. Offsets only take effect
 * if they are put into the map before this apply runs.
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
 * Text shadow color.
 */
public class PTextShadowColorAttribute implements IXMLSceneAttribute {

    /**
     * Black is used when the value is empty, but an unreadable value sets white instead.
     */
    private int color = Color.BLACK;

    /**
     {@inheritDoc}
     */
    public void setupValue(final String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }

        // The name map is checked before parseColor, with the key lowercased in Locale.US.
        final Integer intColor = XMLSceneColorUtils.sColorNameMap.get(value.toLowerCase(Locale.US));
        if (intColor == null) {
            try {
                color = Color.parseColor(value);
            } catch (IllegalArgumentException ie) {
                color = Color.WHITE; //default white
            }
        } else {
            color = intColor;
        }
    }

    /**
     {@inheritDoc}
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
            applyShadowColor(tv, buildResult);
        }
    }

    /**
     * Setup shadow color of the TextView.
     * @param text text view to setup 
     */
    private void applyShadowColor(TextView text, BuildingResult<View> buildResult) {
        // With no text view, nothing is stored in properties either.
        if (text == null) return;

        float offsetX = 0f;
        // A missing key gives an offset of 0; the stored value must be a Float, since any other
        // type makes the cast throw ClassCastException.
        if (buildResult.properties.containsKey("shadowOffsetX")) {
            offsetX = (Float) buildResult.properties.get("shadowOffsetX");
        }

        float offsetY = 0f;
        if (buildResult.properties.containsKey("shadowOffsetY")) {
            offsetY = (Float) buildResult.properties.get("shadowOffsetY");
        }

        // The color is recorded in the shared properties map of this build result.
        buildResult.properties.put("shadowColor", color);

        // Paint removes the shadow layer when the radius is 0, so a tiny non-zero radius keeps a
        // nearly sharp shadow visible.
        text.setShadowLayer(.01f, offsetX, offsetY, color);
    }

    /**
     {@inheritDoc}
     */
    @Override
    public void apply(Context context, XMLSceneViewBuilder sceneViewBuilder) {
    }

    /**
     {@inheritDoc}
     */
    @Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder builder, IXMLSceneConcreteViewBuilder parentBuilder) {
    }

}
