/*
 * Parses a color string and sets it as the view's background color. An empty or unparseable string
 * leaves no color, and apply then changes nothing.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * Attribute that identify background color
 */
public class PBackgroundColorAttribute implements IXMLSceneAttribute {

    /**
     * Null means no color was parsed, and the background is left as it is.
     */
    private Integer color;

    @Override
    public void setupValue(String value) {
        if (TextUtils.isEmpty(value)) {
            color = null;
        } else {
            try {
                // parseColor takes forms such as "#FF0000" or "#80FF0000" and throws
                // IllegalArgumentException on anything it rejects.
                color = Color.parseColor(value);
            } catch (IllegalArgumentException ex) {
                color = null;
            }
        }
    }

    @Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder viewBuilder, IXMLSceneConcreteViewBuilder parentViewBuilder) {

    }

    @Override
    public void apply(BuildingResult buildingResult) {
        if (color != null && buildingResult != null && buildingResult.view != null) {
            buildingResult.view.setBackgroundColor(color);
        }
    }

    @Override
    public void apply(Context context, XMLSceneViewBuilder viewBuilder) {
    }

}
