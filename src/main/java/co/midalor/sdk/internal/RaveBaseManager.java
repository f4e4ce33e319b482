package co.midalor.sdk.internal;

import co.midalor.sdk.internal.net.controllers.AbsApiController;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the managers over an API controller: it sets itself up as the controller's processor,
 * and hands each result or error to the callback that was set when its operation started.
 *
 * @param <P> the processor type
 * @param <C> the controller type
 */
public abstract class RaveBaseManager<P, C extends AbsApiController<P>> implements IOperationManager {

    protected RaveSessionMediator mMediator;

    private IOperationCallback mCallback;
    private final Map<Integer, IOperationCallback> mOperationCallbacks = new HashMap<Integer, IOperationCallback>();

    public RaveBaseManager(RaveSessionMediator sessionMediator) {
        mMediator = sessionMediator;
        getController().setResultProcessor(getResponseProcessor());
    }

    public abstract Class<C> getApiController();

    public abstract P getResponseProcessor();

    protected C getController() {
        return mMediator.getApiController(getApiController());
    }

    @Override
    public synchronized void setOperationCallback(IOperationCallback callback) {
        mCallback = callback;
    }

    /**
     * Ties the current callback to a started operation.
     *
     * @return the operation id
     */
    protected synchronized int bind(int operationId) {
        mOperationCallbacks.put(operationId, mCallback);
        return operationId;
    }

    private synchronized IOperationCallback takeCallback() {
        int id = getController().getDispatchingActionId();
        if (mOperationCallbacks.containsKey(id)) {
            return mOperationCallbacks.remove(id);
        }
        return mCallback;
    }

    protected void publishOperationResult(int operationId, Object result) {
        IOperationCallback callback = takeCallback();
        if (callback != null) {
            callback.publishResult(operationId, result);
        }
    }

    /**
     * Publishes the result of the operation whose reply is being processed.
     */
    protected void done(Object result) {
        publishOperationResult(getController().getDispatchingActionId(), result);
    }

    protected void publishError(int code, String message) {
        IOperationCallback callback = takeCallback();
        if (callback != null) {
            callback.error(code, message);
        }
    }
}
