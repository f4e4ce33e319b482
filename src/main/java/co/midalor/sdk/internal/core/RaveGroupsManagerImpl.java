/*
 * Gives callers the SDK's group operations along two paths. Read methods load groups, members,
 * applications, invites or blocks from the cache held by the me-manager and wrap each record in a
 * public Impl type. The other methods send a request through the groups API manager, and most of
 * them report only completion to their listener. Each request method checks initialization,
 * registers a callback built from the caller's listener, and only then starts the request.
 * isUserInGroup is the one request with its own callback, and it turns the response into a
 * GroupRole.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveGroup;
import co.midalor.sdk.core.RaveGroupApplication;
import co.midalor.sdk.core.RaveGroupInvite;
import co.midalor.sdk.core.RaveGroupMember;
import co.midalor.sdk.core.RaveGroupMemberBlock;
import co.midalor.sdk.core.RaveGroupsManager;
import co.midalor.sdk.internal.IOperationManager;
import co.midalor.sdk.internal.cache.RaveMeCache;
import co.midalor.sdk.internal.dao.Group;
import co.midalor.sdk.internal.dao.GroupApplication;
import co.midalor.sdk.internal.dao.GroupInvite;
import co.midalor.sdk.internal.dao.GroupMember;
import co.midalor.sdk.internal.dao.GroupMemberBlock;
import co.midalor.sdk.internal.net.action.v2.groups.GetIsUserInGroupResponseEntity;
import co.midalor.sdk.internal.net.action.v2.groups.GroupRole;

import java.util.ArrayList;
import java.util.List;

/**
 * Declares no fields beyond TAG and reaches the SDK only through the static MidaLor manager, so
 * any instance works on the same groups API manager and cache.
 */
public class RaveGroupsManagerImpl extends RaveCoreSupport implements RaveGroupsManager
{
    /**
     * Passed to createCompletionCallback and callSafely along with each listener.
     */
    private static final String TAG = "RaveGroupsManager";

    public RaveGroupsManagerImpl( Context context )
    {
        super( context );
    }

    @Override
    public void createGroup( String name, RaveCompletionListener completionListener )
    {
        // Short form of createGroup with no notes. It creates a non-private group (privateGroup
        // false) that is unrestricted and shows its members.
        createGroup( name, null, false, true, true, completionListener );
    }

    @Override
    public void createGroup( String name,
                             String notes,
                             boolean privateGroup,
                             boolean unrestricted,
                             boolean showMembers,
                             RaveCompletionListener completionListener )
    {
        assertInitialized();
        // The callback is registered before the request on the next line starts, so the listener
        // is attached by the time the request can report.
        MidaLor.getManager().getGroupsApiManager().setOperationCallback( createCompletionCallback( TAG, completionListener ) );
        // The flags go to the API manager unchanged. The method is void, so the new group's key is
        // not handed back; the listener learns only whether the call completed.
        MidaLor.getManager().getGroupsApiManager().createGroup( name, notes, privateGroup, unrestricted, showMembers );
    }

    @Override
    public void modifyGroup( String key,
                             String notes,
                             boolean privateGroup,
                             boolean unrestricted,
                             boolean showMembers,
                             RaveCompletionListener completionListener )
    {
        assertInitialized();
        MidaLor.getManager().getGroupsApiManager().setOperationCallback( createCompletionCallback( TAG, completionListener ) );
        // Takes the same flag set as createGroup but addresses an existing group by key. No name
        // is sent, so a group's name cannot be changed through this call.
        MidaLor.getManager().getGroupsApiManager().modifyGroup( key, notes, privateGroup, unrestricted, showMembers );
    }

    @Override
    public void updateGroup( String key, RaveCompletionListener completionListener )
    {
        assertInitialized();
        MidaLor.getManager().getGroupsApiManager().setOperationCallback( createCompletionCallback( TAG, completionListener ) );
        // Despite the method's name, this issues a get request for the single group identified by
        // key.
        MidaLor.getManager().getGroupsApiManager().getGroup( key );
    }

    @Override
    public void deleteGroup( String key, RaveCompletionListener completionListener )
    {
        assertInitialized();
        MidaLor.getManager().getGroupsApiManager().setOperationCallback( createCompletionCallback( TAG, completionListener ) );
        MidaLor.getManager().getGroupsApiManager().deleteGroup( key );
    }

