package co.midalor.xmlscene.ui.list.adapter;

import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a scene list. With an items-info provider the scene says how many rows there are and
 * which cell each uses (its view type is the index of the cell element); without one, a list of
 * static cells shows each cell element once and a dynamic list is empty.
 */
public class PListViewDynamicAdapter extends PBaseListAdapter {

    public interface IListItemsInfoProvider {
        boolean hasStableIds();

        int getItemsCount();

        int getItemViewType(int position);

        boolean isEnabled(int position);

        long getItemId(int position);
    }

    private final List<XMLSceneViewBuilder> cells;
    private final boolean staticCells;
    private IListItemsInfoProvider itemsInfoProvider;

    public PListViewDynamicAdapter(IXMLSceneConcreteViewBuilder listBuilder, List<XMLSceneViewBuilder> cells, boolean staticCells) {
        super(listBuilder);
        this.cells = new ArrayList<XMLSceneViewBuilder>(cells);
        this.staticCells = staticCells;
    }

    public void setItemsInfoProvider(IListItemsInfoProvider itemsInfoProvider) {
        this.itemsInfoProvider = itemsInfoProvider;
    }

    @Override
    protected XMLSceneViewBuilder getCellViewBuilder(int position) {
        return cells.isEmpty() ? null : cells.get(getItemViewType(position));
    }

    @Override
    public int getCount() {
        if (itemsInfoProvider != null) {
            return itemsInfoProvider.getItemsCount();
        }
        return staticCells ? cells.size() : 0;
    }

    @Override
    public int getViewTypeCount() {
        return Math.max(1, cells.size());
    }

    @Override
    public int getItemViewType(int position) {
        int type = itemsInfoProvider != null ? itemsInfoProvider.getItemViewType(position) : position;
        return Math.max(0, Math.min(type, getViewTypeCount() - 1));
    }

    @Override
    public long getItemId(int position) {
        return itemsInfoProvider != null ? itemsInfoProvider.getItemId(position) : position;
    }

    @Override
    public boolean hasStableIds() {
        return itemsInfoProvider != null && itemsInfoProvider.hasStableIds();
    }

    @Override
    public boolean isEnabled(int position) {
        return itemsInfoProvider == null || itemsInfoProvider.isEnabled(position);
    }
}
