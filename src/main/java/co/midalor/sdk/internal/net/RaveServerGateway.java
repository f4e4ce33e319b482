/*
 * Builds JSON requests for the game server and runs them on one Volley queue backed by a disk
 * cache. The constructor fixes the User-Agent, app id and Facebook Graph API version once, and
 * starts the queue. createJSONRequest only builds a request; it is sent when the caller passes it
 * to queueRequest. A reply holding an "error" object goes to handleLogicalError, which may end the
 * session or log out of Facebook before it calls the handler. A reply holding "data" reaches the
 * handler as data, and transport failures go to the error listener.
 */
package co.midalor.sdk.internal.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.Constants;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.internal.core.RaveCoreAuthentication;
import co.midalor.util.logger.RaveLog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RaveServerGateway {

	private final static String TAG = "RaveServerGateway";
	
    // Format of the User-Agent header.
    private final static String USER_AGENT_PATTERN = "MidaLor/%s;Android/%s;Density/%s;Device/%s;Manufacturer/%s;ScreenWidth/%d;ScreenHeight/%d";

    /**
     * 1024 * 1024 * 5 = 5,242,880 bytes of response cache under the app's cache directory.
     */
    private final static int NETWORK_DISK_CACHE_SIZE = 1024 * 1024 * 5;

    private final static int PERSISTENT_TIMEOUT_MS = 30000;
    private final static int PERSISTENT_MAX_RETRIES = 5;

    /**
     * Started in the constructor and shared by every request this gateway queues.
     */
    private RequestQueue queue;

    private String userAgent;

    /**
     * Put into every URL by createFullURL, between the server URL and the service path.
     */
    private final String apiVersion;

    private String raveAppId;

    /**
     * Sent as the Rave-FB-GA header: "2.0" by default, or "1.0" when the RaveFBUseGraphAPIv1
     * setting is true.
     */
    private String fbgaVersion;

    private RaveRequestJobManager requestJobManager;

    public RaveServerGateway(Context ctx) {
        // Computed once, so later rotation or display changes do not alter the header for this
        // gateway's lifetime.
        this.userAgent = buildUserAgent(ctx);
        this.apiVersion = "v5";
        this.raveAppId = RaveSettings.get("RaveApplicationID");
        this.fbgaVersion = "2.0";
        if (RaveSettings.getAsBoolean("RaveFBUseGraphAPIv1")) {
            this.fbgaVersion = "1.0";
        }

        // Set up the request cache
        Cache cache = new DiskBasedCache(ctx.getCacheDir(), NETWORK_DISK_CACHE_SIZE);
        Network network = new BasicNetwork(new HurlStack());
        queue = new RequestQueue(cache, network);
        // Starts Volley's dispatcher threads; requests added before this point would not run until
        // it is called.
        queue.start();
    }

    /**
     * Retry policy for requests that must not be lost to a slow or flaky connection: a long
     * timeout and several retries with back-off.
     */
    public static RetryPolicy getPersistentRetryPolicy() {
        // Only requests that set this policy themselves get it; others keep Volley's defaults. It
        // allows 30 s per attempt and up to 5 retries, with the timeout growing by the default
        // back-off multiplier on each retry.
        return new DefaultRetryPolicy(PERSISTENT_TIMEOUT_MS, PERSISTENT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    /**
     * Queue of POSTs kept until the server has taken them (scores submitted while offline). Its
     * thread starts with the first job.
     */
    public synchronized RaveRequestJobManager getRequestJobManager() {
        // The method is synchronized, so concurrent first calls still create a single manager
        // bound to this gateway.
        if (requestJobManager == null) {
            requestJobManager = new RaveRequestJobManager(this);
        }
        return requestJobManager;
    }

    public <T> void queueRequest(Request<T> request) {
    	RaveLog.d(TAG, "Queuing request "+request);
        // The queue uses the two-argument RequestQueue constructor, so Volley delivers the
        // listeners' callbacks on the main thread.
        queue.add(request);
    }

    public RaveJsonObjectRequest createJSONGETRequest(final String servicePath, final JSONObject request,
                                                  final RaveServerJSONResponseHandler responseHandler) {
        return createJSONRequest(Request.Method.GET, servicePath, request, responseHandler);
    }

    public RaveJsonObjectRequest createJSONPOSTRequest(final String servicePath, final JSONObject request,
                                                   final RaveServerJSONResponseHandler responseHandler) {
        return createJSONRequest(Request.Method.POST, servicePath, request, responseHandler);
    }

    public RaveJsonObjectRequest createJSONPUTRequest(final String servicePath, final JSONObject request,
                                                  final RaveServerJSONResponseHandler responseHandler) {
        return createJSONRequest(Request.Method.PUT, servicePath, request, responseHandler);
    }

    public RaveJsonObjectRequest createJSONDELETERequest(final String servicePath, final JSONObject request,
                                                     final RaveServerJSONResponseHandler responseHandler) {
        return createJSONRequest(Request.Method.DELETE, servicePath, request, responseHandler);
    }

    public RaveJsonObjectRequest createJSONRequest(final int method, final String servicePath, final JSONObject request,
                                               final RaveServerJSONResponseHandler responseHandler) {
        final RaveJsonObjectRequest jsonObjReq = new RaveJsonObjectRequest(method, createFullURL(servicePath), request,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    RaveLog.d(TAG, "Response from "+servicePath+" is: "+response);
                    JSONObject data = null;
                    RaveException error = null;
                    try {
                        // "error" is checked before "data", so a reply carrying both is treated as
                        // a failure. The return skips the callback below because
                        // handleLogicalError makes its own.
                        if (response.has("error")) {
                            // A missing "code" or "message", or a non-object value, throws
                            // JSONException. That exception becomes the error passed to the
                            // handler.
                            JSONObject errorData = response.getJSONObject("error");
                            int errorCode = errorData.getInt("code");
                            String errorMessage = errorData.getString("message");
                            handleLogicalError(method, servicePath, errorCode, errorMessage, responseHandler);
                            return;
                        } else if (response.has("data")) {
                            data = response.getJSONObject("data");
                        } else {
                            error = new RaveException("No error or data found in server response");
                        }
                    } catch (JSONException e) {
                        error = new RaveException(e);
                    }
                    // Exactly one of data and error is non-null here: either "data" parsed, or an
                    // exception was recorded.
                    safelyCallback(responseHandler, data, error, servicePath);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    RaveLog.e(TAG, "Error sending request: " + error.getLocalizedMessage());
                    if (responseHandler != null) {
                        // This is called directly rather than through safelyCallback, so an
                        // exception from the handler is not caught here. No connection and
                        // timeouts are reported as no network.
                        if (error instanceof NoConnectionError || error instanceof TimeoutError) {
                            responseHandler.onResponse(null, new RaveNoNetworkException("RSNoInternetConnectionErrorStr"));
                        } else {
                            responseHandler.onResponse(null, new RaveException(error));
                        }
                    }
                }
            }
        ) {
            @Override
            protected Map<String, String> getDefaultHeaders() {
                // A fresh map is built each time, so the Sid override added in
                // RaveJsonObjectRequest.getHeaders never leaks into another request.
                Map<String,String> headers = new HashMap<>();
                headers.put("User-Agent", userAgent);
                headers.put("Accept-Language", Locale.getDefault().toString());
                
				// The session is read when Volley asks for headers, not when the request is built.
				// A request created before login therefore carries the session that exists when it
				// is sent.
				String sID = MidaLor.authenticationManager != null ? MidaLor.authenticationManager.getSessionID() : null;
				if (!TextUtils.isEmpty(sID)) {
					headers.put("Sid", sID);
					headers.put("Use-Token", "True");
				}
				// Seconds since the epoch, computed from milliseconds in whole-number arithmetic.
				headers.put("Timestamp", Integer.toString((int) (Calendar.getInstance().getTimeInMillis() / 1000L)));
                // Read once from settings in the constructor.
                headers.put("Rave-App-UUID", raveAppId);
                headers.put("Rave-FB-GA", fbgaVersion);
                return headers;
            }
        };

        return jsonObjReq;
    }

    private String createFullURL(String servicePath) {
        String separator = "";
        // A path with or without a leading slash gives the same URL. "users/me" and "/users/me"
        // both become ServerURL + "/v5/users/me".
        if (!servicePath.startsWith("/")) {
            separator = "/";
        }
        return RaveSettings.get(RaveSettings.General.ServerURL) + "/" + apiVersion + separator + servicePath;
    }

    private String buildUserAgent(Context ctx) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        // if the device is landscape, flip width & height
        int rotation = display.getRotation();
        // Swaps the metrics when the display is rotated a quarter turn. For example, a display
        // reported as 1920x1080 while rotated 90 degrees is sent as width 1080, height 1920.
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            height  = metrics.widthPixels;
            width = metrics.heightPixels;
        }

        String userAgent = String.format(USER_AGENT_PATTERN, Constants.VERSION, Build.VERSION.RELEASE, metrics.density, Build.MODEL, Build.MANUFACTURER, width, height);
        // Spaces, for example in a model name such as "Pixel 7", become underscores ("Pixel_7").
        // This keeps each slash-separated field a single token.
        return userAgent.replace(' ', '_');
    }

    private void handleLogicalError(int method, String servicePath,
                                    int errorCode, String errorMessage,
                                    RaveServerJSONResponseHandler responseHandler) {

        // Codes 205 and 760 clear the stored session. The cast requires authenticationManager to
        // be a RaveCoreAuthentication.
        if (errorCode == 205
                || errorCode == 760) {
            ((RaveCoreAuthentication) MidaLor.authenticationManager).invalidSID(null);
        }
        // Codes 731 and 302 log out the Facebook connect plugin, but only when one is registered
        // and is a RaveConnectPlugin.
        if (errorCode == 731 || errorCode == 302) {
            Object fbPlugin = MidaLor.authenticationManager.getConnectPlugin("Facebook");
            if (fbPlugin instanceof RaveConnectPlugin) {
                ((RaveConnectPlugin) fbPlugin).logOut();
            }
        }
        // The handler still receives the error after any session or Facebook side effects above.
        RaveException error = RaveException.exception(errorCode, errorMessage);
        safelyCallback(responseHandler, null, error, servicePath);
    }

    private void safelyCallback(RaveServerJSONResponseHandler responseHandler, JSONObject data, RaveException error, String servicePath) {
        if (responseHandler != null) {
            // Throwable is caught so a failing handler cannot propagate into Volley's delivery.
            // The error-listener path calls the handler directly and has no such guard.
            try {
                responseHandler.onResponse(data, error);
            } catch (Throwable t) {
                RaveLog.e(TAG, "An error was caught sending response back from server for call to [" + servicePath + "]", t);
            }
        }
    }

    /**
     * JSON request with the gateway's headers. The Sid header is the current session's unless
     * setSid gives this request another one.
     */
    public static abstract class RaveJsonObjectRequest extends JsonObjectRequest {

        /**
         * Null or empty means the session header from getDefaultHeaders is left as is.
         */
        private String sid;

        public RaveJsonObjectRequest(int method, String url, JSONObject body,
                                     Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(method, url, body, listener, errorListener);
        }

        public void setSid(String sid) {
            this.sid = sid;
        }

        protected abstract Map<String, String> getDefaultHeaders();

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            // Any Sid set via setSid overwrites the session's Sid in this request's header map and
            // also sets Use-Token.
            Map<String, String> headers = getDefaultHeaders();
            if (!TextUtils.isEmpty(sid)) {
                headers.put("Sid", sid);
                headers.put("Use-Token", "True");
            }
            return headers;
        }
    }

    /**
     * Called with data and a null error on success, or with null data and a non-null error on
     * failure.
     */
    public interface RaveServerJSONResponseHandler {
        public void onResponse(JSONObject data, RaveException error);
    }

}
