/*
 * Drives the Big Fish sign-up flow under Robolectric the way a user would: it types into and taps
 * views of the top scene by their XML ids, waits until the expected scene class is on top, and
 * then checks both the screen and the SDK's authentication state. The support rule provides the
 * activity, the server and these helpers. The first test walks from the entry scene through the
 * email and create-account scenes to the welcome scene. The second test registers the email
 * through SusiAPI first, so the create-account scene gets the server's refusal.
 */
package co.midalor.bigfishscenepack;

import static co.midalor.bigfishscenepack.BigFishSceneTestSupport.localized;
import static co.midalor.bigfishscenepack.BigFishSceneTestSupport.takeAlert;
import static co.midalor.bigfishscenepack.BigFishSceneTestSupport.tap;
import static co.midalor.bigfishscenepack.BigFishSceneTestSupport.text;
import static co.midalor.bigfishscenepack.BigFishSceneTestSupport.type;
import static co.midalor.bigfishscenepack.BigFishSceneTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PixelFormat;

import co.midalor.bigfishscenepack.ui.scene.impl.CreateAccountScene;
import co.midalor.bigfishscenepack.ui.scene.impl.RaveAuthHomeScene;
import co.midalor.bigfishscenepack.ui.scene.impl.RaveSignUpEmailScene;
import co.midalor.bigfishscenepack.ui.scene.impl.RaveWelcomeScene;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.MidaLorTestSupport;
import co.midalor.bigfishscenepack.susi.SusiAPI;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BigFishSignUpScenesTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own support
     * rule and its own SDK state.
     */
    @Rule
    public final BigFishSceneTestSupport support = new BigFishSceneTestSupport();

    @Test
    public void createAccountFromTheEntrySceneChecksThePasswordSignsUpAndWelcomesTheUser() throws Exception {
        BigFishScenePack.showAuthHome(support.sdk.activity, null);
        support.awaitTop(RaveAuthHomeScene.class);
        tap("sign-up-button");
        support.awaitTop(RaveSignUpEmailScene.class);
        type("signup-email-field", "cora@example.com");
        tap("continue-button");

        support.awaitTop(CreateAccountScene.class);
        // Shown over the entry scene, its root hides that scene's views.
        assertEquals(PixelFormat.OPAQUE, view("create-account-view").getBackground().getOpacity());
        assertEquals("cora@example.com", text("email-field"));
        // A three-character password is refused before any sign-up, with the localized password
        // error, and the user stays signed out.
        type("signup-password-field", "abc");
        tap("signup-button");
        assertEquals(localized("RSPasswordErrorStr"), takeAlert());
        assertFalse(MidaLor.isAuthenticated());

        type("signup-password-field", "secret12");
        tap("signup-button");
        support.awaitTop(RaveWelcomeScene.class);
        assertTrue(MidaLor.isAuthenticated());
        assertEquals("cora@example.com", MidaLor.getCurrentUser().getEmail());
        // The label is filled after the welcome scene appears, so the test waits for it to be
        // non-empty before comparing.
        MidaLorTestSupport.await(() -> !text("user-id-label").isEmpty());
        assertEquals("cora@example.com", text("user-id-label"));
    }

    @Test
    public void anEmailAlreadySignedUpShowsTheServersMessageAndKeepsTheScene() throws Exception {
        // The one-element array lets the lambda set the flag, and the await polls it until the
        // server confirms this first registration.
        boolean[] done = {false};
        SusiAPI.getInstance().signUp("dan@example.com", "secret12", "secret12", response -> done[0] = response.success);
        MidaLorTestSupport.await(() -> done[0]);

        // Shown on its own, without the entry scene, and prefilled with the email that is already
        // registered.
        CreateAccountScene scene = new CreateAccountScene(support.sdk.activity, "dan@example.com", false);
        scene.show();
        support.awaitTop(CreateAccountScene.class);
        type("signup-password-field", "other123");
        tap("signup-button");
        // This message comes from the server's reply, not from the localized strings, so the test
        // waits for that exact text.
        MidaLorTestSupport.await(() -> "This email address is already registered.".equals(takeAlert()));
        assertFalse(scene.isFinished());
        assertFalse(MidaLor.isAuthenticated());
    }
}
