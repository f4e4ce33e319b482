package co.midalor.sdk.ui;

import android.content.Context;
import android.text.TextUtils;

import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.ui.xmlscene.builder.widget.WelcomeBackToastWidget;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;

/**
 * Toast implementation for the SDK.
 *
 */
public class RaveToastImplementation implements RaveToastDisplay {

    /**
     * Both are created lazily by the first non-empty message and reused for later toasts.
     */
    private RaveSceneContext sceneContext;
    private WelcomeBackToastWidget welcomeBackToastWidgetController;

    @Override
    public void showToast(Context context, String message) {
        showToast(context, message, false);
    }

    @Override
    public void showWelcomeUserToast(Context context, String message) {
        showToast(context, message, true);
    }

    /**
     * Shows a toast with a specified message.
     *
     * @param context activity context
     * @param message message to be displayed in the toast
     * @param isWelcomeUser whether the message is for a welcome user toast
     */
    private void showToast(Context context, String message, boolean isWelcomeUser) {
        // A null or empty message shows nothing and skips initialization.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // Retried on every call while either one is missing, so a failed load is tried again next
        // time.
        if (sceneContext == null || welcomeBackToastWidgetController == null) {
            init(context, message);
        }

        // If the widget could not be loaded, the toast is dropped without notice.
        if (welcomeBackToastWidgetController != null) {
            welcomeBackToastWidgetController.setCssEngine(sceneContext.getCSSEngine());
            welcomeBackToastWidgetController.setMessage(message, isWelcomeUser);
            welcomeBackToastWidgetController.showWidget(context);
        }
    }

    /**
     * Initialize toast scene context and welcome back toast widget controller.
     *
     * @param context activity context
     * @param message message to be displayed in the toast
     */
    private void init(Context context, String message) {
        if (sceneContext == null) {
            sceneContext = new RaveSceneContext(context);
        }

        if (welcomeBackToastWidgetController == null) {
            // The controller is kept whenever the builder has the right type. The stylesheet below
            // is loaded only when the layout also produced a view.
            BuildingResult result = sceneContext.loadSceneViewBuilder("WelcomeBackToastWidget.xml", null);
            if (result != null) {
                IXMLSceneConcreteViewBuilder builder = result.builder;
                if (builder instanceof WelcomeBackToastWidget) {
                    welcomeBackToastWidgetController = (WelcomeBackToastWidget) builder;
                }
            }
            if (result == null || result.view == null) {
                return;
            }

            sceneContext.getCSSEngine().loadFromAssetsContext(context, "WelcomeBackToastWidget.css");
        }
    }
}
