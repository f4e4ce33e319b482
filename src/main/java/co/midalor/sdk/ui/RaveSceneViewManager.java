package co.midalor.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.util.logger.RaveLog;

import java.util.ArrayList;

/**
 * Responsible for managing the stack of the views used by the RaveSDK. We
 * maintain a stack so that views can be pushed or popped as needed.
 */
public class RaveSceneViewManager {

    /**
     * Lifecycle state of the view manager.
     */
    public enum ViewManagerState {
        STOPPED,
        STARTED
    }

    /*
     * Debug tag.
     */
    static private final String TAG = "RaveSceneViewManager";

    /* Members */
    private Context context;
    /**
     * Index 0 is the bottom of the stack and the last element is the front-most view. Dialog and
     * non-dialog views share this one list.
     */
    private ArrayList<SceneContextView> viewStack;
    private ViewManagerState state;
    /**
     * Set by the first onStart and never reset. assertUsage depends on it.
     */
    private boolean wasEverStarted;
    private Dialog baseDialog;

    /**
     * Constructor.
     */
    public RaveSceneViewManager(Context context) {
        this.context = context;
        this.viewStack = new ArrayList<SceneContextView>();
        this.state = ViewManagerState.STOPPED;
        this.wasEverStarted = false;
    }

    /**
     * When our host activity is resumed this should be called to indicate that
     * our UI is ready.
     *
     * @param c
     *            Current Android activity.
     */
    public void onStart(Activity c) {
        /*
         * Indicate that we were started once before.
         */
        this.wasEverStarted = true;

        /*
         * Already started?
         */
        if (this.state == ViewManagerState.STARTED) {
            // TODO: Should we be throwing an exception for mismatching
            // start/stop calls?
            return;
        }

        /*
         * Notify plug-in extensions.
         */
        for (RaveConnectPlugin each : MidaLor.authenticationManager
                .getConnectPlugins()) {
            // A plug-in that throws is logged and skipped, so the other plug-ins and the view
            // rebuild still run.
            try {
                each.onStart(c);
            } catch (Throwable t) {
                RaveLog.e(TAG, t.getMessage(), t);
            }
        }

        /*
         * Even the views are saved in a stack, we want the ORDER to be exactly
         * the same. Therefore we have a temp list and add each view after
         * acquiring them.
         */
        ArrayList<SceneContextView> tempList = new ArrayList<SceneContextView>();

        // Each saved view is rebuilt for the given activity from bottom to top, so windows stack
        // in their old order. Views whose scene context has finished are dropped instead of
        // rebuilt.
        for (SceneContextView each : this.viewStack) {
            if (each.getSceneContext().isFinished()) {
                RaveLog.e(TAG, "View's scene context is finished!");
                continue;
            }

            /* Create a new view. */
            SceneContextView newView = each.createNewView(c);

            /* Add the view. */
            newView.addToWindow();

            /* Add to our temp list. */
            tempList.add(newView);

            /*
             * Notify this scene context that it is ready to be use.
             */
            newView.getSceneContext().onViewAdded();
            newView.getSceneContext().onStart();
        }

        /* Wipe out our original view stack. */
        this.viewStack.clear();

        /* Use our temp list to update our viewstack. */
        this.viewStack.addAll(tempList);

        /* Notify top non-dialog that it has focus. */
        SceneContextView topNonDialog = this.getTopNonDialogView();
        // Only the top non-dialog view gets the front notification. Dialogs above it do not.
        if (topNonDialog != null) {
            topNonDialog.onFrontChanged(true);
        }

        /* Ensure that the top of the stack accepts focus. */
        if (this.viewStack.size() > 0) {
            // Focus goes to the true top, which may be a dialog, unlike the front notification
            // above.
            SceneContextView topView = this.viewStack.get(this.viewStack.size() - 1);
            if (!topView.requestFocus()) {
                RaveLog.w(TAG, "View did not accept focus after add");
            } else {
                RaveLog.d(TAG, "View accepted focus after add");
            }
        }

        /* Set our state. */
        this.state = ViewManagerState.STARTED;
    }

