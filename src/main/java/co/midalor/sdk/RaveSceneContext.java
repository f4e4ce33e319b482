package co.midalor.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.view.View;
import android.view.ViewGroup;

import co.midalor.sdk.ui.ProxyResultListener;
import co.midalor.sdk.ui.RaveProxyActivity;
import co.midalor.sdk.ui.SceneContextView;
import co.midalor.xmlscene.IOnTapListenerProvider;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import com.valrabex.cssengine.CSSEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A scene: views built from a scene file of the skin, styled by its own CSS engine, whose tap
 * actions are looked up by name here. It is shown in a SceneContextView on the scene stack and
 * lives until finish(); the lifecycle hooks are for subclasses.
 */
public class RaveSceneContext implements IOnTapListenerProvider {

    private static final List<ProxyResultListener> proxyResultListeners = new ArrayList<ProxyResultListener>();

    private Context context;
    private final CSSEngine cssEngine = new CSSEngine();
    private final HashMap<String, View.OnClickListener> onTapListeners = new HashMap<String, View.OnClickListener>();
    private SceneContextView sceneContextView;
    private boolean finished;

    public RaveSceneContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public CSSEngine getCSSEngine() {
        return cssEngine;
    }

    public void addOnTapListener(String name, View.OnClickListener listener) {
        onTapListeners.put(name, listener);
    }

    @Override
    public View.OnClickListener getListenerByName(String name) {
        return onTapListeners.get(name);
    }

    /**
     * Builds the scene file's views and adds the root to the parent, if there is one.
     *
     * @return null when the skin has no such scene file
     */
    public BuildingResult loadSceneViewBuilder(String fileName, ViewGroup parent) {
        XMLSceneViewBuilder sceneBuilder = RaveAssetsContext.getInstance().getXmlScene(context, fileName);
        if (sceneBuilder == null) {
            return null;
        }
        BuildingResult result = sceneBuilder.build(context, this, parent);
        if (parent != null && result != null && result.view != null) {
            parent.addView((View) result.view);
        }
        return result;
    }

    /**
     * Shows the messages (text keys), one a line, in an alert with an OK button.
     */
    public void showMessageAlertDialog(CharSequence... message) {
        RaveAssetsContext assets = RaveAssetsContext.getInstance();
        StringBuilder text = new StringBuilder();
        for (CharSequence line : message) {
            text.append(text.length() > 0 ? "\n" : "").append(assets.getString(context, line));
        }
        new AlertDialog.Builder(getHostActivity())
                .setMessage(text)
                .setPositiveButton(assets.getString(context, "OK"), null)
                .show();
    }

    public void setSceneContextView(SceneContextView sceneContextView) {
        this.sceneContextView = sceneContextView;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Takes the scene off the screen and the scene stack, with the scenes shown above it.
     */
    public void finish() {
        if (finished) {
            return;
        }
        finished = true;
        if (sceneContextView != null) {
            sceneContextView.removeFromWindow();
            MidaLor.getManager().getSceneViewManager().onSceneViewRemoved(sceneContextView);
        }
        onDestroy();
    }

    /** The scene's view is in the window: the scene builds its views. */
    public void onViewAdded() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private Activity getHostActivity() {
        return context instanceof Activity ? (Activity) context : MidaLor.getManager().getCurrentActivity();
    }

    /**
     * The result comes back to this scene's onActivityResult.
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        addProxyResultListener(new SceneResultListener(requestCode));
        startProxyActivityForResult(getHostActivity(), intent, requestCode);
    }

    public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask,
                                           int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
        addProxyResultListener(new SceneResultListener(requestCode));
        startProxyIntentSenderForResult(getHostActivity(), intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
    }

    /** Hands the result of one request to the scene, then stops listening. */
    private class SceneResultListener implements ProxyResultListener {
        private final int requestCode;

        SceneResultListener(int requestCode) {
            this.requestCode = requestCode;
        }

        @Override
        public void onActivityResult(int resultRequestCode, int resultCode, Intent data) {
            if (resultRequestCode == requestCode) {
                removeProxyResultListener(this);
                RaveSceneContext.this.onActivityResult(resultRequestCode, resultCode, data);
            }
        }
    }

    public static void addProxyResultListener(ProxyResultListener listener) {
        synchronized (proxyResultListeners) {
            proxyResultListeners.add(listener);
        }
    }

    public static void removeProxyResultListener(ProxyResultListener listener) {
        synchronized (proxyResultListeners) {
            proxyResultListeners.remove(listener);
        }
    }

    /**
     * Starts the intent from an invisible activity over the given one; the result goes to the
     * proxy result listeners.
     */
    public static void startProxyActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivity(new Intent(activity, RaveProxyActivity.class)
                .putExtra(RaveProxyActivity.EXTRA_INTENT, intent)
                .putExtra(RaveProxyActivity.EXTRA_REQUEST_CODE, requestCode));
    }

    public static void startProxyIntentSenderForResult(Activity activity, IntentSender intent, int requestCode, Intent fillInIntent,
                                                       int flagsMask, int flagsValues, int extraFlags) {
        activity.startActivity(new Intent(activity, RaveProxyActivity.class)
                .putExtra(RaveProxyActivity.EXTRA_INTENT_SENDER, intent)
                .putExtra(RaveProxyActivity.EXTRA_REQUEST_CODE, requestCode)
                .putExtra(RaveProxyActivity.EXTRA_FILL_IN_INTENT, fillInIntent)
                .putExtra(RaveProxyActivity.EXTRA_FLAGS, new int[]{flagsMask, flagsValues, extraFlags}));
    }

    /**
     * Called by the proxy activity with a result; every listener hears it.
     */
    public static void dispatchProxyResult(int requestCode, int resultCode, Intent data) {
        List<ProxyResultListener> listeners;
        synchronized (proxyResultListeners) {
            listeners = new ArrayList<ProxyResultListener>(proxyResultListeners);
        }
        for (ProxyResultListener listener : listeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
