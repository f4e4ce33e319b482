package co.midalor.sdk.internal.core;

import co.midalor.sdk.RaveCompletionListener;

/**
 * The SDK's own side of the app data keys manager.
 */
public interface RaveCoreAppDataKeys {

	/**
	 * Fetches the key state from the server and tells the state observer.
	 */
	public void updateStatus(RaveCompletionListener listener);
}
