package co.midalor.sdk.core;

/**
 * A member of a group.
 */
public interface RaveGroupMember {

	public String getRaveId();

	public String getUsername();

	public String getDisplayName();

	public String getPictureURL();

	public String getRole();
}
