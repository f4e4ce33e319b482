package co.midalor.sdk.internal.core;

import java.util.Collection;

/**
 * The SDK's own side of the users manager.
 */
public interface RaveCoreUsers {

	/**
	 * Tells the current-user observers which properties of the current user changed.
	 */
	public void fireUserDataChanged(Collection<String> changedKeys);
}
