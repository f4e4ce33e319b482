/*
 * Fetches the application's settings on each call, loads them into RaveSettings, and reports
 * success or failure to the caller's listener. The request is queued on the shared server gateway,
 * and the listener is called from the response handler given to it.
 */
package co.midalor.sdk.internal;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.internal.net.RaveServerGateway;
import co.midalor.util.logger.RaveLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the application's config from the server (GET applications/&lt;RaveApplicationID&gt;)
 * and takes the settings it holds into RaveSettings.
 */
public class RaveConfigManager {
    private static final String TAG = "RaveConfigManager";

    public void fetchConfigBundleMetadata(final RaveCompletionListener listener) {
        // For an application id "abc" the path is "/applications/abc?app_version=" followed by
        // Constants.VERSION.
        String path = "/applications/" + RaveSettings.get(RaveSettings.General.ApplicationID) + "?app_version=" + Constants.VERSION;
        RaveServerGateway gateway = MidaLor.getManager().getServerGateway();
        gateway.queueRequest(gateway.createJSONGETRequest(path, null, new RaveServerGateway.RaveServerJSONResponseHandler() {
            @Override
            public void onResponse(JSONObject data, RaveException error) {
                if (error == null) {
                    try {
                        // A reply without "application" throws, and that exception becomes the
                        // error passed on. A missing "settings" object is not an error and leaves
                        // RaveSettings unchanged.
                        JSONObject settings = data.getJSONObject("application").optJSONObject("settings");
                        if (settings != null) {
                            RaveSettings.load(settings);
                        }
                    } catch (JSONException e) {
                        error = new RaveException(e);
                    }
                }
                if (listener != null) {
                    // A throwing listener is logged and swallowed, so it cannot escape into the
                    // gateway's handler.
                    try {
                        listener.onComplete(error);
                    } catch (Throwable t) {
                        RaveLog.e(TAG, "Error calling onComplete for listener " + listener.getClass().getName(), t);
                    }
                }
            }
        }));
    }
}
