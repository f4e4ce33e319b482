package co.midalor.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import co.midalor.sdk.ui.ProxyResultListener;
import co.midalor.sdk.ui.RaveProxyActivity;
import co.midalor.sdk.ui.RaveSceneListener;
import co.midalor.sdk.ui.SceneContextView;
import co.midalor.xmlscene.IOnTapListenerProvider;
import co.midalor.xmlscene.util.XMLSceneUtils;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;
import co.midalor.xmlscene.view.impl.PCustomLayout;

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
    private RaveSceneListener listener;
    /** Everything the scene files built, for looking views and builders up by XML id. */
    private final List<BuildingResult> builtResults = new ArrayList<BuildingResult>();

    /** Told when an alert of the scene is closed; dueTouch is true when it was canceled. */
    public interface DismissHandler {
        void onDismiss(boolean dueTouch);
    }

    public RaveSceneContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The activity the scene shows on: its own context if that is one, else the SDK's current one.
     */
    public Activity getActivity() {
        return context instanceof Activity ? (Activity) context : MidaLor.getManager().getCurrentActivity();
    }

    public void setListener(RaveSceneListener listener) {
        this.listener = listener;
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
        if (result != null) {
            builtResults.add(result);
        }
        if (parent != null && result != null && result.view != null) {
            parent.addView(result.view);
        }
        return result;
    }

    /**
     * Builds the scene file's views into the parent.
     *
     * @return the root view built, or null
     */
    public View loadSceneXML(String fileName, ViewGroup parent) {
        BuildingResult result = loadSceneViewBuilder(fileName, parent);
        return result == null ? null : result.view;
    }

    /**
     * Adds the stylesheet's rules to the scene's CSS engine and styles the views under root.
     */
    public void applyCSS(String fileName, View root) {
        cssEngine.loadFromAssetsContext(context, fileName);
        applyCSS(root);
    }

    /**
     * Styles the views under root with the scene's rules, after loading the stylesheets that a
     * view's cssFiles attribute names (comma or space separated).
     */
    public void applyCSS(View root) {
        loadNamedStylesheets(root);
        cssEngine.applyToHierarchy(root);
    }

    private void loadNamedStylesheets(View view) {
        if (view == null) {
            return;
        }
        Object files = view.getTag(R.id.css_attribute);
        if (files instanceof String) {
            for (String file : ((String) files).split("[,\\s]+")) {
                if (!TextUtils.isEmpty(file)) {
                    cssEngine.loadFromAssetsContext(context, file);
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                loadNamedStylesheets(group.getChildAt(i));
            }
        }
    }

    /**
     * The view of this XML id in the scene's window, else among the views the scene built.
     */
    public View findViewByXMLId(String xmlId) {
        View view = XMLSceneUtils.findXMLViewById(sceneContextView, xmlId);
        for (int i = builtResults.size() - 1; view == null && i >= 0; i--) {
            view = XMLSceneUtils.findXMLViewById(builtResults.get(i).view, xmlId);
        }
        return view;
    }

    /**
     * The builders whose view has this XML id; a widget comes with the builder of its content.
     */
    public List<IXMLSceneConcreteViewBuilder> findBuildersById(String xmlId) {
        List<IXMLSceneConcreteViewBuilder> builders = new ArrayList<IXMLSceneConcreteViewBuilder>();
        for (BuildingResult result : builtResults) {
            collectBuilders(result, XMLSceneUtils.findXMLViewById(result.view, xmlId), builders);
        }
        return builders;
    }

    private static void collectBuilders(BuildingResult result, View view, List<IXMLSceneConcreteViewBuilder> builders) {
        if (result == null || view == null) {
            return;
        }
        if (result.view == view && result.builder != null) {
            builders.add(result.builder);
        }
        if (result.children != null) {
            for (Object child : result.children) {
                collectBuilders((BuildingResult) child, view, builders);
            }
        }
    }

    /**
     * The root the scene's views go in, filling its window; subclasses load their scene files
     * into it.
     */
    public ViewGroup createDefaultRootView() {
        PCustomLayout root = new PCustomLayout(context);
        if (sceneContextView != null) {
            sceneContextView.removeAllViews();
            sceneContextView.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return root;
    }

    /**
     * Shows the scene on the current activity, over the scenes shown before.
     */
    public void show() {
        MidaLor.getManager().getSceneViewManager().assertUsage();
        SceneContextView view = new SceneContextView(getActivity());
        view.setSceneContext(this);
        setSceneContextView(view);
        view.show();
    }

    /**
     * Closes every scene on the stack.
     */
    public void dismissAll() {
        MidaLor.getManager().getSceneViewManager().dismissAll();
        finished = true;
    }

    public String getLocalizedString(CharSequence key) {
        return RaveAssetsContext.getInstance().getString(context, key);
    }

    public float toPx(float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public void showErrorAlertDialog(CharSequence... message) {
        showErrorAlertDialog(null, message);
    }

    public void showErrorAlertDialog(DismissHandler dismissHandler, CharSequence... message) {
        showAlert(getLocalizedString("Error"), dismissHandler, message);
    }

    public void showMessageAlertDialog(DismissHandler dismissHandler, CharSequence... message) {
        showAlert(null, dismissHandler, message);
    }

    /**
     * Shows the messages (text keys), one a line, in an alert with an OK button.
     */
    public void showMessageAlertDialog(CharSequence... message) {
        showMessageAlertDialog(null, message);
    }

    private void showAlert(String title, final DismissHandler dismissHandler, CharSequence... message) {
        StringBuilder text = new StringBuilder();
        for (CharSequence line : message) {
            text.append(text.length() > 0 ? "\n" : "").append(getLocalizedString(line));
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(getLocalizedString("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dismissHandler != null) {
                            dismissHandler.onDismiss(false);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (dismissHandler != null) {
                            dismissHandler.onDismiss(true);
                        }
                    }
                })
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

    /**
     * Finishes the scene and tells its listener whether a touch closed it.
     */
    public void finish(boolean dueTouch) {
        finish();
        callbackSceneComplete(dueTouch);
    }

    protected void callbackSceneComplete(boolean dueTouch) {
        if (listener != null) {
            listener.onSceneComplete(dueTouch, null);
        }
    }

    /** The scene's view is in the window: the scene builds its views. */
    public void onViewAdded() {
        builtResults.clear();
        createDefaultRootView();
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

    /** The back key closes the scene, as a touch would. */
    public void onBackPressed() {
        finish(true);
    }

    /**
     * The result comes back to this scene's onActivityResult.
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        addProxyResultListener(new SceneResultListener(requestCode));
        startProxyActivityForResult(getActivity(), intent, requestCode);
    }

    public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask,
                                           int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
        addProxyResultListener(new SceneResultListener(requestCode));
        startProxyIntentSenderForResult(getActivity(), intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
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
