package co.midalor.bigfishscenepack;

import co.midalor.sdk.login.LoginProvider;

/**
 * The BigFish login in the older login-provider API: the same login as {@link BFIDConnectPlugin},
 * whose token and authenticator it sets.
 */
public class BigFishLoginProvider extends LoginProvider {

    /**
     * Gets a Big Fish user token, e.g. from a sign-up or sign-in scene's form, when the login needs
     * one.
     */
    public interface Authenticator {
        void authenticate(ResultHandler handler);

        interface ResultHandler {
            void onAuthenticated(String token, String email, String username);

            void onFailed(String validationText);
        }
    }

    public BigFishLoginProvider() {
        super(BFIDConnectPlugin.KEY_NAME);
    }

    private BFIDConnectPlugin plugin() {
        return (BFIDConnectPlugin) getPlugin();
    }

    public void setAuthenticator(Authenticator authenticator) {
        plugin().setAuthenticator(authenticator);
    }

    /** Replaces the cached user token; null makes the next login ask the authenticator. */
    public void cacheToken(String token) {
        plugin().cacheToken(token);
    }
}
