package co.midalor.sdk.core;

/**
 * A member of a group.
 */
public interface RaveGroupMember {
}
