package co.midalor.sdk.core;

/**
 * An invitation to join a group.
 */
public interface RaveGroupInvite {
}
