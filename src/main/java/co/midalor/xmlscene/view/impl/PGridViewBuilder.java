package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.GridView;

/**
 * A grid ("grid"): like a table, in as many columns as fit.
 */
public class PGridViewBuilder extends PTableViewBuilder {
    @Override
    protected AbsListView createNewView(Context context) {
        GridView gridView = new GridView(context);
        gridView.setNumColumns(GridView.AUTO_FIT);
        return gridView;
    }
}
