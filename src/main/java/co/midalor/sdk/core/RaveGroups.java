/*
 * Forwards each static call, argument for argument, to the RaveGroupsManager held in
 * MidaLor.groupsManager, which is read fresh on every call, so nothing here caches the manager or
 * keeps state. Two call shapes recur: get methods return the manager's result at once with no
 * listener, while update, create, accept and similar actions return nothing and report through the
 * RaveCompletionListener passed in. Arguments travel by position, so several facade parameter
 * names differ from the manager's, and the value means whatever the interface declares at that
 * position. If MidaLor.groupsManager is null when a method runs, that call throws
 * NullPointerException.
 */
package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.net.action.v2.groups.GroupRole;

import java.util.List;

/**
 * 
 * See {@link RaveGroupsManager} for details
 * 
 */
public class RaveGroups {
	
	/**
	 * See {@link RaveGroupsManager#modifyGroup(String, String, boolean, boolean, boolean, RaveCompletionListener)}
	 */
	public static void modifyGroup(String groupId, String groupName, boolean membershipRequired, boolean inviteOnly, boolean challengeEnabled, RaveCompletionListener listener) {
		// Booleans go through in order: inviteOnly fills the manager's allowChallenges slot and
		// challengeEnabled its hidden slot, so the manager's declaration decides what each one
		// controls.
		MidaLor.groupsManager.modifyGroup(groupId, groupName, membershipRequired, inviteOnly, challengeEnabled, listener);
	}
	
	/**
	 * See {@link RaveGroupsManager#createGroup(String, String, boolean, boolean, boolean, RaveCompletionListener)}
	 */
	public static void createGroup(String name, String password, boolean membershipRequired, boolean inviteOnly, boolean challengeEnabled, RaveCompletionListener listener) {
		// password is passed as the manager's extension argument, and the three booleans map by
		// position to membershipRequired, allowChallenges and hidden.
		MidaLor.groupsManager.createGroup(name, password, membershipRequired, inviteOnly, challengeEnabled, listener);
	}
	
	/**
	 * See {@link RaveGroupsManager#createGroup(String, RaveCompletionListener)}
	 */
	public static void createGroup(String name, RaveCompletionListener listener) {
		// This overload sends only the name, so every other group setting is left to the manager's
		// own two-argument createGroup.
		MidaLor.groupsManager.createGroup(name, listener);
	}
	
	/**
	 * See {@link RaveGroupsManager#deleteGroup(String, RaveCompletionListener)}
	 */
	public static void deleteGroup(String groupId, RaveCompletionListener listener) {
		// Returns at once; whether the delete worked is known only when the listener fires.
		MidaLor.groupsManager.deleteGroup(groupId, listener);
	}
	
	/**
	 * See {@link RaveGroupsManager#getGroups()}
	 */
	public static List<RaveGroup> getGroups() {
		// Synchronous and listener-free; the list object the manager returns is handed back as is,
		// with no copy made here.
		return MidaLor.groupsManager.getGroups();
	}
	
	/**
	 * See {@link RaveGroupsManager#getGroup(String)}
	 */
	public static RaveGroup getGroup(String groupId) {
		// Synchronous lookup by ID; this method adds no check on groupId or on the result.
		return MidaLor.groupsManager.getGroup(groupId);
	}
	
	/**
	 * See {@link RaveGroupsManager#updateGroups(RaveCompletionListener)}
	 */
	public static void updateGroups(RaveCompletionListener listener) {
		// Refresh counterpart of getGroups; its outcome is reported only through the listener,
		// never as a return value.
		MidaLor.groupsManager.updateGroups(listener);
	}
	
	/**
	 * See {@link RaveGroupsManager#getMyGroups()}
	 */
	public static List<RaveGroup> getMyGroups() {
		// Same shape as getGroups but limited to the current user's groups.
		return MidaLor.groupsManager.getMyGroups();
	}
	
