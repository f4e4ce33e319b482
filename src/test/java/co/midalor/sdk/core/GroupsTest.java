/*
 * Tests groups through RaveGroups against the test server, with Bob and Cleo registered as other
 * players before each test. In one test the guest owns a group and handles applications, roles,
 * invites, blocks, membership, edits, search and deletion. In another it applies to and is invited
 * into groups that others own. A third shows the role checks that refuse changes. Most SDK calls
 * come in pairs, an action and then an update call, because each getter reads the cache that its
 * update call refreshes.
 */
package co.midalor.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import co.midalor.sdk.MidaLorTestSupport;
import co.midalor.sdk.internal.net.action.v2.groups.GroupRole;
import co.midalor.sdk.internal.plugin.ConnectTestSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class GroupsTest extends SocialJobTest {

    /**
     * meetPlayers registers these fresh for each test, so every test starts with two players who
     * belong to no group.
     */
    private OtherPlayer bob;
    private OtherPlayer cleo;

    @Before
    public void meetPlayers() throws Exception {
        bob = player("display_name", "Bob");
        cleo = player("display_name", "Cleo");
    }

    /**
     * Asks for a user's role in a group through a callback and waits for the answer. An error is
     * stored instead of a role, so the cast throws ClassCastException and fails the test.
     */
    private static GroupRole role(String key, String raveId) throws Exception {
        List<Object> result = new ArrayList<>();
        RaveGroups.isUserInGroup(key, raveId, (role, e) -> result.add(e == null ? role : e));
        MidaLorTestSupport.await(() -> !result.isEmpty());
        return (GroupRole) result.get(0);
    }

    /**
     * Sorts the names before printing them, so expected strings such as "[Bob, Cleo]" do not
     * depend on the order the server returns.
     */
    private static <T> String names(List<T> results, Function<T, String> name) {
        return results.stream().map(name).sorted().toList().toString();
    }

    /**
     * Another player creates a visible group on the server. With isPrivate false, applicants join
     * at once, as eachChangeNeedsItsRole shows.
     */
    private static void create(OtherPlayer owner, String key, boolean isPrivate) throws Exception {
        owner.call("POST", "groups", new JSONObject().put("key", key).put("is_private", isPrivate).put("is_visible", true));
    }

    @Test
    public void theOwnerRunsAPrivateGroup() throws Exception {
        // The guest becomes owner of "chess", which the test name calls private; below,
        // applications to it wait for the owner.
        assertNull(ConnectTestSupport.complete(l -> RaveGroups.createGroup("chess", "Chess club", true, true, false, l)));
        assertNull(ConnectTestSupport.complete(RaveGroups::updateMyGroups));
        assertEquals(1, RaveGroups.getMyGroups().size());
        assertNotNull(RaveGroups.getGroup("chess"));

        // Applications wait for the owner
        bob.call("POST", "groups/chess/applications", null);
        cleo.call("POST", "groups/chess/applications", null);
        assertNull(ConnectTestSupport.complete(l -> RaveGroups.updateGroupApplications("chess", l)));
        // The applications show up only after updateGroupApplications refreshes the cache.
        assertEquals("[Bob, Cleo]", names(RaveGroups.getGroupApplications("chess"), RaveGroupApplication::getDisplayName));
        assertNull(ConnectTestSupport.complete(l -> RaveGroups.acceptGroupApplication("chess", bob.raveId, l)));
        assertNull(ConnectTestSupport.complete(l -> RaveGroups.rejectGroupApplication("chess", cleo.raveId, l)));
        assertNull(ConnectTestSupport.complete(l -> RaveGroups.updateGroupApplications("chess", l)));
        assertEquals(0, RaveGroups.getGroupApplications("chess").size());
        // Acceptance makes Bob a plain member, while the rejected Cleo stays a non-member.
        assertEquals(GroupRole.USER, role("chess", bob.raveId));
        assertEquals(GroupRole.NON_MEMBER, role("chess", cleo.raveId));

        assertNull(ConnectTestSupport.complete(l -> RaveGroups.changeUserRoleForGroup("chess", bob.raveId, GroupRole.MODERATOR, l)));
        // The new role reaches the cache only through updateGroupMember, and getGroupMember reads
        // that cache.
        assertNull(ConnectTestSupport.complete(l -> RaveGroups.updateGroupMember("chess", bob.raveId, l)));
        RaveGroupMember member = RaveGroups.getGroupMember("chess", bob.raveId);
        assertEquals(bob.raveId + " Bob MODERATOR", member.getRaveId() + " " + member.getDisplayName() + " " + member.getRole());
        // Bob's own server view confirms the role as a string in the server's JSON.
        assertEquals("MODERATOR", bob.call("GET", "groups/chess/members/" + bob.raveId, null).getJSONObject("member").getString("role"));

        assertNull(ConnectTestSupport.complete(l -> RaveGroups.createGroupInvite("chess", cleo.raveId, l)));
        assertNull(ConnectTestSupport.complete(l -> RaveGroups.updateGroupInvites("chess", l)));
        assertEquals(1, RaveGroups.getGroupInvites("chess").size());
        // After the invite is revoked, Cleo is blocked and then unblocked. The invite list is
        // checked only at the end, where it is empty.
        assertNull(ConnectTestSupport.complete(l -> RaveGroups.revokeGroupInvite("chess", cleo.raveId, l)));
        assertNull(ConnectTestSupport.complete(l -> RaveGroups.blockUserFromGroup("chess", cleo.raveId, l)));
        assertNull(ConnectTestSupport.complete(l -> RaveGroups.updateGroupBlockedUsers("chess", l)));
        assertEquals(1, RaveGroups.getGroupBlockedUsers("chess").size());
        assertNull(ConnectTestSupport.complete(l -> RaveGroups.unblockUserFromGroup("chess", cleo.raveId, l)));
        assertNull(ConnectTestSupport.complete(l -> RaveGroups.updateGroupBlockedUsers("chess", l)));
        assertEquals(0, RaveGroups.getGroupBlockedUsers("chess").size());
        assertNull(ConnectTestSupport.complete(l -> RaveGroups.updateGroupInvites("chess", l)));
        assertEquals(0, RaveGroups.getGroupInvites("chess").size());

        assertNull(ConnectTestSupport.complete(l -> RaveGroups.revokeGroupMembership("chess", bob.raveId, l)));
        assertNull(ConnectTestSupport.complete(l -> RaveGroups.updateGroupMembers("chess", l)));
        // With Bob's membership revoked, only the owner is left, so the count is one.
        assertEquals(1, RaveGroups.getGroupMembers("chess").size());

        assertNull(ConnectTestSupport.complete(l -> RaveGroups.modifyGroup("chess", "Chess and go", true, true, false, l)));
        // The search text differs in case from the stored name and from the text the getter is
        // given, and it still finds the renamed group.
        assertNull(ConnectTestSupport.complete(l -> RaveGroups.updateGroupsByQuery("AND GO", l)));
        assertEquals("[Chess and go]", names(RaveGroups.getGroupsByQuery("and go"), RaveGroup::getDisplayName));
        assertNull(ConnectTestSupport.complete(l -> RaveGroups.deleteGroup("chess", l)));
        // Deleting drops the group from the cache at once, and refreshing it afterwards gets 404.
        assertNull(RaveGroups.getGroup("chess"));
        assertEquals(404, ConnectTestSupport.complete(l -> RaveGroups.updateGroup("chess", l)).getErrorCode());
    }

    @Test
    public void thePlayerAppliesToAndIsInvitedIntoOtherGroups() throws Exception {
        create(bob, "go", true);
        create(cleo, "poker", true);
        // Applying to Bob's private go group leaves a pending application, which is listed until
        // revoked.
        assertNull(ConnectTestSupport.complete(l -> RaveGroups.createGroupApplication("go", l)));
        assertNull(ConnectTestSupport.complete(RaveGroups::updateMyApplications));
        assertEquals(1, RaveGroups.getMyApplications().size());
        assertNull(ConnectTestSupport.complete(l -> RaveGroups.revokeGroupApplication("go", l)));
        assertNull(ConnectTestSupport.complete(RaveGroups::updateMyApplications));
        assertEquals(0, RaveGroups.getMyApplications().size());

        // Bob and Cleo invite the guest on the server, and updateMyInvites brings in both invites.
        bob.call("POST", "groups/go/invites/" + me, null);
        cleo.call("POST", "groups/poker/invites/" + me, null);
        assertNull(ConnectTestSupport.complete(RaveGroups::updateMyInvites));
        assertEquals(2, RaveGroups.getMyInvites().size());
        assertNull(ConnectTestSupport.complete(l -> RaveGroups.acceptGroupInvite("poker", l)));
        assertNull(ConnectTestSupport.complete(l -> RaveGroups.rejectGroupInvite("go", l)));
        assertNull(ConnectTestSupport.complete(RaveGroups::updateMyInvites));
        assertEquals(0, RaveGroups.getMyInvites().size());
        // Accepting makes the guest a member of poker, while rejecting leaves it outside go.
        assertEquals(GroupRole.USER, role("poker", me));
        assertEquals(GroupRole.NON_MEMBER, role("go", me));

        assertNull(ConnectTestSupport.complete(RaveGroups::updateMyGroups));
        assertEquals(1, RaveGroups.getMyGroups().size());
        // The list of all groups holds both visible groups, while my groups held only poker.
        assertNull(ConnectTestSupport.complete(RaveGroups::updateGroups));
        assertEquals(2, RaveGroups.getGroups().size());
    }

    @Test
    public void eachChangeNeedsItsRole() throws Exception {
        // Bob's group is created with isPrivate false, so the guest's application makes it a
        // member at once.
        create(bob, "dice", false);
        // An open group takes an applicant at once
        assertNull(ConnectTestSupport.complete(l -> RaveGroups.createGroupApplication("dice", l)));
        // Cleo joins too, giving the guest a member to try to block, promote and remove.
        cleo.call("POST", "groups/dice/applications", null);
        assertEquals(GroupRole.USER, role("dice", me));

        // As a plain member the guest may not block, read applications or change roles, and each
        // attempt gets 403.
        assertEquals(403, ConnectTestSupport.complete(l -> RaveGroups.blockUserFromGroup("dice", cleo.raveId, l)).getErrorCode());
        assertEquals(403, ConnectTestSupport.complete(l -> RaveGroups.updateGroupApplications("dice", l)).getErrorCode());
        assertEquals(403, ConnectTestSupport.complete(l -> RaveGroups.changeUserRoleForGroup("dice", cleo.raveId, GroupRole.MODERATOR, l)).getErrorCode());

        // A moderator raises members to moderator and no further, and removes no owner
        bob.call("PUT", "groups/dice/change_role/" + me, new JSONObject().put("role", "MODERATOR"));
        assertEquals(403, ConnectTestSupport.complete(l -> RaveGroups.changeUserRoleForGroup("dice", cleo.raveId, GroupRole.ADMIN, l)).getErrorCode());
        assertNull(ConnectTestSupport.complete(l -> RaveGroups.changeUserRoleForGroup("dice", cleo.raveId, GroupRole.MODERATOR, l)));
        // Removing Cleo, now a moderator like the guest, is refused. So are removing the owner Bob
        // and deleting the group.
        assertEquals(403, ConnectTestSupport.complete(l -> RaveGroups.revokeGroupMembership("dice", cleo.raveId, l)).getErrorCode());
        assertEquals(403, ConnectTestSupport.complete(l -> RaveGroups.revokeGroupMembership("dice", bob.raveId, l)).getErrorCode());
        assertEquals(403, ConnectTestSupport.complete(l -> RaveGroups.deleteGroup("dice", l)).getErrorCode());

        // Anyone leaves by themselves
        assertNull(ConnectTestSupport.complete(l -> RaveGroups.revokeGroupMembership("dice", me, l)));
        // Revoking its own membership works even though removing others did not, and it leaves the
        // guest a non-member.
        assertEquals(GroupRole.NON_MEMBER, role("dice", me));
    }
}
