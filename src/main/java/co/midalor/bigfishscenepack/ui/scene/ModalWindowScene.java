package co.midalor.bigfishscenepack.ui.scene;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveAlreadyAuthenticatedException;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.login.LoginProvider;
import co.midalor.sdk.ui.RaveSceneListener;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;

import com.telvator.bfglib.bfgreporting.bfgRave;

/**
 * A scene of the Big Fish pack: its scene file and stylesheet come from the pack's own folder of
 * the skin ({@link #SCENE_FOLDER}), apart from the demo pack's files of the same names. It adds the
 * pack's dialogs, the sign-in flow's reporting and the state a third-party sign-in leaves for the
 * scene that shows after it.
 */
public abstract class ModalWindowScene extends RaveSceneContext {

    public static final String SCENE_FOLDER = "bigfishscenepack/";

    /** The plugin and error of a sign-in that ended while the app was in the background. */
    private static String savedPluginKeyName;
    private static RaveException savedException;

    private RaveSceneListener sceneListener;

    public ModalWindowScene(Activity activity) {
        super(activity);
        addOnTapListener("dismiss", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(false);
            }
        });
        addOnTapListener("handleBack", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(true);
            }
        });
    }

    protected abstract String getXmlResourceFileName();

    /** "" for a scene with no stylesheet. */
    protected abstract String getCSSResourceFileName();

    /** Called once the scene file's views are built and styled. */
    public abstract void onSceneViewCreated(ViewGroup rootView);

    @Override
    public ViewGroup createDefaultRootView() {
        ViewGroup rootView = super.createDefaultRootView();
        loadSceneXML(SCENE_FOLDER + getXmlResourceFileName(), rootView);
        if (!TextUtils.isEmpty(getCSSResourceFileName())) {
            applyCSS(SCENE_FOLDER + getCSSResourceFileName(), rootView);
        }
        onSceneViewCreated(rootView);
        return rootView;
    }

    /** The first widget built for the XML id that is of the class. */
    public <T> T findWidgetById(String xmlId, Class<T> widgetClass) {
        for (IXMLSceneConcreteViewBuilder builder : findBuildersById(xmlId)) {
            if (widgetClass.isInstance(builder)) {
                return widgetClass.cast(builder);
            }
        }
        return null;
    }

    @Override
    public void setListener(RaveSceneListener listener) {
        super.setListener(listener);
        sceneListener = listener;
    }

    public void setSceneCompleteListener(RaveSceneListener listener) {
        setListener(listener);
    }

    /** For the scenes this one opens: their end is told to whoever listens to this scene. */
    public RaveSceneListener getDefaultSceneCompleteListener() {
        return new RaveSceneListener() {
            @Override
            public void onSceneComplete(boolean dueTouch, RaveException error) {
                if (sceneListener != null) {
                    sceneListener.onSceneComplete(dueTouch, error);
                }
            }
        };
    }

    public void finishScene(boolean dueTouch) {
        finish(dueTouch);
    }

    public String getCurrentSceneName() {
        return getClass().getSimpleName();
    }

    public bfgRave getAuthFlowReporting() {
        return bfgRave.sharedInstance();
    }

    /** Shows or hides the scene's "busy" view, if it has one. */
    public void setSceneIsBusy(boolean busy) {
        View view = findViewByXMLId("busy");
        if (view != null) {
            view.setVisibility(busy ? View.VISIBLE : View.GONE);
        }
    }

    public void updateCancelButtonVisibility(int visibility) {
        View view = findViewByXMLId("close-button");
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public void dismissRaveProgressDialog() {
        MidaLor.getProgress().dismiss();
    }

    public void saveRaveInstanceState(String pluginKeyName, RaveException exception) {
        savedPluginKeyName = pluginKeyName;
        savedException = exception;
    }

    public String getPluginKeyNameInstance() {
        return savedPluginKeyName;
    }

    public RaveException getExceptionInstance() {
        return savedException;
    }

    public void resetErrorFlags() {
        saveRaveInstanceState(null, null);
    }

    public boolean isRaveAlreadyAuthenticatedCause(Throwable exception) {
        for (Throwable cause = exception; cause != null; cause = cause.getCause()) {
            if (cause instanceof RaveAlreadyAuthenticatedException) {
                return true;
            }
        }
        return false;
    }

    /** Google sign-in is offered when the app registered the Google+ plugin. */
    public boolean hasEnabledGoogleLogin() {
        return MidaLor.authenticationManager.getConnectPlugin("Google+") != null;
    }

    /** Signs in with the plugin; the listener gets the outcome, a refusal included. */
    public void onThirdPartyWidgetClicked(Context context, String pluginKeyName, RaveCompletionListener listener) {
        try {
            MidaLor.authenticationManager.loginWith(pluginKeyName, listener);
        } catch (RaveException e) {
            listener.onComplete(e);
        }
    }

    public void showNoConnectionDialog() {
        showErrorAlertDialog(getLocalizedString("RSNoInternetConnectionErrorStr"));
    }

    public void showServerUnavailableDialog() {
        showErrorAlertDialog(getLocalizedString("BFServerUnavailable"));
    }

    /**
     * A provider whose service cannot be used on this device (its configuration is missing) is
     * told to the user.
     *
     * @return true when that was the case
     */
    public boolean handleSocialProviderConfigError(LoginProvider provider, BigFishDialogScene.DismissHandler dismissHandler) {
        RaveConnectPlugin plugin = (RaveConnectPlugin) MidaLor.authenticationManager.getConnectPlugin(provider.getType());
        if (plugin != null && plugin.isServiceAvailable()) {
            return false;
        }
        showErrorAlertDialog(dismissHandler, getLocalizedString("Unknown error occured. Please contact developers."));
        return true;
    }

    /** An alert with OK and, when cancelText is given, Cancel; the handler hears which closed it. */
    public void showOkCancelDialog(final BigFishDialogScene.DismissHandler dismissHandler, CharSequence okText, CharSequence cancelText,
                                   CharSequence... message) {
        StringBuilder text = new StringBuilder();
        for (CharSequence line : message) {
            text.append(text.length() > 0 ? "\n" : "").append(getLocalizedString(line));
        }
        DialogInterface.OnClickListener buttons = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dismissHandler != null) {
                    dismissHandler.onDismiss(which == DialogInterface.BUTTON_NEGATIVE);
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setMessage(text)
                .setPositiveButton(getLocalizedString(okText), buttons)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (dismissHandler != null) {
                            dismissHandler.onDismiss(true);
                        }
                    }
                });
        if (cancelText != null) {
            builder.setNegativeButton(getLocalizedString(cancelText), buttons);
        }
        builder.show();
    }

    /** Gives the button's background a darker pressed state and a faded disabled state. */
    public void generateDefaultImageStates(Button button) {
        Drawable background = button == null ? null : button.getBackground();
        if (background == null || background.getConstantState() == null) {
            return;
        }
        Drawable pressed = background.getConstantState().newDrawable().mutate();
        pressed.setColorFilter(0x40000000, PorterDuff.Mode.SRC_ATOP);
        Drawable disabled = background.getConstantState().newDrawable().mutate();
        disabled.setAlpha(128);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_pressed}, pressed);
        states.addState(new int[] {-android.R.attr.state_enabled}, disabled);
        states.addState(new int[0], background);
        button.setBackground(states);
    }

    public void clearFocus() {
        View focused = getActivity() == null ? null : getActivity().getCurrentFocus();
        if (focused != null) {
            focused.clearFocus();
        }
    }

    public void closeSoftKeyboard() {
        Activity activity = getActivity();
        View window = activity == null ? null : activity.getWindow().getDecorView();
        if (window != null) {
            InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.hideSoftInputFromWindow(window.getWindowToken(), 0);
        }
    }
}
