/*
 * Keeps the id string as written and, on every build, attaches it to the built view through
 * XMLSceneUtils.setIdToView.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.view.View;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.util.XMLSceneUtils;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * The XML id that scenes find a view by (XMLSceneUtils.findXMLViewById).
 */
public class PIdAttribute implements IXMLSceneAttribute {
    private String xmlId;

    @Override
    public void setupValue(String value) {
        // Stored without trimming, so spaces in the XML value become part of the id.
        xmlId = value;
    }

    @Override
    public void apply(BuildingResult<View> buildingResult) {
        if (buildingResult != null && buildingResult.view != null) {
            // When there is no built view, nothing gets tagged.
            XMLSceneUtils.setIdToView(buildingResult.view, xmlId);
        }
    }

    @Override
    public void apply(Context context, XMLSceneViewBuilder viewBuilder) {
    }

    @Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentBuilder, IXMLSceneConcreteViewBuilder currentBuilder) {
    }
}
