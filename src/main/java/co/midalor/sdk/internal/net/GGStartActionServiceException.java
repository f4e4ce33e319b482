package co.midalor.sdk.internal.net;

/**
 * An action was started without an action in its intent.
 */
public class GGStartActionServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public GGStartActionServiceException() {
        super("No action to start");
    }
}
