package co.midalor.sdk.core;

/**
 * A user's application to join a group.
 */
public interface RaveGroupApplication {
}
