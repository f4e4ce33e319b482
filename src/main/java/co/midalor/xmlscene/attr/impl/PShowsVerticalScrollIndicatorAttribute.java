/*
 * Turns the view's vertical scroll bar on or off from a boolean value. setupValue stores the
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
 * Shows or hides the vertical scroll bar of the view.
 */
public class PShowsVerticalScrollIndicatorAttribute implements IXMLSceneAttribute {

    /**
     * While this is null, because setupValue never ran or parseBoolean returned null, apply keeps
     * the view's own scroll bar setting.
     */
    private Boolean showScrollIndicator;

    /**
     * {@inheritDoc}
     */
    public void setupValue(final String value) {
        showScrollIndicator = AttrUtil.parseBoolean(value);
    }

    /**
     * {@inheritDoc}
     */
    public void apply(final BuildingResult<View> buildResult) {
        if (showScrollIndicator != null && buildResult != null && buildResult.view != null) {
            // Unboxing is safe here only because of the null check in the condition.
            buildResult.view.setVerticalScrollBarEnabled(showScrollIndicator);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder builder, 
            IXMLSceneConcreteViewBuilder parentBuilder) {
    }

    /**
     * {@inheritDoc}
     */
    public void apply(Context context, XMLSceneViewBuilder sceneViewBuilder) {
    }


}
