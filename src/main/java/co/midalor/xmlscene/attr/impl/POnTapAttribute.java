/*
 * Binds a click listener, looked up by the action name from the markup, to a built view. The
 * nearest widget builder found by walking up the builder's parent chain is asked first; if it has
 * no listener for the name, the builder's own listener provider is asked.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.view.View;

import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.IOnTapListenerProvider;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.IXMLSceneWidgetBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

@SuppressWarnings("UnusedDeclaration")
public class POnTapAttribute implements IXMLSceneAttribute {
    private static String TAG = "POnTapAttribute";
    private String actionName;

    @Override
    public void apply(Context context, XMLSceneViewBuilder viewBuilder) {

    }

    @Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder currentBuilder, IXMLSceneConcreteViewBuilder parentBuilder) {

    }

    @Override
    public void setupValue(String value) {
        actionName = value;
    }

    @Override
    public void apply(BuildingResult buildingResult) {
        if (buildingResult == null || buildingResult.view == null || buildingResult.builder == null) {
            return;
        }
        View.OnClickListener listener = null;
        IXMLSceneWidgetBuilder widgetBuilder = findWidgetParent(buildingResult.builder);
        if (widgetBuilder != null) {
            listener = widgetBuilder.getOnTapListenerByName(actionName);
        }
        if (listener == null) {
            IOnTapListenerProvider onTapListenerProvider = buildingResult.builder.getOnTapListenerProvider();
            if (onTapListenerProvider != null) {
                listener = onTapListenerProvider.getListenerByName(actionName);
            }
        }
        // A missing listener is only logged; the null is still set below, which removes any click
        // listener the view had.
        if (listener == null) {
            RaveLog.w(TAG, "Tap listener for [" + actionName + "] is null");
        }
        buildingResult.view.setOnClickListener(listener);
    }

    /**
     * Recurses through getParentBuilder until a widget builder or null is reached; the type test
     * comes first and never matches null, so the null check is what stops the walk.
     */
    private IXMLSceneWidgetBuilder findWidgetParent(IXMLSceneConcreteViewBuilder viewBuilder) {
        if (viewBuilder instanceof IXMLSceneWidgetBuilder) {
            return (IXMLSceneWidgetBuilder)viewBuilder;
        }
        if (viewBuilder == null) {
            return null;
        }
        return findWidgetParent(viewBuilder.getParentBuilder());
    }
}
