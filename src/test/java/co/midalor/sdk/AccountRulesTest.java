/*
 * Covers two session rules on the SDK that StartedSdkTest has already started and signed in.
 * First, a session the server ends is replaced with a new one for the same guest user. Second,
 * with no active network, logging out stays local while calls that need the server fail with a
 * no-network error. Both tests rely on the shared server's call log and on complete, which waits
 * for a listener's error.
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
import android.net.ConnectivityManager;

import co.midalor.sdk.AccountTestSupport.Reply;
import co.midalor.sdk.core.RaveUsers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest extends StartedSdkTest {

    @Test
    public void aSessionTheServerEndedIsReplacedForTheSameUser() throws Exception {
        String sid = MidaLor.authenticationManager.getSessionID();
        String raveId = MidaLor.getCurrentUser().getRaveId();
        // Ends the current session directly on the server, sending the same session and app
        // headers as the SDK, without the SDK knowing.
        HttpURLConnection end = (HttpURLConnection) new URL(server.getUrl() + "/v5/auth/sessions").openConnection();
        end.setRequestMethod("DELETE");
        end.setRequestProperty("Sid", sid);
        end.setRequestProperty("Rave-App-UUID", RaveSettings.get(RaveSettings.General.ApplicationID));
        assertEquals(200, end.getResponseCode());

        // The next update is answered with 205 because the session is dead. The SDK then gets a
        // new session, awaited as a non-null id that differs from the old one.
        assertEquals(205, code(complete(RaveUsers::updateCurrent)));
        MidaLorTestSupport.await(() -> MidaLor.authenticationManager.getSessionID() != null
                && !sid.equals(MidaLor.authenticationManager.getSessionID()));
        assertNull(complete(RaveUsers::updateCurrent));
        assertEquals(raveId, MidaLor.getCurrentUser().getRaveId());
        // The replacement session keeps the same user id and still counts as a guest login.
        assertTrue(MidaLor.isLoggedInAsGuest());
    }

    @Test
    public void withoutNetworkLogOutIsLocalAndServerJobsReportNoNetwork() throws Exception {
        // Turned off before the email account is made, so that after the local logout isLoggedIn
        // can be checked as false.
        RaveSettings.set(RaveSettings.General.AutoGuestLogin, false);
        assertNull(complete(l -> MidaLor.authenticationManager.signUpWithEmail("jo@example.com", "secret1", l)));
        assertNull(complete(l -> MidaLor.authenticationManager.signInWithEmail("jo@example.com", "secret1", l)));
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity service report that the device is offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        Reply<List<String>> enabled = new Reply<>();
        MidaLor.twoFactorAuthenticationManager.enableTwoFactorAuthentication(enabled::set);
        assertEquals("Must be online to use this functionality.", enabled.await().error.getMessage());

        // This snapshot must equal the log after logout, which shows the logout sent no request.
        List<String> callsBefore = server.getCalls();
        assertNull(complete(MidaLor::logOut));
        assertFalse(MidaLor.isLoggedIn());
        assertEquals(callsBefore, server.getCalls());

        // The server is gone too: a sign-in reports no network.
        server.stop();
        RaveException error = complete(l -> MidaLor.authenticationManager.signInWithEmail("jo@example.com", "secret1", l));
        assertTrue(String.valueOf(error), error instanceof RaveNoNetworkException);
        assertFalse(MidaLor.isLoggedIn());
    }
}
