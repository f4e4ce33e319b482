package co.midalor.sdk.core;

/**
 * A request for a gift that another user sent to the current user.
 */
public interface RaveGiftRequest {

	public String getRequestId();
}
