/*
 * Declares one int-returning call for each groups operation. Calls are keyed by the group key and,
 * when they act on one user, also by that user's uuid. The calls for the player's own lists take
 * no key at all, and getScheduledActionId takes an action that is already built.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.IAction;

public interface IGroupsApiController {

    int getScheduledActionId(IAction<?> action);

    int getGroup(String key);

    int getGroups();

    int getGroupsByQuery(String query);

    int getMyGroups();

    int getMyGroupsByQuery(String query);

    /**
     * createGroup and modifyGroup take the same five values: the key, the display name and three
     * flags.
     */
    int createGroup(String key, String displayName, boolean isPrivate, boolean isVisible, boolean isClosed);

    int modifyGroup(String key, String displayName, boolean isPrivate, boolean isVisible, boolean isClosed);

    int deleteGroup(String key);

    int getGroupMembers(String key);

    int getGroupMember(String key, String uuid);

    int removeGroupMember(String key, String uuid);

    /**
     * role is a GroupRole constant, ordered from NON_MEMBER, the lowest, to OWNER, the highest.
     */
    int changeGroupMemberRole(String key, String uuid, GroupRole role);

    int getGroupBlockedUsers(String key);

    int getGroupApplications(String key);

    int createGroupApplication(String key, String uuid);

    int revokeGroupApplication(String key, String uuid);

    int acceptGroupApplication(String key, String uuid);

    int rejectGroupApplication(String key, String uuid);

    int getGroupInvites(String key);

    int createGroupInvite(String key, String uuid);

    int revokeGroupInvite(String key, String uuid);

    /**
     * This call and acceptGroupInvite take no uuid; the AcceptGroupInvite pattern uses only the
     * key.
     */
    int rejectGroupInvite(String key);

    int acceptGroupInvite(String key);

    int createGroupUserBlock(String key, String uuid);

    int revokeGroupUserBlock(String key, String uuid);

    int getIsUserInGroup(String key, String uuid);

    int getMyInvites();

    int getMyApplications();
}
