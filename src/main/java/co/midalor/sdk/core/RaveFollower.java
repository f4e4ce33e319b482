package co.midalor.sdk.core;

/**
 * A user on one of the current user's followers lists.
 */
public interface RaveFollower extends RaveRelationship {
}
