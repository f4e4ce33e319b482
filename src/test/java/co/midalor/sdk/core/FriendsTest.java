/*
 * Exercises the guest's app friends against the test server. It covers requests sent, taken back,
 * accepted and rejected, request tokens claimed by either side, and friend removal. It also checks
 * the error code each step returns when the current state does not allow it. Other players act
 * through direct server calls and the guest through RaveFriends, and results are read from the
 * cache filled by an explicit refresh. The last test shows that cache answering filtered, sorted
 * and paged queries and surviving a failed refresh.
 */
package co.midalor.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import co.midalor.sdk.MidaLorTestSupport;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.internal.plugin.ConnectTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class FriendsTest extends SocialJobTest {

    /**
     * All requests and friendships use the app friends key, and the global key appears only to
     * show that it stays empty.
     */
    private static final String LIST = RaveFriends.LIST_KEY_APP_FRIENDS;

    /**
     * The username is the lower-cased display name, so "Cleo" gets "cleo", which the username
     * queries rely on.
     */
    private OtherPlayer named(String displayName) throws Exception {
        return player("display_name", displayName, "username", displayName.toLowerCase());
    }

    private static List<String> names(List<? extends RaveUser> users) {
        List<String> names = new ArrayList<>();
        for (RaveUser user : users) {
            names.add(user.getDisplayName());
        }
        return names;
    }

    /**
     * Fetches sent or received requests through a callback and waits for it. An error is stored as
     * null, so the caller fails when it first uses the list.
     */
    private static List<RaveFriendsManager.RaveFriendRequest> requests(boolean sent) throws Exception {
        List<List<RaveFriendsManager.RaveFriendRequest>> result = new ArrayList<>();
        RaveFriendsManager.RaveFriendsRequestListener listener = (list, e) -> result.add(e == null ? list : null);
        if (sent) {
            RaveFriends.fetchSentFriendRequests(LIST, listener);
        } else {
            RaveFriends.fetchReceivedFriendRequests(LIST, listener);
        }
        MidaLorTestSupport.await(() -> !result.isEmpty());
        return result.get(0);
    }

    /**
     * Refreshes the cached list first, since friendsListQuery reads only what the last update
     * stored.
     */
    private static List<String> friends() throws Exception {
        assertNull(ConnectTestSupport.complete(l -> RaveFriends.updateFriendsList(LIST, l)));
        return names(RaveFriends.friendsListQuery(LIST).get());
    }

    @Test
    public void twoPlayersBefriendThroughRequestsAndPartAgain() throws Exception {
        OtherPlayer bob = named("Bob");
        OtherPlayer cleo = named("Cleo");

        // A sent request waits for the other side, and can be taken back
        assertNull(ConnectTestSupport.complete(l -> RaveFriends.sendFriendRequest(LIST, RaveUserReference.byRaveId(bob.raveId), l)));
        // The pending request lists Bob as its user until it is cancelled.
        assertEquals(List.of("Bob"), names(requests(true)));
        assertNull(ConnectTestSupport.complete(l -> RaveFriends.cancelFriendRequest(LIST, bob.raveId, l)));
        assertEquals(0, requests(true).size());

        // Received requests come with their date; one is accepted, one rejected
        bob.call("POST", "me/friends/" + LIST + "/requests", new JSONObject().put("friend_uuid", me));
        // Bob and Cleo each send the guest a request over the server API, and the next assertion
        // expects Bob before Cleo.
        cleo.call("POST", "me/friends/" + LIST + "/requests", new JSONObject().put("friend_uuid", me));
        List<RaveFriendsManager.RaveFriendRequest> received = requests(false);
        assertEquals(List.of("Bob", "Cleo"), names(received));
        assertNotNull(received.get(0).getDate());
        assertNull(ConnectTestSupport.complete(l -> RaveFriends.acceptFriendRequest(LIST, bob.raveId, l)));
        assertNull(ConnectTestSupport.complete(l -> RaveFriends.rejectFriendRequest(LIST, cleo.raveId, l)));
        // Accepting and rejecting both remove the request from the received list, but only the
        // accepted one becomes a friend.
        assertEquals(0, requests(false).size());
        assertEquals(List.of("Bob"), friends());
        // Bob's contacts on the server list the guest, so the friendship holds on both sides.
        assertEquals(me, bob.call("GET", "me/friends/" + LIST + "/contacts", null).getJSONArray("users").getJSONObject(0).getString("uuid"));

        assertNull(ConnectTestSupport.complete(l -> RaveFriends.removeFriend(LIST, bob.raveId, l)));
        assertEquals(List.of(), friends());
        assertEquals(0, bob.call("GET", "me/friends/" + LIST + "/contacts", null).getJSONArray("users").length());
    }

    @Test
    public void aRequestTokenMakesFriendsOfWhoeverClaimsIt() throws Exception {
        OtherPlayer bob = named("Bob");
        // A one-slot array lets the callback store the token. A failure is stored as text so the
        // wait still ends and the claim below fails.
        String[] token = new String[1];
        RaveFriends.createFriendRequestTokenForList(LIST, (t, e) -> token[0] = e == null ? t : "failed: " + e);
        MidaLorTestSupport.await(() -> token[0] != null);
        // Bob claims the guest's token on the server, which makes them friends with no request to
        // accept.
        bob.call("POST", "me/friends/requests/" + token[0] + "/claim", null);
        assertEquals(List.of("Bob"), friends());

        OtherPlayer cleo = named("Cleo");
        // This is the reverse direction: Cleo creates a token and the guest claims it through the
        // SDK.
        String cleosToken = cleo.call("POST", "me/friends/" + LIST + "/requests/token", null).getString("token");
        assertNull(ConnectTestSupport.complete(l -> RaveFriends.claimFriendRequestToken(cleosToken, l)));
        assertEquals(List.of("Bob", "Cleo"), friends());
        // A token is good for one claim
        assertEquals(404, ConnectTestSupport.complete(l -> RaveFriends.claimFriendRequestToken(cleosToken, l)).getErrorCode());
    }

    @Test
    public void requestsFollowTheirStates() throws Exception {
        OtherPlayer bob = named("Bob");

        // Checked before anything is sent
        assertEquals(700, ConnectTestSupport.complete(l -> RaveFriends.acceptFriendRequest(LIST, "not an id", l)).getErrorCode());
        // Nothing to accept, cancel or remove yet
        assertEquals(404, ConnectTestSupport.complete(l -> RaveFriends.acceptFriendRequest(LIST, bob.raveId, l)).getErrorCode());
        // Cancelling or removing when nothing exists also gets 404.
        assertEquals(404, ConnectTestSupport.complete(l -> RaveFriends.cancelFriendRequest(LIST, bob.raveId, l)).getErrorCode());
        assertEquals(404, ConnectTestSupport.complete(l -> RaveFriends.removeFriend(LIST, bob.raveId, l)).getErrorCode());

        assertNull(ConnectTestSupport.complete(l -> RaveFriends.sendFriendRequest(LIST, RaveUserReference.byRaveId(bob.raveId), l)));
        // A second request to the same player while the first is pending gets 409.
        assertEquals(409, ConnectTestSupport.complete(l -> RaveFriends.sendFriendRequest(LIST, RaveUserReference.byRaveId(bob.raveId), l)).getErrorCode());
        // Asking back accepts; the global list is another list
        bob.call("POST", "me/friends/" + LIST + "/requests", new JSONObject().put("friend_uuid", me));
        // Bob's request back matches the guest's pending one, so they become friends without an
        // accept call.
        assertEquals(List.of("Bob"), friends());
        assertNull(ConnectTestSupport.complete(l -> RaveFriends.updateFriendsList(RaveFriends.LIST_KEY_GLOBAL_FRIENDS, l)));
        // After its own refresh the global list is still empty, so friendships belong to one list
        // key.
        assertEquals(0, RaveFriends.friendsListQuery(RaveFriends.LIST_KEY_GLOBAL_FRIENDS).get().size());
    }

    @Test
    public void theCachedListAnswersQueriesAndOutlivesAFailedRefresh() throws Exception {
        // Each new player creates a token that the guest claims, giving four friends. Their
        // usernames sort as bob, cleo, nora, otto, and two display names end in o.
        for (String name : new String[] {"Nora", "Bob", "Otto", "Cleo"}) {
            String token = named(name).call("POST", "me/friends/" + LIST + "/requests/token", null).getString("token");
            assertNull(ConnectTestSupport.complete(l -> RaveFriends.claimFriendRequestToken(token, l)));
        }
        assertEquals(4, friends().size());

        // LIKE "%o" matches Otto and Cleo, and descending display name order puts Otto first.
        assertEquals(List.of("Otto", "Cleo"), names(RaveFriends.friendsListQuery(LIST)
                .where(RaveRelationship.WHERE.DISPLAY_NAME).like("%o").orderBy(RaveRelationship.ORDER_BY.DISPLAY_NAME_DESC).get()));
        assertEquals(List.of("Cleo"), names(RaveFriends.friendsListQuery(LIST).where(RaveRelationship.WHERE.USERNAME).equals("cleo").get()));
        // By username the order is bob, cleo, nora, otto; offset(1, 2) skips one and takes two,
        // giving Cleo and Nora.
        assertEquals(List.of("Cleo", "Nora"), names(RaveFriends.friendsListQuery(LIST)
                .orderBy(RaveRelationship.ORDER_BY.USERNAME).offset(1, 2).get()));
        // Ascending display names start with Bob, and limit(1) keeps only him.
        assertEquals(List.of("Bob"), names(RaveFriends.friendsListQuery(LIST).orderBy(RaveRelationship.ORDER_BY.DISPLAY_NAME).limit(1).get()));

        // Offline, the refresh fails and the cached list stays
        server.stop();
        // With the server stopped the refresh reports an error, yet the query below still reads
        // all four cached friends.
        RaveException error = ConnectTestSupport.complete(l -> RaveFriends.updateFriendsList(LIST, l));
        assertNotNull(error);
        assertEquals(4, RaveFriends.friendsListQuery(LIST).get().size());
    }
}
