package co.midalor.sdk.internal.net;

/**
 * The servers actions can go to.
 */
public enum ServerType {
    RAVE
}
