package co.midalor.sdk.core;

/**
 * A kind of gift the application offers.
 */
public interface RaveGiftType {

	public String getId();

	public String getName();

	public boolean canGift();

	public boolean canRequest();
}
