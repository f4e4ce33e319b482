package co.midalor.sdk.login;

/**
 * Told the results of a login provider's logins and connects.
 */
public interface LoginProviderCallbackListener {

    void onLoginResult(LoginProvider provider, LoginProvider.LoginResult loginResult, LoginProvider.PostLoginResult postLoginResult);

    void onProfileRetrieved(LoginProviderProfile profile);
}
