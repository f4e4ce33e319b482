package co.midalor.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import co.midalor.sdk.internal.RaveSystemManager;
import co.midalor.sdk.internal.net.action.v2.me.MeApiController;
import co.midalor.sdk.internal.net.RaveRequestJobManager;
import co.midalor.sdk.internal.net.RaveServerGateway;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the SDK the way the app does (config.json from the assets, with RaveServerURL pointed at
 * the given server) and waits for the result; forgets the started SDK, as a new process would.
 */
public final class MidaLorTestSupport {

    private MidaLorTestSupport() {
    }

    /** Marks "no result yet". */
    private static final RaveException PENDING = new RaveException("pending");

    /**
     * @return the error the start's listener got, null for none
     */
    public static RaveException initialize(Context context, String serverUrl) throws Exception {
        JSONObject config;
        try (Scanner asset = new Scanner(context.getAssets().open("config.json"), "UTF-8")) {
            config = new JSONObject(asset.useDelimiter("\\A").next());
        }
        config.put("RaveServerURL", serverUrl);
        final RaveException[] result = {PENDING};
        MidaLor.initializeRaveWithConfig(context, new ByteArrayInputStream(config.toString().getBytes(StandardCharsets.UTF_8)),
                new RaveCompletionListener() {
                    @Override
                    public void onComplete(RaveException e) {
                        result[0] = e;
                    }
                });
        await(() -> result[0] != PENDING);
        return result[0];
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not done within 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Runs the main looper until {@link #repliesHandled()}. */
    public static void awaitReplies() throws InterruptedException {
        await(MidaLorTestSupport::repliesHandled);
    }

    /**
     * Runs the due work of the action pipeline and of the job queue, then tells whether every
     * request the started SDK sent through them and its gateway has had its reply handled.
     */
    public static boolean repliesHandled() {
        RaveSystemManager manager = ReflectionHelpers.getStaticField(MidaLor.class, "systemManager");
        if (manager == null) {
            return true;
        }
        RaveServerGateway gateway = manager.getServerGateway();
        RaveRequestJobManager jobs = ReflectionHelpers.getField(gateway, "requestJobManager");
        if (jobs != null) {
            shadowOf(ReflectionHelpers.<Handler>getField(jobs, "handler").getLooper()).idle();
        }
        Object actions = ReflectionHelpers.getField(manager.getMediator().getApiController(MeApiController.class), "mActionController");
        shadowOf(ReflectionHelpers.<Looper>getField(ReflectionHelpers.getField(actions, "mService"), "mServiceLooper")).idle();
        Set<?> requests = ReflectionHelpers.getField(ReflectionHelpers.getField(gateway, "queue"), "mCurrentRequests");
        synchronized (requests) {
            return requests.isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
        }
    }

    /** Forgets the SDK and its managers; the stored session and the local store stay on the device. */
    public static void forgetSdk() throws Exception {
        for (Field field : MidaLor.class.getFields()) {
            field.set(null, null);
        }
        set(MidaLor.class, "systemManager", null);
        set(MidaLor.class, "startedActivity", null);
        set(MidaLor.class, "initialized", false);
        set(RaveSystemManager.class, "initializedInternal", false);
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
