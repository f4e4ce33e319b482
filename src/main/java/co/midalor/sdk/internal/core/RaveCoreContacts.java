/*
 * Empty marker interface implemented by the contacts manager implementation.
 */
package co.midalor.sdk.internal.core;

public interface RaveCoreContacts {
}
