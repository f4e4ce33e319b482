/*
 * Builds a ListView and sorts its child nodes in one pass. Header nodes are built at once and
 * added as header views. All other nodes become the cell templates that a PListViewDynamicAdapter
 * builds rows from. The results returned cover only the headers, because rows are built later,
 * when the list asks the adapter for them.
 */
package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;
import co.midalor.xmlscene.ui.list.adapter.PListViewDynamicAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A table ("tableview"): a ListView whose "tableviewheader" children become header views and whose
 * other children are the cells its PListViewDynamicAdapter builds rows from.
 */
public class PTableViewBuilder extends AbsPConcreteViewBuilder<AbsListView> {
    public static final String TABLE_VIEW_HEADER_TAG = "tableviewheader";

    /**
     * Read only when children are inserted and passed to the adapter, so set it before then; false
     * leaves a list without an items provider empty.
     */
    private boolean staticCells;

    /** Set by the "cells" attribute: true shows each cell element once. */
    public void setStaticCells(boolean staticCells) {
        this.staticCells = staticCells;
    }

    @Override
    protected AbsListView createNewView(Context context) {
        return new ListView(context);
    }

    @Override
    protected List<BuildingResult> insertChildViews(View view, Collection<XMLSceneViewBuilder> childViewBuilders) {
        List<XMLSceneViewBuilder> cells = new ArrayList<XMLSceneViewBuilder>();
        List<BuildingResult> headers = new ArrayList<BuildingResult>();
        for (XMLSceneViewBuilder child : childViewBuilders) {
            // The ListView check matters for PGridViewBuilder: a GridView takes no header views,
            // so its header nodes fall through and become cells.
            if (view instanceof ListView && TABLE_VIEW_HEADER_TAG.equals(child.getTagName())) {
                IXMLSceneConcreteViewBuilder header = child.createConcreteViewBuilder(view.getContext(), this, view);
                BuildingResult result = header == null ? null : header.build(view.getContext());
                // A header with no builder for its tag, or whose build gives no view, is dropped.
                if (result != null && result.view != null) {
                    ((ListView) view).addHeaderView(result.view);
                    headers.add(result);
                }
            } else {
                cells.add(child);
            }
        }
        ((AbsListView) view).setAdapter(new PListViewDynamicAdapter(this, cells, staticCells));
        return headers;
    }
}
