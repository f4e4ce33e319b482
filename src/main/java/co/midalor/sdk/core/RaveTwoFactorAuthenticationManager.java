package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;

import java.util.List;

/**
 * Turns two-factor authentication of the current user on and off, and holds the policies that
 * ask the user for codes.
 */
public interface RaveTwoFactorAuthenticationManager {

	public interface RaveActivationListener {
		public void onComplete(List<String> backupCodes, RaveException exception);
	}

	public void setActivationPolicy(RaveTwoFactorAuthenticationPolicy policy);

	public void setDeactivationPolicy(RaveTwoFactorAuthenticationPolicy policy);

	public void setChallengePolicy(RaveTwoFactorAuthenticationPolicy policy);

	public RaveTwoFactorAuthenticationPolicy getChallengePolicy();

	public void setUrlHandler(RaveTwoFactorAuthenticationURLHandler urlHandler);

	public void enableTwoFactorAuthentication(RaveActivationListener listener);

	public void disableTwoFactorAuthentication(RaveCompletionListener listener);
}
