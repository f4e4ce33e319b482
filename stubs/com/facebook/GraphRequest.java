/*
 * Stand-in for the Facebook Android SDK's GraphRequest (not on this build's class path). A request
 * is sent over HTTP to FacebookSdk.getGraphUrl() with the token as a bearer; with no Graph URL
 * set, or on any failure, it completes with no data and an error response. Callbacks run on the
 * main thread, as the SDK's do.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final GraphJSONArrayCallback callback;

    private GraphRequest(AccessToken accessToken, String graphPath, GraphJSONArrayCallback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", callback);
    }

    /**
     * Returns nothing, where the SDK's executeAsync returns the task it started; each call here
     * starts its own thread.
     */
    public void executeAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONArray data = null;
                FacebookRequestError error = null;
                try {
                    data = new JSONObject(get()).getJSONArray("data");
                } catch (Exception e) {
                    error = new FacebookRequestError(String.valueOf(e.getMessage()));
                }
                final JSONArray objects = data;
                final GraphResponse response = new GraphResponse(error);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onCompleted(objects, response);
                        }
                    }
                });
            }
        }).start();
    }

    private String get() throws Exception {
        // Requests go to the URL set on FacebookSdk and fail while none is set, whereas the SDK
        // sends them to Facebook's own Graph host by default.
        String graphUrl = FacebookSdk.getGraphUrl();
        if (graphUrl == null || accessToken == null) {
            throw new IllegalStateException(graphUrl == null ? "The Facebook Graph API is not available" : "No access token");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(graphUrl + "/" + graphPath).openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + accessToken.getToken());
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            JSONObject reply = new JSONObject(out.toString(StandardCharsets.UTF_8.name()));
            if (reply.has("error")) {
                throw new IllegalStateException(reply.getJSONObject("error").optString("message"));
            }
            return reply.toString();
        } finally {
            connection.disconnect();
        }
    }
}
