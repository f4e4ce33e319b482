package co.midalor.sdk.internal;

/**
 * A manager whose operations report back through a callback.
 */
public interface IOperationManager {

    interface IOperationCallback {

        void publishResult(int operationId, Object result);

        void error(int code, String message);
    }

    /**
     * Sets the callback of the operations started from now on.
     */
    void setOperationCallback(IOperationCallback callback);
}