	/**
	 * See {@link RaveGroupsManager#updateMyGroups(RaveCompletionListener)}
	 */
	public static void updateMyGroups(RaveCompletionListener listener) {
		// Refresh counterpart of getMyGroups; completion and errors arrive via the listener.
		MidaLor.groupsManager.updateMyGroups(listener);
	}
	
	/**
	 * See {@link RaveGroupsManager#getMyGroupsByQuery(String)}
	 */
	public static List<RaveGroup> getMyGroupsByQuery(String nameRegex) {
		// nameRegex goes to the manager's query parameter unchanged; nothing here compiles or
		// validates it as a pattern.
		return MidaLor.groupsManager.getMyGroupsByQuery(nameRegex);
	}
	
	/**
	 * See {@link RaveGroupsManager#updateMyGroupsByQuery(String, RaveCompletionListener)}
	 */
	public static void updateMyGroupsByQuery(String nameRegex, RaveCompletionListener listener) {
		// The pattern string is forwarded as is, and the outcome arrives via the listener rather
		// than a return value.
		MidaLor.groupsManager.updateMyGroupsByQuery(nameRegex, listener);
	}
	
	/**
	 * See {@link RaveGroupsManager#getGroupsByQuery(String)}
	 */
	public static List<RaveGroup> getGroupsByQuery(String nameRegex) {
		// Searches all groups, not only the caller's, otherwise matching getMyGroupsByQuery.
		return MidaLor.groupsManager.getGroupsByQuery(nameRegex);
	}
	
	/**
	 * See {@link RaveGroupsManager#updateGroupsByQuery(String, RaveCompletionListener)}
	 */
	public static void updateGroupsByQuery(String nameRegex, RaveCompletionListener listener) {
		// Refresh counterpart of getGroupsByQuery for the same pattern string.
		MidaLor.groupsManager.updateGroupsByQuery(nameRegex, listener);
	}
	
	/**
	 * See {@link RaveGroupsManager#updateGroup(String, RaveCompletionListener)}
	 */
	public static void updateGroup(String groupId, RaveCompletionListener listener) {
		// Refreshes a single group by ID; pairs with getGroup for reading it.
		MidaLor.groupsManager.updateGroup(groupId, listener);
	}
	
	/**
	 * See {@link RaveGroupsManager#getGroupMembers(String)}
	 */
	public static List<RaveGroupMember> getGroupMembers(String groupId) {
		// Synchronous member list for one group; no permission check happens in this facade.
		return MidaLor.groupsManager.getGroupMembers(groupId);
	}
	
	/**
	 * See {@link RaveGroupsManager#updateGroupMembers(String, RaveCompletionListener)}
	 */
	public static void updateGroupMembers(String groupId, RaveCompletionListener listener) {
		// Refresh counterpart of getGroupMembers, reported through the listener.
		MidaLor.groupsManager.updateGroupMembers(groupId, listener);
	}
	
	/**
	 * See {@link RaveGroupsManager#updateGroupMember(String, String, RaveCompletionListener)}
	 */
	public static void updateGroupMember(String groupId, String userId, RaveCompletionListener listener) {
		// Argument order is groupId then userId, the same order getGroupMember uses.
		MidaLor.groupsManager.updateGroupMember(groupId, userId, listener);
	}
	
	/**
	 * See {@link RaveGroupsManager#getGroupMember(String, String)}
	 */
	public static RaveGroupMember getGroupMember(String groupId, String userId) {
		// userId is passed into the parameter the manager declares as username.
		return MidaLor.groupsManager.getGroupMember(groupId, userId);
	}
	
	/**
	 * See {@link RaveGroupsManager#revokeGroupMembership(String, String, RaveCompletionListener)}
	 */
	public static void revokeGroupMembership(String groupId, String userId, RaveCompletionListener listener) {
		// Both IDs go through unchanged; any permission failure comes back through the listener.
		MidaLor.groupsManager.revokeGroupMembership(groupId, userId, listener);
	}
	
