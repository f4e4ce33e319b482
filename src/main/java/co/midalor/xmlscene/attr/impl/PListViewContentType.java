/*
 * Decides once, when parsed, whether a table uses static cells. Before each build it passes that
 * choice to a PTableViewBuilder. Other builders are not affected.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.view.View;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;
import co.midalor.xmlscene.view.impl.PTableViewBuilder;

/**
 * The cells of a table: "static" shows each cell element once; "dynamic" (default) shows the rows
 * the scene's items-info provider gives.
 */
public class PListViewContentType implements IXMLSceneAttribute {
    private boolean staticCells;

    @Override
    public void setupValue(String value) {
        // Only "static", in any case and with spaces trimmed, gives static cells. Anything else,
        // null included, means dynamic, because equalsIgnoreCase(null) is false.
        staticCells = "static".equalsIgnoreCase(value == null ? null : value.trim());
    }

    @Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentBuilder, IXMLSceneConcreteViewBuilder currentBuilder) {
        // Set before the build, so the table builder knows the cell mode before it creates the
        // cells.
        if (currentBuilder instanceof PTableViewBuilder) {
            ((PTableViewBuilder) currentBuilder).setStaticCells(staticCells);
        }
    }

    @Override
    public void apply(BuildingResult<View> buildingResult) {
    }

    @Override
    public void apply(Context context, XMLSceneViewBuilder viewBuilder) {
    }
}
