/*
 * Keeps the raw layout text. Before the view is built, it gives builders that implement
 * IStrategizedLayout a new LinearViewLayoutStrategy made from that text. It acts on nothing after
 * the build.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.view.View;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IStrategizedLayout;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;
import co.midalor.xmlscene.view.layout.LinearViewLayoutStrategy;

/**
 * Stacks a layout's children, e.g. "vertical 8" (8 dp apart) or "horizontal 4".
 */
public class PLayoutAttribute implements IXMLSceneAttribute {
    private String layout;

    @Override
    public void setupValue(String value) {
        // Not parsed here: the string goes as it is to LinearViewLayoutStrategy, which reads it.
        layout = value;
    }

    /**
     * Builders that do not implement IStrategizedLayout ignore this attribute. Each build gets a
     * fresh strategy object.
     */
    @Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentBuilder, IXMLSceneConcreteViewBuilder currentBuilder) {
        // Set before the children are built, which is when the strategy places them.
        if (currentBuilder instanceof IStrategizedLayout) {
            ((IStrategizedLayout) currentBuilder).setLayoutStrategy(new LinearViewLayoutStrategy(layout));
        }
    }

    @Override
    public void apply(BuildingResult<View> buildingResult) {
    }

    @Override
    public void apply(Context context, XMLSceneViewBuilder viewBuilder) {
    }
}
