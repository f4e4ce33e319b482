/*
 * Parses a boolean once and, on every build, sets the built view to INVISIBLE or VISIBLE to match.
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
 * A hidden view is not drawn but keeps its place ("true", "YES", ...; see AttrUtil.parseBoolean).
 */
public class PHiddenAttribute implements IXMLSceneAttribute {
    private boolean hidden;

    @Override
    public void setupValue(String value) {
        hidden = AttrUtil.parseBoolean(value);
    }

    @Override
    public void apply(BuildingResult<View> buildingResult) {
        if (buildingResult != null && buildingResult.view != null) {
            // INVISIBLE keeps the view's layout space, unlike GONE. A false value sets VISIBLE
            // outright, so the view is shown even if it was hidden earlier in the build.
            buildingResult.view.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void apply(Context context, XMLSceneViewBuilder viewBuilder) {
    }

    @Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentBuilder, IXMLSceneConcreteViewBuilder currentBuilder) {
    }
}
