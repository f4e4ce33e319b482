package co.midalor.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.MidaLorTestSupport;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.core.RaveTwoFactorAuthenticationManager;
import co.midalor.sdk.core.RaveTwoFactorAuthenticationPolicy.RaveTwoFactorAuthenticationListener;
import co.midalor.sdk.core.RaveTwoFactorAuthenticationURLHandler;
import co.midalor.sdk.internal.plugin.ConnectTestSupport;
import co.midalor.sdk.ui.xmlscene.builder.widget.TwoFactorAuthenticationWidget;
import co.midalor.server.AccountRoutes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TwoFactorWidgetTest {
    private SdkUiTestSupport sdk;
    /**
     * Listener events in the order they arrived, such as "error 41", "enabled 10" or "disabled".
     */
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        sdk = new SdkUiTestSupport();
        // Both buttons share one origin and both tap to "toggle"; the tests expect only one of
        // them to be visible at a time.
        sdk.putSkinFile("TwoFactor.xml", "<scene><view id='panel' size='{300, 200}'>"
                + "<two-factor-authentication-widget id='two-factor-widget'><view size='{300, 100}'>"
                + " <label id='two-factor-status-label' size='{300, 20}'/>"
                + " <button id='enable-two-factor-view' origin='{0, 30}' size='{100, 30}' title='Turn on' onTap='toggle'/>"
                + " <button id='disable-two-factor-view' origin='{0, 30}' size='{100, 30}' title='Turn off' onTap='toggle'/>"
                + "</view></two-factor-authentication-widget></view></scene>");
        sdk.putSkinFile("TwoFactor.css", "");
    }

    @After
    public void tearDown() throws Exception {
        sdk.stop();
    }

    /** The scene with the widget, set up as a scene sets up its widgets. */
    private SdkUiTestSupport.FileScene showScene() {
        // Anonymous subclass so the widget can be set up inside createDefaultRootView, after its
        // builder exists and before the scene is shown.
        SdkUiTestSupport.FileScene scene = new SdkUiTestSupport.FileScene(sdk.activity, "TwoFactor") {
            @Override
            public ViewGroup createDefaultRootView() {
                ViewGroup root = super.createDefaultRootView();
                // The widget is looked up among the scene's builders by XML id and type; it is
                // null if the XML does not declare it.
                TwoFactorAuthenticationWidget widget = SdkUiTestSupport.widget(this, "two-factor-widget", TwoFactorAuthenticationWidget.class);
                // init gets the scene before the listener is set, the order in which the scene
                // prepares its widgets here.
                widget.init(this);
                widget.setListener(new TwoFactorAuthenticationWidget.TwoFactorAuthenticationListener() {
                    @Override
                    public void onError(RaveException error) {
                        events.add("error " + error.getErrorCode());
                    }

                    @Override
                    public void onTwoFactorEnabled(List<String> verificationCodes) {
                        events.add("enabled " + verificationCodes.size());
                    }

                    @Override
                    public void onTwoFactorDisabled() {
                        events.add("disabled");
                    }
                });
                return root;
            }
        };
        scene.show();
        return scene;
    }

    /**
     * Idles before and after: first so the question dialog exists, then so the answer's handler
     * has run.
     */
    private static void answer(int button) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aGuestIsOfferedTwoFactorAndToldItIsNotForGuests() {
        SdkUiTestSupport.FileScene scene = showScene();
        // A guest starts with two-factor off, so only the enable button is visible.
        assertEquals("Two-factor authentication is off", ((TextView) scene.findViewByXMLId("two-factor-status-label")).getText().toString());
        assertEquals(View.VISIBLE, scene.findViewByXMLId("enable-two-factor-view").getVisibility());
        assertEquals(View.GONE, scene.findViewByXMLId("disable-two-factor-view").getVisibility());

        // "No" does nothing; "Yes" asks the SDK, which has two-factor for signed-in users only.
        scene.findViewByXMLId("enable-two-factor-view").performClick();
        // The negative answer adds no event; the events list stays empty until the second tap.
        answer(DialogInterface.BUTTON_NEGATIVE);
        scene.findViewByXMLId("enable-two-factor-view").performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // One error with the code shown, reported to the widget's listener when a guest tries to
        // turn two-factor on.
        assertEquals(Arrays.asList("error 41"), events);
    }

    @Test
    public void aSignedInUserSwitchesTwoFactorOnAndOff() throws Exception {
        // ConnectTestSupport.complete returns null on success, so the user is first signed up and
        // then signed in.
        assertNull(ConnectTestSupport.complete(l -> MidaLor.authenticationManager.signUpWithEmail("gil@example.com", "secret1", l)));
        assertNull(ConnectTestSupport.complete(l -> MidaLor.authenticationManager.signInWithEmail("gil@example.com", "secret1", l)));
        // The authenticator app reads the secret of the provisioning URL and answers with its code.
        final String[] secret = new String[1];
        RaveTwoFactorAuthenticationManager twoFactor = MidaLor.twoFactorAuthenticationManager;
        // The handler accepts any URL and only keeps its secret query parameter, where a real
        // authenticator app would open.
        twoFactor.setUrlHandler(new RaveTwoFactorAuthenticationURLHandler() {
            @Override
            public boolean canHandleURL(String url) {
                return true;
            }

            @Override
            public void handleUrl(String url) {
                secret[0] = Uri.parse(url).getQueryParameter("secret");
            }
        });
        List<RaveTwoFactorAuthenticationListener> asked = new ArrayList<RaveTwoFactorAuthenticationListener>();
        // The policy stores the listener instead of answering, so the test supplies the code
        // itself once the secret is known.
        twoFactor.setActivationPolicy(asked::add);
        SdkUiTestSupport.FileScene scene = showScene();

        scene.findViewByXMLId("enable-two-factor-view").performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // The provisioning URL arrives asynchronously, so the code is made only after the secret
        // is captured.
        MidaLorTestSupport.await(() -> secret[0] != null);
        asked.get(0).onComplete(AccountRoutes.currentCode(secret[0]));
        MidaLorTestSupport.await(() -> !events.isEmpty());
        // The listener gets a list of ten verification codes when two-factor is turned on.
        assertEquals(Arrays.asList("enabled 10"), events);
        assertTrue(MidaLor.getCurrentUser().isTwoFactorEnabled());
        assertEquals("Two-factor authentication is on", ((TextView) scene.findViewByXMLId("two-factor-status-label")).getText().toString());
        assertEquals(View.VISIBLE, scene.findViewByXMLId("disable-two-factor-view").getVisibility());

        // This policy answers at once with the current code, so turning off needs no separate step
        // in the test.
        twoFactor.setDeactivationPolicy(listener -> listener.onComplete(AccountRoutes.currentCode(secret[0])));
        scene.findViewByXMLId("disable-two-factor-view").performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // The second event is the one for turning off; the first is still the "enabled" one.
        MidaLorTestSupport.await(() -> events.size() == 2);
        assertEquals("disabled", events.get(1));
        assertFalse(MidaLor.getCurrentUser().isTwoFactorEnabled());
        assertEquals(View.VISIBLE, scene.findViewByXMLId("enable-two-factor-view").getVisibility());
    }
}
