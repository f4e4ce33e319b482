/*
 * Bridges IActionController to a GGService that each manager creates, with a RaveServer registered
 * for ServerType.RAVE. startAction packs the action, path segment, server type, optional session
 * id and receiver into an Intent and asks the service to start it at once; removeScheduledAction
 * passes the request code straight through.
 */
package co.midalor.sdk.internal.net;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.net.action.IActionController;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.servers.rave.RaveServer;
import co.midalor.util.logger.RaveLog;

/**
 * Starts actions on the GGService with the session id of the moment, sent to the Rave server.
 */
public class GGServiceManager implements IActionController {

    private static final String TAG = "GGServiceManager";

    private final GGService mService;

    public GGServiceManager(Context context) {
        mService = new GGService(context);
        mService.registerServerByType(ServerType.RAVE, new RaveServer(context));
    }

    @Override
    public void startAction(int requestCode, IAction<?> action, String pathSegment, ResultReceiver receiver,
                            boolean withoutSid) {
        Intent intent = new Intent();
        intent.putExtra("ACTION_PARAM", action);
        intent.putExtra("API_PATH_PARAM", pathSegment);
        intent.putExtra(RestProcessor.SERVER_TYPE_PARAM, ServerType.RAVE);
        // The session id is added only when the caller did not opt out and an authentication
        // manager exists; otherwise the intent carries no SID_PARAM.
        if (!withoutSid && MidaLor.authenticationManager != null) {
            intent.putExtra("SID_PARAM", MidaLor.authenticationManager.getSessionID());
        }
        intent.putExtra("RECEIVER_PARAM", receiver);
        try {
            // Delay 0 starts the action without waiting; a GGStartActionServiceException is only
            // logged, and the caller is not told.
            mService.onStartAction(requestCode, intent, 0);
        } catch (GGStartActionServiceException e) {
            RaveLog.e(TAG, "Action not started: " + (action != null ? action.getClass().getSimpleName() : "null"), e);
        }
    }

    @Override
    public void removeScheduledAction(int requestCode) {
        mService.removeScheduledAction(requestCode);
    }
}
