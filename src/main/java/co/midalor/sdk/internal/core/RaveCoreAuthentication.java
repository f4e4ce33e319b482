/*
 * Declares the calls the SDK makes on its authentication manager beyond the public API. Elsewhere
 * in the SDK, MidaLor.authenticationManager is cast to this type to start the session on init,
 * check it on each activity start, and read the meta user whose Rave id RaveCachePolicy records as
 * the owner of cached data.
 */
package co.midalor.sdk.internal.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.core.RaveMergeUser;
import co.midalor.sdk.internal.core.auth.RaveMetaUser;
import co.midalor.sdk.internal.core.auth.RavePluginPersistenceManager;
import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.login.RaveLoginStatusListener;

/**
 * The SDK's own side of the authentication manager: the session lifecycle, the meta user and the
 * plugin tokens.
 */
public interface RaveCoreAuthentication extends RaveCoreManager {

	/**
	 * Callback of fetchConflictUserInfo, handed the merge user found for a plugin's account and
	 * any exception.
	 */
	public interface RaveConflictUserInfoListener {
		public void onComplete(RaveMergeUser user, RaveException exception);
	}

	public void didNetworkChange(RaveCompletionListener listener);

	public void setLoginSystemRunListener(RaveCompletionListener listener);

	public void invalidSID(RaveCompletionListener listener);

	public void onStart(RaveCompletionListener listener);

	public RaveMetaUser getMetaUser();

	/** The current user's id, as the device keeps it. */
	public default String getCachedRaveID() {
		// The default reads the meta user, so implementations get this without overriding it; it
		// is the same id RaveCachePolicy takes through getMetaUser().getRaveId().
		return getMetaUser().getRaveId();
	}

	public RavePluginPersistenceManager getPluginPersistenceManager();

	public void initVolatileRaveId();

	public String getVolatileRaveId();

	public void onUserUpdated(User user, RaveCompletionListener listener);

	public void registerDeviceId(String deviceId, RaveCompletionListener listener);

	public void fireLoginStatusUpdated(RaveLoginStatusListener.RaveLoginStatus loginStatus, RaveException exception);

	public void acquireToken(RaveConnectPlugin plugin, RaveCompletionListener listener);

	public void fetchConflictUserInfo(RaveConnectPlugin plugin, RaveConflictUserInfoListener listener);
}
