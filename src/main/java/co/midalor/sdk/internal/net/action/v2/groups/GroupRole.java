package co.midalor.sdk.internal.net.action.v2.groups;

/**
 * A user's role in a group, lowest first; sent by name. The roles above USER are the ones
 * RaveGroupsManager.changeGroupMemberRole names.
 */
public enum GroupRole {
    NON_MEMBER, USER, MODERATOR, ADMIN, OWNER
}
