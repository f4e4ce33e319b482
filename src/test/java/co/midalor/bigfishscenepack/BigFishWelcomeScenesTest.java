/*
 * Checks the Big Fish entry and welcome scenes and the welcome toast under Robolectric. Before the
 * Facebook button is tapped, a Facebook account is prepared on the test server through
 * support.sdk.signInToFacebook. The welcome scene then shows either its connect-to-Facebook
 * options or its done part, and the tests wait for that switch. Stopping the server makes the
 * Facebook sign-in show the no-network message. Idling the main looper for a set time closes the
 * toast. A user who is already signed in skips the sign-up screens, and an entry scene shown to
 * such a user closes itself.
 */
package co.midalor.bigfishscenepack;

import static co.midalor.bigfishscenepack.BigFishSceneTestSupport.localized;
import static co.midalor.bigfishscenepack.BigFishSceneTestSupport.takeAlert;
import static co.midalor.bigfishscenepack.BigFishSceneTestSupport.tap;
import static co.midalor.bigfishscenepack.BigFishSceneTestSupport.text;
import static co.midalor.bigfishscenepack.BigFishSceneTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import co.midalor.bigfishscenepack.ui.scene.impl.RaveAuthHomeScene;
import co.midalor.bigfishscenepack.ui.scene.impl.RaveWelcomeScene;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.MidaLorTestSupport;
import co.midalor.sdk.core.RaveUsersManager;
import co.midalor.sdk.internal.plugin.ConnectTestSupport;

import com.telvator.bfglib.R;
import com.telvator.bfglib.bfgAuthFlow.WelcomeToastDialog;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BigFishWelcomeScenesTest {

    @Rule
    public final BigFishSceneTestSupport support = new BigFishSceneTestSupport();

    @Test
    public void authHomeSignsInWithFacebookIntoTheWelcomeScene() throws Exception {
        // The Facebook account must exist before the tap, so that the plugin sign-in finds it.
        support.sdk.signInToFacebook("fb-7", "Finn");
        BigFishScenePack.showAuthHome(support.sdk.activity, null);
        support.awaitTop(RaveAuthHomeScene.class);
        // With Google enabled, the disabled-Google view is gone and the Facebook button carries
        // the google-enabled id that is tapped below.
        assertEquals(View.GONE, view("google-disabled").getVisibility());
        assertTrue(text("privacy-statement").contains("Privacy Policy"));

        tap("facebook-button-google-enabled");
        support.awaitTop(RaveWelcomeScene.class);
        assertTrue(MidaLor.isAuthenticated());
        // The welcome scene picks its part after it appears, so the test waits; a user who signed
        // in with Facebook sees done instead of the connect options.
        MidaLorTestSupport.await(() -> view("connect-to-facebook-options").getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, view("sign-up-done").getVisibility());
        tap("done-button");
        // Tapping done ends the flow, leaving no scene on top.
        assertEquals(null, BigFishSceneTestSupport.top());
    }

    @Test
    public void authHomeWithoutNetworkSaysSo() throws Exception {
        support.sdk.signInToFacebook("fb-8", "Gus");
        BigFishScenePack.showAuthHome(support.sdk.activity, null);
        support.awaitTop(RaveAuthHomeScene.class);
        Context context = support.sdk.activity;
        // The server stops only after the entry scene is up, so the Facebook sign-in request is
        // the one that fails.
        support.sdk.server.stop();

        tap("facebook-button-google-enabled");
        MidaLorTestSupport.await(() -> context.getString(R.string.error_no_network_dialog_message).equals(takeAlert()));
        assertFalse(MidaLor.isAuthenticated());
    }

    @Test
    public void welcomeConnectsTheNewAccountToFacebook() throws Exception {
        // Shown with no Facebook-connected user, the welcome scene starts with the connect
        // options.
        RaveWelcomeScene scene = new RaveWelcomeScene(support.sdk.activity);
        scene.show();
        support.awaitTop(RaveWelcomeScene.class);
        MidaLorTestSupport.await(() -> view("sign-up-done").getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, view("connect-to-facebook-options").getVisibility());

        // The account is prepared before the tap so the connect succeeds, after which the done
        // part replaces the options.
        support.sdk.signInToFacebook("fb-9", "Hal");
        tap("connect-to-facebook-button");
        MidaLorTestSupport.await(() -> view("sign-up-done").getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view("connect-to-facebook-options").getVisibility());
        assertTrue(MidaLor.isPluginReady("Facebook"));
    }

    @Test
    public void theWelcomeToastShowsTheUsersNameForAWhile() throws Exception {
        support.sdk.signInToFacebook("fb-5", "Lea");
        // A null result means the call finished without reporting an error.
        assertEquals(null, ConnectTestSupport.complete(l -> MidaLor.loginWith("Facebook", l)));
        RaveUsersManager.RaveUserChanges changes = new RaveUsersManager.RaveUserChanges();
        changes.setDisplayName("Lea");
        // The display name is pushed to the server so the toast has a name to show.
        assertEquals(null, ConnectTestSupport.complete(l -> MidaLor.usersManager.pushUserChanges(changes, l)));

        WelcomeToastDialog.showToast();
        // Runs the posted main-thread work so the toast dialog is actually showing.
        BigFishSceneTestSupport.idle();
        AlertDialog toast = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(toast.isShowing());
        TextView name = toast.findViewById(R.id.af_welcome_user_name);
        assertEquals("Lea", name.getText().toString());
        assertEquals(localized("BFWelcome"), ((TextView) toast.findViewById(R.id.af_welcome_welcome_label)).getText().toString());

        // Advancing the main looper by 2200 ms runs the toast's delayed dismissal.
        ShadowLooper.idleMainLooper(2200, TimeUnit.MILLISECONDS);
        assertFalse(toast.isShowing());
    }

    @Test
    public void aUserSignedInMeanwhileGoesOnToTheWelcomeSceneAndTheEntrySceneClosesForHim() throws Exception {
        BigFishScenePack.showAuthHome(support.sdk.activity, null);
        support.awaitTop(RaveAuthHomeScene.class);
        // The user signs in after the entry scene is already showing, so tapping sign-up finds
        // them authenticated and goes straight to the welcome scene.
        support.sdk.signInToFacebook("fb-6", "Ola");
        assertEquals(null, ConnectTestSupport.complete(l -> MidaLor.loginWith("Facebook", l)));
        tap("sign-up-button");
        support.awaitTop(RaveWelcomeScene.class);

        // Back closes the flow; shown to a signed-in user, the entry scene closes itself.
        support.back();
        assertEquals(null, BigFishSceneTestSupport.top());
        BigFishScenePack.showAuthHome(support.sdk.activity, null);
        // Lets the new entry scene run its signed-in check and close before the top is read.
        BigFishSceneTestSupport.idle();
        assertEquals(null, BigFishSceneTestSupport.top());
    }
}
