/*
 * Builds a ScrollView that already holds one PCustomLayout and places the scene's children in that
 * layout, because a ScrollView takes only one direct child.
 */
package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import java.util.Collection;
import java.util.List;

/**
 * A scroll view ("scrollview"): its children are placed in one PCustomLayout that scrolls.
 */
public class PScrollViewBuilder extends AbsPConcreteViewBuilder<ScrollView> {
    @Override
    protected ScrollView createNewView(Context context) {
        ScrollView scrollView = new ScrollView(context);
        // Full width and content height, so the layout grows with its children and the scroll view
        // has something to scroll.
        scrollView.addView(new PCustomLayout(context), new ScrollView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return scrollView;
    }

    @Override
    protected List<BuildingResult> insertChildViews(View view, Collection<XMLSceneViewBuilder> childViewBuilders) {
        // Child 0 is always the PCustomLayout added in createNewView.
        return super.insertChildViews(((ScrollView) view).getChildAt(0), childViewBuilders, true);
    }
}
