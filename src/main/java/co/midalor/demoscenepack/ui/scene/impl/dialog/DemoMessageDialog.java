/*
 * Shows a message dialog whose rows come from a replaceable list of messages and which dismisses
 * itself on the "okTapped" tap. createDefaultRootView builds the root, runs setup and
 * onSceneViewCreated, and then keeps the outer root while centering its first child.
 * onSceneViewCreated finds the "tableview" list and points its dynamic adapter at this class's
 * provider and row listener, which both read the messages field. setMessages swaps the contents at
 * any time and refreshes the list once the list is known.
 */
package co.midalor.demoscenepack.ui.scene.impl.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.midalor.demoscenepack.ui.scene.DemoDialogScene;
import co.midalor.xmlscene.ui.list.adapter.PBaseListAdapter;
import co.midalor.xmlscene.ui.list.adapter.PListViewDynamicAdapter;
import co.midalor.xmlscene.util.XMLSceneUtils;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;
import co.midalor.xmlscene.view.impl.PCustomLayout;

import java.util.ArrayList;
import java.util.List;

public class DemoMessageDialog extends DemoDialogScene {

    public static final String SCENE_NAME = "Message";

    public static final String FRAGMENT_TAG = "co.midalor.demoscenepack.ui.scene.impl.dialog.DemoMessageDialog";

    /**
     * Shared by the provider and the row binder. Its size is the row count, so a position the
     * adapter asks for is always a valid index.
     */
    private final List<CharSequence> messages = new ArrayList<CharSequence>();

    /**
     * Every row reports view type 0, its position as its id, no stable ids, and disabled, so the
     * rows show text only and do not respond to taps.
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
                    // A row without a TextView under "label" is left as inflated. A missing
                    // "cell-background" is allowed and is skipped during sizing.
                    final View labelFoundView = XMLSceneUtils.findXMLViewById(convertView, "label");
                    final View cellBackgroundView = XMLSceneUtils.findXMLViewById(convertView, "cell-background");
                    if (labelFoundView instanceof TextView) {
                        final TextView labelView = (TextView) labelFoundView;
                        // Text passes through getLocalizedString before display, and CSS is
                        // applied again to the label after the text is set.
                        labelView.setText(getLocalizedString(messages.get(position)));
                        applyCSS(labelView);

                        // The label's wrapped line count is only known after layout, so the height
                        // fix runs in a pre-draw pass.
                        ViewTreeObserver observer = convertView.getViewTreeObserver();
                        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                // Worked height: 2 wrapped lines at a 24px line height gives (2 +
                                // 1) * 24 = 72px for the label. The background and the row are
                                // raised to 72px only if they are shorter.
                                int lines = labelView.getLineCount() + 1;
                                int prefHeight = lines * labelView.getLineHeight();
                                ViewGroup.LayoutParams params = labelView.getLayoutParams();
                                params.height = prefHeight;
                                labelView.setLayoutParams(params);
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

                                // Removing the listener keeps the sizing to a single run per bind.
                                // Returning false skips this frame so that the new heights take
                                // effect in the next one.
                                ViewTreeObserver obs = labelView.getViewTreeObserver();
                                obs.removeOnPreDrawListener(this);
                                //Height could be changed.
                                return false;
                            }
                        });
                    }
                }
            };

    /**
     * Each instance registers its own "okTapped" handler when it is constructed.
     */
    private DemoMessageDialog(Activity activity) {
        super(activity);


        addOnTapListeners();
    }


    private void addOnTapListeners() {

        addOnTapListener("okTapped", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    @Override
    public ViewGroup createDefaultRootView() {

        // Setup and onSceneViewCreated run before the first child is adjusted, so the list is
        // wired by the time the root is returned.
        ViewGroup contentView = super.createDefaultRootView();
        onSetupContentView(contentView);
        onSceneViewCreated(contentView);
        if (contentView.getChildAt(0) != null) {
            View view = contentView.getChildAt(0);
            // The first child gets new wrap-content params with centering rules, so it sizes to
            // its content and sits in the middle of the root. Any size or layout rules it had
            // before are replaced.
            PCustomLayout.LayoutParams params = new PCustomLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            view.setLayoutParams(params);
        }

        return contentView;
    }

    @Override
    public void onSceneViewCreated(ViewGroup sceneRootView) {
        View tableView = findViewByXMLId("tableview");

        if (tableView instanceof ListView) {

            listView = (ListView) tableView;
            ListAdapter adapter = listView.getAdapter();
            // With an adapter of another type, the list view is still remembered, but no rows come
            // from messages.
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
     * A null list leaves the current messages untouched. Any other list, including an empty one,
     * replaces them completely, so an empty list clears the dialog.
     */
    public void setMessages(List<CharSequence> messages) {
        if (messages == null) {
            return;
        }

        this.messages.clear();
        this.messages.addAll(messages);

        // Before the list view is found, the new messages are only stored, and
        // onSceneViewCreated's notify call shows them later.
        if (listView != null) {
            ListAdapter adapter = listView.getAdapter();
            if (adapter instanceof PListViewDynamicAdapter) {
                ((PListViewDynamicAdapter) adapter).notifyDataSetChanged();
            }
            listView.invalidateViews();
        }
    }

    /**
     * Paths of the style and layout resources this dialog uses.
     */
    @Override
    protected String getCSSResourceFileName() {
        return "demoscenepack/PasswordAlertWidget.css";
    }

    @Override
    protected String getXmlResourceFileName() {
        return "demoscenepack/PasswordAlertWidget.xml";
    }
}
