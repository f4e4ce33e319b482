/*
 * Carries the cssFiles scene attribute onto a built view. setupValue keeps the raw string,
 * ignoring empty values so an earlier value is kept. apply(BuildingResult) stores the string as a
 * tag on the result's view under R.id.css_attribute. The other apply overload stores the builder's
 * assets context in a field.
 */
package co.midalor.sdk.ui.xmlscene.attr;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import co.midalor.sdk.R;
import co.midalor.xmlscene.IAssetsContext;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

public class CSSFilesAttribute implements IXMLSceneAttribute{
    public static final String ATTRIBUTE_NAME = "cssFiles";
    private IAssetsContext assetsContext;

    private String cssFileNames;

    @Override
    public void setupValue(String value) {
        if (TextUtils.isEmpty(value))
            return;

        cssFileNames = value;
    }

    @Override
    public void apply(BuildingResult buildingResult) {
        // Skips tagging when there is no result or no view; if no value was ever set, the tag
        // written is null.
        if(buildingResult != null && buildingResult.view != null)
            buildingResult.view.setTag(R.id.css_attribute, cssFileNames);
    }

    @Override
    public void apply(Context context, XMLSceneViewBuilder viewBuilder) {
        assetsContext = viewBuilder.getAssetsContext();
    }

    @Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder viewBuilder, IXMLSceneConcreteViewBuilder widgetBuilder) {
    }
}
