/*
 * Drives friend sync, external contacts and invites through a Facebook connect plugin, using a
 * test server and the connect service that ConnectTestSupport starts. Setup builds the same social
 * graph before each test: Bob plays and has linked his Facebook account, Cleo is only on Facebook,
 * and the guest signs in as Ann, who is friends with both. The tests then check which of Ann's
 * friends the SDK turns into app friends and contacts, and how contact fetches filter by who
 * plays.
 */
package co.midalor.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.MidaLorTestSupport;
import co.midalor.sdk.internal.plugin.ConnectTestSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Friend sync, external contacts and invites through a registered connect plugin (Facebook).
 */
@RunWith(RobolectricTestRunner.class)
public class FriendSyncTest {

    /**
     * Holds the started SDK, the test server and the connect service. It is built fresh for each
     * test and stopped in tearDown.
     */
    private ConnectTestSupport connect;

    @Before
    public void setUp() throws Exception {
        connect = ConnectTestSupport.start("Facebook");
        // Bob plays the game with his Facebook account connected; Cleo is only on Facebook
        OtherPlayer bob = new OtherPlayer(connect.server.getUrl(), ConnectTestSupport.APP_ID, "display_name", "Bob");
        // Bob links Facebook by posting a token the connect service issued for fb-bob, which lets
        // the server match Ann's friend fb-bob to the player Bob.
        bob.call("POST", "me/facebook", new JSONObject().put("facebook",
                new JSONObject().put("access_token", connect.connect.signIn("facebook", "fb-bob", "Bob"))));
        connect.connect.signIn("facebook", "fb-cleo", "Cleo");
        connect.signInToFacebook("fb-ann", "Ann");
        connect.connect.befriend("facebook", "fb-ann", "fb-bob");
        connect.connect.befriend("facebook", "fb-ann", "fb-cleo");
        // The guest connects the plugin only after all accounts and friendships exist, and each
        // test starts from this connected state.
        assertNull(ConnectTestSupport.complete(l -> MidaLor.connectTo("Facebook", l)));
    }

    @After
    public void tearDown() throws Exception {
        connect.stop();
    }

    /**
     * A TreeSet sorts and removes duplicates, so assertions compare names whatever order the
     * contacts arrive in.
     */
    private static Set<String> names(List<RaveContact> contacts) {
        Set<String> names = new TreeSet<>();
        for (RaveContact contact : contacts) {
            names.add(contact.getUser().getDisplayName());
        }
        return names;
    }

    /**
     * fetchExternalFrom answers through a callback, so the result list receives either the
     * contacts or the exception, and the helper waits until that list is non-empty. An exception
     * then makes the cast to a list throw ClassCastException, which fails the test.
     */
    private static List<RaveContact> external(RaveContactsManager.RaveContactsFilter filter) throws Exception {
        List<Object> result = new ArrayList<>();
        MidaLor.contactsManager.fetchExternalFrom("Facebook", filter, (list, e) -> result.add(e == null ? list : e));
        MidaLorTestSupport.await(() -> !result.isEmpty());
        @SuppressWarnings("unchecked")
        List<RaveContact> contacts = (List<RaveContact>) result.get(0);
        return contacts;
    }

    @Test
    public void friendSyncBringsThePluginsFriendsIn() throws Exception {
        assertFalse(MidaLor.friendsManager.isFriendSyncEnabled("Facebook"));
        assertFalse(MidaLor.friendsManager.isFriendSyncEnabled("Twitter"));
        // Friend sync is off until started, and it is tracked per plugin name, as the Twitter
        // check shows.
        assertNull(ConnectTestSupport.complete(l -> RaveFriends.startFriendSyncFor("Facebook", l)));
        assertTrue(MidaLor.friendsManager.isFriendSyncEnabled("Facebook"));

        assertNull(ConnectTestSupport.complete(l -> RaveFriends.updateFriendsList(RaveFriends.LIST_KEY_APP_FRIENDS, l)));
        // Only Bob becomes an app friend: Cleo is Ann's Facebook friend but has no player. Bob's
        // friend record names facebook as its only source.
        List<RaveFriend> friends = RaveFriends.friendsListQuery(RaveFriends.LIST_KEY_APP_FRIENDS).get();
        assertEquals(1, friends.size());
        assertEquals("Bob", friends.get(0).getDisplayName());
        assertEquals(List.of("facebook"), friends.get(0).getSources());
        // The Facebook contacts list has its own update call, and getFacebook reads what that call
        // stored.
        assertNull(ConnectTestSupport.complete(MidaLor.contactsManager::updateFacebook));
        assertEquals(Set.of("Bob"), names(MidaLor.contactsManager.getFacebook()));

        RaveFriends.stopFriendSyncFor("Facebook");
        assertFalse(MidaLor.friendsManager.isFriendSyncEnabled("Facebook"));
    }

    @Test
    public void externalContactsAreFilteredByWhoPlaysAndInvitedThroughThePlugin() throws Exception {
        // INCLUDE_ALL returns both of Ann's Facebook friends, whether or not they play.
        assertEquals(Set.of("Bob", "Cleo"), names(external(RaveContactsManager.RaveContactsFilter.INCLUDE_ALL)));
        assertNull(ConnectTestSupport.complete(l -> RaveFriends.startFriendSyncFor("Facebook", l)));
        // ONLY_USING_APP keeps Bob, who has a player, while EXCLUDE_USING_APP keeps only Cleo.
        assertEquals(Set.of("Bob"), names(external(RaveContactsManager.RaveContactsFilter.ONLY_USING_APP)));
        List<RaveContact> notPlaying = external(RaveContactsManager.RaveContactsFilter.EXCLUDE_USING_APP);
        assertEquals(Set.of("Cleo"), names(notPlaying));

        RaveContact cleo = notPlaying.get(0);
        // The contact fetched as not playing is invited through the plugin, with the given text as
        // the message.
        assertNull(ConnectTestSupport.complete(l -> MidaLor.contactsManager.inviteToAppVia("Facebook", List.of(cleo), "Come and play", l)));
    }
}