    @Override
    public RaveGroup getGroup( String key )
    {
        assertInitialized();
        // Checks the cache only. A key with no cached record maps to null here rather than to an
        // exception.
        Group group = MidaLor.getManager().getMeManager().getCache().loadGroupByKey( key );
        return group == null ? null : new RaveGroupImpl( group );
    }

    @Override
    public List<RaveGroup> getGroups()
    {
        assertInitialized();
        RaveMeCache cache = MidaLor.getManager().getMeManager().getCache();
        // The cache's list is copied into a new ArrayList, one RaveGroupImpl per Group in the same
        // order. Changing the returned list therefore leaves the cache's list alone, and an empty
        // cache list gives an empty result.
        List<Group> groups = cache.loadGroups();
        List<RaveGroup> result = new ArrayList<RaveGroup>();
        for ( Group group : groups )
            result.add( new RaveGroupImpl( group ) );
        return result;
    }

    @Override
    public void updateGroups( RaveCompletionListener completionListener )
    {
        assertInitialized();
        MidaLor.getManager().getGroupsApiManager().setOperationCallback( createCompletionCallback( TAG, completionListener ) );
        // Bulk counterpart of updateGroup: one request for the group list instead of a single key.
        MidaLor.getManager().getGroupsApiManager().getGroups();
    }

    @Override
    public List<RaveGroup> getGroupsByQuery( String query )
    {
        assertInitialized();
        RaveMeCache cache = MidaLor.getManager().getMeManager().getCache();
        // The query string goes to the cache unchanged; how it is matched is decided by
        // loadGroupsByQuery.
        List<Group> groups = cache.loadGroupsByQuery( query );
        List<RaveGroup> result = new ArrayList<RaveGroup>();
        for ( Group group : groups )
            result.add( new RaveGroupImpl( group ) );
        return result;
    }

    @Override
    public void updateGroupsByQuery( String query, RaveCompletionListener completionListener )
    {
        assertInitialized();
        MidaLor.getManager().getGroupsApiManager().setOperationCallback( createCompletionCallback( TAG, completionListener ) );
        // The same query string is sent unchanged with the request.
        MidaLor.getManager().getGroupsApiManager().getGroupsByQuery( query );
    }

    @Override
    public List<RaveGroup> getMyGroups()
    {
        assertInitialized();
        RaveMeCache cache = MidaLor.getManager().getMeManager().getCache();
        // Restricted to the current user's groups as returned by loadMyGroups; wrapping follows
        // getGroups.
        List<Group> groups = cache.loadMyGroups();
        List<RaveGroup> result = new ArrayList<RaveGroup>();
        for ( Group group : groups )
            result.add( new RaveGroupImpl( group ) );
        return result;
    }

    @Override
    public void updateMyGroups( RaveCompletionListener completionListener )
    {
        assertInitialized();
        MidaLor.getManager().getGroupsApiManager().setOperationCallback( createCompletionCallback( TAG, completionListener ) );
        MidaLor.getManager().getGroupsApiManager().getMyGroups();
    }

    @Override
    public List<RaveGroup> getMyGroupsByQuery( String query )
    {
        assertInitialized();
        RaveMeCache cache = MidaLor.getManager().getMeManager().getCache();
        // Combines the two filters above: only the user's own groups that also match the query.
        List<Group> groups = cache.loadMyGroupsByQuery( query );
        List<RaveGroup> result = new ArrayList<RaveGroup>();
        for ( Group group : groups )
            result.add( new RaveGroupImpl( group ) );
        return result;
    }

    @Override
    public void updateMyGroupsByQuery( String query, RaveCompletionListener completionListener )
    {
        assertInitialized();
        MidaLor.getManager().getGroupsApiManager().setOperationCallback( createCompletionCallback( TAG, completionListener ) );
        MidaLor.getManager().getGroupsApiManager().getMyGroupsByQuery( query );
    }

    @Override
    public List<RaveGroupMember> getGroupMembers( String groupID )
    {
        // This read, like the application, invite, block and single-member reads below, goes
        // straight to the cache without calling assertInitialized first.
        RaveMeCache cache = MidaLor.getManager().getMeManager().getCache();
        List<GroupMember> groupMemberList = cache.loadGroupMembers( groupID );
        List<RaveGroupMember> groupMember = new ArrayList<RaveGroupMember>();

        for ( GroupMember member : groupMemberList )
            groupMember.add( new RaveGroupMemberImpl( member ) );

        return groupMember;
    }

