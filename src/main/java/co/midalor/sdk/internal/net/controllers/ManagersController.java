/*
 * Builds the SDK's network API controllers once and hands them out by class. The constructor gives
 * all five the same main-looper Handler and the same GGServiceManager, so they share one action
 * controller. getController returns only what the constructor registered.
 */
package co.midalor.sdk.internal.net.controllers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import co.midalor.sdk.internal.net.GGServiceManager;
import co.midalor.sdk.internal.net.action.IActionController;
import co.midalor.sdk.internal.net.action.v2.CommonApiController;
import co.midalor.sdk.internal.net.action.v2.applications.ApplicationApiController;
import co.midalor.sdk.internal.net.action.v2.groups.GroupsApiController;
import co.midalor.sdk.internal.net.action.v2.me.MeApiController;
import co.midalor.sdk.internal.net.action.v2.users.UsersApiController;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of the API controllers. Their actions run on one background service; replies reach
 * the processors on the main thread.
 */
public class ManagersController {

    /**
     * Keyed by each controller's runtime class, so a lookup must pass that exact class; a
     * superclass or interface key finds nothing.
     */
    private final Map<Class<?>, Object> mControllers = new HashMap<Class<?>, Object>();

    public ManagersController(Context context) {
        Handler handler = new Handler(Looper.getMainLooper());
        IActionController ac = new GGServiceManager(context);
        addController(new MeApiController(handler, ac));
        addController(new GroupsApiController(handler, ac));
        addController(new CommonApiController(handler, ac));
        addController(new ApplicationApiController(handler, ac));
        addController(new UsersApiController(handler, ac));
    }

    private void addController(Object controller) {
        mControllers.put(controller.getClass(), controller);
    }

    public <T> T getController(Class<T> type) {
        // An unregistered type finds null, and Class.cast passes null through instead of throwing,
        // so callers get null.
        return type.cast(mControllers.get(type));
    }
}
