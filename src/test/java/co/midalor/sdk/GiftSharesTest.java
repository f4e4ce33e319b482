/*
 * Sends gifts to Facebook contacts through the sharing path and opens one from the share install
 * link, with a connect plugin in place. setUp starts the SDK with a Facebook plugin, signs Ann in
 * as fb-1, signs in Bea and Cy and makes each her friend, then connects the SDK to Facebook. Each
 * test therefore begins as Ann with two friends, and tearDown stops what ConnectTestSupport
 * started.
 */
package co.midalor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;

import co.midalor.sdk.core.RaveContact;
import co.midalor.sdk.core.RaveGiftsManager;
import co.midalor.sdk.core.RaveSharingManager;
import co.midalor.sdk.internal.core.RaveContactImpl;
import co.midalor.sdk.internal.plugin.ConnectTestSupport;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GiftSharesTest {

    private ConnectTestSupport sdk;

    @Before
    public void setUp() throws Exception {
        sdk = ConnectTestSupport.start("Facebook");
        sdk.server.getState().addGiftType(GameTestSupport.APP, "gold", "Gold coin");
        sdk.signInToFacebook("fb-1", "Ann");
        // Bea and Cy are signed in and befriended with fb-1; fb-9, used by the first test, is
        // never signed in or befriended.
        for (String[] friend : new String[][] {{"fb-2", "Bea"}, {"fb-3", "Cy"}}) {
            sdk.connect.signIn("facebook", friend[0], friend[1]);
            sdk.connect.befriend("facebook", "fb-1", friend[0]);
        }
        assertNull(ConnectTestSupport.complete(listener -> MidaLor.connectTo("Facebook", listener)));
    }

    @After
    public void tearDown() throws Exception {
        sdk.stop();
    }

    @Test
    public void aGiftSharedWithFacebookFriendsReachesThemThroughTheShareInstall() throws Exception {
        // Only Bea is a friend of fb-1, so the stranger is left out: the share and the gift result
        // both list just fb-2.
        List<RaveContact> contacts = Arrays.asList(RaveContactImpl.external("Facebook", "fb-2", "Bea", null),
                RaveContactImpl.external("Facebook", "fb-9", "Stranger", null));
        AtomicReference<List<RaveSharingManager.RaveShareRequest>> shared = new AtomicReference<>();
        AtomicReference<String> result = new AtomicReference<>();
        MidaLor.giftsManager.sendGiftWithKeyToContactsAndShareVia("Facebook", "gold", contacts, "A gift", "gift=gold",
                (shares, results, error) -> {
                    shared.set(shares);
                    // Builds one string from the first share's plugin and user ids and the first
                    // gift result's network and ids, so a single assert checks both.
                    result.set(error != null ? "error " + error.getMessage()
                            : shares.get(0).getPluginKeyName() + " " + shares.get(0).getUserIds() + ", " + results.get(0).network + " " + results.get(0).userIds);
                });
        MidaLorTestSupport.await(() -> result.get() != null);
        assertEquals("Facebook [fb-2], Facebook [fb-2]", result.get());
        // The request id the share produced is what the launch link below carries in request_ids.
        String requestId = shared.get().get(0).getRequestIds().get(0);

        // Bea opens the game from the request: the gift is found by its id.
        sdk.activity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.facebook.com/game/?request_ids=" + requestId)));
        AtomicReference<String> content = new AtomicReference<>();
        MidaLor.giftsManager.fetchGiftContentForShareInstall("Facebook", (key, id, error) -> content.set(key + " " + id + " " + error));
        MidaLorTestSupport.await(() -> content.get() != null);
        assertEquals("gold " + requestId + " null", content.get());

        // Sharing with every plugin: here Facebook again.
        AtomicReference<String> all = new AtomicReference<>();
        // Without a named plugin the gift is shared via each connected one; only Facebook is
        // connected, hence one share.
        MidaLor.giftsManager.sendGiftWithKeyToContactsAndShare("gold", contacts, "A gift", "gift=gold",
                (shares, results, error) -> all.set(error + " " + shares.size() + " " + shares.get(0).getUserIds()));
        MidaLorTestSupport.await(() -> all.get() != null);
        assertEquals("null 1 [fb-2]", all.get());
    }

    @Test
    public void aShareWithAPluginThatIsNotConnectedFails() throws Exception {
        AtomicReference<String> result = new AtomicReference<>();
        MidaLor.giftsManager.sendGiftWithKeyToContactsAndShareVia("Twitter", "gold",
                Arrays.asList(RaveContactImpl.external("Twitter", "tw-2", "Tia", null)), "A gift", null,
                (shares, results, error) -> result.set(error == null ? "no error" : "error"));
        MidaLorTestSupport.await(() -> result.get() != null);
        assertEquals("error", result.get());
    }
}
