package co.midalor.sdk.core;

/**
 * Asks the user for a two-factor code when the server wants one.
 */
public interface RaveTwoFactorAuthenticationPolicy {

	public interface RaveTwoFactorAuthenticationListener {
		/**
		 * @param token The code the user entered, or null if the user cancelled
		 */
		public void onComplete(String token);
	}

	public void onPresentChallenge(RaveTwoFactorAuthenticationListener listener);
}
