package co.midalor.bigfishscenepack;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import co.midalor.bigfishscenepack.susi.SusiAPI;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.MidaLorTestSupport;
import co.midalor.sdk.RaveAssetsContext;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.internal.plugin.ConnectTestSupport;
import co.midalor.sdk.ui.SceneContextView;

import com.telvator.susiserver.SusiServerStandIn;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The SDK started on a guest session with the Big Fish pack joined, the Big Fish sign-up server
 * beside the SDK's, and the taps and looks a user makes on the scene on top.
 */
final class BigFishSceneTestSupport extends ExternalResource {

    ConnectTestSupport sdk;
    SusiServerStandIn susi;

    @Override
    protected void before() throws Exception {
        sdk = ConnectTestSupport.start("Facebook", "Google+", "Phonebook");
        susi = SusiServerStandIn.start(0);
        RaveSettings.set(SusiAPI.SERVER_URL_SETTING, susi.getUrl());
        BigFishScenePack.initializeScenePack();
    }

    @Override
    protected void after() {
        susi.stop();
        try {
            sdk.stop();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The scene on top of the stack, once it is of the type. */
    <T extends RaveSceneContext> T awaitTop(final Class<T> type) throws InterruptedException {
        MidaLorTestSupport.await(() -> type.isInstance(top()));
        return type.cast(top());
    }

    static RaveSceneContext top() {
        SceneContextView view = MidaLor.getManager().getSceneViewManager().getTopNonDialogView();
        return view == null ? null : view.getSceneContext();
    }

    static View view(String xmlId) {
        View view = top().findViewByXMLId(xmlId);
        if (view == null) {
            throw new AssertionError("no view " + xmlId + " in " + top().getClass().getSimpleName());
        }
        return view;
    }

    /** The back key, pressed on the activity the scenes show on. */
    void back() {
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            sdk.activity.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        idle();
    }

    static void tap(String xmlId) {
        view(xmlId).performClick();
        idle();
    }

    static void type(String xmlId, String text) {
        ((TextView) view(xmlId)).setText(text);
    }

    static String text(String xmlId) {
        return ((TextView) view(xmlId)).getText().toString();
    }

    static String localized(String key) {
        return RaveAssetsContext.getInstance().getString(RuntimeEnvironment.getApplication(), key);
    }

    /** The message of the alert on screen, which is then closed with its first button. */
    static String takeAlert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        String message = String.valueOf(shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return message;
    }
}
