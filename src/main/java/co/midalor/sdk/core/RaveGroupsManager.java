package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.internal.net.action.v2.groups.GroupRole;

import java.util.List;

/**
 * 
 * Used for all group operations (create, join, manage, punishment).
 * <p>Instance of this class is available as <code>MidaLor.groupsManager</code>.</p>
 * <p>Uses a live-data model, meaning that all caches are kept up-to-date.</p>
 * <p>If any operation fails, an appropriate error will be generated.</p>
 *
 */
public interface RaveGroupsManager {

	/**
	 * <p>Allows updating a group for a resource who can edit group properties</p>
	 * @param groupId ID of the group to modify
	 * @param newName New name for the group, if <code>null</code> is left unchanged
	 * @param membershipRequired Joining this group requires going through the application process, otherwise it is open to join
	 * @param allowChallenges Members can start a new challenge to from this group
	 * @param hidden Do not display this group on public views (queries, group lists)
	 * @param listener Success or error blocks
	 */
	void modifyGroup(String groupId, String newName, boolean membershipRequired, boolean allowChallenges, boolean hidden, RaveCompletionListener listener);
	
	/**
	 * <p>Allows creating a new group</p>
	 * @param name Name for the group if <code>null</code> is left unchanged
	 * @param extension Free field, if needed, can be used to store vital info
	 * @param membershipRequired Joining this group requires going through the application process, otherwise it is open to join
	 * @param allowChallenges Members can start a new challenge to from this group
	 * @param hidden Do not display this group on public views (queries, group lists)
	 * @param listener Success or error blocks.
	 */
	void createGroup(String name, String extension, boolean membershipRequired, boolean allowChallenges, boolean hidden, RaveCompletionListener listener);
	
	/**
	 * <p>Allows creating a new group</p>
	 * @param name Name for the group if <code>null</code> is left unchanged
	 * @param listener Success or error blocks.
	 */
	void createGroup(String name, RaveCompletionListener listener);
	
	/**
	 * <p>Allows deleting an existing group</p>
	 * @param groupId ID of the group to delete
	 * @param listener Success or error blocks
	 */
	void deleteGroup(String groupId, RaveCompletionListener listener);
	
	/**
	 * Returns a live-list of groups present on the system
	 * <p>Does not matter if the user is part of returned groups or not</p>
	 */
	List<RaveGroup> getGroups();
	
	/**
	 * Returns a live group document for the specified group ID
	 */
	RaveGroup getGroup(String groupId);
	
	/**
	 * <p>Updates all groups for the resource to latest value</p>
	 * @param listener Success or error blocks
	 */
	void updateGroups(RaveCompletionListener listener);
	
	/**
	 * <p>Returns a live-list of groups that the user is part of</p>
	 */
	List<RaveGroup> getMyGroups();
	
	/**
	 * <p>Update the local cache of groups that the user is part of to latest values,
	 * if no additional modifications don't need to call this again</p>
	 * @param listener Success or error blocks
	 */
	void updateMyGroups(RaveCompletionListener listener);
	
	/**
	 * <p>Returns a live-list of groups that the user is part of based on a given query regex</p>
	 * @param query Regex used to find groups<br>Eg: <i>[[My-Group]</i> can search for anything that contains <i>My-Group</i> in its name
	 */
	List<RaveGroup> getMyGroupsByQuery(String query);
	
	/**
	 * <p>Update a live-list of groups that the user is part of based on a given query regex,
	 * if no additional modifications don't need to call this again</p>
	 * @param query Regex used to find groups<br>Eg: <i>[[My-Group]</i> can search for anything that contains <i>My-Group</i> in its name
	 * @param listener Success or error blocks
	 */
	void updateMyGroupsByQuery(String query, RaveCompletionListener listener);
	
	/**
	 * <p>Returns a live-list of all groups based on a given query regex</p>
	 * @param query Regex used to find groups<br>Eg: <i>[[My-Group]</i> can search for anything that contains <i>My-Group</i> in its name
	 */
	List<RaveGroup> getGroupsByQuery(String query);
	
	/**
	 * <p>Post a search request for all groups based on a given query regex,
	 * if no additional modifications don't need to call this again</p>
	 * @param query Regex used to find groups<br>Eg: <i>[[My-Group]</i> can search for anything that contains <i>My-Group</i> in its name
	 * @param listener Success or error blocks
	 */
	void updateGroupsByQuery(String query, RaveCompletionListener listener);
	
	/**
	 * <p>Update a live group object based on its ID</p>
	 * @param groupId ID of the group to update
	 * @param listener Success or error blocks
	 */
	void updateGroup(String groupId, RaveCompletionListener listener);
	
