/*
 * Drives the groups API controller: creating, changing and deleting groups, listing and searching
 * them, and managing members, roles, blocks, join applications and invites. Every public method
 * starts a controller call and passes its id through bind, which ties the callback set at that
 * moment to the operation; the id is returned so the caller can match the later result. Replies
 * arrive through MyResponseProcessor. Group and list replies are written into the shared
 * RaveMeCache before done. Membership, role, application, invite and block changes are published
 * as bare responses.
 */
package co.midalor.sdk.internal;

import co.midalor.sdk.internal.cache.RaveMeCache;
import co.midalor.sdk.internal.net.action.v2.groups.DeleteGroup;
import co.midalor.sdk.internal.net.action.v2.groups.GetGroupApplications;
import co.midalor.sdk.internal.net.action.v2.groups.GetGroupBlockedUsers;
import co.midalor.sdk.internal.net.action.v2.groups.GetGroupJoinInvites;
import co.midalor.sdk.internal.net.action.v2.groups.GetGroupMember;
import co.midalor.sdk.internal.net.action.v2.groups.GetGroupMembers;
import co.midalor.sdk.internal.net.action.v2.groups.GetGroupResponseEntity;
import co.midalor.sdk.internal.net.action.v2.groups.GetIsUserInGroupResponseEntity;
import co.midalor.sdk.internal.net.action.v2.groups.GroupApplicationsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.groups.GroupBlockedUsersResponseEntity;
import co.midalor.sdk.internal.net.action.v2.groups.GroupInvitesResponseEntity;
import co.midalor.sdk.internal.net.action.v2.groups.GroupMemberResponseEntity;
import co.midalor.sdk.internal.net.action.v2.groups.GroupMembersResponseEntity;
import co.midalor.sdk.internal.net.action.v2.groups.GroupRole;
import co.midalor.sdk.internal.net.action.v2.groups.GroupsApiController;
import co.midalor.sdk.internal.net.action.v2.groups.GroupsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.groups.IGroupsApiResponseProcessor;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;

/**
 * Groups operations: each reply is kept in the cache, then published.
 */
public class RaveGroupsApiManager extends RaveBaseManager<IGroupsApiResponseProcessor, GroupsApiController> {

    private final RaveMeCache mCache;

    /**
     * super installs the processor before mCache is assigned. MyResponseProcessor reads mCache
     * only when a reply arrives, so this order holds as long as the processor does no cache work
     * when it is constructed.
     */
    public RaveGroupsApiManager(RaveSessionMediator sessionMediator, RaveMeCache cache) {
        super(sessionMediator);
        mCache = cache;
    }

    @Override
    public Class<GroupsApiController> getApiController() {
        return GroupsApiController.class;
    }

    @Override
    public IGroupsApiResponseProcessor getResponseProcessor() {
        return new MyResponseProcessor();
    }

    /**
     * Returns the bound operation id at once. The outcome reaches the callback that was set when
     * this ran, even if setOperationCallback is called again before the reply.
     */
    public int createGroup(String key, String displayName, boolean isPrivate, boolean isVisible, boolean isClosed) {
        return bind(getController().createGroup(key, displayName, isPrivate, isVisible, isClosed));
    }

    public int modifyGroup(String key, String displayName, boolean isPrivate, boolean isVisible, boolean isClosed) {
        return bind(getController().modifyGroup(key, displayName, isPrivate, isVisible, isClosed));
    }

    public int deleteGroup(String key) {
        return bind(getController().deleteGroup(key));
    }

    public int getGroup(String key) {
        return bind(getController().getGroup(key));
    }

    public int getGroups() {
        return bind(getController().getGroups());
    }

    public int getGroupsByQuery(String query) {
        return bind(getController().getGroupsByQuery(query));
    }

    public int getMyGroups() {
        return bind(getController().getMyGroups());
    }

    public int getMyGroupsByQuery(String query) {
        return bind(getController().getMyGroupsByQuery(query));
    }

