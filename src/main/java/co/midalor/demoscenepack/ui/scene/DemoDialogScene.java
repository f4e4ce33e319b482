/*
 * An abstract scene that loads its layout and styles from XML and CSS files named by the subclass.
 * Its content view is filled by onSetupContentView. Tapping "dismiss" finishes the scene, and when
 * the scene stops after finishing, the optional DismissHandler is told about it. It keeps its own
 * Activity reference, which is replaced whenever an Activity is passed to setContext.
 */
package co.midalor.demoscenepack.ui.scene;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import co.midalor.sdk.RaveSceneContext;

public abstract class DemoDialogScene extends RaveSceneContext {
	public interface DismissHandler {
		/**
		 *
		 * @param cancelled
		 *            true if the button was cancel / negative button, false if ok / positive button
		 */
		public void onDismiss(boolean cancelled);
	}
	protected DemoDialogScene.DismissHandler dismissHandler;

	private Activity activity;

	protected abstract String getXmlResourceFileName();

	protected abstract String getCSSResourceFileName();

	public abstract void onSceneViewCreated(ViewGroup rootView);

	protected void onSetupContentView(ViewGroup contentView) {
		// The CSS is applied after the XML so that its styles reach the views just loaded into
		// contentView.
		loadSceneXML(getXmlResourceFileName(), contentView);

		applyCSS(getCSSResourceFileName(), contentView);
	}

	public DemoDialogScene(Activity activity) {
		super(activity);
		this.activity = activity;
		addOnTapListener("dismiss", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();

				}
		});
	}

	public DemoDialogScene(Activity activity, DemoDialogScene.DismissHandler dismissHandler) {
		super(activity);
		this.activity = activity;
		this.dismissHandler = dismissHandler;
		addOnTapListener("dismiss", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();

				}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
		if (isFinished()) {
			if (dismissHandler != null) {
				// This always reports false, the documented ok/positive value, whichever way the
				// scene was finished, for example through the "dismiss" tap.
				dismissHandler.onDismiss(false);
			}
		}
	}

	public void dismiss() {
		finish();
	}

	@Override
	public Activity getActivity() {
		return activity;
	}

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		// Only an Activity context replaces the stored activity; any other kind of context leaves
		// the earlier one in place.
		if (context instanceof Activity) {
			activity = (Activity) context;
		}
	}
}
