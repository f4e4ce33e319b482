package co.midalor.sdk.core;

import co.midalor.sdk.RaveException;

/**
 * Receives the web-API access token of the current user.
 */
public interface AccessTokenListener {

	public void onComplete(String token, RaveException exception);
}
