package co.midalor.sdk.login;

/**
 * The profile a login provider retrieved for its user.
 */
public class LoginProviderProfile {
}
