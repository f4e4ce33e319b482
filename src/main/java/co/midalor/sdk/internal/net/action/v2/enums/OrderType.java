package co.midalor.sdk.internal.net.action.v2.enums;

/**
 * Sort order of a feed query; the name is sent as is.
 */
public enum OrderType {
    ASC, DESC
}
