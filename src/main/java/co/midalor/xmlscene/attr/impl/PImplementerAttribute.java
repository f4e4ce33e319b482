/*
 * Gives the node a tap handler chosen by class name. Before the view is built, it creates an
 * instance of the named class through reflection. If the instance is an IOnTapListenerProvider,
 * the current builder gets it. A failed lookup, a failed construction or a wrong type is only
 * logged, and the build goes on without the provider.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.view.View;

import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.IOnTapListenerProvider;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * Names the class (with a public no-argument constructor, implementing IOnTapListenerProvider)
 * that handles the taps of this view and the views inside it.
 */
public class PImplementerAttribute implements IXMLSceneAttribute {
    private static final String TAG = "PImplementerAttribute";
    private String className;

    @Override
    public void setupValue(String value) {
        // Trimmed so whitespace around the name in the XML does not break the class lookup.
        className = value == null ? null : value.trim();
    }

    @Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentBuilder, IXMLSceneConcreteViewBuilder currentBuilder) {
        // With no builder or no class name, nothing is created.
        if (currentBuilder == null || className == null) {
            return;
        }
        try {
            // A new instance on every build. The class must have a public no-argument constructor,
            // or getConstructor throws and the failure is logged below.
            Object implementer = Class.forName(className).getConstructor().newInstance();
            if (implementer instanceof IOnTapListenerProvider) {
                currentBuilder.setOnTapListenerProvider((IOnTapListenerProvider) implementer);
            } else {
                // The object is dropped, and the builder keeps whatever provider it had.
                RaveLog.w(TAG, className + " is no IOnTapListenerProvider");
            }
        } catch (Exception e) {
            RaveLog.w(TAG, "Cannot make implementer " + className + ": " + e);
        }
    }

    @Override
    public void apply(BuildingResult<View> buildingResult) {
    }

    @Override
    public void apply(Context context, XMLSceneViewBuilder viewBuilder) {
    }
}
