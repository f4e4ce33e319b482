package co.midalor.demoscenepack.ui.scene.impl;

import static co.midalor.demoscenepack.DemoSceneTestSupport.alert;
import static co.midalor.demoscenepack.DemoSceneTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import co.midalor.demoscenepack.R;
import co.midalor.demoscenepack.StartedDemoTest;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.internal.plugin.ConnectTestSupport;
import co.midalor.sdk.ui.scenes.LoginSceneListener;
import co.midalor.server.AccountRoutes;
import co.midalor.server.ConnectRoutes;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The login scene: its checks, the server's answers to a sign-in, the password reset and the
 * plugin sign-in widgets.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailLoginSceneTest extends StartedDemoTest {

    /**
     * JUnit creates a new instance for each test, so this list starts empty in every test.
     */
    private final List<String> results = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        assertNull(ConnectTestSupport.complete(l -> MidaLor.authenticationManager.signUpWithEmail("ann@example.com", "secret1", l)));
        RaveLoginScene scene = new RaveLoginScene(demo.activity);
        scene.setListener(new LoginSceneListener() {
            @Override
            public void onSceneComplete(boolean didLogin, boolean didClickSignUp, String pluginKey, boolean dueTouch, RaveException e) {
                results.add(didLogin + " " + pluginKey + " " + e);
            }
        });
        scene.show();
    }

    private void signIn(String email, String password) throws Exception {
        demo.type("login-email-field", email);
        demo.type("login-password-field", password);
        demo.tap("sign-in-button");
    }

    @Test
    public void eachWrongEntryHasItsMessageAndTheServerIsNotAsked() throws Exception {
        // Counting the server's calls first proves that none of the refused entries reaches it.
        int calls = demo.server.getCalls().size();
        // The cases are an empty email, an email with no domain, an empty password, a 5-character
        // password and a 33-character password; both lengths fall outside what the scene accepts.
        String[][] cases = {
                {"", "secret1", text(R.string.RSNoEmailErrorStr)},
                {"ann@", "secret1", text(R.string.RSEmailAddressErrorStr)},
                {"ann@example.com", "", text(R.string.RSNoPasswordErrorStr)},
                {"ann@example.com", "12345", text(R.string.RSPasswordErrorStr)},
                {"ann@example.com", "123456789012345678901234567890123", text(R.string.RSPasswordErrorStr)},
        };
        for (String[] each : cases) {
            signIn(each[0], each[1]);
            assertEquals(each[0] + "/" + each[1], each[2], alert());
            // Accepting the alert dismisses it, so the next case reads its own message.
            demo.answer(true);
        }
        // Each refusal clears the password field.
        assertEquals("", ((EditText) demo.view("login-password-field")).getText().toString());
        assertEquals(calls, demo.server.getCalls().size());
        assertTrue(results.isEmpty());
    }

    @Test
    public void theServerRefusalsHaveTheirMessagesAndAnUnknownEmailLeadsToSignUp() throws Exception {
        signIn("ann@example.com", "wrong12");
        // A wrong password gets the combination error and also clears the password field.
        assertEquals(text(R.string.RSEmailAndPasswordCombinationErrorStr), alert());
        assertEquals("", ((EditText) demo.view("login-password-field")).getText().toString());
        demo.answer(true);

        signIn("bob@example.com", "secret1");
        // An email the server does not know gets its own message, and accepting that alert opens
        // the sign-up scene.
        assertEquals(text(R.string.RSNoEmailExistsStr), alert());
        demo.answer(true);
        assertNotNull(demo.view("signup-email-field"));
        assertTrue(results.isEmpty());
    }

    @Test
    public void forgotPasswordMailsTheResetOrShowsTheServerMessage() throws Exception {
        demo.type("login-email-field", "ann@example.com");
        demo.tap("forgot-password-button");
        assertEquals(text(R.string.RSForgotPasswordSentStr), alert());
        // The server's account area keeps the mails sent to each address, so the test can check
        // the reset mail's text.
        List<String> mails = demo.server.getState().area(AccountRoutes.class).mails(demo.server.getState(), "ann@example.com");
        assertTrue(mails.toString(), mails.toString().contains("Reset your password"));
        demo.answer(true);

        demo.type("login-email-field", "bob@example.com");
        demo.tap("forgot-password-button");
        // For an unknown email, the alert shows the server's message text unchanged.
        assertEquals("No account with email bob@example.com", alert());
    }

    @Test
    public void emailSignInReportsTheLoginAndClosesTheScene() throws Exception {
        signIn("ann@example.com", "secret1");

        assertTrue(MidaLor.isAuthenticated());
        // One completion is reported, with no plugin key and no error.
        assertEquals("[false null null]", results.toString());
        assertNull(demo.view("login-email-field"));
    }

    @Test
    public void theFacebookWidgetSignsInWithThePlugin() throws Exception {
        ConnectTestSupport.signInToFacebook(demo.server.getState().area(ConnectRoutes.class), "fb-1", "Ann");

        demo.tap("sign-in-with-facebook-widget");

        // The widget reports its plugin key, Facebook, and closes the scene.
        assertEquals("[false Facebook null]", results.toString());
        assertNull(demo.view("login-email-field"));
    }
}
