/*
 * Periodically polls config bundle metadata on a single-thread scheduled executor and reports each
 * outcome as a local broadcast. initService must supply the mediator, config manager and broadcast
 * manager before startAlarmService, which throws if the mediator is missing. Each tick runs
 * SchedulerTask, which asks the config manager for metadata and broadcasts SYNC_DONE on success or
 * SYNC_FAIL with an error code and message on failure. stopAlarmService shuts the executor down
 * and broadcasts SYNC_STOP; a shut-down executor rejects new schedules, so the service cannot be
 * started again on the same instance.
 */
package co.midalor.sdk.internal.service;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.internal.IOperationManager;
import co.midalor.sdk.internal.RaveConfigManager;
import co.midalor.sdk.internal.RaveSessionMediator;
import co.midalor.util.logger.RaveLog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Singleton provides service for polling metadata in given period
 */
public class ConfigAlarmServiceController {
    private static final String TAG = "ConfigAlarmServiceController";

    public static final String CONFIG_ALARM_APP_UPDATE_ACTION = "CONFIG_ALARM_APP_UPDATE_ACTION";
    public static final String CONFIG_ALARM_CONFIG_UPDATE_ACTION = "CONFIG_ALARM_CONFIG_UPDATE_ACTION";
    public static final String CONFIG_ALARM_SERVICE_SYNC_START = "CONFIG_ALARM_SERVICE_SYNC_START";
    public static final String CONFIG_ALARM_SERVICE_SYNC_RESULT = "CONFIG_ALARM_SERVICE_SYNC_RESULT";
    public static final String CONFIG_ALARM_SERVICE_SYNC_DONE = "CONFIG_ALARM_SERVICE_SYNC_DONE";
    public static final String CONFIG_ALARM_SERVICE_SYNC_STOP = "CONFIG_ALARM_SERVICE_SYNC_STOP";
    public static final String CONFIG_ALARM_SERVICE_SYNC_FAIL = "CONFIG_ALARM_SERVICE_SYNC_FAIL";
    /**
     * Extra keys carried only by SYNC_FAIL broadcasts, holding the error code (int) and the error
     * message (String).
     */
    public static final String CONFIG_ALARM_SERVICE_ERROR_CODE = "CONFIG_ALARM_SERVICE_ERROR_CODE";
    public static final String CONFIG_ALARM_SERVICE_ERROR_MESSAGE = "CONFIG_ALARM_SERVICE_ERROR_MESSAGE";

    /**
     * Code sent with SYNC_FAIL when the fetch call itself throws, since a plain exception carries
     * no error code.
     */
    public static final int DEF_ERROR_CODE = 0;
    private static ConfigAlarmServiceController instance;

    private RaveSessionMediator mMediator;
    /**
     * One thread means ticks never overlap; if a run lasts longer than the interval, the next one
     * starts late rather than concurrently.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private LocalBroadcastManager mLocalBroadcastManager;
    private RaveConfigManager mConfigManager;

    /**
     * Returns the shared instance, creating it on first use
     * @return the shared controller
     */
    public static synchronized ConfigAlarmServiceController getInstance() {
        // The method is synchronized, so threads racing on the first call still end up sharing one
        // instance.
        if (instance == null) {
            instance = new ConfigAlarmServiceController();
        }
        return instance;
    }

    /**
     * Instance initialized must be called before starting any alarm
     * @param context any valid context
     * @param mediator mediator
     */
    public void initService(final Context context, RaveSessionMediator mediator, RaveConfigManager configManager) {
        mMediator = mediator;
        mConfigManager = configManager;
        // Start, stop and every tick send broadcasts through this manager, but only the mediator
        // is checked before starting, so initService must run first.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * Starts service
     * @param context any context
     * @throws Exception thrown if no mediator is set
     */
    public void startAlarmService(final Context context) throws Exception {
        RaveLog.i(TAG, "startAlarmService at " + System.currentTimeMillis());
        if (mMediator == null) {
            throw new Exception("ConfigAlarmServiceController not initialized");
        }
        RaveLog.i(TAG, "startAlarmService at " + System.currentTimeMillis());
        // The first fetch runs at once, then repeats every interval in seconds; with a setting of
        // 300, fetches start at 0, 300, 600 seconds and so on.
        scheduler.scheduleAtFixedRate(new SchedulerTask(), 0, RaveSettings.getAsInteger("RaveConfigUpdateInterval"),
                TimeUnit.SECONDS);
        RaveLog.i(TAG, "update interval:" + RaveSettings.get("RaveConfigUpdateInterval"));
        final Intent intent = new Intent(ConfigAlarmServiceController.CONFIG_ALARM_SERVICE_SYNC_START);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Stops started service
     * @param context any context
     * @throws Exception exception when service is already terminated
     */
    public void stopAlarmService(final Context context) throws Exception {
        RaveLog.i(TAG, "stopAlarmService at " + System.currentTimeMillis());
        // A second stop finds the executor already shut down and throws instead of broadcasting
        // SYNC_STOP again.
        if (scheduler == null || scheduler.isShutdown()) {
            throw new Exception("Service is alredy terminated");
        }
        // shutdown lets a tick that is already running finish but prevents any further ticks.
        scheduler.shutdown();
        final Intent intent = new Intent(ConfigAlarmServiceController.CONFIG_ALARM_SERVICE_SYNC_STOP);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    private class SchedulerTask implements Runnable {

        @Override
        public void run() {
            RaveLog.i(TAG, "run at " + System.currentTimeMillis());
            // Catching here keeps the periodic schedule alive, because a task that throws out of
            // run suppresses all of its later executions.
            try {
                mConfigManager.fetchConfigBundleMetadata(new RaveCompletionListener() {

                    @Override
                    public void onComplete(RaveException exception) {
                        if (exception != null) {
                            RaveLog.i(TAG, "error code:" + exception.getErrorCode() + " message:" + exception.getMessage());
                            postError(exception.getErrorCode(), exception.getMessage());
                        } else {
                            final Intent intent = new Intent(ConfigAlarmServiceController.CONFIG_ALARM_SERVICE_SYNC_DONE);
                            mLocalBroadcastManager.sendBroadcast(intent);
                        }
                    }
                });
            } catch (Exception e) {
                RaveLog.e(TAG, null, e);
                postError(e);
            }
        }

        private IOperationManager.IOperationCallback mOperationCallbackListener = new IOperationManager.IOperationCallback() {

            @Override
            public void publishResult(int requestId, Object result) {
            }

            @Override
            public void error(int requestId, String errorMessage) {
            }
        };

        /**
         * Builds a message from the exception class and text, e.g. an IllegalStateException with
         * text "boom" becomes "IllegalStateException:boom" with code 0.
         */
        private void postError(Exception e) {
            postError(DEF_ERROR_CODE, e.getClass().getSimpleName() + ":" + e.getMessage());
        }

        /**
         * Both error paths end here, so every failure reaches listeners as one SYNC_FAIL intent
         * with a code extra and a message extra.
         */
        private void postError(int code, String message) {
            mLocalBroadcastManager.sendBroadcast(
                    new Intent(ConfigAlarmServiceController.CONFIG_ALARM_SERVICE_SYNC_FAIL). //
                            putExtra(ConfigAlarmServiceController.CONFIG_ALARM_SERVICE_ERROR_MESSAGE, message). //
                            putExtra(ConfigAlarmServiceController.CONFIG_ALARM_SERVICE_ERROR_CODE, code)
            );
        }
    }
}
