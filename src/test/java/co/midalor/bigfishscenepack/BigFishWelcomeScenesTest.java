package co.midalor.bigfishscenepack;

import static co.midalor.bigfishscenepack.BigFishSceneTestSupport.takeAlert;
import static co.midalor.bigfishscenepack.BigFishSceneTestSupport.tap;
import static co.midalor.bigfishscenepack.BigFishSceneTestSupport.text;
import static co.midalor.bigfishscenepack.BigFishSceneTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import co.midalor.bigfishscenepack.ui.scene.impl.RaveAuthHomeScene;
import co.midalor.bigfishscenepack.ui.scene.impl.RaveWelcomeScene;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.MidaLorTestSupport;

import com.telvator.bfglib.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BigFishWelcomeScenesTest {

    @Rule
    public final BigFishSceneTestSupport support = new BigFishSceneTestSupport();

    @Test
    public void authHomeSignsInWithFacebookIntoTheWelcomeScene() throws Exception {
        support.sdk.signInToFacebook("fb-7", "Finn");
        BigFishScenePack.showAuthHome(support.sdk.activity, null);
        support.awaitTop(RaveAuthHomeScene.class);
        assertEquals(View.GONE, view("google-disabled").getVisibility());
        assertTrue(text("privacy-statement").contains("Privacy Policy"));

        tap("facebook-button-google-enabled");
        support.awaitTop(RaveWelcomeScene.class);
        assertTrue(MidaLor.isAuthenticated());
        MidaLorTestSupport.await(() -> view("connect-to-facebook-options").getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, view("sign-up-done").getVisibility());
        tap("done-button");
        assertEquals(null, BigFishSceneTestSupport.top());
    }

    @Test
    public void authHomeWithoutNetworkSaysSo() throws Exception {
        support.sdk.signInToFacebook("fb-8", "Gus");
        BigFishScenePack.showAuthHome(support.sdk.activity, null);
        support.awaitTop(RaveAuthHomeScene.class);
        Context context = support.sdk.activity;
        support.sdk.server.stop();

        tap("facebook-button-google-enabled");
        MidaLorTestSupport.await(() -> context.getString(R.string.error_no_network_dialog_message).equals(takeAlert()));
        assertFalse(MidaLor.isAuthenticated());
    }

    @Test
    public void welcomeConnectsTheNewAccountToFacebook() throws Exception {
        RaveWelcomeScene scene = new RaveWelcomeScene(support.sdk.activity);
        scene.show();
        support.awaitTop(RaveWelcomeScene.class);
        MidaLorTestSupport.await(() -> view("sign-up-done").getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, view("connect-to-facebook-options").getVisibility());

        support.sdk.signInToFacebook("fb-9", "Hal");
        tap("connect-to-facebook-button");
        MidaLorTestSupport.await(() -> view("sign-up-done").getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view("connect-to-facebook-options").getVisibility());
        assertTrue(MidaLor.isPluginReady("Facebook"));
    }
}