    @Override
    public void updateGroupMembers( String key, RaveCompletionListener completionListener )
    {
        assertInitialized();
        MidaLor.getManager().getGroupsApiManager().setOperationCallback( createCompletionCallback( TAG, completionListener ) );
        MidaLor.getManager().getGroupsApiManager().getGroupMembers( key );
    }

    @Override
    public void revokeGroupMembership( String groupKey, String userId, RaveCompletionListener completionListener )
    {
        assertInitialized();
        MidaLor.getManager().getGroupsApiManager().setOperationCallback( createCompletionCallback( TAG, completionListener ) );
        // The caller names the user to remove, unlike createGroupApplication and
        // revokeGroupApplication, which always use the current user.
        MidaLor.getManager().getGroupsApiManager().revokeGroupMembership( groupKey, userId );

    }

    @Override
    public void changeGroupMemberRole( String groupKey, String userId, GroupRole role, RaveCompletionListener completionListener ) {
        assertInitialized();
        MidaLor.getManager().getGroupsApiManager().setOperationCallback( createCompletionCallback( TAG, completionListener ) );
        // role is the GroupRole enum from the groups net package and is passed on as-is.
        MidaLor.getManager().getGroupsApiManager().changeGroupMemberRole( groupKey, userId, role );
    }

    @Override
    public void createGroupApplication( String groupId, RaveCompletionListener completionListener )
    {
        assertInitialized();
        MidaLor.getManager().getGroupsApiManager().setOperationCallback( createCompletionCallback( TAG, completionListener ) );
        // The applicant is always the current user's Rave ID, so MidaLor.getCurrentUser() must
        // return a user before this is called.
        MidaLor.getManager().getGroupsApiManager().createGroupApplication( groupId, MidaLor.getCurrentUser().getRaveId() );

    }

    @Override
    public void revokeGroupApplication( String groupId, RaveCompletionListener completionListener )
    {
        assertInitialized();
        MidaLor.getManager().getGroupsApiManager().setOperationCallback( createCompletionCallback( TAG, completionListener ) );
        // Withdraws the current user's own application, taking the Rave ID from
        // MidaLor.getCurrentUser() as createGroupApplication does; another user cannot be named
        // here.
        MidaLor.getManager().getGroupsApiManager().revokeGroupApplication( groupId, MidaLor.getCurrentUser().getRaveId() );
    }

    @Override
    public List<RaveGroupApplication> getGroupApplications( String key )
    {
        RaveMeCache cache = MidaLor.getManager().getMeManager().getCache();
        // Applications for one group, looked up by key; getMyApplications instead reads the
        // current user's own applications.
        List<GroupApplication> groupAppList = cache.loadGroupApplications( key );
        List<RaveGroupApplication> groupApp = new ArrayList<RaveGroupApplication>();

        for( GroupApplication groupApplication : groupAppList )
            groupApp.add( new RaveGroupApplicationImpl( groupApplication ) );

        return groupApp;
    }

    @Override
    public void updateGroupApplications( String key, RaveCompletionListener completionListener )
    {
        assertInitialized();
        MidaLor.getManager().getGroupsApiManager().setOperationCallback( createCompletionCallback( TAG, completionListener ) );
        MidaLor.getManager().getGroupsApiManager().getGroupApplications( key );
    }

    @Override
    public void acceptGroupApplication( String groupId, String userId, RaveCompletionListener completionListener )
    {
        assertInitialized();
        MidaLor.getManager().getGroupsApiManager().setOperationCallback( createCompletionCallback( TAG, completionListener ) );
        // userId is the applicant being accepted, not the current user; rejectGroupApplication
        // takes the same pair of arguments.
        MidaLor.getManager().getGroupsApiManager().acceptGroupApplication( groupId, userId );
    }

    @Override
    public void rejectGroupApplication( String groupId, String userId, RaveCompletionListener completionListener )
    {
        assertInitialized();
        MidaLor.getManager().getGroupsApiManager().setOperationCallback( createCompletionCallback( TAG, completionListener ) );
        MidaLor.getManager().getGroupsApiManager().rejectGroupApplication( groupId, userId );
    }