    /**
     * When our host activity is paused this should be called to notify that our
     * views are no longer accessible.
     */
    public void onStop() {
        /*
         * Already stopped?
         */
        if (this.state == ViewManagerState.STOPPED) {
            // TODO: Should we be throwing an exception for mismatching
            // start/stop calls?
            return;
        }

        /* Notify top non-dialog that it has lost focus. */
        SceneContextView topNonDialog = this.getTopNonDialogView();
        // The front notification is sent before any view leaves the window.
        if (topNonDialog != null) {
            topNonDialog.onFrontChanged(false);
        }

        /*
         * Remove Views. Need to iterate backwards so we remove views from our
         * window in the proper order.
         */
        for (int i = viewStack.size(); i > 0; --i) {
            // Walks from the top down. Each view saves its state before removal so that onStart
            // can rebuild it with createNewView.
            SceneContextView eachView = this.viewStack.get(i - 1);

            eachView.saveState();
            eachView.removeFromWindow();
        }

        Activity c = MidaLor.getManager().getCurrentActivity();
        if (c instanceof Activity) {
            /*
             * TODO: Take out this counter measure once all the residual views
             * can be identified.
             */
            ViewGroup contentView = (ViewGroup)c.findViewById(android.R.id.content);
            // Runs backwards because removing at i - 1 shifts only later children. A forward loop
            // would skip the child that slides into the removed slot.
            for (int i = contentView.getChildCount(); i > 0; --i) {
                View eachView = contentView.getChildAt(i - 1);

                if (eachView instanceof SceneContextView) {
                    /*
                     * Remove this cruft.
                     */
                    RaveLog.i(TAG, "cruft!");

                    contentView.removeViewAt(i - 1);
                }
            }
        }

        /*
         * Notify plug-in extensions.
         */
        for (RaveConnectPlugin each : MidaLor.authenticationManager
                .getConnectPlugins()) {
            each.onStop();
        }

        /* Indicate that we are stopped. */
        this.state = ViewManagerState.STOPPED;
    }

    /**
     * Called when a new SceneContextView is added.
     */
    public void onSceneViewAdded(SceneContextView view) {
        SceneContextView topNonDialog = this.getTopNonDialogView();

        // Only a non-dialog view takes the front. Pushing a dialog leaves the view below still
        // marked as front.
        if (!view.isDialog() && (topNonDialog != null) && !topNonDialog.isDialog()) {
            /*
             * Notify top non-dialog that we have lost focus.
             */
            topNonDialog.onFrontChanged(false);
        }

        // The new view becomes the top and always gets the front notification and a focus request,
        // even when it is a dialog.
        this.viewStack.add(view);
        view.onFrontChanged(true);

        if (!view.requestFocus()) {
            RaveLog.w(TAG, "View did not accept focus after add");
        } else {
            RaveLog.d(TAG, "View accepted focus after add");
        }
    }

    /**
     * Called when a view is removed.
     */
    public void onSceneViewRemoved(SceneContextView view) {
        // Searches from the top, so only the highest matching entry is removed.
        for (int i = viewStack.size() - 1; i >= 0; --i) {
            if (viewStack.get(i).equals(view)) {
                /*
                 * Close all views above us.
                 */
                for (int j = viewStack.size() - 1; j > i; --j) {
                    SceneContextView eachView = viewStack.get(j);
                    if(eachView != null){
                        eachView.finish();
                    }
                  }

                  // The finish() calls above can shrink the stack. If index i no longer exists,
                  // nothing more is done.
                  if(i >= viewStack.size()) {
                    return;
                  }

                SceneContextView removedView = viewStack.remove(i);

                // Computed after the removal, so it reflects the new top of the stack.
                SceneContextView newTopNonDialog = this.getTopNonDialogView();

                removedView.onFrontChanged(false);

                /*
                 * Set the top non dialog to have focus. We should notify that
                 * the view is now in front.
                 */
                if (newTopNonDialog != null) {
                    // The front only changes when a non-dialog leaves. Closing a dialog never took
                    // the front from the view below it.
                    if (!removedView.isDialog()) {
                        newTopNonDialog.onFrontChanged(true);
                    }

                    /* Give the top most view focus. */
                    if (!newTopNonDialog.requestFocus()) {
                        RaveLog.w(TAG, "View did not accept focus");
                    }
                }

                /* DONE */
                return;
            }
        }
    }

