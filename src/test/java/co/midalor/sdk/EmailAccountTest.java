/*
 * Exercises email accounts against the test server through the authentication manager: sign-up,
 * failed and successful sign-in from a guest, the password reset mail and email confirmation
 * codes. Failures are checked by the error that complete passes back, read with
 * AccountTestSupport.code, while a null from complete means the call succeeded.
 */
package co.midalor.sdk;

import static co.midalor.sdk.AccountTestSupport.code;
import static co.midalor.sdk.internal.plugin.ConnectTestSupport.complete;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.core.RaveUsers;
import co.midalor.server.AccountRoutes;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmailAccountTest extends StartedSdkTest {


    @Test
    public void signUpThenSignInTakesTheGuestIntoTheEmailAccount() throws Exception {
        RaveAuthenticationManager auth = MidaLor.authenticationManager;
        String guestId = MidaLor.getCurrentUser().getRaveId();

        assertNull(complete(l -> auth.signUpWithEmail("ann@example.com", "secret1", l)));
        // The same address in other letter case is refused with 440.
        assertEquals(440, code(complete(l -> auth.signUpWithEmail("ANN@example.com", "other12", l))));

        // A wrong password and an unknown address fail with different codes, 201 and 401, and
        // neither ends the guest session.
        assertEquals(201, code(complete(l -> auth.signInWithEmail("ann@example.com", "wrong12", l))));
        assertEquals(401, code(complete(l -> auth.signInWithEmail("bob@example.com", "secret1", l))));
        assertTrue(MidaLor.isLoggedInAsGuest());

        assertNull(complete(l -> auth.signInWithEmail("ann@example.com", "secret1", l)));
        assertTrue(MidaLor.isAuthenticated());
        assertFalse(MidaLor.isAnonymous());
        assertEquals("ann@example.com", RaveUsers.getCurrent().getEmail());
        // Here the display name equals the part of the address before the at sign, ann.
        assertEquals("ann", RaveUsers.getCurrent().getDisplayName());
        assertNotEquals(guestId, RaveUsers.getCurrent().getRaveId());
        // The guest was merged into the email account.
        assertTrue(server.getCalls().contains("POST me/merge"));
    }

    @Test
    public void passwordResetAndEmailConfirmation() throws Exception {
        RaveAuthenticationManager auth = MidaLor.authenticationManager;
        AccountRoutes accounts = server.getState().area(AccountRoutes.class);
        assertNull(complete(l -> auth.signUpWithEmail("cat@example.com", "secret1", l)));

        assertNull(complete(l -> auth.sendResetPasswordToEmail("cat@example.com", l)));
        assertEquals(401, code(complete(l -> auth.sendResetPasswordToEmail("nobody@example.com", l))));

        List<String> mails = accounts.mails(server.getState(), "cat@example.com");
        assertTrue(mails.get(0).startsWith("Reset your password"));
        // The confirmation code is taken from the second mail by dropping every non-digit, e.g. a
        // text whose only digits are 482913 gives 482913.
        String confirmation = mails.get(1).replaceAll("\\D", "");
        // Picks a code sure to differ: if the real one is 000000 the wrong one is 111111,
        // otherwise it is 000000.
        String wrong = "000000".equals(confirmation) ? "111111" : "000000";
        assertEquals(700, code(complete(l -> auth.submitEmailConfirmationCode("cat@example.com", wrong, l))));
        assertNull(complete(l -> auth.submitEmailConfirmationCode("cat@example.com", confirmation, l)));
        // Still two mails: submitting codes, right or wrong, sent no new mail.
        assertEquals(1, accounts.mails(server.getState(), "cat@example.com").size() - 1);
        assertNotNull(complete(l -> auth.submitEmailConfirmationCode("nobody@example.com", "123456", l)));
    }
}