    @Override
    public List<RaveGroupApplication> getMyApplications()
    {
        RaveMeCache cache = MidaLor.getManager().getMeManager().getCache();
        // Only pending applications are loaded, as the cache method's name states, so applications
        // that have already been decided are not listed.
        List<GroupApplication> groupAppList = cache.loadMyPendingGroupApplications();
        List<RaveGroupApplication> groupApp = new ArrayList<RaveGroupApplication>();

        for( GroupApplication groupApplication : groupAppList )
            groupApp.add( new RaveGroupApplicationImpl( groupApplication ) );

        return groupApp;
    }

    @Override
    public void updateMyApplications( RaveCompletionListener completionListener )
    {
        assertInitialized();
        MidaLor.getManager().getGroupsApiManager().setOperationCallback( createCompletionCallback( TAG, completionListener ) );
        MidaLor.getManager().getGroupsApiManager().getMyApplications();
    }

    @Override
    public List<RaveGroupInvite> getGroupInvites( String key )
    {
        RaveMeCache cache = MidaLor.getManager().getMeManager().getCache();
        List<GroupInvite> groupInvList = cache.loadGroupInvites( key );
        List<RaveGroupInvite> groupInv = new ArrayList<RaveGroupInvite>();

        for( GroupInvite groupInvite : groupInvList )
            groupInv.add( new RaveGroupInviteImpl( groupInvite ) );

        return groupInv;
    }

    @Override
    public void updateGroupInvites( String key, RaveCompletionListener completionListener )
    {
        assertInitialized();
        MidaLor.getManager().getGroupsApiManager().setOperationCallback( createCompletionCallback( TAG, completionListener ) );
        MidaLor.getManager().getGroupsApiManager().getGroupInvites( key );
    }

    @Override
    public void createGroupInvite( String groupKey, String userIds, RaveCompletionListener completionListener )
    {
        assertInitialized();
        MidaLor.getManager().getGroupsApiManager().setOperationCallback( createCompletionCallback( TAG, completionListener ) );
        // userIds is a single String passed straight through; any splitting or format is left to
        // the API manager.
        MidaLor.getManager().getGroupsApiManager().createGroupInvite( groupKey, userIds );
    }

    @Override
    public void acceptGroupInvite( String groupKey, RaveCompletionListener completionListener )
    {
        assertInitialized();
        MidaLor.getManager().getGroupsApiManager().setOperationCallback( createCompletionCallback( TAG, completionListener ) );
        // Acts on the invite to groupKey without an invite code. revokeGroupInvite, by contrast,
        // identifies the invite by inviteCode.
        MidaLor.getManager().getGroupsApiManager().acceptGroupInvite( groupKey );
    }

    @Override
    public void rejectGroupInvite( String groupKey, RaveCompletionListener completionListener )
    {
        assertInitialized();
        MidaLor.getManager().getGroupsApiManager().setOperationCallback( createCompletionCallback( TAG, completionListener ) );
        MidaLor.getManager().getGroupsApiManager().rejectGroupInvite( groupKey );
    }

    @Override
    public void revokeGroupInvite( String groupKey, String inviteCode, RaveCompletionListener completionListener )
    {
        assertInitialized();
        MidaLor.getManager().getGroupsApiManager().setOperationCallback( createCompletionCallback( TAG, completionListener ) );
        MidaLor.getManager().getGroupsApiManager().revokeGroupInvite( groupKey, inviteCode );
    }

    @Override
    public List<RaveGroupInvite> getMyInvites()
    {
        RaveMeCache cache = MidaLor.getManager().getMeManager().getCache();
        List<GroupInvite> groupInvList = cache.loadMyGroupInvites();
        List<RaveGroupInvite> groupInv = new ArrayList<RaveGroupInvite>();

        for( GroupInvite groupInvite : groupInvList )
            groupInv.add( new RaveGroupInviteImpl( groupInvite ) );

        return groupInv;
    }

    @Override
    public void updateMyInvites( RaveCompletionListener completionListener )
    {
        assertInitialized();
        MidaLor.getManager().getGroupsApiManager().setOperationCallback( createCompletionCallback( TAG, completionListener ) );
        MidaLor.getManager().getGroupsApiManager().getMyInvites();
    }