    public int getGroupMembers(String key) {
        return bind(getController().getGroupMembers(key));
    }

    public int getGroupMember(String key, String uuid) {
        return bind(getController().getGroupMember(key, uuid));
    }

    /**
     * Maps to the controller's removeGroupMember call.
     */
    public int revokeGroupMembership(String key, String uuid) {
        return bind(getController().removeGroupMember(key, uuid));
    }

    public int changeGroupMemberRole(String key, String uuid, GroupRole role) {
        return bind(getController().changeGroupMemberRole(key, uuid, role));
    }

    public int getGroupBlockedUsers(String key) {
        return bind(getController().getGroupBlockedUsers(key));
    }

    /**
     * Blocking and unblocking map to the controller's createGroupUserBlock and
     * revokeGroupUserBlock.
     */
    public int blockUserFromGroup(String key, String uuid) {
        return bind(getController().createGroupUserBlock(key, uuid));
    }

    public int unblockUserFromGroup(String key, String uuid) {
        return bind(getController().revokeGroupUserBlock(key, uuid));
    }

    public int getGroupApplications(String key) {
        return bind(getController().getGroupApplications(key));
    }

    public int createGroupApplication(String key, String uuid) {
        return bind(getController().createGroupApplication(key, uuid));
    }

    public int revokeGroupApplication(String key, String uuid) {
        return bind(getController().revokeGroupApplication(key, uuid));
    }

    public int acceptGroupApplication(String key, String uuid) {
        return bind(getController().acceptGroupApplication(key, uuid));
    }

    public int rejectGroupApplication(String key, String uuid) {
        return bind(getController().rejectGroupApplication(key, uuid));
    }

    public int getGroupInvites(String key) {
        return bind(getController().getGroupInvites(key));
    }

    public int createGroupInvite(String key, String uuid) {
        return bind(getController().createGroupInvite(key, uuid));
    }

    public int revokeGroupInvite(String key, String uuid) {
        return bind(getController().revokeGroupInvite(key, uuid));
    }

    /**
     * Rejecting and accepting an invite take only the group key with no user id, unlike the invite
     * calls above.
     */
    public int rejectGroupInvite(String key) {
        return bind(getController().rejectGroupInvite(key));
    }

    public int acceptGroupInvite(String key) {
        return bind(getController().acceptGroupInvite(key));
    }

    public int getIsUserInGroup(String key, String uuid) {
        return bind(getController().getIsUserInGroup(key, uuid));
    }

    public int getMyInvites() {
        return bind(getController().getMyInvites());
    }

    public int getMyApplications() {
        return bind(getController().getMyApplications());
    }

    /**
     * done and publishError look up the callback by the controller's dispatching action id. These
     * handlers must therefore run while their reply is being dispatched, or the result goes to
     * another operation's binding or to the current callback.
     */
    public class MyResponseProcessor implements IGroupsApiResponseProcessor {

        @Override
        public void Error(ErrorEntity error) {
            // Takes the bound callback out of the map, so the operation gets this error and
            // nothing more through that binding. With no binding, the current callback is used.
            publishError(error.getError().getCode(), error.getError().getMessage());
        }

        @Override
        public void CreateGroup(GetGroupResponseEntity response) {
            // Create and modify replies carry a full group, so they reuse GetGroup to cache and
            // publish it.
            GetGroup(response);
        }

        @Override
        public void ModifyGroup(GetGroupResponseEntity response) {
            GetGroup(response);
        }

        @Override
        public void GetGroup(GetGroupResponseEntity response) {
            // The group is saved before done so a callback reading the cache finds it.
            mCache.saveGroup(response.getData().group);
            done(response.getData().group);
        }

        @Override
        public void GetGroups(GroupsResponseEntity response) {
            // The false flag is all that separates this from GetGroupsByQuery, which passes true.
            // How the flag changes the save is up to RaveMeCache.
            mCache.saveGroups(response.getData().groups, false);
            done(response.getData().groups);
        }

