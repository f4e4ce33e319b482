package co.midalor.sdk.core;

/**
 * The user of the other account in a merge decision.
 */
public interface RaveMergeUser extends RaveUser {

	public String getSelectedAppDataKey();
}
