package co.midalor.sdk.core;

/**
 * An invitation to join a group.
 */
public interface RaveGroupInvite {

	public String getGroupKey();

	public String getRaveId();

	public String getUsername();

	public String getDisplayName();
}
