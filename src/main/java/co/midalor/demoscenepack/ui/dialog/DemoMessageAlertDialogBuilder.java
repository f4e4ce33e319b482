package co.midalor.demoscenepack.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import co.midalor.sdk.RaveSceneContext;
import co.midalor.xmlscene.ui.list.adapter.PBaseListAdapter;
import co.midalor.xmlscene.ui.list.adapter.PListViewDynamicAdapter;
import co.midalor.xmlscene.util.XMLSceneUtils;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * Builds an alert dialog from an XML scene that shows the given messages as a list, with an OK button.
 */
public class DemoMessageAlertDialogBuilder {

	/**
	 * The constant that holds name of xml file with the dialog layout
	 */
	private static final String PASSWORD_ALERT_WIDGET_XML = "demoscenepack/PasswordAlertWidget.xml";
	/**
	 * The constant that holds name of css file with the dialog styles
	 */
	private static final String PASSWORD_ALERT_WIDGET_CSS = "demoscenepack/PasswordAlertWidget.css";

	/**
	 * Tells the list view how many message items there are and how they behave
	 */
	private PListViewDynamicAdapter.IListItemsInfoProvider listItemsInfoProvider = new PListViewDynamicAdapter.IListItemsInfoProvider() {

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public int getItemsCount() {
			// A null message array gives an empty list. The count is read again each time the
			// adapter refreshes.
			return message == null ? 0 : message.length;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public boolean isEnabled(int position) {
			// Message rows are display only; they cannot be selected or clicked.
			return false;
		}

		@Override
		public long getItemId(int position) {
			// The row position is the id, so ids change when the array changes; hasStableIds
			// reports false to match.
			return position;
		}
	};

	/**
	 * Labels will be displayed to users
	 */
	private CharSequence[] message;

	/**
	 * Handler that will be triggered if user clicks OK
	 */
	private DialogInterface.OnClickListener onPositiveClickListener;

	public DemoMessageAlertDialogBuilder setOnPositiveClickListener(DialogInterface.OnClickListener onPositiveClickListener) {
		this.onPositiveClickListener = onPositiveClickListener;
		return this;
	}

	/**
	 * Handler that will be triggered if the dialog is cancelled
	 */
	private DialogInterface.OnCancelListener onCancelListener;

	public DemoMessageAlertDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
		this.onCancelListener = onCancelListener;
		return this;
	}

	/**
	 * You can customize caption of the postive button if you want to use something different from "OK"
	 */
	private CharSequence positiveButtonText;

	public DemoMessageAlertDialogBuilder setPositiveButtonText(CharSequence positiveButtonText) {
		this.positiveButtonText = positiveButtonText;
		return this;
	}

	protected String getXmlFileName() {
		return PASSWORD_ALERT_WIDGET_XML;
	}

	protected String getCssFileName() {
		return PASSWORD_ALERT_WIDGET_CSS;
	}

	/**
	 * The array is stored as given. Set it before create(), because rows read it by index when
	 * they bind.
	 */
	public DemoMessageAlertDialogBuilder setMessage(CharSequence... message) {
		this.message = message;
		return this;
	}

	/**
	 * If the scene or its view fails to load, the dialog is still returned, but without the scene
	 * view or messages.
	 */
	public AlertDialog create(final Context context) {

		RaveSceneContext sceneContext = new RaveSceneContext(context);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(sceneContext.getContext());
		alertDialogBuilder.setOnCancelListener(onCancelListener);
		final MyOnPositiveClickListener myOnPositiveClickListener = new MyOnPositiveClickListener();

		// The scene's "okTapped" action goes through this wrapper. The caller's listener is
		// attached only if one was set.
		sceneContext.addOnTapListener("okTapped", myOnPositiveClickListener);
		if (onPositiveClickListener != null) {
			myOnPositiveClickListener.listener = onPositiveClickListener;
		}

		//loading scene FRONT END code from XML
		BuildingResult result = sceneContext.loadSceneViewBuilder(getXmlFileName(), null);
		// if we have view that was created properly
		if (result != null && result.view != null) {
			//            applying CSS to view

			sceneContext.applyCSS(getCssFileName(), result.view);

			//Preparing custom view, in which we're going to put our scene. It is used to make initial window drawing in
			// center of an activity
			FrameLayout rootView = new FrameLayout(context);
			// A full-size frame holds the scene at WRAP_CONTENT with centre gravity, so the scene
			// is drawn in the middle of the window.
			rootView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER;

			// adding our scene in that concrete form
			rootView.addView(result.view, layoutParams);

			//disabling click and focus on the root view
			rootView.setClickable(false);
			rootView.setFocusable(false);

			alertDialogBuilder.setView(rootView);
			setupMessage(result.view, sceneContext);
			setupPositiveButton(result.view);

			// Posted so it runs after the view is attached inside the dialog window, when its
			// parents exist to be walked.
			result.view.post(new AlertDialogTransparentBackgroundStyleMaker(result.view));
		}

		final AlertDialog alertDialog = alertDialogBuilder.create();
		// A touch outside does not close the dialog. Back still cancels it and reaches
		// onCancelListener.
		alertDialog.setCanceledOnTouchOutside(false);

		// Set only after create(), so an "okTapped" tap before this point is ignored.
		myOnPositiveClickListener.dialog = alertDialog;
		return alertDialog;
	}

