package co.midalor.sdk.core;

/**
 * A group of users.
 */
public interface RaveGroup {
}