	/**
	 * <p>Returns a live-list of members</p>
	 * <p>The resource must be part of the specific group ID providing this data</p>
	 * <p>If the resource is not part of the group a <code>PERMISSION_DENIED</code> will be returned</p>
	 * @param groupId ID of the group from which to return members from
	 */
	List<RaveGroupMember> getGroupMembers(String groupId);
	
	/**
	 * <p>Update the live-list of members of a group</p>
	 * @param groupId ID of the group to update the members for
	 * @param listener Success or error blocks
	 */
	void updateGroupMembers(String groupId, RaveCompletionListener listener);
	
	/**
	 * <p>Update a live group member object based on its ID</p>
	 * @param groupId ID of the group to update a member from
	 * @param userId ID of the user to update the member for
	 * @param listener Success or error blocks
	 */
	void updateGroupMember(String groupId, String userId, RaveCompletionListener listener);
	
	/**
	 * Return the live group member object for a specific user in a specific group
	 * @param groupId ID of the group to return members from
	 * @param username ID of the user to search information for
	 */
	RaveGroupMember getGroupMember(String groupId, String username);
	
	/**
	 * Revoking a group membership does not allow user to rejoin group<br>
	 * If user is already unregistered it will process regardless of success.<br>
	 * The only reason for failure is when the authenticated user has no power to revoke other users in a group, this means that the resource is a member<br>
	 * Eg: Members can only be kicked by roles <b>(ADMIN, MODERATOR</b>)<br>
	 * If a <b>MODERATOR</b> tries to revoke an <b>ADMIN</b> it will be denied, but same <b>MODERATOR</b> can revoke a <b>MEMBER</b>
	 * @param groupId ID of the group to remove the specified user ID from
	 * @param userId ID of the user to remove from the group
	 * @param listener Success or error blocks
	 */
	void revokeGroupMembership(String groupId, String userId, RaveCompletionListener listener);
	
	/**
	 * Requesting a role changing requires being specific roles<br>
	 * <b>OWNER</b> - Owner can change anything<br>
	 * <b>ADMIN</b> - Admin can change any role except owner<br>
	 * <b>MODERATOR</b> - Moderator can only elevate to moderator
	 * @param groupId ID of the group for which the role is changed for the specified user
	 * @param userId ID of the user for which the role will be changed
	 * @param role Role to be changed for the user
	 */
	void changeGroupMemberRole(String groupId, String userId, GroupRole role, RaveCompletionListener listener);
	
	/**
	 * Request a live-list of all group applications<br>
	 * To return live objects it needs the permission to view the list of applications: <b>SEE_APPS</b>
	 * @param groupId ID of the group for which application list was requested
	 */
	List<RaveGroupApplication> getGroupApplications(String groupId);
	
	/**
	 * To update a live-list of all group applications<br>
	 * To update the live-list it needs the permission to view the list of applications: <b>SEE_APPS</b>
	 * @param groupId ID of the group for which application list can be updated
	 * @param listener Success or error blocks
	 */
	void updateGroupApplications(String groupId, RaveCompletionListener listener);
	
	/**
	 * The requesting resource can approve the application and automatically create a membership<br>
	 * This request requires permission <b>MANAGE_APPS</b><br>
	 * @param groupId ID of the group for which application acceptance is requested<br>
	 * @param applicationId ID of the application that will be accepted
	 * @param listener Success or error blocks
	 */
	void acceptGroupApplication(String groupId, String applicationId, RaveCompletionListener listener);
	
	/**
	 * The requesting resource can reject the application and will automatically delete it from the user application list<br>
	 * This request requires permission <b>MANAGE_APPS</b><br>
	 * @param groupId ID of the group for which application rejection is requested<br>
	 * @param applicationId ID of the application that will be rejected
	 * @param listener Success or error blocks
	 */
	void rejectGroupApplication(String groupId, String applicationId, RaveCompletionListener listener);
	
	/**
	 * Creating a group application can fail due to missing permission: <b>APPLY</b><br>
	 * @param groupId ID of the group for which to apply
	 */
	void createGroupApplication(String groupId, RaveCompletionListener listener);
	
	/**
	 * Revoking a group application can fail due to missing permission: <b>DELETE</b><br>
	 * @param groupId ID of the group for which to revoke the application
	 */
	void revokeGroupApplication(String groupId, RaveCompletionListener listener);
	
	/**
	 * Return the live group invites list
	 * Permission <b>SEE_INVITES</b>
	 * @param groupId ID of the group to return the invites list from
	 */
	List<RaveGroupInvite> getGroupInvites(String groupId);
	
	/**
	 * Update the live group invites list
	 * Permission <b>SEE_INVITES</b>
	 * @param groupId ID of the group to update the invites list from
	 * @param listener Success or error blocks
	 */
	void updateGroupInvites(String groupId, RaveCompletionListener listener);
	
