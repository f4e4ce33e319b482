package co.midalor.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import co.midalor.demoscenepack.DemoSceneTestSupport;
import co.midalor.demoscenepack.R;
import co.midalor.demoscenepack.RaveDemoMergePolicy;
import co.midalor.demoscenepack.RaveDemoScenePack;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.MidaLorTestSupport;
import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.server.RaveServerStandIn;
import co.midalor.xmlscene.view.XMLSceneViewFactory;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The game's scripts call these entries; what they report reaches the game through Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class RaveDemoStaticsTest {

    /**
     * Set only by tests that start the demo pack; the others leave it null.
     */
    private DemoSceneTestSupport demo;
    private RaveServerStandIn server;

    @After
    public void tearDown() throws Exception {
        if (demo != null) {
            demo.stop();
        }
        if (server != null) {
            server.stop();
        }
        // Forgets the pack in every case, so each test starts with no initialized pack.
        DemoSceneTestSupport.forgetPack();
    }

    /**
     * Searches from the newest message back; each entry holds object, method and payload, so
     * ("Game", "OnInit", "{...}") yields "Game:{...}", and null if that method was never called.
     */
    private static String lastMessageTo(String method) {
        List<String[]> messages = UnityPlayer.getSentMessages();
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i)[1].equals(method)) {
                return messages.get(i)[0] + ":" + messages.get(i)[2];
            }
        }
        return null;
    }

    @Test
    public void initializeStartsThePackOnTheServerOfTheConfig() throws Exception {
        // The pack reads config.json from the assets, so the server is where it says.
        JSONObject config = new JSONObject(new String(Files.readAllBytes(new File("src/main/assets/config.json").toPath()), "UTF-8"));
        server = RaveServerStandIn.start(URI.create(config.getString("RaveServerURL")).getPort());
        Robolectric.buildActivity(MainActivity.class).setup();

        RaveDemoStatics.RaveDemoInitialize("Game", "OnInit", "7");
        // Initialization finishes asynchronously; the wait ends once OnInit has been called.
        MidaLorTestSupport.await(() -> lastMessageTo("OnInit") != null);

        // On success the reply carries only the pid it was given.
        assertEquals("Game:{\"pid\":\"7\"}", lastMessageTo("OnInit"));
        assertTrue(RaveDemoScenePack.isScenePackInitialized());
        assertTrue(MidaLor.isLoggedInAsGuest());
        assertTrue(MidaLor.authenticationManager.getMergePolicy() instanceof RaveDemoMergePolicy);
        assertTrue(XMLSceneViewFactory.getInstance().hasBuilderForViewName("modal-window-widget"));
        assertTrue(XMLSceneViewFactory.getInstance().hasBuilderForViewName("switch"));
        // The pack also registers the two widget builders and a "Phonebook" connect plugin.
        assertNotNull(MidaLor.authenticationManager.getConnectPlugin("Phonebook"));
    }

    @Test
    public void initializeWithoutTheUnityActivityReportsTheError() {
        // With no Unity activity the entry cannot start, and the reply carries an error instead of
        // failing silently.
        UnityPlayer.currentActivity = null;

        RaveDemoStatics.RaveDemoInitialize("Game", "OnInit", "8");

        String message = lastMessageTo("OnInit");
        // The message is passed as the assertion text, so a failure shows the full reply.
        assertTrue(message, message.startsWith("Game:{\"pid\":\"8\",\"error\":\"The Unity player activity"));
    }

    @Test
    public void loginSceneShowsAndReportsWhenClosed() throws Exception {
        demo = DemoSceneTestSupport.start();

        RaveDemoStatics.RaveDemoShowLoginScene("Game", "OnLogin", "2");
        assertNotNull(demo.view("login-email-field"));
        // The reply is sent only when the scene closes, not when it opens.
        assertNull(lastMessageTo("OnLogin"));

        demo.tap("close-button");
        // After closing, the field's view is no longer found in the demo.
        assertNull(demo.view("login-email-field"));
        assertEquals("Game:{\"pid\":\"2\"}", lastMessageTo("OnLogin"));
    }

    @Test
    public void accountSceneSignsTheUserOutAndReports() throws Exception {
        demo = DemoSceneTestSupport.start();
        assertTrue(MidaLor.isLoggedInAsGuest());

        RaveDemoStatics.RaveDemoShowAccountInfoScene("Game", "OnAccount", "3");
        // settle lets the scene finish loading before its labels are read.
        demo.settle();
        // The demo starts as a guest, who has no email, so the label is empty.
        assertEquals("", ((TextView) demo.view("email-label")).getText().toString());

        demo.tap("sign-out-button");
        assertEquals("Game:{\"pid\":\"3\"}", lastMessageTo("OnAccount"));
        // The list of server calls is the failure message, so a missing sign-out request shows
        // what was sent instead.
        assertTrue(demo.server.getCalls().toString(), demo.server.getCalls().contains("DELETE auth/sessions"));
        // The account scene closes after signing out.
        assertNull(demo.view("sign-out-button"));
    }

    @Test
    public void crossAppLoginPromptsThenRemindsTheOptedOutUserOncePerPeriod() throws Exception {
        demo = DemoSceneTestSupport.start();
        // A new demo starts with no cross-app login permission.
        assertEquals(RaveAuthenticationManager.RaveCALState.STATE_NO_PERMISSION, MidaLor.authenticationManager.getCALState());

        // Prompt 1, declined: the game hears of it and the next check asks again.
        RaveDemoStatics.MidaLorCheckCrossAppLogin("Game", "OnCAL", "4");
        assertEquals(DemoSceneTestSupport.text(R.string.RSPermissionPrompt1), DemoSceneTestSupport.alert());
        // Each answer closes the current prompt; declining the first prompt ends the check and
        // replies with this pid.
        demo.answer(false);
        assertEquals("Game:{\"pid\":\"4\"}", lastMessageTo("OnCAL"));

        // Accepted, but still without the permission: prompt 2, whose "don't show again" opts out.
        RaveDemoStatics.MidaLorCheckCrossAppLogin("Game", "OnCAL", "5");
        assertEquals(DemoSceneTestSupport.text(R.string.RSPermissionPrompt1), DemoSceneTestSupport.alert());
        demo.answer(true);
        // Accepting without getting the permission leads to the second prompt in the same check.
        assertEquals(DemoSceneTestSupport.text(R.string.RSPermissionPrompt2), DemoSceneTestSupport.alert());
        demo.answer(false);
        assertEquals("Game:{\"pid\":\"5\"}", lastMessageTo("OnCAL"));
        // Declining the second prompt sets the opted-out state.
        assertEquals(RaveAuthenticationManager.RaveCALState.STATE_OPTED_OUT, MidaLor.authenticationManager.getCALState());

        // Opted out: the reminder, whose "Learn more" opens the page, then nothing within the period.
        RaveDemoStatics.MidaLorCheckCrossAppLogin("Game", "OnCAL", "6");
        assertEquals(DemoSceneTestSupport.text(R.string.RSPermissionDeniedExplanation), DemoSceneTestSupport.alert());
        demo.answer(false);
        // The reminder's negative button opens a page as a view intent on the demo activity.
        Intent page = shadowOf(demo.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("Game:{\"pid\":\"6\"}", lastMessageTo("OnCAL"));

        // Clears the dialogs seen so far, so a null alert below means no new dialog was shown.
        ShadowAlertDialog.reset();
        RaveDemoStatics.MidaLorCheckCrossAppLogin("Game", "OnCAL", "7");
        assertNull(DemoSceneTestSupport.alert());
    }
}
