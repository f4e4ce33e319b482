/*
 * A base for demo modal scenes that runs the SDK's progress display and tracks ok/cancel dialogs.
 * Each construction installs a progress display that shows progress as DemoProgressDialog scenes.
 * Those dialogs are held in one static field, so at most one is tracked at a time. Each ok/cancel
 * dialog is recorded in dialogMetas while it is open and removed when a button or cancel fires.
 * When the root view is rebuilt, every dialog still recorded is shown again.
 */
package co.midalor.demoscenepack.ui.scene;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.midalor.demoscenepack.RaveDemoScenePack;
import co.midalor.demoscenepack.ui.scene.impl.dialog.DemoProgressDialog;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.ui.RaveProgressDisplay;
import co.midalor.sdk.ui.SceneContextView;
import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.ui.view.PProgressBar;

import java.util.ArrayList;

/**
 * Context for demo RaveSceneContext window
 */
public abstract class DemoSceneContext extends ModalWindowScene {

    private static final String TAG = DemoSceneContext.class.getSimpleName();

	/**
	 * Built once per instance. Its getActivity() calls go to this instance's activity.
	 */
	private RaveProgressDisplay progressDisplay;
	/**
	 * The progress dialog on screen, shared by every instance's display: showing it builds a
	 * DemoProgressDialog, whose construction installs that instance's display.
	 */
	private static DemoProgressDialog dialog;
	protected static final int ERROR_CODE_USER_ALREADY_ASSOCIATED = 442;
	protected static final int ERROR_CODE_RAVE_ALREADY_ASSOCIATED = 445;

	private Activity activity;
	/**
	 * This holds the ok/cancel dialogs that are shown but not yet answered. It is null until the
	 * first one is shown.
	 */
	private ArrayList<DialogMeta> dialogMetas;

