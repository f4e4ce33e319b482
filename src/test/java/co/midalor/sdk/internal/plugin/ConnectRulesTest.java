/*
 * Robolectric tests of the connect-plugin rules: how each plugin maps the server's connect answer,
 * when a plugin counts as ready, how a token import follows a per-plugin policy or the default,
 * and how a disconnect policy that declines cancels the disconnect. Most tests start the SDK
 * through ConnectTestSupport, sign a third-party service in, connect through MidaLor, and then
 * check the resulting state. tearDown stops whatever a test started, so Facebook, Twitter and
 * settings state is reset before the next test.
 */
package co.midalor.sdk.internal.plugin;

import static co.midalor.sdk.internal.plugin.ConnectTestSupport.complete;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveCanceledException;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.core.RaveAuthenticationManager.RaveTokenImportPolicy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectRulesTest {

    private ConnectTestSupport sdk;

    @After
    public void tearDown() throws Exception {
        // The mapping test never starts the SDK, so sdk stays null there and there is nothing to
        // stop.
        if (sdk != null) {
            sdk.stop();
        }
    }

    /**
     * Turns the callback-based readiness check into a boolean. The one-element array lets the
     * lambda record isReady, complete blocks until the listener fires, and the assertNull fails
     * the test if the check reported an error instead of a result.
     */
    private static boolean checkReadiness(String plugin) throws Exception {
        boolean[] ready = {false};
        assertNull(complete(l -> MidaLor.checkReadinessOf(plugin, (isReady, e) -> {
            ready[0] = isReady;
            l.onComplete(e);
        })));
        return ready[0];
    }

    @Test
    public void eachPluginReadsItsOwnAccountIdFromTheConnectAnswer() throws Exception {
        // One answer carries both a Facebook and a Twitter id, so each plugin is seen to pick only
        // its own key; Google finds no key of its own and reports not connected with a null id.
        JSONObject both = new JSONObject("{\"user\":{\"fb_uid\":\"f1\",\"tw_uid\":\"t1\"}}");
        RaveConnectPlugin.ConnectState facebook = new RaveFacebookConnectPlugin().mapConnectResponse(both);
        RaveConnectPlugin.ConnectState twitter = new RaveTwitterConnectPlugin().mapConnectResponse(both);
        RaveConnectPlugin.ConnectState google = new RaveGoogleConnectPlugin().mapConnectResponse(both);
        // An explicit JSON null for the Facebook id counts as disconnected, not as a connected
        // account with an empty id.
        RaveConnectPlugin.ConnectState cleared = new RaveFacebookConnectPlugin().mapConnectResponse(new JSONObject("{\"user\":{\"fb_uid\":null}}"));

        assertTrue(facebook.isConnected);
        assertEquals("f1", facebook.userId);
        assertEquals("t1", twitter.userId);
        assertFalse(google.isConnected);
        assertNull(google.userId);
        assertFalse(cleared.isConnected);
    }

    @Test
    public void readinessNeedsTheConnectedAccountsTokenOrForThePhonebookThePermission() throws Exception {
        sdk = ConnectTestSupport.start("Facebook", "Phonebook");
        sdk.signInToFacebook("fb-1", "Ann");
        assertNull(complete(l -> MidaLor.connectTo("Facebook", l)));
        assertTrue(checkReadiness("Facebook"));

        // Signing in as a second account replaces the current Facebook token without reconnecting,
        // so the token no longer belongs to the connected fb-1 account; both the callback check
        // and the synchronous isPluginReady then report not ready.
        sdk.signInToFacebook("fb-2", "Bob");
        assertFalse("another account's token", checkReadiness("Facebook"));
        assertFalse(MidaLor.isPluginReady("Facebook"));

        // The Phonebook plugin has no token; its readiness turns only on the READ_CONTACTS
        // permission, granted here through the Robolectric shadow of the application.
        assertFalse(checkReadiness("Phonebook"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        assertTrue(checkReadiness("Phonebook"));
    }

    @Test
    public void tokenImportFollowsThePluginsPolicyElseTheDefault() throws Exception {
        sdk = ConnectTestSupport.start("Facebook", "Google", "Twitter");
        // Connecting Twitter first gives the session a connected account before any token import
        // is tried.
        sdk.signInToTwitter("tw-1", "Tom");
        assertNull(complete(l -> MidaLor.connectTo("Twitter", l)));

        // No import policy was set for Facebook, so the default decides whether this upgrade token
        // is taken.
        MidaLor.authenticationManager.useTokenForRaveUpgradeWith("Facebook", sdk.connect.signIn("facebook", "fb-1", "Tom"));
        assertNull("the default refuses once authenticated", MidaLor.authenticationManager.getCurrentTokenFrom("Facebook"));

        List<String> imported = new ArrayList<>();
        // Google gets its own policy that accepts every token and records each post-import call;
        // it never calls the listener, so the test checks only that the action ran and with which
        // plugin name.
        MidaLor.authenticationManager.setTokenImportPolicyFor("Google", new RaveTokenImportPolicy() {
            @Override
            public boolean shouldImportToken(String plugin) {
                return true;
            }

            @Override
            public void performPostImportAction(String plugin, RaveCompletionListener listener) {
                imported.add(plugin);
            }
        });
        String token = sdk.connect.signIn("google", "g-1", "Tom");
        MidaLor.authenticationManager.useTokenForRaveUpgradeWith("Google", token);
        // The token accepted under the custom policy becomes Google's current token, and the
        // post-import action ran once, for Google.
        assertEquals(token, MidaLor.authenticationManager.getCurrentTokenFrom("Google"));
        assertEquals(List.of("Google"), imported);
    }

    @Test
    public void aDisconnectPolicyThatDeclinesCancelsAndKeepsTheConnection() throws Exception {
        sdk = ConnectTestSupport.start("Twitter");
        sdk.signInToTwitter("tw-1", "Tom");
        assertNull(complete(l -> MidaLor.connectTo("Twitter", l)));
        // Passing false to finishDisconnectHandling is how the policy declines the disconnect.
        MidaLor.authenticationManager.setDisconnectPolicyFor("Twitter", (plugin, callback) -> callback.finishDisconnectHandling(false, null));

        // Declining reaches the caller as a RaveCanceledException; the Twitter id stays on the
        // user, and the call log shows that the server never got a DELETE for the Twitter link.
        assertTrue(complete(l -> MidaLor.authenticationManager.disconnectFrom("Twitter", l)) instanceof RaveCanceledException);
        assertEquals("tw-1", MidaLor.getCurrentUser().getTwitterId());
        assertEquals(0, sdk.calls("DELETE me/twitter"));
    }
}