    @Override
    public List<RaveGroupMemberBlock> getGroupBlockedUsers( String key )
    {
        RaveMeCache cache = MidaLor.getManager().getMeManager().getCache();
        // Despite the groupApp names, these entries are GroupMemberBlock records and are wrapped
        // as RaveGroupMemberBlockImpl.
        List<GroupMemberBlock> groupAppList = cache.loadGroupBlockedMembers( key );
        List<RaveGroupMemberBlock> groupApp = new ArrayList<RaveGroupMemberBlock>();

        for( GroupMemberBlock groupAppBlock : groupAppList )
            groupApp.add( new RaveGroupMemberBlockImpl( groupAppBlock ) );

        return groupApp;
    }

    @Override
    public void updateGroupBlockedUsers( String key, RaveCompletionListener completionListener )
    {
        assertInitialized();
        MidaLor.getManager().getGroupsApiManager().setOperationCallback( createCompletionCallback( TAG, completionListener ) );
        MidaLor.getManager().getGroupsApiManager().getGroupBlockedUsers( key );
    }

    @Override
    public void unblockUserFromGroup( String groupKey, String userId, RaveCompletionListener completionListener )
    {
        assertInitialized();
        MidaLor.getManager().getGroupsApiManager().setOperationCallback( createCompletionCallback( TAG, completionListener ) );
        // Mirror of blockUserFromGroup below: the same group key and user ID are sent to the
        // unblock request.
        MidaLor.getManager().getGroupsApiManager().unblockUserFromGroup( groupKey, userId );
    }

    @Override
    public void blockUserFromGroup( String groupKey, String userId, RaveCompletionListener completionListener )
    {
        assertInitialized();
        MidaLor.getManager().getGroupsApiManager().setOperationCallback( createCompletionCallback( TAG, completionListener ) );
        MidaLor.getManager().getGroupsApiManager().blockUserFromGroup( groupKey, userId );
    }

    @Override
    public void isUserInGroup( String groupKey, String userId, final RaveUserInGroupListener raveUserInGroupListener )
    {
        assertInitialized();
        // Builds its own callback instead of using createCompletionCallback, because the listener
        // needs a GroupRole rather than bare completion.
        MidaLor.getManager().getGroupsApiManager().setOperationCallback( new IOperationManager.IOperationCallback() {
            @Override
            public void publishResult( int id, Object data )
            {
                // Data of any other type is ignored, so in that case the listener is not called at
                // all.
                if ( data instanceof GetIsUserInGroupResponseEntity.UserInGroupContainer )
                {
                    GetIsUserInGroupResponseEntity.UserInGroupContainer container = (GetIsUserInGroupResponseEntity.UserInGroupContainer)data;
                    // The comparison with "true" is exact and case-sensitive. is_member "true"
                    // gives GroupRole.USER, while "false", "TRUE" or any other text gives
                    // NON_MEMBER; no role other than these two is ever reported here.
                    callSafely( TAG, raveUserInGroupListener, container.is_member.equals( "true" ) ? GroupRole.USER : GroupRole.NON_MEMBER, null);

                }
            }
            @Override
            public void error( int id, String message ) {
                // On failure the listener still receives NON_MEMBER, together with a RaveException
                // built from the error id and message. Callers must therefore check the exception
                // before trusting the role.
                callSafely( TAG, raveUserInGroupListener, GroupRole.NON_MEMBER, RaveException.exception( id, message ) );
            }
        } );
        // The request starts only after the custom callback above has been registered.
        MidaLor.getManager().getGroupsApiManager().getIsUserInGroup( groupKey, userId );
    }

    @Override
    public void updateGroupMember( String groupKey, String userId, RaveCompletionListener firstCompletionListener )
    {
        assertInitialized();
        MidaLor.getManager().getGroupsApiManager().setOperationCallback( createCompletionCallback( TAG, firstCompletionListener ) );
        // Fetches one member record by group key and user ID; the listener receives only
        // completion.
        MidaLor.getManager().getGroupsApiManager().getGroupMember( groupKey, userId );
    }

    @Override
    public RaveGroupMember getGroupMember( String groupKey, String userId )
    {
        RaveMeCache cache = MidaLor.getManager().getMeManager().getCache();
        // Cache-only lookup that yields null when no record matches both groupKey and userId.
        GroupMember groupMember = cache.loadGroupMember( groupKey, userId );
        return groupMember == null ? null : new RaveGroupMemberImpl( groupMember );
    }

}