	private void setupPositiveButton(View parent) {
		View okButtonView = XMLSceneUtils.findXMLViewById(parent, "ok-button");
		// A null or empty caption keeps the button text from the scene XML.
		if (okButtonView instanceof TextView && !TextUtils.isEmpty(positiveButtonText)) {
			((TextView) okButtonView).setText(positiveButtonText);
		}
	}

	/**
	 * Injects the messages provided to the scene view
	 */
	private void setupMessage(View root, final RaveSceneContext sceneContext) {
		// if nothing to show, no need to DO
		if (message == null) {
			return;
		}

		// finding ListView that contains our message
		View tableView = XMLSceneUtils.findXMLViewById(root, "tableview");
		// A scene without a ListView "tableview" shows no messages and raises no error.
		if (!(tableView instanceof ListView)) {
			return;
		}

		final ListView listView = (ListView) tableView;
		ListAdapter adapter = listView.getAdapter();
		// if adapter is custom adapter
		if (adapter instanceof PListViewDynamicAdapter) {
			// Only this adapter type gets the message provider; any other adapter is left as it
			// is.
			PListViewDynamicAdapter dynamicAdapter = (PListViewDynamicAdapter) adapter;
			dynamicAdapter.setItemsInfoProvider(listItemsInfoProvider);
			dynamicAdapter.setItemViewListener(new MyViewItemListener(this, sceneContext));
			dynamicAdapter.notifyDataSetChanged();
		}

		// invalidating list view to enforce it to re draw
		listView.invalidateViews();
	}

	/**
	 * The thing that allows to display custom message in list-like style
	 */
	private static class MyViewItemListener implements PBaseListAdapter.IViewItemListener {

		private final RaveSceneContext sceneContext;
		private final DemoMessageAlertDialogBuilder dialogBuilder;

		public MyViewItemListener(DemoMessageAlertDialogBuilder passwordAlertDialogBuilder, RaveSceneContext sceneContext) {
			this.sceneContext = sceneContext;
			dialogBuilder = passwordAlertDialogBuilder;
		}

		@Override
		public void onNewViewCreated(int position, View view, XMLSceneViewBuilder builder, ViewGroup parent) {
			//            applying CSS
			sceneContext.applyCSS(view);
		}

		@Override
		public void onBindView(int position, final View view, ViewGroup parent, XMLSceneViewBuilder builder) {
			View viewById = XMLSceneUtils.findXMLViewById(view, "label");
			final View cellBackgroundView = XMLSceneUtils.findXMLViewById(view, "cell-background");

			if (viewById instanceof TextView) {
				final TextView labelView = (TextView) viewById;
				// Indexing by position holds because the row count equals message.length.
				labelView.setText(sceneContext.getLocalizedString(dialogBuilder.message[position]));

				view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// Adds one spare line of height. For example, 3 lines at a 20px line
						// height gives 80px.
						final int labelHeight = (labelView.getLineCount() + 1) * labelView.getLineHeight();
						ViewGroup.LayoutParams layoutParams = labelView.getLayoutParams();
						layoutParams.height = labelHeight;
						labelView.setLayoutParams(layoutParams);

						// The background and the cell only grow to the label height and never
						// shrink.
						if (cellBackgroundView != null && cellBackgroundView.getHeight() < labelHeight) {
							LayoutParams cellBackgroundLayoutParams = cellBackgroundView.getLayoutParams();
							cellBackgroundLayoutParams.height = labelHeight;
							cellBackgroundView.setLayoutParams(cellBackgroundLayoutParams);
						}

						if (view.getHeight() < labelHeight) {
							LayoutParams cellLayoutParams = view.getLayoutParams();
							cellLayoutParams.height = labelHeight;
							view.setLayoutParams(cellLayoutParams);
						}
						// Runs once. Returning false cancels this draw pass so the new heights
						// apply on the next one.
						labelView.getViewTreeObserver().removeOnPreDrawListener(this);
						return false;
					}
				});
			}

		}
	}

	private static class MyOnPositiveClickListener implements View.OnClickListener {
		public AlertDialog dialog;
		public DialogInterface.OnClickListener listener;

		@Override
		public void onClick(View v) {
			// The dialog is dismissed before the caller is told, and the caller gets
			// BUTTON_POSITIVE, as from a standard positive button.
			if (dialog != null) {
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			}
		}
	}

	/**
	 * Workaround to make alert dialog background transparent. It tries from view parent it gets, to paint it's
	 * background transparent.
	 */
	private static class AlertDialogTransparentBackgroundStyleMaker implements Runnable {

		/**
		 * Initial view
		 */
		private final View view;

		private AlertDialogTransparentBackgroundStyleMaker(View view) {
			this.view = view;
		}

		@Override
		public void run() {
			if (view != null) {
				ViewParent parent = view.getParent();
				// max iterations to set background colour
				int maxIterations = 3;
				// Turns at most three ancestors transparent. Once a parent is not a View, the
				// remaining passes do nothing.
				for (int i = 0; i < maxIterations; i++) {
					if (parent instanceof View) {
						((View) parent).setBackgroundColor(Color.TRANSPARENT);
						parent = parent.getParent();
					}
				}

			}
		}
	}
}
