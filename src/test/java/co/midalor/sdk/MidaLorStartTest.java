/*
 * Checks how the SDK starts against a local test server whose URL comes from getUrl. A first start
 * creates a guest session. A second start restores that session after the SDK's in-memory state is
 * forgotten. Start also pulls the application's config into RaveSettings. An unreachable server
 * ends in a RaveNoNetworkException, with the SDK left neither started nor logged in. Each test
 * keeps its server in a field so tearDown can stop it and forget the SDK, and the next test starts
 * from scratch.
 */
package co.midalor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import co.midalor.server.RaveServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MidaLorStartTest {

    private RaveServerStandIn server;

    @After
    public void tearDown() throws Exception {
        // The unreachable-server test stops its server itself and sets the field to null, so this
        // guard skips a second stop.
        if (server != null) {
            server.stop();
        }
        // Runs even when a test fails midway, so the next test's initialize really starts the SDK
        // again.
        MidaLorTestSupport.forgetSdk();
    }

    @Test
    public void firstStartGetsAGuestSessionAndTheNextStartRestoresIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = RaveServerStandIn.start(0);

        // initialize returns the error the start listener received, so null means the start
        // succeeded.
        assertNull(MidaLorTestSupport.initialize(context, server.getUrl()));
        assertTrue(MidaLor.isInitialized());
        assertTrue(MidaLor.isLoggedInAsGuest());
        // Kept to compare against the values after the restart below.
        String sid = MidaLor.authenticationManager.getSessionID();
        String raveId = MidaLor.getCurrentUser().getRaveId();
        assertNotNull(sid);
        assertNotNull(raveId);

        // Only the in-process SDK state is cleared and the stored session stays on the device, so
        // the second start against the same server must reuse it rather than create a new guest.
        MidaLorTestSupport.forgetSdk();
        assertNull(MidaLorTestSupport.initialize(context, server.getUrl()));
        assertEquals(sid, MidaLor.authenticationManager.getSessionID());
        assertEquals(raveId, MidaLor.getCurrentUser().getRaveId());
        assertTrue(MidaLor.isLoggedInAsGuest());
    }

    @Test
    public void startPollsTheApplicationsConfigIntoTheSettings() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = RaveServerStandIn.start(0);
        // Put on the server before start, so the config poll made during start can fetch it.
        server.getState().setApplicationSetting("5f0c2a9be1d34c7a8e61f3b2d4c59a07", "RaveDemoSettings.Android.PermissionReminderDays", "3");

        assertNull(MidaLorTestSupport.initialize(context, server.getUrl()));
        // The config can arrive after the start listener has fired, so the test waits until the
        // setting reads exactly "3".
        MidaLorTestSupport.await(() -> "3".equals(RaveSettings.get("RaveDemoSettings.Android.PermissionReminderDays")));
    }

    @Test
    public void startWithTheServerUnreachableReportsNoNetwork() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = RaveServerStandIn.start(0);
        String url = server.getUrl();
        // The URL is read first, then the server is stopped, so start aims at an address where
        // nothing listens.
        server.stop();
        server = null;

        RaveException error = MidaLorTestSupport.initialize(context, url);
        // String.valueOf(error) puts the actual error, or "null", into the failure message.
        assertTrue(String.valueOf(error), error instanceof RaveNoNetworkException);
        assertFalse(MidaLor.isInitialized());
        assertFalse(MidaLor.isLoggedIn());
    }
}
