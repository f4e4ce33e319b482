package co.midalor.sdk.ui;

import android.app.Activity;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveSceneContext;

/**
 * The window a scene's views live in: it fills the activity's content, or the SDK's base dialog
 * when the scene is a dialog. The scene view manager keeps these in a stack and rebuilds them for
 * each new activity.
 */
public class SceneContextView extends FrameLayout {

    private final Activity activity;
    private RaveSceneContext sceneContext;
    private boolean isDialog;
    private SparseArray<Parcelable> savedState;

    public SceneContextView(Activity activity) {
        super(activity);
        this.activity = activity;
        setFocusableInTouchMode(true);
    }

    /**
     * The back key goes to the scene, not to the activity.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEvent(event);
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            sceneContext.onBackPressed();
        }
        return true;
    }

    public RaveSceneContext getSceneContext() {
        return sceneContext;
    }

    public void setSceneContext(RaveSceneContext sceneContext) {
        this.sceneContext = sceneContext;
    }

    public boolean isDialog() {
        return isDialog;
    }

    public void setIsDialog(boolean isDialog) {
        this.isDialog = isDialog;
    }

    /**
     * Puts the view in its window, lets the scene build its views and starts it, then puts it on
     * the top of the scene stack, which resumes the scene.
     */
    public void show() {
        addToWindow();
        sceneContext.onViewAdded();
        sceneContext.onStart();
        MidaLor.getManager().getSceneViewManager().onSceneViewAdded(this);
    }

    public void addToWindow() {
        ViewGroup window = isDialog
                ? (ViewGroup) MidaLor.getManager().getSceneViewManager().getOrCreateBaseDialog(activity).findViewById(android.R.id.content)
                : (ViewGroup) activity.findViewById(android.R.id.content);
        window.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The scene builds its views after this; the saved state goes back in once it has.
        if (savedState != null) {
            final SparseArray<Parcelable> state = savedState;
            savedState = null;
            post(new Runnable() {
                @Override
                public void run() {
                    restoreHierarchyState(state);
                }
            });
        }
    }

    public void removeFromWindow() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public void saveState() {
        savedState = new SparseArray<Parcelable>();
        saveHierarchyState(savedState);
    }

    /**
     * The same scene in a new view for another activity, with the state this one saved.
     */
    public SceneContextView createNewView(Activity activity) {
        SceneContextView view = new SceneContextView(activity);
        view.setIsDialog(isDialog);
        view.setSceneContext(sceneContext);
        view.savedState = savedState;
        sceneContext.setSceneContextView(view);
        return view;
    }

    public void onFrontChanged(boolean isFront) {
        if (isFront) {
            sceneContext.onResume();
        } else {
            sceneContext.onPause();
        }
    }

    public void finish() {
        sceneContext.finish();
    }
}
