package co.midalor.sdk.core;

/**
 * A user's application to join a group.
 */
public interface RaveGroupApplication {

	public String getGroupKey();

	public String getRaveId();

	public String getUsername();

	public String getDisplayName();
}