	/**
	 * Revoking a group invite must be initiated by the same invites who created an invite<br>
	 * If the invite was created by a <b>MODERATOR</b> can only that <b>MODERATOR</b> can revoke it<br>
	 * Permission <b>INVITE</b><br>
	 * @param groupId ID of the group from which it revokes the invite
	 * @param userId ID of the user for which it revokes the invite
	 * @param listener Success or error blocks
	 */
	void revokeGroupInvite(String groupId, String userId, RaveCompletionListener listener);
	
	/**
	 * Accepting a group invite will generate a <b>GroupMembership</b> object that is assigned with the group default role<br>
	 * Permission <b>USER ONLY</b><br>
	 * @param groupId ID of the group for which to accept the invite
	 * @param listener Success or error blocks
	 */
	void acceptGroupInvite(String groupId, RaveCompletionListener listener);
	
	/**
	 * Rejecting a group invite will delete the invite<br>
	 * Permission <b>USER ONLY</b><br>
	 * @param groupId ID of the group for which to reject the invite
	 * @param listener Success or error blocks
	 */
	void rejectGroupInvite(String groupId, RaveCompletionListener listener);
	
	/**
	 * Creating a group invite will return specific errors if permission fails<br>
	 * Permission <b>INVITE</b><br>
	 * @param groupId ID of the group to invite the other user
	 * @param username ID of the user that will be invited to join the group
	 * @param listener Success or error blocks
	 */
	void createGroupInvite(String groupId, String username, RaveCompletionListener listener);
	
	/**
	 * Return the live list of blocked users in a group<br>
	 * Permission <b>SEE_BANNED</b>
	 * @param groupId ID of the group from which to return the blocked users
	 */
	List<RaveGroupMemberBlock> getGroupBlockedUsers(String groupId);
	
	/**
	 * Request a list of all the blocked users in a group, this request recovers an up to date version of the list of blocked users<br>
	 * Can fail due to missing permission to see blocked users lists
	 * Permission <b>SEE_BANNED</b>
	 * @param groupId ID of the group from which it requests a list of blocked users
	 * @param listener Success or error blocks
	 */
	void updateGroupBlockedUsers(String groupId, RaveCompletionListener listener);
	
	/**
	 * Request by an admin or moderator to unblock a user from a group<br>
	 * Moderator can only revoke moderator block<br>
	 * Admin can revoke everything<br>
	 * Permission <b>UNBAN</b><br>
	 * @param groupId ID of the group for which it revoke the blocked user
	 * @param username User that should be unblocked
	 * @param listener Success or error blocks
	 */
	void unblockUserFromGroup(String groupId, String username, RaveCompletionListener listener);
	
	/**
	 * Request by an admin or moderator to block a user from a group<br>
	 * Moderator can only block normal member<br>
	 * Admin can block moderators and members<br>
	 * Permission <b>BAN</b><br>
	 * @param groupId ID of the group from which to block the other user
	 * @param username ID of the user to be blocked
	 * @param listener Success or error blocks
	 */
	void blockUserFromGroup(String groupId, String username, RaveCompletionListener listener);
	
	/**
	 * Request a live list of all applications made by the user<br>
	 * Permission <b>is user</b><br>
	 */
	List<RaveGroupApplication> getMyApplications();
	
	/**
	 * Update a live list of all applications made by the user<br>
	 * Permission <b>is user</b><br>
	 * @param listener Success or error blocks
	 */
	void updateMyApplications(RaveCompletionListener listener);
	
	/**
	 * Verify if an user is part of the group 
	 * @param groupId ID of the group from which to check
	 * @param userId ID of the user to verify
	 * @param listener Success or error blocks
	 */
	void isUserInGroup(String groupId, String userId, RaveUserInGroupListener listener);
	
	/**
	 * Retrieve the list of invites currently available to the user
	 */
	List<RaveGroupInvite> getMyInvites();
	
	/**
	 * Update the list of invites currently available to the user
	 * @param listener Success or error blocks
	 */
	void updateMyInvites(RaveCompletionListener listener);
	
	/**
	 * Interface used for membership request<br>
	 * Might return <code>OK</code> if a user is in a group or <code>NO_PERMISSION</code> if the user is not part of the group<br>
	 * Some other exceptions may occur if the credentials fail or the group does not exists
	 *
	 */
	public interface RaveUserInGroupListener {
		
		/**
		 * Callback triggered when method execution has completed or failed
		 * @param role Role that the user has in the group, might be <code>null</code> if there is an error present
		 * @param e In case of error it will specify why it failed, otherwise <code>null</code>
		 */
		public void onComplete(GroupRole role, RaveException e);
	}

}
