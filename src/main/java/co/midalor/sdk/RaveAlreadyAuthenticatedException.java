/*
 * Error raised when the current user is already authenticated; fixed message.
 */
package co.midalor.sdk;

public class RaveAlreadyAuthenticatedException extends RaveException {

    public RaveAlreadyAuthenticatedException() {
        super("Already authenticated");
    }
}
