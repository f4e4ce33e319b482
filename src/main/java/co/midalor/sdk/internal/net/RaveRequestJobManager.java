/*
 * Posts each job to one daemon HandlerThread; offline mode or a failed transport puts the job back
 * on the same thread after RETRY_DELAY_MS. RavePersistentPostRequestJob.isDone decides: a reply
 * with no error, or with a nonzero error code, ends the job.
 */
package co.midalor.sdk.internal.net;

import android.os.Handler;
import android.os.HandlerThread;

import co.midalor.sdk.RaveException;
import co.midalor.sdk.MidaLor;
import co.midalor.util.logger.RaveLog;

import org.json.JSONObject;

/**
 * Runs queued POST jobs one after another on a background thread. A job that could not reach the
 * server (offline, no answer) is tried again after a delay until the server answers it.
 */
public class RaveRequestJobManager {

    private static final String TAG = "RaveRequestJobManager";
    /**
     * 30000 ms, so a job that keeps failing is sent again about every 30 seconds, with no limit on
     * attempts.
     */
    static final long RETRY_DELAY_MS = 30000;

    private final RaveServerGateway gateway;
    private final Handler handler;

    RaveRequestJobManager(RaveServerGateway gateway) {
        this.gateway = gateway;
        HandlerThread thread = new HandlerThread(TAG);
        // As a daemon, the thread does not keep the JVM from exiting.
        thread.setDaemon(true);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public void addJobInBackground(final RavePersistentPostRequestJob job) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                runJob(job);
            }
        });
    }

    private void runJob(final RavePersistentPostRequestJob job) {
        if (MidaLor.isOfflineMode()) {
            retryLater(job);
            return;
        }
        job.run(gateway, new RaveServerGateway.RaveServerJSONResponseHandler() {
            @Override
            public void onResponse(JSONObject data, RaveException error) {
                // Reached only with a non-null error whose code is 0, so error is never null in
                // the log line below.
                if (!RavePersistentPostRequestJob.isDone(error)) {
                    RaveLog.w(TAG, "Job not delivered, will retry: " + error.getMessage());
                    retryLater(job);
                }
            }
        });
    }

    private void retryLater(final RavePersistentPostRequestJob job) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runJob(job);
            }
        }, RETRY_DELAY_MS);
    }
}
