/*
 * Single callback for an asynchronous SDK call; a null exception means success.
 */
package co.midalor.sdk;

public interface RaveCompletionListener {
    void onComplete(RaveException exception);
}
