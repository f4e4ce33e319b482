/*
 * Three outcomes of a callback: success, cancellation or error.
 */
package co.midalor.sdk;

public enum RaveCallbackResult {
    RESULT_SUCCESSFUL,
    RESULT_CANCELED,
    RESULT_ERROR
}
