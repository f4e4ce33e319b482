package co.midalor.sdk.core;

/**
 * A gift the current user has received.
 */
public interface RaveGift {

	public String getGiftId();
}
