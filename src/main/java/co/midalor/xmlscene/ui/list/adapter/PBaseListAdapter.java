package co.midalor.xmlscene.ui.list.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * A list adapter whose rows are built from scene nodes (the list's cell elements). The scene
 * fills each row through its IViewItemListener.
 */
public abstract class PBaseListAdapter extends BaseAdapter {

    public interface IViewItemListener {
        void onNewViewCreated(int position, View view, XMLSceneViewBuilder builder, ViewGroup parent);

        void onBindView(int position, View view, ViewGroup parent, XMLSceneViewBuilder builder);
    }

    private final IXMLSceneConcreteViewBuilder listBuilder;
    private IViewItemListener itemViewListener;

    /**
     * @param listBuilder the list's builder: rows are built as its children, so taps in a row
     *                    reach the same listeners as the rest of the scene.
     */
    protected PBaseListAdapter(IXMLSceneConcreteViewBuilder listBuilder) {
        this.listBuilder = listBuilder;
    }

    public void setItemViewListener(IViewItemListener itemViewListener) {
        this.itemViewListener = itemViewListener;
    }

    /** The cell node that the row at this position is built from; null for none. */
    protected abstract XMLSceneViewBuilder getCellViewBuilder(int position);

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        XMLSceneViewBuilder cell = getCellViewBuilder(position);
        View view = convertView;
        if (view == null && cell != null) {
            IXMLSceneConcreteViewBuilder builder = cell.createConcreteViewBuilder(parent.getContext(), listBuilder, parent);
            BuildingResult result = builder == null ? null : builder.build(parent.getContext());
            view = result == null ? null : result.view;
            if (view != null && itemViewListener != null) {
                itemViewListener.onNewViewCreated(position, view, cell, parent);
            }
        }
        if (view == null) {
            view = new View(parent.getContext());
        }
        if (itemViewListener != null) {
            itemViewListener.onBindView(position, view, parent, cell);
        }
        return view;
    }
}
