package co.midalor.xmlscene.attr;

import android.content.Context;
import android.view.View;

import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * One XML attribute of a scene node. Calls come in this order: setupValue when parsed; then, on
 * every build, apply(Context, node) to load assets, onPreBuildView before the view exists, and
 * apply(BuildingResult) on the built view.
 */
public interface IXMLSceneAttribute {
    void setupValue(String value);

    void apply(BuildingResult<View> buildingResult);

    void apply(Context context, XMLSceneViewBuilder viewBuilder);

    void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentBuilder, IXMLSceneConcreteViewBuilder currentBuilder);
}
