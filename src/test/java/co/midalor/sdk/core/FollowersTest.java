/*
 * Checks the guest's follower lists against the test server. The SDK follows and unfollows other
 * players, who are registered over HTTP. It refreshes its cached following and followers lists and
 * queries them with filters, ordering and paging. Other players act through direct server calls,
 * so the tests check two things: that SDK changes reach the server, and that changes made by
 * others appear after a refresh.
 */
package co.midalor.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import co.midalor.sdk.internal.plugin.ConnectTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class FollowersTest extends SocialJobTest {

    /**
     * Every test uses the app followers list, and the global key appears only to show that lists
     * stay apart.
     */
    private static final String LIST = RaveFollowers.LIST_KEY_APP_FOLLOWERS;

    /**
     * Runs the query on the SDK's cache and keeps the display names in the order the query returns
     * them, so assertions check ordering too.
     */
    private static List<String> names(RaveRelationship.ListQueryBuilder<RaveFollower> query) {
        List<String> names = new ArrayList<>();
        for (RaveFollower follower : query.get()) {
            names.add(follower.getDisplayName());
        }
        return names;
    }

    /**
     * Refreshes the list before querying, since the query reads only what the last update stored.
     * A failed refresh fails the assertNull.
     */
    private static List<String> following(String list) throws Exception {
        assertNull(ConnectTestSupport.complete(l -> RaveFollowers.updateFollowingList(list, l)));
        return names(RaveFollowers.followingListQuery(list));
    }

    @Test
    public void playersFollowAndUnfollowEachOther() throws Exception {
        OtherPlayer bob = player("display_name", "Bob", "username", "bob");
        OtherPlayer cleo = player("display_name", "Cleo", "username", "cleo");

        assertNull(ConnectTestSupport.complete(l -> RaveFollowers.followUser(LIST, RaveUserReference.byRaveId(bob.raveId), l)));
        assertNull(ConnectTestSupport.complete(l -> RaveFollowers.followUser(LIST, RaveUserReference.byRaveId(cleo.raveId), l)));
        // Cleo follows the guest from her side with a raw server call, so the guest's followers
        // list shows her only after the refresh below.
        cleo.call("POST", "me/follows/" + LIST + "/following", new JSONObject().put("user_uuid", me));
        assertEquals(List.of("Bob", "Cleo"), following(LIST));
        assertNull(ConnectTestSupport.complete(l -> RaveFollowers.updateFollowersList(LIST, l)));
        assertEquals(List.of("Cleo"), names(RaveFollowers.followersListQuery(LIST)));
        assertEquals(List.of("Cleo"), names(RaveFollowers.followingListQuery(LIST)
                .where(RaveRelationship.WHERE.USERNAME).equals("cleo")));
        // LIKE "B%" keeps only Bob, so the descending order just has to work together with the
        // filter.
        assertEquals(List.of("Bob"), names(RaveFollowers.followingListQuery(LIST)
                .where(RaveRelationship.WHERE.DISPLAY_NAME).like("B%").orderBy(RaveRelationship.ORDER_BY.USERNAME_DESC)));
        // Descending display names give Cleo, Bob; offset(1, 5) skips one row and allows up to
        // five, leaving Bob.
        assertEquals(List.of("Bob"), names(RaveFollowers.followingListQuery(LIST)
                .orderBy(RaveRelationship.ORDER_BY.DISPLAY_NAME_DESC).offset(1, 5)));
        // Bob's own server view of his followers holds the guest's uuid, so the SDK follow reached
        // the server.
        assertEquals(me, bob.call("GET", "me/follows/" + LIST + "/followers", null).getJSONArray("users").getJSONObject(0).getString("uuid"));

        // Unfollowing takes a bare Rave id rather than a user reference.
        assertNull(ConnectTestSupport.complete(l -> RaveFollowers.unfollowUser(LIST, bob.raveId, l)));
        assertEquals(List.of("Cleo"), following(LIST));
        // Each list is separate
        assertEquals(List.of(), following(RaveFollowers.LIST_KEY_GLOBAL_FOLLOWERS));
    }

    @Test
    public void aFollowByEmailIsResolvedAndABadIdRefused() throws Exception {
        player("display_name", "Bob", "email", "bob@example.com");
        // The string "bob" is not a Rave id, so unfollowing it is refused with error code 700.
        assertEquals(700, ConnectTestSupport.complete(l -> RaveFollowers.unfollowUser(LIST, "bob", l)).getErrorCode());
        // Following by email works only because Bob was registered with that address for the
        // server to resolve.
        assertNull(ConnectTestSupport.complete(l -> RaveFollowers.followUser(LIST, RaveUserReference.byEmail("bob@example.com"), l)));
        assertEquals(List.of("Bob"), following(LIST));
    }
}
