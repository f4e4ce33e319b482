package co.midalor.sdk.internal.net.action.v2;

/**
 * Marks an action that is kept for later when it is started offline.
 */
public interface IPendingAction {
}
