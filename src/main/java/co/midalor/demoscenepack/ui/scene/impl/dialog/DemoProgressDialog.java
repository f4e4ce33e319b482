/*
 * Shows a progress dialog with a status text and "cancel" and "dismiss" taps.
 * initializeProgressDialog builds a separate scene from the modal window layout and loads the
 * progress widget into its "content-view", registering two static wrapper listeners. Each
 * constructor points those shared wrappers at the new instance, so taps reach whichever dialog was
 * constructed last. The message is stored first and written to "status-label" once the scene view
 * exists, and again on every later setMessage call.
 */
package co.midalor.demoscenepack.ui.scene.impl.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.midalor.demoscenepack.ui.scene.DemoSceneContext;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.ui.RaveProgressDisplay;
import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

public class DemoProgressDialog extends DemoSceneContext {

	public static final String SCENE_NAME = "Progress";

	public static final String FRAGMENT_TAG = "co.midalor.demoscenepack.ui.scene.impl.dialog.DemoProgressDialog";

	/**
	 * Only declares the XML tag name "progress-widget". Its building behavior comes from
	 * AbsPWidgetBuilder.
	 */
	public static class Builder extends AbsPWidgetBuilder {

		public static final String PEGASUS_XML_TAG_NAME = "progress-widget";
	} // end class Builder

	private static final String TAG = DemoProgressDialog.class.getSimpleName();

	public final static String PROGRESS_WIDGET_XML_FILE_NAME = "demoscenepack/ProgressWidget.xml";
	public final static String PROGRESS_WIDGET_CSS_FILE_NAME = "demoscenepack/ProgressWidget.css";

	private RaveProgressDisplay.CancelHandler callback;
	private CharSequence message;
	/**
	 * Set in onSceneViewCreated and never reset here. Before that point, setMessage only stores
	 * the text.
	 */
	private boolean isActive;

	/**
	 * Static, so one pair of wrappers serves every instance. A tap that arrives before any
	 * constructor has run finds a null delegate and does nothing.
	 */
	private static OnClickListenerWrapper onCancelTapListener = new OnClickListenerWrapper();

	private static OnClickListenerWrapper onDismissTapListener = new OnClickListenerWrapper();

	private static final class OnClickListenerWrapper implements View.OnClickListener {

		private View.OnClickListener listener;

		@Override
		public final void onClick(View v) {
			if (listener != null) {
				listener.onClick(v);
			}
		}
	} // end class OnClickListenerWrapper

    /**
     * A null root means nothing is loaded. Otherwise the modal layout and its CSS go into the
     * root, and then the progress widget goes into "content-view" if that view is a ViewGroup.
     */
    public static void initializeProgressDialog(Context context) {

        RaveSceneContext sceneContext = new RaveSceneContext(context);

        sceneContext.addOnTapListener("cancel", onCancelTapListener);
        sceneContext.addOnTapListener("dismiss", onDismissTapListener);

        ViewGroup view = sceneContext.createDefaultRootView();
        if (view != null) {
            sceneContext.loadSceneXML("demoscenepack/ModalWindowWidget.xml", view);
            sceneContext.applyCSS("demoscenepack/ModalWindowWidget.css", view);

            // The background is cleared only when the modal layout yields exactly one top-level
            // child. With two children, both keep their backgrounds.
            if (view.getChildCount() == 1) {
                View child = view.getChildAt(0);
                if (child != null) {
                    child.setBackgroundColor(Color.TRANSPARENT);
                }
            }

            View contentView = sceneContext.findViewByXMLId("content-view");
            if (contentView instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) contentView;
                sceneContext.loadSceneXML(PROGRESS_WIDGET_XML_FILE_NAME, parent);
                sceneContext.applyCSS(PROGRESS_WIDGET_CSS_FILE_NAME, parent);
            }
        }
    }

	public DemoProgressDialog(Activity activity) {
		super(activity);

        // Cancel finishes the scene first and then calls the cancel handler if one is set. Dismiss
        // only finishes the scene.
        onCancelTapListener.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        };

        onDismissTapListener.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
	}

	public void setMessage(CharSequence message) {
		this.message = message;
		if (isActive) {
			updateMessage();
		}
	}

	public void setCallback(RaveProgressDisplay.CancelHandler callback) {
		this.callback = callback;
	}

	@Override
	public void onSceneViewCreated(ViewGroup sceneRootView) {
		isActive = true;
		updateMessage();
	}

	/**
	 * Logs an error instead of failing when "status-label" is missing or is not a TextView, and a
	 * null message is passed straight to setText.
	 */
	private void updateMessage() {
		View labelView = findViewByXMLId("status-label");
		if (labelView instanceof TextView) {
			TextView textView = (TextView) labelView;
			textView.setText(message);
		} else {
			RaveLog.e(TAG, "Error finding status label");
		}
	}

	/**
	 * These return the same constants initializeProgressDialog loads into "content-view".
	 */
	@Override
	protected String getCSSResourceFileName() {
		return PROGRESS_WIDGET_CSS_FILE_NAME;
	}

	@Override
	protected String getXmlResourceFileName() {
		return PROGRESS_WIDGET_XML_FILE_NAME;
	}
}
