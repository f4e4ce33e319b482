package co.midalor.sdk.internal.net;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.dao.PendingAction;
import co.midalor.sdk.internal.dao.PendingActionDao;
import co.midalor.sdk.internal.net.action.v2.IPendingAction;
import co.midalor.sdk.internal.net.servers.AbsServer;
import co.midalor.sdk.util.BundleUtils;
import co.midalor.util.logger.RaveLog;

import java.io.Serializable;

/**
 * Runs actions one at a time on a single background HandlerThread, in order of their scheduled
 * time.
 */
class GGService implements IService {

    private static final String TAG = GGService.class.getSimpleName();
    private Context ctx;
    private volatile Looper mServiceLooper;
    private volatile ServiceHandler mServiceHandler;
    private RestProcessor mRestProcessor;

    public GGService(Context context) {
        this.ctx = context;
        mRestProcessor = new RestProcessor();
        // Start up the daemon thread running the service, so requests are
        // processed off the caller's thread.
        HandlerThread thread = new HandlerThread("GGService[" + context.getPackageName() + "]");
        // Daemon, so this thread alone does not keep the process alive.
        thread.setDaemon(true);
        thread.start();
        // Get the HandlerThread's Looper and use it for our Handler
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    public boolean registerServerByType(ServerType type, AbsServer server) {
        boolean serverWasRegistered = false;
        if (mRestProcessor != null) {
            mRestProcessor.addServerType(type, server);
            serverWasRegistered = true;
        }

        return serverWasRegistered;
    }

    /**
     * This method stops the service.
     */
    @Override
    public void onStop() {
        // Quitting drops queued messages. Later sends return false and are never handled, so the
        // service cannot be restarted.
        mServiceLooper.quit();
    }

    /***
     * Handles an incoming request to the service.
     * Creates a message to handle the Intent via ServiceHandler after the given delay.
     *
     * @param requestCode
     * @param intent
     */
    @Override
    public void onStartAction(int requestCode, Intent intent, long delay)
            throws GGStartActionServiceException {
        // Only intents carrying "ACTION_PARAM" are queued. A null intent or a missing extra is
        // logged with its extras and rejected with an exception.
        if (intent != null && intent.hasExtra("ACTION_PARAM")) {
            Message msg = mServiceHandler.obtainMessage();
            msg.obj = intent;
            // requestCode becomes msg.what, which removeScheduledAction and isScheduled match
            // against. All messages sharing one code are removed together.
            msg.what = requestCode;
            mServiceHandler.sendMessageDelayed(msg, delay); // handles request
        } else {
            String extrasData = "";
            if(intent != null) {
                Bundle bundle = intent.getExtras();
                if(bundle != null) {
                    extrasData = bundle.toString();
                }
            }
            RaveLog.d(TAG, "onStartAction:" + extrasData);
            throw new GGStartActionServiceException();
        }
    }

    public void removeScheduledAction(int scheduledId) {
        mServiceHandler.removeMessages(scheduledId);
    }

    public boolean isScheduled(int scheduledId) {
        return mServiceHandler.hasMessages(scheduledId);
    }

    /*
    * Handle the request and decide what to do with it
    * @param intent containing the request params and info
    */
    private void onHandleIntent(int requestCode, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (MidaLor.isOfflineMode()) {
            // Don't send back to lib user offline callbacks; v2 actions are kept for later
            bundle.remove("RECEIVER_PARAM");
            storePendingAction(bundle);
        } else {
            // if we are online
            bundle = mRestProcessor.processRequest(bundle);
        }
        final ResultReceiver receiver = bundle.getParcelable("RECEIVER_PARAM");
        RaveLog.d(TAG, "Thread id:" + Thread.currentThread().getId());
        if (receiver != null) {
            // Runs on the service thread, not on the thread that called onStartAction.
            receiver.send(requestCode, bundle);
        }
    }

    /**
     * Stores actions which was not sent to server because user offline
     *
     * @param bundle
     */
    private static void storePendingAction(Bundle bundle) {
        if (bundle != null) {
            Serializable action = bundle.getSerializable("ACTION_PARAM");
            // Postpone v2 actions only
            if (action instanceof IPendingAction) {
                PendingActionDao pendingActionDao = MidaLor.getManager().getMediator()
                        .getDaoSession().getPendingActionDao();
                PendingAction pendingAction = new PendingAction();
                pendingAction.setSent(false);
                // The whole bundle, with all its extras, is serialized into one row marked unsent.
                byte[] data = BundleUtils.serializeBundle(bundle);
                pendingAction.setAction(data);
                pendingActionDao.insert(pendingAction);
            }
        }
    }

    /*
    * Service handler to handle incoming Intent
    */
    private final class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // msg.obj is always the Intent set in onStartAction.
            GGService.this.onHandleIntent(msg.what, (Intent) msg.obj);
        }
    }

}
