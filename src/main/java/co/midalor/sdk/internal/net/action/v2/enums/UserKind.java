package co.midalor.sdk.internal.net.action.v2.enums;

/**
 * Kind of a cached user row; stored by ordinal, so new kinds go at the end.
 */
public enum UserKind {
    ACTIVE, FRIEND
}
