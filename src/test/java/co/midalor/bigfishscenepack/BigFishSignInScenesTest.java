/*
 * Walks the pack's sign-in scenes as a user would, on the SDK and the local sign-up server the
 * rule starts. Before each test, setUp registers one account with a known password on the sign-up
 * server, so every test can sign it in. Scenes are driven by tapping and typing into views found
 * by XML id. Results are read from the SDK's current user, from listeners on the login provider or
 * on a scene, and from alerts taken off the screen, which also closes them.
 */
package co.midalor.bigfishscenepack;

import static co.midalor.bigfishscenepack.BigFishSceneTestSupport.localized;
import static co.midalor.bigfishscenepack.BigFishSceneTestSupport.takeAlert;
import static co.midalor.bigfishscenepack.BigFishSceneTestSupport.tap;
import static co.midalor.bigfishscenepack.BigFishSceneTestSupport.text;
import static co.midalor.bigfishscenepack.BigFishSceneTestSupport.top;
import static co.midalor.bigfishscenepack.BigFishSceneTestSupport.type;
import static co.midalor.bigfishscenepack.BigFishSceneTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import co.midalor.bigfishscenepack.susi.SusiAPI;
import co.midalor.bigfishscenepack.ui.scene.impl.PasswordEntryScene;
import co.midalor.bigfishscenepack.ui.scene.impl.RaveAccountInfoScene;
import co.midalor.bigfishscenepack.ui.scene.impl.RaveAuthHomeScene;
import co.midalor.bigfishscenepack.ui.scene.impl.RaveForceEmailScene;
import co.midalor.bigfishscenepack.ui.scene.impl.RaveForceLoginScene;
import co.midalor.bigfishscenepack.ui.scene.impl.RaveLoginScene;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.MidaLorTestSupport;
import co.midalor.sdk.RaveCallbackResult;
import co.midalor.sdk.login.LoginProvider;
import co.midalor.sdk.login.LoginProviderCallbackListener;
import co.midalor.sdk.login.LoginProviderProfile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BigFishSignInScenesTest {

    /**
     * The rule starts the SDK and the sign-up server before setUp runs, so the sign-up in setUp
     * reaches the server.
     */
    @Rule
    public final BigFishSceneTestSupport support = new BigFishSceneTestSupport();

    @Before
    public void setUp() throws Exception {
        boolean[] done = {false};
        // Waits until the server reports the sign-up as successful, so every test starts with the
        // account already registered.
        SusiAPI.getInstance().signUp("dora@example.com", "secret12", "secret12", response -> done[0] = response.success);
        MidaLorTestSupport.await(() -> done[0]);
    }


    @Test
    public void passwordEntryShowsTheServersErrorSendsAResetMailAndSignsIn() throws Exception {
        BigFishScenePack.showAuthHome(support.sdk.activity, null);
        support.awaitTop(RaveAuthHomeScene.class);
        tap("sign-in-button");
        support.awaitTop(RaveLoginScene.class);
        type("login-email-field", "dora@example.com");
        tap("login-button");
        support.awaitTop(PasswordEntryScene.class);
        // Going from the home scene through the login scene, the email typed there arrives
        // prefilled on the password scene.
        assertEquals("dora@example.com", text("email-field"));

        type("signup-password-field", "wrong12");
        tap("signup-button");
        // A wrong password shows the server's own message as an alert and leaves the SDK
        // unauthenticated.
        MidaLorTestSupport.await(() -> "The password is not correct.".equals(takeAlert()));
        assertFalse(MidaLor.isAuthenticated());

        // The help text stays hidden until a reset mail has been requested.
        assertEquals(View.INVISIBLE, view("help-text").getVisibility());
        tap("forgot-password-label");
        // The forgot-password tap first asks for confirmation. takeAlert confirms with the first
        // button, and only then does the server count a reset request.
        assertEquals(localized("RSConfirmResetPassword"), takeAlert());
        MidaLorTestSupport.await(() -> support.susi.account("dora@example.com").resetRequests == 1);
        MidaLorTestSupport.await(() -> view("help-text").getVisibility() == View.VISIBLE);

        type("signup-password-field", "secret12");
        tap("signup-button");
        // After the sign-in, either the home scene is back on top or no scene is showing at all.
        MidaLorTestSupport.await(() -> top() instanceof RaveAuthHomeScene || top() == null);
        assertTrue(MidaLor.isAuthenticated());
        assertEquals("dora@example.com", MidaLor.getCurrentUser().getEmail());
    }

    @Test
    public void aSignInThatCannotReachTheServerFailsTheLogin() throws Exception {
        LoginProvider.LoginResult[] result = {null};
        // The listener is added before the scene opens, so it records the failing sign-in's
        // result.
        MidaLor.getManager().getLoginProvider("BigFish").addListener(new LoginProviderCallbackListener() {
            @Override
            public void onLoginResult(LoginProvider p, LoginProvider.LoginResult r, LoginProvider.PostLoginResult post) {
                result[0] = r;
            }

            @Override
            public void onProfileRetrieved(LoginProviderProfile profile) {
            }
        });
        new PasswordEntryScene(support.sdk.activity, "dora@example.com").show();
        support.awaitTop(PasswordEntryScene.class);
        // The server is stopped only after the scene is up, so only the sign-in itself fails to
        // reach it.
        support.susi.stop();

        type("signup-password-field", "secret12");
        tap("signup-button");
        MidaLorTestSupport.await(() -> result[0] != null);
        assertEquals(LoginProvider.LoginResult.ERROR, result[0]);
        // The failure reaches both places: the provider's listener gets ERROR, and the user sees
        // the no-connection alert.
        assertEquals(localized("RSNoInternetConnectionErrorStr"), takeAlert());
        assertFalse(MidaLor.isAuthenticated());
    }

    @Test
    public void forceLoginIgnoresBackAndReportsTheSignIn() throws Exception {
        RaveForceLoginScene scene = new RaveForceLoginScene(support.sdk.activity);
        RaveCallbackResult[] result = {null};
        scene.setListener((BigFishSignUpListener) (r, data, e) -> result[0] = r);
        scene.show();
        support.awaitTop(RaveForceLoginScene.class);
        support.back();
        // Back does not close the forced login; the same scene stays on top.
        assertSame(scene, top());

        type("login-email-field", "dora@example.com");
        tap("login-button");
        support.awaitTop(PasswordEntryScene.class);
        // A password scene reached from the forced login has its close button gone.
        assertEquals(View.GONE, view("close-button").getVisibility());
        type("signup-password-field", "secret12");
        tap("signup-button");
        MidaLorTestSupport.await(() -> result[0] != null);
        assertEquals(RaveCallbackResult.RESULT_SUCCESSFUL, result[0]);
        // A completed sign-in reports success to the scene's listener and finishes the scene.
        assertTrue(scene.isFinished());
    }

    @Test
    public void aBigFishAccountWhoseNameWasSavedSignsInAgain() throws Exception {
        // Runs the sign-in twice. After the first, the account saves a display name and logs out;
        // the second checks that the name comes back.
        for (int signIn = 1; signIn <= 2; signIn++) {
            RaveForceLoginScene scene = new RaveForceLoginScene(support.sdk.activity);
            RaveCallbackResult[] result = {null};
            scene.setListener((BigFishSignUpListener) (r, data, e) -> result[0] = r);
            scene.show();
            support.awaitTop(RaveForceLoginScene.class);
            type("login-email-field", "dora@example.com");
            tap("login-button");
            support.awaitTop(PasswordEntryScene.class);
            type("signup-password-field", "secret12");
            tap("signup-button");
            MidaLorTestSupport.await(() -> result[0] != null);
            assertTrue(MidaLor.isAuthenticated());
            if (signIn == 1) {
                RaveAccountInfoScene account = new RaveAccountInfoScene(support.sdk.activity);
                account.show();
                support.awaitTop(RaveAccountInfoScene.class);
                // Waits for the account scene's own replies before typing, so they cannot
                // overwrite the typed name.
                MidaLorTestSupport.awaitReplies();
                type("display-name-label", "Dorothy");
                tap("save-button");
                MidaLorTestSupport.await(account::isFinished);
                boolean[] loggedOut = {false};
                MidaLor.authenticationManager.logOut(e -> loggedOut[0] = true);
                MidaLorTestSupport.await(() -> loggedOut[0]);
            }
        }
        // The name saved during the first session is on the user after the second sign-in.
        assertEquals("Dorothy", MidaLor.getCurrentUser().getDisplayName());
    }

    @Test
    public void forceEmailAsksForAnEmailAndPushesIt() throws Exception {
        RaveForceEmailScene scene = new RaveForceEmailScene(support.sdk.activity);
        scene.show();
        support.awaitTop(RaveForceEmailScene.class);
        tap("email-button");
        // A tap with no email typed gives the no-email alert, and the scene stays open.
        assertEquals(localized("RSNoEmailErrorStr"), takeAlert());

        type("login-email-field", "eve@example.com");
        tap("email-button");
        MidaLorTestSupport.await(scene::isFinished);
        assertEquals("eve@example.com", MidaLor.getCurrentUser().getEmail());
        // A valid email finishes the scene, is set on the current user, and leaves no alert
        // showing.
        assertNull(takeAlert());
    }
}