	/**
	 * See {@link RaveGroupsManager#changeGroupMemberRole(String, String, GroupRole, RaveCompletionListener)}
	 */
	public static void changeUserRoleForGroup(String groupId, String userId, GroupRole role, RaveCompletionListener listener) {
		// The facade name differs from the manager method: changeUserRoleForGroup forwards to
		// changeGroupMemberRole with the same four arguments in order.
		MidaLor.groupsManager.changeGroupMemberRole(groupId, userId, role, listener);
	}
	
	/**
	 * See {@link RaveGroupsManager#getGroupApplications(String)}
	 */
	public static List<RaveGroupApplication> getGroupApplications(String groupId) {
		// Synchronous read of one group's applications.
		return MidaLor.groupsManager.getGroupApplications(groupId);
	}
	
	/**
	 * See {@link RaveGroupsManager#updateGroupApplications(String, RaveCompletionListener)}
	 */
	public static void updateGroupApplications(String groupId, RaveCompletionListener listener) {
		// Refresh counterpart of getGroupApplications.
		MidaLor.groupsManager.updateGroupApplications(groupId, listener);
	}
	
	/**
	 * See {@link RaveGroupsManager#acceptGroupApplication(String, String, RaveCompletionListener)}
	 */
	public static void acceptGroupApplication(String groupId, String userId, RaveCompletionListener listener) {
		// userId fills the position the manager declares as applicationId.
		MidaLor.groupsManager.acceptGroupApplication(groupId, userId, listener);
	}
	
	/**
	 * See {@link RaveGroupsManager#rejectGroupApplication(String, String, RaveCompletionListener)}
	 */
	public static void rejectGroupApplication(String groupId, String userId, RaveCompletionListener listener) {
		// As with acceptGroupApplication, userId lands in the manager's applicationId slot.
		MidaLor.groupsManager.rejectGroupApplication(groupId, userId, listener);
	}
	
	/**
	 * See {@link RaveGroupsManager#createGroupApplication(String, RaveCompletionListener)}
	 */
	public static void createGroupApplication(String groupId, RaveCompletionListener listener) {
		// Takes only the group ID; unlike accept and reject, no user or application ID is passed.
		MidaLor.groupsManager.createGroupApplication(groupId, listener);
	}
	
	/**
	 * See {@link RaveGroupsManager#revokeGroupApplication(String, RaveCompletionListener)}
	 */
	public static void revokeGroupApplication(String groupId, RaveCompletionListener listener) {
		// Also group ID only, mirroring createGroupApplication.
		MidaLor.groupsManager.revokeGroupApplication(groupId, listener);
	}
	
	/**
	 * See {@link RaveGroupsManager#getGroupInvites(String)}
	 */
	public static List<RaveGroupInvite> getGroupInvites(String groupId) {
		// Synchronous read of one group's pending invites.
		return MidaLor.groupsManager.getGroupInvites(groupId);
	}
	
	/**
	 * See {@link RaveGroupsManager#updateGroupInvites(String, RaveCompletionListener)}
	 */
	public static void updateGroupInvites(String groupId, RaveCompletionListener listener) {
		// Refresh counterpart of getGroupInvites.
		MidaLor.groupsManager.updateGroupInvites(groupId, listener);
	}
	
	/**
	 * See {@link RaveGroupsManager#revokeGroupInvite(String, String, RaveCompletionListener)}
	 */
	public static void revokeGroupInvite(String groupId, String userId, RaveCompletionListener listener) {
		// Needs both IDs, unlike acceptGroupInvite and rejectGroupInvite, which pass only the
		// group.
		MidaLor.groupsManager.revokeGroupInvite(groupId, userId, listener);
	}
	
	/**
	 * See {@link RaveGroupsManager#acceptGroupInvite(String, RaveCompletionListener)}
	 */
	public static void acceptGroupInvite(String groupId, RaveCompletionListener listener) {
		// Only the group ID is sent; no user ID travels with this call.
		MidaLor.groupsManager.acceptGroupInvite(groupId, listener);
	}
	
