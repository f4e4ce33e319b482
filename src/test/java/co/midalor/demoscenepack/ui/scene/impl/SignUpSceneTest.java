/*
 * Drives the email sign-up scene through the demo harness that StartedDemoTest provides. setUp
 * shows a fresh scene whose listener records each completion as "result error" in results, and
 * signUp fills the three fields and taps the button. The tests then compare the alert text, the
 * server's call count, the recorded results and the SDK's sign-in state to check the order of the
 * checks, a taken address, a finished sign-up, and a sign-in reached from inside the scene.
 */
package co.midalor.demoscenepack.ui.scene.impl;

import static co.midalor.demoscenepack.DemoSceneTestSupport.alert;
import static co.midalor.demoscenepack.DemoSceneTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import co.midalor.demoscenepack.R;
import co.midalor.demoscenepack.StartedDemoTest;
import co.midalor.demoscenepack.SignUpData;
import co.midalor.demoscenepack.SignUpListener;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveCallbackResult;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.internal.plugin.ConnectTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The sign-up scene: its checks in order, a taken email, and the account made and signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpSceneTest extends StartedDemoTest {

    /**
     * An empty list means the scene never reported completion, and "[RESULT_SUCCESSFUL null]"
     * means exactly one report, a success with no exception.
     */
    private final List<String> results = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        RaveSignUpEmailScene scene = new RaveSignUpEmailScene(demo.activity);
        scene.setListener(new SignUpListener() {
            @Override
            public void onSceneComplete(RaveCallbackResult result, SignUpData data, RaveException e) {
                results.add(result + " " + e);
            }
        });
        scene.show();
    }

    /**
     * Fills the fields by their tags in form order and only then taps, so every check sees all
     * three values at once.
     */
    private void signUp(String email, String password, String again) throws Exception {
        demo.type("signup-email-field", email);
        demo.type("signup-password1-field", password);
        demo.type("signup-password2-field", again);
        demo.tap("signup-button");
    }

    @Test
    public void eachWrongEntryHasItsMessageInTheOrderOfTheFields() throws Exception {
        // Taken before any row runs, so the count check at the end proves that no wrong entry
        // produced a server call.
        int calls = demo.server.getCalls().size();
        // Each row holds the email, the password, the re-entered password and the expected alert.
        // Each row moves the first failing field one step down the form, so every alert must be
        // the earliest check that fails. The last row differs only in letter case, so the
        // comparison of the two passwords must be case-sensitive.
        String[][] cases = {
                {"", "", "", text(R.string.RSNoEmailErrorStr)},
                {"cy@example", "secret1", "secret1", text(R.string.RSEmailAddressErrorStr)},
                {"cy@example.com", "", "", text(R.string.RSNoPasswordErrorStr)},
                {"cy@example.com", "short", "short", text(R.string.RSPasswordErrorStr)},
                {"cy@example.com", "secret1", "", text(R.string.RSNoReenterPasswordErrorStr)},
                {"cy@example.com", "secret1", "Secret1", text(R.string.RSPasswordsMismatchErrorStr)},
        };
        for (String[] each : cases) {
            signUp(each[0], each[1], each[2]);
            assertEquals(each[0] + "/" + each[1] + "/" + each[2], each[3], alert());
            // Answers the open alert so that the next row's alert is the only one read.
            demo.answer(true);
        }
        assertEquals(calls, demo.server.getCalls().size());
        assertTrue(results.isEmpty());
    }

    @Test
    public void aTakenEmailHasItsMessage() throws Exception {
        // Registers the address through the SDK first, so the scene's sign-up with a different
        // password runs into an existing account.
        assertNull(ConnectTestSupport.complete(l -> MidaLor.authenticationManager.signUpWithEmail("cy@example.com", "secret1", l)));

        signUp("cy@example.com", "secret2", "secret2");

        assertEquals(text(R.string.RSEmailIsTakenRegistrationErrorStr), alert());
        assertTrue(results.isEmpty());
    }

    @Test
    public void theNewAccountIsSignedInAndTheScenesClose() throws Exception {
        signUp("cy@example.com", "secret1", "secret1");

        assertEquals("[RESULT_SUCCESSFUL null]", results.toString());
        assertTrue(MidaLor.isAuthenticated());
        assertEquals("cy@example.com", MidaLor.getCurrentUser().getEmail());
        // Once the scenes close the field's view can no longer be found, so null proves the scene
        // was dismissed.
        assertNull(demo.view("signup-email-field"));
    }

    @Test
    public void signingInFromTheSceneInsteadReportsThroughIt() throws Exception {
        // Creates the account first, so the login form reached from the scene has something to
        // sign in to.
        assertNull(ConnectTestSupport.complete(l -> MidaLor.authenticationManager.signUpWithEmail("cy@example.com", "secret1", l)));

        // The button with this tag is tapped twice: the first tap leaves the sign-up form for the
        // login fields typed next, and the second submits them.
        demo.tap("sign-in-button");
        demo.type("login-email-field", "cy@example.com");
        demo.type("login-password-field", "secret1");
        demo.tap("sign-in-button");

        // The success comes through the sign-up scene's listener, even though it was the login
        // form that signed in.
        assertEquals("[RESULT_SUCCESSFUL null]", results.toString());
        assertTrue(MidaLor.isAuthenticated());
        assertNull(demo.view("signup-email-field"));
    }
}
