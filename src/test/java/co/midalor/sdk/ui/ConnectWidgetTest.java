/*
 * Robolectric tests of the connect UI pieces against a started SDK: a RaveConnectWidget in a skin
 * scene that toggles the Facebook plugin's connection, the Facebook login widget, and
 * RaveConnectFriendsController's friend sync. All callbacks and observers append to the shared
 * results list. Each step clears that list and waits on it for the entry it expects, because the
 * SDK calls finish asynchronously. tearDown dismisses every shown scene before stopping the SDK,
 * so no view from one test outlives it.
 */
package co.midalor.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.MidaLorTestSupport;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.internal.plugin.ConnectTestSupport;
import co.midalor.sdk.ui.RaveConnectFriendsController.RaveFindFriendsState;
import co.midalor.sdk.ui.widget.facebook.FacebookLoginWidgetBuilder;
import co.midalor.sdk.ui.xmlscene.builder.widget.RaveConnectWidget;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectWidgetTest {
    private ConnectTestSupport sdk;
    /**
     * Holds callback outcomes in arrival order: "ok" for success or the exception on failure,
     * "connected" lines from the widget's state listener, and friend-sync states.
     */
    private final List<Object> results = new ArrayList<Object>();

    @After
    public void tearDown() throws Exception {
        MidaLor.getManager().getSceneViewManager().dismissAll();
        // Every test assigns sdk before anything else, and tearDown depends on that because it
        // does not check for null.
        sdk.stop();
    }

    /** A scene with the Facebook connect widget, set up as the account scenes set theirs up. */
    private SdkUiTestSupport.FileScene showConnectScene(final RaveClickGroup clickGroup) throws Exception {
        // The skin holds the widget with two buttons, and both tap toggleFacebook; the test tells
        // the connected and disconnected states apart by which of the two button ids is visible.
        SdkUiTestSupport.putSkinFile(sdk.activity, "Connect.xml", "<scene><view id='panel' size='{300, 200}'>"
                + "<rave-connect-widget id='facebook-connect-widget'><view size='{300, 40}'>"
                + " <button id='connect-view-Facebook' size='{100, 30}' title='Connect' onTap='toggleFacebook'/>"
                + " <button id='disconnect-view-Facebook' size='{100, 30}' title='Disconnect' onTap='toggleFacebook'/>"
                + "</view></rave-connect-widget></view></scene>");
        final RaveConnectController controller = new RaveConnectController("Facebook");
        controller.setCallback(error -> results.add(error == null ? "ok" : error));
        // The widget exists only once the scene builds its root view, which is after the tap
        // listener is registered, so the listener reaches the widget through this one-slot holder.
        final RaveConnectWidget[] shown = new RaveConnectWidget[1];
        SdkUiTestSupport.FileScene scene = new SdkUiTestSupport.FileScene(sdk.activity, "Connect") {
            {
                addOnTapListener("toggleFacebook", v -> shown[0].toggle());
            }

            @Override
            public ViewGroup createDefaultRootView() {
                // The widget is wired after super.createDefaultRootView has inflated the skin,
                // because it is looked up among the inflated views.
                ViewGroup root = super.createDefaultRootView();
                RaveConnectWidget widget = SdkUiTestSupport.widget(this, "facebook-connect-widget", RaveConnectWidget.class);
                widget.setPluginKeyName("Facebook");
                widget.setClickGroup(clickGroup);
                // init gets the scene, the controller whose callback reports each connect or
                // disconnect outcome, and a listener that records every change of the connected
                // state.
                widget.init(this, controller, isConnected -> results.add("connected " + isConnected));
                shown[0] = widget;
                return root;
            }
        };
        scene.show();
        return scene;
    }

    private void awaitResults(int count) throws Exception {
        MidaLorTestSupport.await(() -> results.size() >= count);
    }

    private static boolean shows(SdkUiTestSupport.FileScene scene, String id) {
        // A button counts as shown only when its visibility is VISIBLE; both INVISIBLE and GONE
        // count as hidden.
        return scene.findViewByXMLId(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theWidgetConnectsAndDisconnectsItsPluginAndReportsANotReadyPlugin() throws Exception {
        sdk = ConnectTestSupport.start("Facebook");
        RaveClickGroup clickGroup = new RaveClickGroup();
        SdkUiTestSupport.FileScene scene = showConnectScene(clickGroup);
        assertTrue(shows(scene, "connect-view-Facebook"));
        assertFalse(shows(scene, "disconnect-view-Facebook"));

        // Not signed in to Facebook: the plugin has no token, and the widget stays disconnected.
        results.clear();
        // Without a Facebook token the connect fails, so the wait is for any exception rather than
        // for "ok"; afterwards the connect button still shows and the click group is enabled for
        // another try.
        scene.findViewByXMLId("connect-view-Facebook").performClick();
        MidaLorTestSupport.await(() -> results.stream().anyMatch(r -> r instanceof RaveException));
        assertFalse(MidaLor.isPluginReady("Facebook"));
        assertTrue(shows(scene, "connect-view-Facebook"));
        assertTrue(clickGroup.isEnabled);

        // Signed in, the tap logs the guest in with Facebook.
        sdk.signInToFacebook("fb-7", "Fay");
        results.clear();
        // With a token in place, the same tap connects the guest user to Facebook: the current
        // user carries the Facebook id and the widget swaps to the disconnect button.
        scene.findViewByXMLId("connect-view-Facebook").performClick();
        MidaLorTestSupport.await(() -> results.contains("ok"));
        assertTrue(MidaLor.isPluginReady("Facebook"));
        assertEquals("fb-7", MidaLor.getCurrentUser().getFacebookId());
        assertTrue(shows(scene, "disconnect-view-Facebook"));
        assertFalse(shows(scene, "connect-view-Facebook"));

        results.clear();
        // The disconnect button runs the same toggle, which now disconnects, leaving the plugin
        // not ready and the connect button shown.
        scene.findViewByXMLId("disconnect-view-Facebook").performClick();
        MidaLorTestSupport.await(() -> results.contains("ok"));
        assertFalse(MidaLor.isPluginReady("Facebook"));
        assertTrue(shows(scene, "connect-view-Facebook"));
    }

    @Test
    public void theFacebookLoginWidgetLogsInWithFacebook() throws Exception {
        sdk = ConnectTestSupport.start("Facebook");
        sdk.signInToFacebook("fb-9", "Hal");
        SdkUiTestSupport.putSkinFile(sdk.activity, "SignIn.xml", "<scene><facebook-login-widget id='sign-in-with-facebook-widget'>"
                + "<button size='{200, 40}' title='Sign in with Facebook' onTap='login'/>"
                + "</facebook-login-widget></scene>");
        SdkUiTestSupport.FileScene scene = new SdkUiTestSupport.FileScene(sdk.activity, "SignIn");
        scene.show();
        // The widget is looked up after show, once the scene has built it, and its completion
        // listener records the login result.
        FacebookLoginWidgetBuilder widget = SdkUiTestSupport.widget(scene, "sign-in-with-facebook-widget", FacebookLoginWidgetBuilder.class);
        widget.setCompletionListener(error -> results.add(error == null ? "ok" : error));

        // The click goes to the widget's own view; the login completes with "ok" and authenticates
        // the user under the signed-in Facebook id.
        scene.findViewByXMLId("sign-in-with-facebook-widget").performClick();
        awaitResults(1);
        assertEquals("ok", results.get(0));
        assertTrue(MidaLor.isAuthenticated());
        assertEquals("fb-9", MidaLor.getCurrentUser().getFacebookId());
    }

    @Test
    public void theFriendsControllerSyncsAndForgetsThePluginsFriends() throws Exception {
        sdk = ConnectTestSupport.start("Facebook");
        sdk.signInToFacebook("fb-8", "Gus");
        RaveConnectFriendsController controller = new RaveConnectFriendsController("Facebook");
        // Setting the observer reports the current state at once, which is why results already
        // holds NOT_DOWNLOADED before any fetch.
        controller.setFriendsObserver(state -> results.add(state));
        assertEquals(RaveFindFriendsState.FIND_FRIENDS_STATE_NOT_DOWNLOADED, results.get(0));

        results.clear();
        // Fetching friends is asynchronous, so the test waits for DOWNLOADED; a successful fetch
        // also turns on friend sync for the plugin.
        controller.attemptGetFriends();
        MidaLorTestSupport.await(() -> results.contains(RaveFindFriendsState.FIND_FRIENDS_STATE_DOWNLOADED));
        assertTrue(controller.getDownloaded());
        assertTrue(MidaLor.contactsManager.isFriendSyncEnabled("Facebook"));

        results.clear();
        // Forgetting is checked right after the call, with no wait: the last reported state must
        // already be NOT_DOWNLOADED and friend sync must be off.
        controller.attemptForgetFriends();
        assertEquals(RaveFindFriendsState.FIND_FRIENDS_STATE_NOT_DOWNLOADED, results.get(results.size() - 1));
        assertFalse(controller.getDownloaded());
        assertFalse(MidaLor.contactsManager.isFriendSyncEnabled("Facebook"));
    }
}
