package co.midalor.sdk.internal.net.action.v2.groups;

/**
 * A user's role in a group; sent by name.
 */
public enum GroupRole {
    NON_MEMBER, USER
}
