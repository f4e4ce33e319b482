/*
 * SDK error marking cancellation; it carries only a message.
 */
package co.midalor.sdk;

public class RaveCanceledException extends RaveException {

    public RaveCanceledException(String message) {
        super(message);
    }
}
