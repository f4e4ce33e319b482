package co.midalor.sdk.internal.net.controllers;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import co.midalor.sdk.internal.net.RestProcessor;
import co.midalor.sdk.internal.net.action.IActionController;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;
import co.midalor.util.logger.RaveLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of the API controllers. initAction hands an action to the action controller; its parsed
 * reply comes back on the handler's thread and goes to the processor: to the method named after
 * the action's class, taking the reply (and, if it has a second parameter, the action), or to
 * Error(ErrorEntity).
 *
 * @param <P> the processor type
 */
public abstract class AbsApiController<P> {

    private static final String TAG = "AbsApiController";
    private static final AtomicInteger sNextActionId = new AtomicInteger(1);

    private final Handler mHandler;
    private final IActionController mActionController;
    private final String mPathSegment;
    private volatile P mResultProcessor;
    private int mDispatchingActionId = -1;

    public AbsApiController(Handler handler, IActionController actionController, String pathSegment) {
        mHandler = handler;
        mActionController = actionController;
        mPathSegment = pathSegment;
    }

    public void setResultProcessor(P processor) {
        mResultProcessor = processor;
    }

    /**
     * @return the id of the action whose result the processor is being given, or -1
     */
    public int getDispatchingActionId() {
        return mDispatchingActionId;
    }

    /**
     * @return the fixed id of an action that replaces its earlier copies, or -1
     */
    public abstract int getScheduledActionId(IAction<?> action);

    protected int initAction(IAction<?> action) {
        return initAction(action, false);
    }

    /**
     * @param withoutSid true for calls that need no session (gift content of a share install)
     * @return the action id
     */
    protected int initAction(final IAction<?> action, boolean withoutSid) {
        int id = getScheduledActionId(action);
        if (id == -1) {
            id = sNextActionId.getAndIncrement();
        } else {
            mActionController.removeScheduledAction(id);
        }
        ResultReceiver receiver = new ResultReceiver(mHandler) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                mDispatchingActionId = resultCode;
                try {
                    dispatchResult(action, resultData);
                } finally {
                    mDispatchingActionId = -1;
                }
            }
        };
        mActionController.startAction(id, action, mPathSegment, receiver, withoutSid);
        return id;
    }

    private void dispatchResult(IAction<?> action, Bundle resultData) {
        P processor = mResultProcessor;
        if (processor == null) {
            RaveLog.w(TAG, "No processor for " + action.getClass().getSimpleName());
            return;
        }
        Object result = resultData == null ? null : resultData.getSerializable(RestProcessor.RESULT_PARAM);
        if (result == null) {
            result = new ErrorEntity(-1, "No result for " + action.getClass().getSimpleName());
        }
        String name = result instanceof ErrorEntity ? "Error" : action.getClass().getSimpleName();
        Method method = findMethod(processor.getClass(), name, result.getClass(), action.getClass());
        if (method == null) {
            RaveLog.w(TAG, processor.getClass().getName() + " has no " + name + "(" + result.getClass().getSimpleName() + ")");
            return;
        }
        try {
            if (method.getParameterTypes().length == 1) {
                method.invoke(processor, result);
            } else {
                method.invoke(processor, result, action);
            }
        } catch (InvocationTargetException e) {
            RaveLog.e(TAG, "Processor " + name + " failed", e.getCause());
        } catch (IllegalAccessException e) {
            RaveLog.e(TAG, "Processor " + name + " not reachable", e);
        }
    }

    private static Method findMethod(Class<?> type, String name, Class<?> resultType, Class<?> actionType) {
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(name)) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            if (params.length >= 1 && params.length <= 2 && params[0].isAssignableFrom(resultType)
                    && (params.length == 1 || params[1].isAssignableFrom(actionType))) {
                method.setAccessible(true);
                return method;
            }
        }
        return null;
    }
}
