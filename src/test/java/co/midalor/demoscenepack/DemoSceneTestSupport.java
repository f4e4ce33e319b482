package co.midalor.demoscenepack;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.MidaLorTestSupport;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.server.RaveServerStandIn;
import co.midalor.unity.MainActivity;
import co.midalor.xmlscene.util.XMLSceneUtils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The game's activity with the demo pack started the way RaveDemoInitialize starts it, but with
 * the config's server address pointed at a server stand-in on a free port; and the user's part:
 * typing into the top scene's fields, tapping its buttons, reading and answering its alerts.
 */
public final class DemoSceneTestSupport {

    public final RaveServerStandIn server;
    public final Activity activity;

    private DemoSceneTestSupport(RaveServerStandIn server, Activity activity) {
        this.server = server;
        this.activity = activity;
    }

    public static DemoSceneTestSupport start() throws Exception {
        RaveServerStandIn server = RaveServerStandIn.start(0);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        JSONObject config;
        try (Scanner asset = new Scanner(activity.getAssets().open("config.json"), "UTF-8")) {
            config = new JSONObject(asset.useDelimiter("\\A").next());
        }
        config.put("RaveServerURL", server.getUrl());
        final RaveException[] result = new RaveException[1];
        final boolean[] done = {false};
        RaveDemoScenePack.initializeScenePackWithConfig(activity,
                new ByteArrayInputStream(config.toString().getBytes(StandardCharsets.UTF_8)), new RaveCompletionListener() {
                    @Override
                    public void onComplete(RaveException e) {
                        result[0] = e;
                        done[0] = true;
                    }
                });
        MidaLorTestSupport.await(() -> done[0]);
        if (result[0] != null) {
            throw result[0];
        }
        return new DemoSceneTestSupport(server, activity);
    }

    public void stop() throws Exception {
        server.stop();
        forgetPack();
    }

    /** Forgets the SDK, and the setting and progress display that the pack gave it. */
    public static void forgetPack() throws Exception {
        MidaLorTestSupport.forgetSdk();
        RaveSettings.set(RaveSettings.Facebook.AlwaysUseLiveContacts, null);
        MidaLor.setProgressDisplay(null);
    }

    /** The view of that XML id in the scene on top, null if none. */
    public View view(String xmlId) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return content.getChildCount() == 0 ? null
                : XMLSceneUtils.findXMLViewById(content.getChildAt(content.getChildCount() - 1), xmlId);
    }

    public void type(String xmlId, String text) {
        ((EditText) view(xmlId)).setText(text);
    }

    /** Taps the view and waits until the server has answered what the tap sent. */
    public void tap(String xmlId) throws Exception {
        view(xmlId).performClick();
        settle();
    }

    public void settle() throws InterruptedException {
        settle(server);
    }

    /** Runs the main thread until the SDK's requests have their replies and the server has had no call for 200 ms. */
    public static void settle(RaveServerStandIn server) throws InterruptedException {
        long quietSince = System.currentTimeMillis();
        int calls = server.getCalls().size();
        while (System.currentTimeMillis() - quietSince < 200 || !MidaLorTestSupport.repliesHandled()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            if (server.getCalls().size() != calls) {
                calls = server.getCalls().size();
                quietSince = System.currentTimeMillis();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(int stringId) {
        return RuntimeEnvironment.getApplication().getString(stringId);
    }

    /** The message of the alert shown last, if it is still showing; null if none is. */
    public static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Answers the alert shown last with its positive or negative button. */
    public void answer(boolean positive) throws Exception {
        ShadowAlertDialog.getLatestAlertDialog()
                .getButton(positive ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
    }
}