	/**
	 * See {@link RaveGroupsManager#rejectGroupInvite(String, RaveCompletionListener)}
	 */
	public static void rejectGroupInvite(String groupId, RaveCompletionListener listener) {
		MidaLor.groupsManager.rejectGroupInvite(groupId, listener);
	}
	
	/**
	 * See {@link RaveGroupsManager#createGroupInvite(String, String, RaveCompletionListener)}
	 */
	public static void createGroupInvite(String groupId, String userId, RaveCompletionListener listener) {
		// userId is passed into the manager's username parameter.
		MidaLor.groupsManager.createGroupInvite(groupId, userId, listener);
	}
	
	/**
	 * See {@link RaveGroupsManager#getGroupBlockedUsers(String)}
	 */
	public static List<RaveGroupMemberBlock> getGroupBlockedUsers(String groupId) {
		// Synchronous read of the group's block list.
		return MidaLor.groupsManager.getGroupBlockedUsers(groupId);
	}
	
	/**
	 * See {@link RaveGroupsManager#updateGroupBlockedUsers(String, RaveCompletionListener)}
	 */
	public static void updateGroupBlockedUsers(String groupId, RaveCompletionListener listener) {
		// Refresh counterpart of getGroupBlockedUsers.
		MidaLor.groupsManager.updateGroupBlockedUsers(groupId, listener);
	}
	
	/**
	 * See {@link RaveGroupsManager#unblockUserFromGroup(String, String, RaveCompletionListener)}
	 */
	public static void unblockUserFromGroup(String groupId, String userId, RaveCompletionListener listener) {
		// userId goes into the manager's username slot, as in blockUserFromGroup.
		MidaLor.groupsManager.unblockUserFromGroup(groupId, userId, listener);
	}
	
	/**
	 * See {@link RaveGroupsManager#blockUserFromGroup(String, String, RaveCompletionListener)}
	 */
	public static void blockUserFromGroup(String groupId, String userId, RaveCompletionListener listener) {
		// Same two IDs as unblockUserFromGroup, in the same order.
		MidaLor.groupsManager.blockUserFromGroup(groupId, userId, listener);
	}
	
	/**
	 * See {@link RaveGroupsManager#getMyApplications()}
	 */
	public static List<RaveGroupApplication> getMyApplications() {
		// Takes no arguments; the list covers the current user's applications.
		return MidaLor.groupsManager.getMyApplications();
	}
	
	/**
	 * See {@link RaveGroupsManager#updateMyApplications(RaveCompletionListener)} 
	 */
	public static void updateMyApplications(RaveCompletionListener listener) {
		// Refresh counterpart of getMyApplications.
		MidaLor.groupsManager.updateMyApplications(listener);
	}
	
	/**
	 * See {@link RaveGroupsManager#isUserInGroup(String, String, RaveGroupsManager.RaveUserInGroupListener)}
	 */
	public static void isUserInGroup(String groupId, String userId, RaveGroupsManager.RaveUserInGroupListener listener) {
		// The answer comes back through RaveUserInGroupListener.onComplete as a GroupRole plus a
		// RaveException, not as a boolean return.
		MidaLor.groupsManager.isUserInGroup(groupId, userId, listener);
	}
	
	/**
	 * See {@link RaveGroupsManager#getMyInvites()}
	 */
	public static List<RaveGroupInvite> getMyInvites() {
		// Synchronous read of the current user's invites.
		return MidaLor.groupsManager.getMyInvites();
	}
	
	/**
	 * See {@link RaveGroupsManager#updateMyInvites(RaveCompletionListener)}
	 */
	public static void updateMyInvites(RaveCompletionListener listener) {
		// Refresh counterpart of getMyInvites, reported through the listener.
		MidaLor.groupsManager.updateMyInvites(listener);
	}


}
