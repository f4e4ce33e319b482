package co.midalor.sdk.login;

import co.midalor.sdk.RaveException;

/**
 * Told each time the login status changes.
 */
public interface RaveLoginStatusListener {

	public enum RaveLoginStatus {
		NONE,
		LOGGED_IN,
		LOGGED_OUT,
		ERROR
	}

	public void onLoginStatusChanged(RaveLoginStatus loginStatus, RaveException exception);
}
