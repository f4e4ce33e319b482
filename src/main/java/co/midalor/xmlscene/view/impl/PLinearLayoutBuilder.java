/*
 * Builds a LinearLayout and places the children in it. Without a layout strategy the base class
 * inserts each child as soon as it is built. With a strategy, all children are built first, the
 * strategy arranges them, each child's attributes are applied again, and only then are the views
 * added in order. The strategy is read while children are inserted, so it must be set before
 * build.
 */
package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IStrategizedLayout;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;
import co.midalor.xmlscene.view.layout.IViewLayoutStrategy;
import co.midalor.xmlscene.view.layout.LinearViewLayoutStrategy;

import java.util.Collection;
import java.util.List;

public class PLinearLayoutBuilder extends AbsPConcreteViewBuilder<LinearLayout> implements IStrategizedLayout {

    @Override
    protected LinearLayout createNewView(Context context) {
        return new LinearLayout(context);
    }

    @Override
    protected List<BuildingResult> insertChildViews(final View view, final Collection<XMLSceneViewBuilder> childViewBuilders) {
        List<BuildingResult> list;
        if(layoutStrategy == null) {
            list = super.insertChildViews(view, childViewBuilders, true);
        }
        else {
            // Children are built, which already applies their attributes, but not yet added, so
            // the strategy sees the complete list before any view is in the layout.
            list = super.insertChildViews(view, childViewBuilders, false);
            layoutStrategy.apply(view, list);
            for(BuildingResult result : list) {
                if(result != null && result.builder != null) {
                    // Applying attributes after the strategy makes the child's attribute values
                    // the last ones written to it.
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

    private IViewLayoutStrategy getDefaultLayoutStrategy() {
        return new LinearViewLayoutStrategy(null);
    }

    ////////////////////////////////////
    // IStrategizedLayout interface
    ////////////////////////////////////

    @Override
    public void setLayoutStrategy(IViewLayoutStrategy layoutStrategy) {
        this.layoutStrategy = layoutStrategy;
    }
}
