package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.login.RaveLoginStatusListener;

import java.util.Collection;

/**
 * Authentication contract: guest, email and connect-plugin logins, connecting and disconnecting
 * plugins, merging accounts, the policies that settle conflicts, and cross-app login.
 * Outcomes arrive through listeners.
 */
public interface RaveAuthenticationManager {

	/**
	 * Reports whether a connect plugin is ready to be used.
	 */
	public interface RaveReadinessListener {
		public void onComplete(boolean isReady, RaveException exception);
	}

	/**
	 * Reports whether the current user is connected to a plugin, and the plugin's user id.
	 */
	public interface RaveConnectStateListener {
		public void onComplete(boolean isConnected, String userId, RaveException exception);
	}

	/**
	 * Called back by a conflict resolution policy when it has settled a conflict.
	 */
	public interface RaveConflictResolutionCallback {
		public void conflictHandlingComplete(Exception exception);
	}

	/**
	 * Decides what happens when a plugin account to connect already belongs elsewhere.
	 */
	public interface RaveConflictResolutionPolicy {
		public enum ConflictType {
			PluginAccountAlreadyInUse,
			PluginAccountAlreadyAssociatedWithRaveAccount
		}

		public void onConnectConflict(String pluginKeyName, ConflictType conflictType, RaveException exception,
				RaveConflictResolutionCallback callback);
	}

	/**
	 * Called back by a disconnect policy with its decision.
	 */
	public interface RaveDisconnectResolutionCallback {
		public void finishDisconnectHandling(boolean shouldDisconnect, Exception exception);
	}

	/**
	 * Decides whether a plugin may be disconnected.
	 */
	public interface RaveDisconnectPolicy {
		public void onDisconnect(String pluginKeyName, RaveDisconnectResolutionCallback callback);
	}

	/**
	 * Policy for a plugin token that the server no longer accepts.
	 */
	public interface RaveInvalidTokenPolicy {
	}

	/**
	 * Decides whether a plugin token found on the device is imported into the Rave account.
	 */
	public interface RaveTokenImportPolicy {
		public boolean shouldImportToken(String pluginKeyName);

		public void performPostImportAction(String pluginKeyName, RaveCompletionListener listener);
	}

	/**
	 * State of cross-app login on this device.
	 */
	public enum RaveCALState {
		STATE_NONE,
		STATE_NO_PERMISSION,
		STATE_OPTED_OUT
	}

	public String getSessionID();

	public boolean isLoggedIn();

	public boolean isAnonymous();

	public <T extends RaveConnectPlugin> Collection<T> getConnectPlugins();

	public Object getConnectPlugin(String pluginKeyName);

	public void registerConnectPlugin(String pluginName);

	public void registerConnectPlugin(RaveConnectPlugin connectPlugin);

	public void loginAsGuest(String guestIdentifier, RaveCompletionListener listener);

	public void loginWith(String pluginKeyName, RaveCompletionListener listener);

	public void signInWithEmail(String email, String password, RaveCompletionListener listener);

	public void signUpWithEmail(String email, String password, RaveCompletionListener listener);

	public void sendResetPasswordToEmail(String email, RaveCompletionListener listener);

	public void submitEmailConfirmationCode(String email, String otp, RaveCompletionListener listener);

	public void connectTo(String pluginKeyName, RaveCompletionListener listener);

	public void connectTo(String pluginKeyName, RaveConflictResolutionPolicy conflictResolutionPolicy, RaveCompletionListener listener);

	public void forceConnectTo(String pluginKeyName, RaveCompletionListener listener);

	public void disconnectFrom(String pluginKeyName, RaveCompletionListener listener);

	public boolean lastKnownReadinessOf(String pluginKeyName);

	public void checkReadinessOf(String pluginKeyName, RaveReadinessListener listener);

	public String getCurrentTokenFrom(String pluginKeyName, RaveConnectPlugin.RaveTokenType type);

	public String getCurrentTokenFrom(String pluginKeyName);

	public void useTokenForRaveUpgradeWith(String pluginKeyName, String token);

	public void logOut(RaveCompletionListener listener);

	public void fetchConnectStateOf(String pluginKeyName, RaveConnectStateListener listener);

	public void fetchThirdPartyInfo(String thirdPartySource, RaveConnectStateListener listener);

	public void mergeAccountWith(String pluginKeyName, RaveCompletionListener listener);

	public void setDefaultConflictResolutionPolicy(RaveConflictResolutionPolicy policy);

	public RaveConflictResolutionPolicy getDefaultConflictResolutionPolicy();

	public void setConflictResolutionPolicyFor(String pluginKeyName, RaveConflictResolutionPolicy policy);

	public void setDisconnectPolicyFor(String pluginKeyName, RaveDisconnectPolicy policy);

	public void setDefaultDisconnectPolicy(RaveDisconnectPolicy policy);

	public void setDefaultInvalidTokenPolicy(RaveInvalidTokenPolicy policy);

	public void setInvalidTokenPolicyFor(String pluginKeyName, RaveInvalidTokenPolicy policy);

	public void setLoginStatusListener(RaveLoginStatusListener listener);

	public void setDefaultTokenImportPolicy(RaveTokenImportPolicy policy);

	public void setTokenImportPolicyFor(String pluginKeyName, RaveTokenImportPolicy policy);

	public void setMergePolicy(RaveMergePolicy mergePolicy);

	public RaveMergePolicy getMergePolicy();

	public void checkCrossAppLogin(RaveCompletionListener listener);

	public RaveCALState getCALState();

	public void setCALOptOut(boolean optOut);
}
