/*
 * Walks through two-factor authentication from start to finish. It enables it with a code computed
 * from the provisioning secret, then signs in from a guest session and from a signed-out state.
 * Each sign-in answers one wrong code and then the right one. Finally it disables two-factor with
 * a backup code after a rejected one. The policies are callbacks the SDK calls with a listener,
 * and the test answers through that listener. The second test checks the error code when no
 * deactivation policy is set.
 */
package co.midalor.sdk;

import static co.midalor.sdk.AccountTestSupport.code;
import static co.midalor.sdk.internal.plugin.ConnectTestSupport.complete;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import co.midalor.sdk.AccountTestSupport.Reply;
import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.core.RaveTwoFactorAuthenticationManager;
import co.midalor.sdk.core.RaveTwoFactorAuthenticationPolicy.RaveTwoFactorAuthenticationListener;
import co.midalor.sdk.core.RaveUsers;
import co.midalor.server.AccountRoutes;
import co.midalor.unity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TwoFactorTest extends StartedSdkTest {

    /** MainActivity installs the URL handler that opens the provisioning URL. */
    @Override
    protected Context startContext() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void enableThenSignInAnswersTheChallengeThenDisableWithABackupCode() throws Exception {
        RaveAuthenticationManager auth = MidaLor.authenticationManager;
        RaveTwoFactorAuthenticationManager twoFactor = MidaLor.twoFactorAuthenticationManager;
        assertNull(complete(l -> auth.signUpWithEmail("fay@example.com", "secret1", l)));
        assertNull(complete(l -> auth.signInWithEmail("fay@example.com", "secret1", l)));

        // The authenticator app: it reads the secret of the provisioning URL that MainActivity
        // opened in a viewer, and its code answers the activation.
        List<RaveTwoFactorAuthenticationListener> asked = new ArrayList<>();
        // The listener is stored instead of answered, so the test can answer only after it has
        // read the secret.
        twoFactor.setActivationPolicy(asked::add);
        Reply<List<String>> enabled = new Reply<>();
        twoFactor.enableTwoFactorAuthentication(enabled::set);
        // Waits until the SDK asks for the activation code.
        MidaLorTestSupport.await(() -> !asked.isEmpty());
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        // The authenticator secret is the "secret" query parameter of the viewed URL.
        String secret = Uri.parse(viewer.getDataString()).getQueryParameter("secret");
        // AccountRoutes.currentCode computes, from the secret, the code the server accepts right
        // now.
        asked.get(0).onComplete(AccountRoutes.currentCode(secret));
        List<String> backupCodes = enabled.await().value;
        // Enabling returns 10 backup codes.
        assertEquals(10, backupCodes.size());
        assertTrue(RaveUsers.getCurrent().isTwoFactorEnabled());

        // A sign-in from a guest asks for a second factor to merge: a wrong code is asked again.
        assertNull(complete(MidaLor::logOut));
        // logOut with AutoGuestLogin still on leaves a guest session, which the next sign-in
        // merges into.
        assertTrue(MidaLor.isLoggedInAsGuest());
        List<String> challenges = new ArrayList<>();
        twoFactor.setChallengePolicy(listener -> {
            challenges.add("asked");
            // The policy adds before it checks the size, so the first ask gets a wrong code and
            // every later ask gets the right one.
            listener.onComplete(challenges.size() == 1 ? wrongCode(secret) : AccountRoutes.currentCode(secret));
        });
        assertNull(complete(l -> auth.signInWithEmail("fay@example.com", "secret1", l)));
        // Two asks: the wrong code was refused and asked again, then the right one passed.
        assertEquals(2, challenges.size());
        assertTrue(MidaLor.isAuthenticated());
        assertEquals("fay@example.com", RaveUsers.getCurrent().getEmail());

        // Signed out, the sign-in itself asks for the second factor.
        RaveSettings.set(RaveSettings.General.AutoGuestLogin, false);
        // AutoGuestLogin is now off, so logOut leaves no session and the sign-in below starts
        // signed out.
        assertNull(complete(MidaLor::logOut));
        // Cleared so the first ask of this sign-in sees size 1 and again answers a wrong code.
        challenges.clear();
        assertNull(complete(l -> auth.signInWithEmail("fay@example.com", "secret1", l)));
        assertEquals(2, challenges.size());
        assertTrue(MidaLor.isAuthenticated());

        // A code that is not one of the issued backup codes is refused with error code 207.
        twoFactor.setDeactivationPolicy(listener -> listener.onComplete("0000-0000"));
        assertEquals(207, code(complete(twoFactor::disableTwoFactorAuthentication)));
        // Any one of the issued backup codes works; index 3 is one of the ten.
        twoFactor.setDeactivationPolicy(listener -> listener.onComplete(backupCodes.get(3)));
        assertNull(complete(twoFactor::disableTwoFactorAuthentication));
        assertFalse(RaveUsers.getCurrent().isTwoFactorEnabled());
    }

    private static String wrongCode(String secret) {
        // Returns whichever of two fixed values differs from the current code, so the answer is
        // always refused: a current code of "123456" gives "654321", and any other gives "123456".
        return AccountRoutes.currentCode(secret).equals("123456") ? "654321" : "123456";
    }

    @Test
    public void disablingWithNoDeactivationPolicyReportsTheMissingPolicy() throws Exception {
        RaveAuthenticationManager auth = MidaLor.authenticationManager;
        assertNull(complete(l -> auth.signUpWithEmail("gil@example.com", "secret1", l)));
        assertNull(complete(l -> auth.signInWithEmail("gil@example.com", "secret1", l)));
        // With no deactivation policy set, disabling reports error code 42.
        assertEquals(42, code(complete(MidaLor.twoFactorAuthenticationManager::disableTwoFactorAuthentication)));
    }
}