        @Override
        public void GetGroupsByQuery(GroupsResponseEntity response) {
            mCache.saveGroups(response.getData().groups, true);
            done(response.getData().groups);
        }

        @Override
        public void GetMyGroups(GroupsResponseEntity response) {
            // Same pattern for the user's own groups: false here, true in GetMyGroupsByQuery.
            mCache.saveMyGroups(response.getData().groups, false);
            done(response.getData().groups);
        }

        @Override
        public void GetMyGroupsByQuery(GroupsResponseEntity response) {
            mCache.saveMyGroups(response.getData().groups, true);
            done(response.getData().groups);
        }

        @Override
        public void DeleteGroup(BaseResponseEntity response, DeleteGroup action) {
            // The reply body holds no group, so the cache is given the DeleteGroup action itself.
            // The callback receives the bare response.
            mCache.deleteGroup(action);
            done(response);
        }

        @Override
        public void GetGroupMembers(GroupMembersResponseEntity response, GetGroupMembers action) {
            // Member, blocked-user, application and invite lists of a group are saved together
            // with the action that requested them, not from the reply alone.
            mCache.saveGroupMembers(response.getData().members, action);
            done(response.getData().members);
        }

        @Override
        public void GetGroupMember(GroupMemberResponseEntity response, GetGroupMember action) {
            mCache.saveGroupMember(response.getData().member, action);
            done(response.getData().member);
        }

        @Override
        public void GetGroupBlockedUsers(GroupBlockedUsersResponseEntity response, GetGroupBlockedUsers action) {
            mCache.saveGroupMemberBlocks(response.getData().users, action);
            done(response.getData().users);
        }

        @Override
        public void GetGroupApplications(GroupApplicationsResponseEntity response, GetGroupApplications action) {
            mCache.saveGroupApplications(response.getData().applications, action);
            done(response.getData().applications);
        }

        @Override
        public void GetGroupJoinInvites(GroupInvitesResponseEntity response, GetGroupJoinInvites action) {
            mCache.saveGroupJoinInvites(response.getData().invites, action);
            done(response.getData().invites);
        }

        @Override
        public void GetMyGroupInvites(GroupInvitesResponseEntity response) {
            // The user's own invites and applications are saved without an action, unlike the
            // per-group lists above.
            mCache.saveMyGroupInvites(response.getData().invites);
            done(response.getData().invites);
        }

        @Override
        public void GetMyGroupApplications(GroupApplicationsResponseEntity response) {
            mCache.saveMyGroupApplications(response.getData().applications);
            done(response.getData().applications);
        }

        @Override
        public void GetIsUserInGroup(GetIsUserInGroupResponseEntity response) {
            // Not cached; the callback gets the response data as is.
            done(response.getData());
        }

        @Override
        public void RemoveGroupMember(BaseResponseEntity response) {
            // Role, membership, application, invite and block changes publish the bare
            // BaseResponseEntity and leave the cache as it is. Cached lists stay as last fetched
            // until they are loaded again.
            done(response);
        }

        @Override
        public void ChangeGroupMemberRole(BaseResponseEntity response) {
            done(response);
        }

        @Override
        public void CreateGroupApplication(BaseResponseEntity response) {
            done(response);
        }

        @Override
        public void RevokeGroupApplication(BaseResponseEntity response) {
            done(response);
        }

        @Override
        public void AcceptGroupApplication(BaseResponseEntity response) {
            done(response);
        }

        @Override
        public void RejectGroupApplication(BaseResponseEntity response) {
            done(response);
        }

        @Override
        public void CreateGroupInvite(BaseResponseEntity response) {
            done(response);
        }

        @Override
        public void RevokeGroupInvite(BaseResponseEntity response) {
            done(response);
        }

        @Override
        public void AcceptGroupInvite(BaseResponseEntity response) {
            done(response);
        }

        @Override
        public void CreateGroupUserBlock(BaseResponseEntity response) {
            done(response);
        }

        @Override
        public void RevokeGroupUserBlock(BaseResponseEntity response) {
            done(response);
        }
    }
}
