/*
 * Tests sharing through three connect plugins, Facebook, Twitter and Google+, with the same person
 * signed in on each through the connect service that ConnectTestSupport starts. Posts and tweets
 * are checked by reading the last post the service recorded for an account. Shares to contacts are
 * checked by the plugin, user ids and request ids the listener receives. The last test reads the
 * share install id from the activity's launch intent and checks how it is cached and cleared.
 */
package co.midalor.sdk.internal.core;

import static co.midalor.sdk.internal.plugin.ConnectTestSupport.complete;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveContact;
import co.midalor.sdk.core.RaveSharingManager;
import co.midalor.sdk.core.RaveSharingManager.RaveShareRequest;
import co.midalor.sdk.internal.plugin.ConnectTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharingTest {

    /**
     * Holds the started SDK, its activity and the connect service; it is stopped after each test.
     */
    private ConnectTestSupport sdk;

    /** A guest connected to Facebook (fb-1), Twitter (tw-1) and Google+ (g-1). */
    @Before
    public void setUp() throws Exception {
        // The guest signs in as Ann on each service and then connects all three plugins, and each
        // connect must finish without an error.
        sdk = ConnectTestSupport.start("Facebook", "Twitter", "Google+");
        sdk.signInToFacebook("fb-1", "Ann");
        sdk.signInToTwitter("tw-1", "Ann");
        sdk.signInToGoogle("g-1", "Ann");
        for (String plugin : new String[] {"Facebook", "Twitter", "Google+"}) {
            assertNull(complete(l -> MidaLor.connectTo(plugin, l)));
        }
    }

    @After
    public void tearDown() throws Exception {
        sdk.stop();
    }

    /**
     * Returns the newest post recorded for an account; an account with no posts makes get(-1)
     * throw.
     */
    private JSONObject lastPost(String service, String uid) {
        List<JSONObject> posts = sdk.connect.posts(service, uid);
        return posts.get(posts.size() - 1);
    }

    /**
     * Calls share, or shareVia when via names a plugin, and collects every request the listener
     * returns. The listener's error is passed on, so a failing share fails the assertNull. Sorting
     * by plugin key lets tests index Facebook before Twitter.
     */
    private List<RaveShareRequest> share(String via, List<RaveContact> contacts) throws Exception {
        List<RaveShareRequest> result = new ArrayList<>();
        assertNull(complete(l -> {
            RaveSharingManager.RaveShareRequestsListener listener = (requests, e) -> {
                // The listener can get null requests together with an error, so only a non-null
                // list is added.
                if (requests != null) {
                    result.addAll(requests);
                }
                l.onComplete(e);
            };
            if (via == null) {
                MidaLor.sharingManager.share(contacts, "Join me", "https://example.com/game", listener);
            } else {
                MidaLor.sharingManager.shareVia(via, contacts, "Join me", "https://example.com/game", listener);
            }
        }));
        result.sort((a, b) -> a.getPluginKeyName().compareTo(b.getPluginKeyName()));
        return result;
    }

    @Test
    public void tweetsAndPostsReachTheServicesWithTheirImages() throws Exception {
        assertNull(complete(l -> MidaLor.sharingManager.tweet("Hello", l)));
        assertEquals("Hello", lastPost("twitter", "tw-1").getString("description"));

        assertNull(complete(l -> MidaLor.sharingManager.tweetWithImage("Look", "https://example.com/1.png", l)));
        assertEquals("https://example.com/1.png", lastPost("twitter", "tw-1").getString("link"));

        assertNull(complete(l -> MidaLor.sharingManager.postToFacebookWithImage("Hi", "https://example.com/2.png", l)));
        assertEquals("Hi", lastPost("facebook", "fb-1").getString("description"));
        assertEquals("https://example.com/2.png", lastPost("facebook", "fb-1").getString("link"));

        assertNull(complete(l -> MidaLor.sharingManager.postToGooglePlusWithImage("Hey", "https://example.com/3.png", l)));
        // The Google+ post is recorded on the google service with via set to gplus.
        assertEquals("gplus", lastPost("google", "g-1").getString("via"));
        assertEquals("https://example.com/3.png", lastPost("google", "g-1").getString("link"));

        assertNull(complete(l -> MidaLor.authenticationManager.disconnectFrom("Facebook", l)));
        // After Facebook is disconnected, posting there fails with a message naming the provider
        // as not available.
        assertEquals("Provider [Facebook] not available", complete(l -> MidaLor.sharingManager.postToFacebook("Hi", l)).getMessage());
    }

    @Test
    public void shareReachesTheFriendsOnEachPluginOrOnOne() throws Exception {
        sdk.connect.signIn("facebook", "fb-2", "Bob");
        sdk.connect.signIn("twitter", "tw-2", "Tia");
        sdk.connect.befriend("facebook", "fb-1", "fb-2");
        sdk.connect.befriend("twitter", "tw-1", "tw-2");
        // Ted (tw-9) was never signed in and is nobody's friend, and no request for him comes
        // back.
        List<RaveContact> contacts = List.of(RaveContactImpl.external("Facebook", "fb-2", "Bob", null),
                RaveContactImpl.external("Twitter", "tw-2", "Tia", null), RaveContactImpl.external("Twitter", "tw-9", "Ted", null));

        List<RaveShareRequest> all = share(null, contacts);
        // There are two requests, one per plugin with a reachable friend, and each carries the
        // user ids it reached and the ids of the requests sent.
        assertEquals(2, all.size());
        assertEquals("Facebook", all.get(0).getPluginKeyName());
        assertEquals(List.of("fb-2"), all.get(0).getUserIds());
        assertEquals(1, all.get(0).getRequestIds().size());
        assertEquals(List.of("tw-2"), all.get(1).getUserIds());

        // shareVia limits sharing to the named plugin, so only the Twitter request for Tia
        // remains.
        List<RaveShareRequest> twitter = share("Twitter", contacts);
        assertEquals(1, twitter.size());
        assertEquals(List.of("tw-2"), twitter.get(0).getUserIds());
    }

    @Test
    public void theShareInstallIdIsCachedUntilCleared() throws Exception {
        // The launch intent's request_ids parameter lists r1 and r2, and the first, r1, becomes
        // the share install id.
        sdk.activity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("midalor://open?request_ids=r1,r2")));

        assertEquals("r1", MidaLor.sharingManager.getExternalIdForShareInstall("Facebook"));
        // A second read still gives r1.
        assertEquals("r1", MidaLor.sharingManager.getExternalIdForShareInstall("Facebook"));
        MidaLor.sharingManager.clearExternalIdForShareInstall("Facebook");
        // After clearing, null comes back even though the intent still lists the ids.
        assertNull(MidaLor.sharingManager.getExternalIdForShareInstall("Facebook"));
    }
}
