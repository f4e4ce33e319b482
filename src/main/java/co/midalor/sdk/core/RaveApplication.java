package co.midalor.sdk.core;

/**
 * An application recommended to the current user.
 */
public interface RaveApplication {

	public String getId();

	public String getName();
}
