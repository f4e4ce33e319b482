/*
 * Declares one callback per groups action, into which the reply parsed for that action is
 * delivered, and Error for failures given as an ErrorEntity. Replies that carry a group use
 * GetGroupResponseEntity, including ModifyGroup, whose PUT declares that same reply class. The
 * list queries share GroupsResponseEntity, and actions that only report status take
 * BaseResponseEntity. Callbacks that also take the action let a handler read back the request that
 * produced the reply.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;

/**
 * Gets the replies of the groups actions, each in the method named after its action; the ones on
 * one group also get the action.
 */
public interface IGroupsApiResponseProcessor {

    void Error(ErrorEntity error);

    void CreateGroup(GetGroupResponseEntity response);

    void ModifyGroup(GetGroupResponseEntity response);

    void GetGroup(GetGroupResponseEntity response);

    void GetGroups(GroupsResponseEntity response);

    void GetGroupsByQuery(GroupsResponseEntity response);

    void GetMyGroups(GroupsResponseEntity response);

    void GetMyGroupsByQuery(GroupsResponseEntity response);

    /**
     * Unlike the status-only callbacks further down, this one also gets the DeleteGroup action, so
     * the handler is not left with a BaseResponseEntity alone that names no group.
     */
    void DeleteGroup(BaseResponseEntity response, DeleteGroup action);

    void GetGroupMembers(GroupMembersResponseEntity response, GetGroupMembers action);

    void GetGroupMember(GroupMemberResponseEntity response, GetGroupMember action);

    void GetGroupBlockedUsers(GroupBlockedUsersResponseEntity response, GetGroupBlockedUsers action);

    void GetGroupApplications(GroupApplicationsResponseEntity response, GetGroupApplications action);

    void GetGroupJoinInvites(GroupInvitesResponseEntity response, GetGroupJoinInvites action);

    void GetMyGroupInvites(GroupInvitesResponseEntity response);

    void GetMyGroupApplications(GroupApplicationsResponseEntity response);

    void GetIsUserInGroup(GetIsUserInGroupResponseEntity response);

    void RemoveGroupMember(BaseResponseEntity response);

    void ChangeGroupMemberRole(BaseResponseEntity response);

    void CreateGroupApplication(BaseResponseEntity response);

    void RevokeGroupApplication(BaseResponseEntity response);

    void AcceptGroupApplication(BaseResponseEntity response);

    void RejectGroupApplication(BaseResponseEntity response);

    void CreateGroupInvite(BaseResponseEntity response);

    void RevokeGroupInvite(BaseResponseEntity response);

    void AcceptGroupInvite(BaseResponseEntity response);

    void CreateGroupUserBlock(BaseResponseEntity response);

    void RevokeGroupUserBlock(BaseResponseEntity response);
}
