/*
 * Each static method forwards unchanged to MidaLor.authenticationManager, which is read afresh on
 * every call, so these calls act on whatever manager that field holds at that moment. Results
 * arrive through the listener passed in, or as the return value for getCALState.
 */
package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.MidaLor;

/**
 * Static access to the authentication manager, in the manner of RaveUsers.
 *
 * @see RaveAuthenticationManager
 */
public class RaveAuthentication {

	public static void fetchConnectStateOf(String pluginKeyName, RaveAuthenticationManager.RaveConnectStateListener listener) {
		MidaLor.authenticationManager.fetchConnectStateOf(pluginKeyName, listener);
	}

	public static void checkCrossAppLogin(RaveCompletionListener listener) {
		MidaLor.authenticationManager.checkCrossAppLogin(listener);
	}

	public static RaveAuthenticationManager.RaveCALState getCALState() {
		return MidaLor.authenticationManager.getCALState();
	}

	public static void setCALOptOut(boolean optOut) {
		MidaLor.authenticationManager.setCALOptOut(optOut);
	}
}
