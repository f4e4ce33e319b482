/*
 * Builds a PCustomLayout and fills it with children in one of two ways. With no layout strategy
 * the children are inserted directly. With a strategy they are built, arranged by it, given their
 * attributes again and then inserted. The strategy is read during build, so it must be set before
 * build runs.
 */
package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.view.View;

import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IStrategizedLayout;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;
import co.midalor.xmlscene.view.layout.IViewLayoutStrategy;

import java.util.Collection;
import java.util.List;

public class PRelativeLayoutBuilder extends AbsPConcreteViewBuilder<PCustomLayout> implements IStrategizedLayout {
    @Override
    protected PCustomLayout createNewView(Context context) {
        return new PCustomLayout(context);
    }

    @Override
    protected List<BuildingResult> insertChildViews(View view, Collection<XMLSceneViewBuilder> childViewBuilders) {
        List<BuildingResult> list;
        if (layoutStrategy == null) {
            list = super.insertChildViews(view, childViewBuilders, true);
        } else {
            // Insertion waits so the strategy runs on the complete list of built children first.
            list = super.insertChildViews(view, childViewBuilders, false);
            layoutStrategy.apply(view, list);
            for (BuildingResult result : list) {
                if (result != null && result.builder != null) {
                    // This second attribute pass comes after the strategy, so attribute values are
                    // the last written to each child.
                    result.builder.applyAttributes(result);
                }
                insertView(view, result.view);
            }
        }
        return list;
    }

	////////////////////////////////////
	// private
	////////////////////////////////////
    private IViewLayoutStrategy layoutStrategy;


    ////////////////////////////////////
    // IStrategizedLayout interface
    ////////////////////////////////////

    @Override
    public void setLayoutStrategy(IViewLayoutStrategy layoutStrategy) {
        this.layoutStrategy = layoutStrategy;
    }
}
