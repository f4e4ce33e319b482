/*
 * Turns the view's horizontal scroll bar on or off from a boolean value. setupValue stores the
 * result of AttrUtil.parseBoolean in a nullable Boolean, and apply sets it on the built view only
 * when that result is not null. The other hooks are empty.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.view.View;

import co.midalor.xmlscene.attr.AttrUtil;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * Shows or hides the horizontal scroll bar of the view.
 */
public class PShowsHorizontalScrollIndicatorAttribute implements IXMLSceneAttribute {

    /**
     * A null value, whether from no setupValue call or from parseBoolean, makes apply leave the
     * view's current setting alone.
     */
    Boolean showScrollIndicator;

    /**
     {@inheritDoc}
     */
    public void setupValue(final String value) {
        showScrollIndicator = AttrUtil.parseBoolean(value);
    }

    /**
     {@inheritDoc}
     */
    public void apply(final BuildingResult<View> buildResult) {
        if (showScrollIndicator != null && buildResult != null && buildResult.view != null) {
            // The null check above keeps the auto-unboxing here from throwing.
            buildResult.view.setHorizontalScrollBarEnabled(showScrollIndicator);
        }
    }

    /**
     {@inheritDoc}
     */
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder builder, 
            IXMLSceneConcreteViewBuilder parentBuilder) {
    }

    /**
     {@inheritDoc}
     */
    public void apply(Context context, XMLSceneViewBuilder sceneViewBuilder) {
    }
}
