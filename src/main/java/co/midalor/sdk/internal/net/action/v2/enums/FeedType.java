package co.midalor.sdk.internal.net.action.v2.enums;

/**
 * Which activity feed to read; its lower-case name is the path segment.
 */
public enum FeedType {
    ME, CONTACTS, APPLICATION
}
