package co.midalor.sdk.internal.plugin;

/**
 * Google+: signs in like the Google plugin, as its own connection, and posts.
 */
public class RaveGplusConnectPlugin extends RaveGoogleConnectPlugin {

    public RaveGplusConnectPlugin() {
        super("Google+", "gplus", "gplus_uid");
    }

    @Override
    public boolean supportsPost() {
        return true;
    }
}
