package co.midalor.sdk.core;

/**
 * Opens the provisioning URL of two-factor authentication, e.g. in an authenticator app.
 */
public interface RaveTwoFactorAuthenticationURLHandler {

	public boolean canHandleURL(String url);

	public void handleUrl(String url);
}
