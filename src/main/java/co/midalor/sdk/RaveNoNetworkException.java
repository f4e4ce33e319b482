/*
 * SDK error type for lack of network, carrying only a message.
 */
package co.midalor.sdk;

public class RaveNoNetworkException extends RaveException {

    public RaveNoNetworkException(String message) {
        super(message);
    }
}
