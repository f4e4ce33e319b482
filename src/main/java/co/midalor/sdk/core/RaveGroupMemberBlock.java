package co.midalor.sdk.core;

/**
 * A user blocked from a group.
 */
public interface RaveGroupMemberBlock {

	public String getGroupKey();

	public String getRaveId();

	public String getUsername();

	public String getDisplayName();
}
