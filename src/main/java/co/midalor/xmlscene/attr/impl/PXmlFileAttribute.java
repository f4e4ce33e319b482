/*
 * Includes another scene file as a child of the view being built. setupValue stores the file name,
 * and apply(Context, XMLSceneViewBuilder) looks up that file's parsed scene through the node's
 * assets context. onPreBuildView then hands the scene to the current concrete builder as one extra
 * child node. apply must run first, or includedScene is still null and nothing is added.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.view.View;

import co.midalor.xmlscene.IAssetsContext;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import java.util.Collections;

/**
 * Includes another scene file: its root element becomes a child of this view.
 */
public class PXmlFileAttribute implements IXMLSceneAttribute {
    private String fileName;
    private XMLSceneViewBuilder includedScene;

    @Override
    public void setupValue(String value) {
        fileName = value;
    }

    @Override
    public void apply(Context context, XMLSceneViewBuilder viewBuilder) {
        IAssetsContext assetsContext = viewBuilder.getAssetsContext();
        // With no assets context there is no scene, and the include is skipped.
        includedScene = assetsContext == null ? null : assetsContext.getXmlScene(context, fileName);
    }

    @Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentBuilder, IXMLSceneConcreteViewBuilder currentBuilder) {
        if (includedScene != null && currentBuilder != null) {
            currentBuilder.addChildViewBuilders(Collections.singletonList(includedScene));
        }
    }

    /**
     * Nothing left to do once the view exists.
     */
    @Override
    public void apply(BuildingResult<View> buildingResult) {
    }
}
