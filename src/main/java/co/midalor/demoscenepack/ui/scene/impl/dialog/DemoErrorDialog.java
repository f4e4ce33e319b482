/*
 * Shows a dialog scene that lists error messages, one row per message, in the list view with the
 * XML id "tableview", and dismisses itself on the "okTapped" tap. createDefaultRootView builds the
 * root, runs content setup and onSceneViewCreated, and then hands back the inner view group as the
 * root. onSceneViewCreated attaches this class's item-info provider and row listener to the list's
 * dynamic adapter, and both read the shared messages list. addMessages can run before or after the
 * views exist, because rows are drawn from the list whenever the adapter asks.
 */
package co.midalor.demoscenepack.ui.scene.impl.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import co.midalor.demoscenepack.ui.scene.DemoDialogScene;
import co.midalor.xmlscene.ui.list.adapter.PBaseListAdapter;
import co.midalor.xmlscene.ui.list.adapter.PListViewDynamicAdapter;
import co.midalor.xmlscene.util.XMLSceneUtils;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import java.util.ArrayList;
import java.util.List;

public class DemoErrorDialog extends DemoDialogScene {

    public static final String SCENE_NAME = "Error";

    public static final String FRAGMENT_TAG = "co.midalor.demoscenepack.ui.scene.impl.dialog.DemoErrorDialog";

    /**
     * Backing store for the rows. The provider reports its size as the row count, and onBindView
     * reads it by position, so it must hold an entry for every index the adapter can request.
     */
    private final List<CharSequence> messages = new ArrayList<CharSequence>();

    private static final String MESSAGES_ARRAY_BUNDLE_KEY = "messages_array_bundle_key";

    /**
     * Describes the rows to the dynamic adapter: one view type, the id equal to the position, the
     * count taken from messages, and every row disabled so that a message cannot be selected or
     * clicked.
     */
    private PListViewDynamicAdapter.IListItemsInfoProvider listItemsInfoProvider =
            new PListViewDynamicAdapter.IListItemsInfoProvider() {
                @Override
                public int getItemViewType(int position) {
                    return 0;
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public int getItemsCount() {
                    return messages.size();
                }

                @Override
                public boolean hasStableIds() {
                    return false;
                }

                @Override
                public boolean isEnabled(int position) {
                    return false;
                }
            };

    private ListView listView;

    private PBaseListAdapter.IViewItemListener viewItemListener =
            new PBaseListAdapter.IViewItemListener() {
                @Override
                public void onNewViewCreated(final int position, View newView, XMLSceneViewBuilder builder, ViewGroup parent) {
                    applyCSS(newView);
                }

                @Override
                public void onBindView(final int position, final View convertView, final ViewGroup parent, XMLSceneViewBuilder builder) {
                    // Both lookups use XML ids from the row layout. cellBackgroundView may be
                    // null, and the pre-draw code allows for that. A label that is missing or is
                    // not a TextView leaves the row unchanged.
                    final View labelFoundView = XMLSceneUtils.findXMLViewById(convertView, "label");
                    final View cellBackgroundView = XMLSceneUtils.findXMLViewById(convertView, "cell-background");
                    if (labelFoundView instanceof TextView) {
                        final TextView labelView = (TextView) labelFoundView;
                        labelView.setText(getLocalizedString(messages.get(position)));
                        applyCSS(labelView);

                        // Sizing waits until pre-draw because a TextView reports its line count
                        // only after it has been laid out with the new text.
                        ViewTreeObserver observer = convertView.getViewTreeObserver();
                        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                // One extra line is added as slack. For example, a message that
                                // wraps to 3 lines at a 20px line height gives (3 + 1) * 20 =
                                // 80px.
                                int lines = labelView.getLineCount() + 1;
                                int prefHeight = lines * labelView.getLineHeight();
                                ViewGroup.LayoutParams params = labelView.getLayoutParams();
                                params.height = prefHeight;
                                labelView.setLayoutParams(params);
                                // The label is always set to prefHeight, but the background and
                                // the row only grow. A row that is already 100px tall keeps 100px
                                // when prefHeight is 80.
                                if (cellBackgroundView != null && cellBackgroundView.getHeight() < prefHeight) {
                                    params = cellBackgroundView.getLayoutParams();
                                    params.height = prefHeight;
                                    cellBackgroundView.setLayoutParams(params);
                                }
                                if (convertView.getHeight() < prefHeight) {
                                    params = convertView.getLayoutParams();
                                    params.height = prefHeight;
                                    convertView.setLayoutParams(params);
                                }

                                // The listener removes itself so sizing runs once per bind.
                                // Returning false cancels the current frame so that it is drawn
                                // again with the new heights.
                                ViewTreeObserver obs = labelView.getViewTreeObserver();
                                obs.removeOnPreDrawListener(this);
                                //Height could be changed.
                                return false;
                            }
                        });
                    }
                }
            };

    private DemoErrorDialog(Activity activity) {
        super(activity);

        addOnTapListeners();
    }

    /**
     * A null list is ignored. Messages are appended, never replaced. If the list view has not been
     * found yet, they are only stored, and the notify call in onSceneViewCreated shows them later.
     */
    public void addMessages(List<CharSequence> messages) {
        if (messages == null) {
            return;
        }

        this.messages.addAll(messages);

        if (listView != null) {
            ListAdapter adapter = listView.getAdapter();
            if (adapter instanceof PListViewDynamicAdapter) {
                ((PListViewDynamicAdapter) adapter).notifyDataSetChanged();
            }
            listView.invalidateViews();
        }
    }


    private void addOnTapListeners() {

        // Binds the tap name "okTapped" to a handler that closes the dialog.
        addOnTapListener("okTapped", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    @Override
    public ViewGroup createDefaultRootView() {

        // Setup and onSceneViewCreated run here, so the list is wired before the root is handed
        // back.
        ViewGroup contentView = super.createDefaultRootView();
        onSetupContentView(contentView);
        onSceneViewCreated(contentView);
        // When the first child is a ViewGroup, it is detached and returned as the root, which
        // drops the outer container and any sibling views. It has to be detached first, because
        // Android refuses to add a view that still has a parent.
        if (contentView.getChildCount() > 0) {
            View child = contentView.getChildAt(0);
            if (child instanceof ViewGroup) {
                contentView.removeView(child);
                contentView = (ViewGroup) child;
            }
        }
        return contentView;
    }

    @Override
    public void onSceneViewCreated(ViewGroup sceneRootView) {
        View tableView = findViewByXMLId("tableview");

        if (tableView instanceof ListView) {

            listView = (ListView) tableView;
            ListAdapter adapter = listView.getAdapter();
            // If the adapter is of any other type, listView is still kept, but no provider is
            // attached and the messages never reach the rows.
            if (adapter instanceof PListViewDynamicAdapter) {
                PListViewDynamicAdapter dynamicAdapter = (PListViewDynamicAdapter) adapter;
                dynamicAdapter.setItemsInfoProvider(listItemsInfoProvider);
                dynamicAdapter.setItemViewListener(viewItemListener);
                dynamicAdapter.notifyDataSetChanged();
            }

            listView.invalidateViews();
        }
    }

    /**
     * Resource paths that this dialog supplies to the base scene for its styling and layout.
     */
    @Override
    protected String getCSSResourceFileName() {
        return "demoscenepack/ErrorsAlertWidget.css";
    }

    @Override
    protected String getXmlResourceFileName() {
        return "demoscenepack/ErrorsAlertWidget.xml";
    }
}