	@Override
	public Activity getActivity() {
		return activity;
	}

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		if (context instanceof Activity)
			this.activity = (Activity) context;
	}

	/**
	 * Re-shows the ok/cancel dialogs that were still pending when the root view is recreated
	 */
	@Override
	public ViewGroup createDefaultRootView() {
		ViewGroup rootView = super.createDefaultRootView();

        if (dialogMetas != null && dialogMetas.size() > 0) {
            // The list is detached before looping because showOkCancelDialog adds each entry again
            // to a new list. Looping over the live list would change it mid-iteration and
            // duplicate its entries.
            ArrayList<DialogMeta> old = dialogMetas;
            dialogMetas = null;

            for (DialogMeta meta : old) {
                showOkCancelDialog(meta.dismissHandler, meta.okText, meta.cancelText, meta.msg);
            }
        }

		return rootView;
	}

    @Override
    public void showErrorAlertDialog(CharSequence... message) {
        showErrorAlertDialog(null, message);
    }

    @Override
    public void showMessageAlertDialog(CharSequence... message) {
        showMessageAlertDialog(null, message);
    }

	/**
	 * This always returns true.
	 */
	public boolean isLandscape() {
		return true;
	}

	public DemoSceneContext(Activity activity) {
		super(activity);

		this.activity = activity;

		//presetting internal progress dialog
		setupCustomProgressDisplay();
		// Installed on every construction, replacing whatever progress display MidaLor held.
		MidaLor.setProgressDisplay(progressDisplay);

        // The problem is only logged; construction continues either way.
        if (!RaveDemoScenePack.isScenePackInitialized()) {
            RaveLog.e("Rave", "Unable to show scene.  Make sure the scene pack is initialized using an initialize method in RaveDemoScenePack instead of calling an initialize method in MidaLor directly.");
        }

    }

	private void setupCustomProgressDisplay() {
		// Each method holds the mutex only while handing a Runnable to runOnUiThread. The static
		// dialog field is read and replaced inside those Runnables on the UI thread.
		progressDisplay = new RaveProgressDisplay() {
			private final Object mutex = new Object();

			@Override
			public void show(final CharSequence message, final CancelHandler callback) {
				synchronized (mutex) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (dialog != null) {
								// close any existing dialog so only one progress dialog is shown
								dialog.finish();
							}
							dialog = new DemoProgressDialog(getActivity());
							dialog.setMessage(message);
							dialog.setCallback(callback);
							showSceneContextDialog(dialog);
						}
					});
				}
			}

			@Override
			public void dismiss() {
				synchronized (mutex) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (dialog != null) {
								dialog.finish();
							}
							// The field is cleared even when no dialog was shown, so later
							// setMessage calls do nothing until show runs again.
							dialog = null;
						}
					});
				}
			}

			@Override
			public void setMessage(final CharSequence message) {
				synchronized (mutex) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (dialog != null) {
								dialog.setMessage(message);
							}
						}
					});
				}
			}
		};
	}

	private void showSceneContextDialog(RaveSceneContext raveSceneContext) {
		// The view and the scene are linked both ways before show, and the view is flagged as a
		// dialog, unlike in show().
		SceneContextView scv = new SceneContextView(activity);
		scv.setIsDialog(true);
		scv.setSceneContext(raveSceneContext);
		raveSceneContext.setSceneContextView(scv);

		scv.show();
	}

    protected void showNoConnectionDialog() {
        showErrorAlertDialog(getLocalizedString("RSNoInternetConnectionErrorStr"));
    }

	@Override
	public void show() {
		SceneContextView scv = new SceneContextView(getActivity());
		scv.setSceneContext(this);
		this.setSceneContextView(scv);

		scv.show();
	}

    protected void showOkCancelDialog(DemoDialogScene.DismissHandler dismissHandler, CharSequence okText, CharSequence cancelText, CharSequence... message) {
        // The dialog is recorded before it is built, so that if the root view is recreated while
        // it is open, createDefaultRootView shows it again.
        if (dialogMetas == null) {
            dialogMetas = new ArrayList<DialogMeta>();
        }

        final DialogMeta meta = new DialogMeta(dismissHandler, okText, cancelText, message);

        dialogMetas.add(meta);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // build body, one line per message
        StringBuilder messageText = new StringBuilder();
        boolean wasFirst = true;
        // The messages are joined with newlines, so ("A", "B") becomes "A\nB". The joined text is
        // then localized as one string.
        for (CharSequence m : message) {
            if (!wasFirst) {
                messageText.append("\n");
            }
            messageText.append(m);
            wasFirst = false;
        }

        TextView messageView = new TextView(getContext());
        // Using toPx, at densityDpi 320 this gives 10 * 2 = 20 px of padding on each side.
        int paddingInPx = (int) toPx(10);
        messageView.setPadding(paddingInPx, paddingInPx, paddingInPx, paddingInPx);
        CharSequence localizedMessage = getLocalizedString(messageText.toString());
        // A null localization leaves the view empty rather than passing null to Html.fromHtml.
        if (localizedMessage != null) {
            messageView.setText(Html.fromHtml(localizedMessage.toString()));
        } else {
            messageView.setText("");
        }
        // LinkMovementMethod makes the links in the HTML message respond to taps.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        messageView.setClickable(true);
        messageView.setGravity(Gravity.CENTER_HORIZONTAL);

        builder.setView(messageView);

        // A single wrapper serves the positive button, the negative button and cancel, so every
        // way out reports to the handler and then drops this entry from dialogMetas.
        DismissHandlerWrapper listener = new DismissHandlerWrapper(dismissHandler, new Runnable() {
            @Override
            public void run() {
                dialogMetas.remove(meta);
            }
        });
        builder.setPositiveButton(getLocalizedString(okText), listener);
        // Without cancelText only the OK button appears. Cancelling the dialog still reaches
        // onCancel, which reports true.
        if (cancelText != null) {
            builder.setNegativeButton(getLocalizedString(cancelText), listener);
        }
        builder.setOnCancelListener(listener);

        builder.create().show();
    }

    private static class DialogMeta {

        private DemoDialogScene.DismissHandler dismissHandler;
        private CharSequence okText;
        private CharSequence cancelText;
        private CharSequence[] msg;


        private DialogMeta(DemoDialogScene.DismissHandler handler, CharSequence ok, CharSequence cancel, CharSequence... message) {
            dismissHandler = handler;
            okText = ok;
            cancelText = cancel;
            msg = message;
        }
    }

    @Override
    public float toPx(float dp) {
        // dp is scaled by densityDpi / 160. For example, at 480 dpi, 10 dp becomes 10 * 3 = 30 px.
        return dp * (getActivity().getResources().getDisplayMetrics().densityDpi / 160f);
    }

    protected void showBusy(boolean show) {
		// The view with XML id "busy" is cast to PProgressBar. When no such view exists, nothing
		// happens; INVISIBLE keeps its layout space.
		ProgressBar busy = (PProgressBar) findViewByXMLId("busy");
		if (busy != null) {
			busy.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		}
	}

    public static class DismissHandlerWrapper implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

        private final DemoDialogScene.DismissHandler dismissHandler;
        private Runnable removal;

        DismissHandlerWrapper(DemoDialogScene.DismissHandler dismissHandler, Runnable removal) {
            this.dismissHandler = dismissHandler;
            this.removal = removal;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // BUTTON_NEGATIVE gives cancelled = true, and any other button gives false. The
            // handler runs before the removal.
            if (dismissHandler!=null) {
                dismissHandler.onDismiss(which == DialogInterface.BUTTON_NEGATIVE);
            }
            if (this.removal!=null) {
                removal.run();
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            if (dismissHandler!=null) {
                // Cancelling counts as cancelled, the same as the negative button.
                dismissHandler.onDismiss(true);
            }
            if (removal!=null) {
                removal.run();
            }
        }




    }

}
