/*
 * Checks guest sessions against the test server: logging out, logging in as a new guest, and a
 * guest login that cannot reach the server. The first and last tests turn AutoGuestLogin off, so a
 * log-out leaves no user behind. The middle test keeps the setting it starts with, under which a
 * log-out is followed at once by a new guest.
 */
package co.midalor.sdk;

import static co.midalor.sdk.internal.plugin.ConnectTestSupport.complete;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import co.midalor.sdk.login.RaveLoginStatusListener.RaveLoginStatus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuestLoginTest extends StartedSdkTest {


    @Test
    public void logOutEndsTheSessionAndTheNextGuestLoginGetsANewOne() throws Exception {
        RaveSettings.set(RaveSettings.General.AutoGuestLogin, false);
        String sid = MidaLor.authenticationManager.getSessionID();
        String guestId = MidaLor.getCurrentUser().getRaveId();

        assertNull(complete(MidaLor::logOut));
        assertTrue(server.getCalls().contains("DELETE auth/sessions"));
        assertFalse(MidaLor.isLoggedIn());
        assertTrue(MidaLor.isAnonymous());
        assertNull(MidaLor.getCurrentUser());
        assertNull(MidaLor.authenticationManager.getSessionID());

        assertNull(complete(MidaLor::loginAsGuest));
        assertTrue(MidaLor.isLoggedInAsGuest());
        assertNotNull(MidaLor.authenticationManager.getSessionID());
        // The new guest gets both a fresh session and a fresh rave id, not the ones held before.
        assertNotEquals(sid, MidaLor.authenticationManager.getSessionID());
        assertNotEquals(guestId, MidaLor.getCurrentUser().getRaveId());
    }

    @Test
    public void withAutoGuestLoginLogOutStartsANewGuestAtOnce() throws Exception {
        String guestId = MidaLor.getCurrentUser().getRaveId();

        assertNull(complete(MidaLor::logOut));
        assertTrue(MidaLor.isLoggedInAsGuest());
        assertNotEquals(guestId, MidaLor.getCurrentUser().getRaveId());
        // Two registrations: the guest from startup and the one created right after log-out.
        assertEquals(2, server.getCalls().stream().filter("POST auth/register"::equals).count());
    }

    @Test
    public void aGuestLoginThatCannotReachTheServerIsNotReportedAsLoggedIn() throws Exception {
        RaveSettings.set(RaveSettings.General.AutoGuestLogin, false);
        assertNull(complete(MidaLor::logOut));
        List<RaveLoginStatus> statuses = new ArrayList<>();
        MidaLor.authenticationManager.setLoginStatusListener((status, error) -> statuses.add(status));

        // With the server stopped the login must fail; the status listener, set after log-out,
        // would catch any LOGGED_IN report it still sent.
        server.stop();
        assertNotNull(complete(MidaLor::loginAsGuest));
        assertFalse(MidaLor.isLoggedIn());
        assertFalse(statuses.contains(RaveLoginStatus.LOGGED_IN));
    }
}
