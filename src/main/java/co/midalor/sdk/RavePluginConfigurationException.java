package co.midalor.sdk;

/**
 * A connect plugin is not set up to run (missing SDK, keys or settings).
 */
public class RavePluginConfigurationException extends RaveException {

    public RavePluginConfigurationException(String message) {
        super(message);
    }
}
