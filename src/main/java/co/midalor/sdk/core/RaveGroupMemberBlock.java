package co.midalor.sdk.core;

/**
 * A user blocked from a group.
 */
public interface RaveGroupMemberBlock {
}
