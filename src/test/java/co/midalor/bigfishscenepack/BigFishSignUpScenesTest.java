package co.midalor.bigfishscenepack;

import static co.midalor.bigfishscenepack.BigFishSceneTestSupport.localized;
import static co.midalor.bigfishscenepack.BigFishSceneTestSupport.takeAlert;
import static co.midalor.bigfishscenepack.BigFishSceneTestSupport.tap;
import static co.midalor.bigfishscenepack.BigFishSceneTestSupport.text;
import static co.midalor.bigfishscenepack.BigFishSceneTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import co.midalor.bigfishscenepack.ui.scene.impl.CreateAccountScene;
import co.midalor.bigfishscenepack.ui.scene.impl.RaveAuthHomeScene;
import co.midalor.bigfishscenepack.ui.scene.impl.RaveSignUpEmailScene;
import co.midalor.bigfishscenepack.ui.scene.impl.RaveWelcomeScene;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.MidaLorTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BigFishSignUpScenesTest {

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
        assertEquals("cora@example.com", text("email-field"));
        type("signup-password-field", "abc");
        tap("signup-button");
        assertEquals(localized("RSPasswordErrorStr"), takeAlert());
        assertFalse(MidaLor.isAuthenticated());

        type("signup-password-field", "secret12");
        tap("signup-button");
        support.awaitTop(RaveWelcomeScene.class);
        assertTrue(MidaLor.isAuthenticated());
        assertEquals("cora@example.com", MidaLor.getCurrentUser().getEmail());
        MidaLorTestSupport.await(() -> !text("user-id-label").isEmpty());
        assertEquals("cora@example.com", text("user-id-label"));
    }
}