    /**
     * Clears the contents of the view manager.
     */
    public void clear() {
        // Drops references only. Views stay in the window and no callbacks fire.
        this.viewStack.clear();
    }

    /**
     * Retrieves the top most view that isn't marked as a dialog.
     */
    public SceneContextView getTopNonDialogView() {
        // Scans from the top. Returns null when the stack is empty or holds only dialogs.
        for (int i = viewStack.size(); i > 0; --i) {
            SceneContextView eachView = viewStack.get(i - 1);

            /* Not a dialog? */
            if (!eachView.isDialog()) {
                return eachView;
            }
        }

        /* Couldn't find a non-dialog view. */
        return null;
    }

    public void logStack() {
        for (int i = 0; i < viewStack.size(); ++i) {
            RaveLog.i(TAG, "Stack [" + i + "] "
                    + viewStack.get(i).getSceneContext().getClass()
                            .getCanonicalName());
        }
    }

    public ViewManagerState getState() {
        return this.state;
    }

    /**
     * Throws only if onStart has never run. A later onStop does not make this throw.
     */
    public void assertUsage() {
        if (!this.wasEverStarted) {
            throw new RuntimeException(
                    "MidaLor requires calls to MidaLor.onStart(Activity) "
                            + "and MidaLor.onStop() corresponding with the "
                            + "standard Activity lifecycle.  Make sure you have "
                            + "called MidaLor.onStart before showing any "
                            + "scenes.");
        }
    }

    /**
     * Creates and shows the dialog once. Later calls return the same instance, whatever Context is
     * passed, and do not show it again.
     */
    public Dialog getOrCreateBaseDialog(Context c) {
        if (null == baseDialog) {
            baseDialog = new Dialog(c, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

            // A new dialog's content view is emptied, so the views added later are its only
            // children.
            ViewGroup contentView = (ViewGroup)baseDialog.findViewById(android.R.id.content);
            if (null == contentView) {
                RaveLog.w(TAG, "No content view in base dialog");
            } else if (contentView.getChildCount() > 0) {
                RaveLog.v(TAG, "Removing children from base dialog content view");

                contentView.removeAllViews();
            }

            Log.d(TAG,"Showing Dialog");
            if (!baseDialog.isShowing()) {
              Log.d(TAG,"It's not already showing. Continuing");
              baseDialog.show();
            }
        } else {
            Log.d(TAG,"Base dialog already exists... returning");
        }

        return baseDialog;
    }

    public Dialog getBaseDialog() {
        return baseDialog;
    }

    /**
     * Errors from dismiss are ignored and the reference is always cleared, so the next
     * getOrCreateBaseDialog builds a new dialog.
     */
    public void removeBaseDialog() {
        if (null != baseDialog && baseDialog.isShowing()) {
            try {
                baseDialog.dismiss();
            } catch (Exception e){
                // ignore
            }
        }

        baseDialog = null;
    }

    /**
     * Rebuilds every view through a full stop and start on the UI thread. The activity passed to
     * onStart is looked up again when the runnable runs.
     */
    public void onResourcesChanged() {
        RaveLog.v(TAG, "Resources Changed - Cycling views");
        Activity c = MidaLor.getManager().getCurrentActivity();
        c.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RaveSceneViewManager.this.onStop();
                RaveSceneViewManager.this.onStart(MidaLor.getManager().getCurrentActivity());
            }
        });
    }

    /**
     * Scenes that are not finished get pause and stop calls from the top down, and only the bottom
     * scene also gets onDestroy. After that every view leaves the window and the stack is emptied,
     * without the front notifications onStop sends.
     */
    public void dismissAll(){
      if (this.viewStack.size() > 0) {
          int i = this.viewStack.size();
          while (i > 0) {
              SceneContextView topView = this.viewStack.get(i - 1);

              RaveSceneContext scene = topView.getSceneContext();
              if (!scene.isFinished()){
                  scene.onPause();
                  scene.onStop();
                  if (i - 1 == 0){
                    scene.onDestroy();
                  }
              }
              i--;
          }
      }
      for (SceneContextView each : this.viewStack) {
          each.removeFromWindow();
      }

      this.viewStack.clear();
    }
}
