package co.midalor.sdk.core;

/**
 * A user on one of the current user's friends lists.
 */
public interface RaveFriend extends RaveRelationship {
}
