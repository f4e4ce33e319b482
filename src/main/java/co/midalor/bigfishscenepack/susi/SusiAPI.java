/*
 * Sends the three Big Fish account requests and turns each server reply into a typed response.
 * signUp, signIn and forgotPassword build a JSON body with put. post then reads the server base
 * from settings, runs exchange on a new thread and parses the reply, and the Answer callback
 * converts it with the model's from method. Each request ends in one listener call on the main
 * thread, with null whenever sending, reading or parsing failed. The singleton keeps no
 * per-request state, so requests may overlap and their answers arrive in the order they finish.
 */
package co.midalor.bigfishscenepack.susi;

import android.os.Handler;
import android.os.Looper;

import co.midalor.bigfishscenepack.susi.listener.ForgotPasswordListener;
import co.midalor.bigfishscenepack.susi.listener.SignInListener;
import co.midalor.bigfishscenepack.susi.listener.SignUpListener;
import co.midalor.bigfishscenepack.susi.model.ForgotPasswordResponse;
import co.midalor.bigfishscenepack.susi.model.SignInResponse;
import co.midalor.bigfishscenepack.susi.model.SignUpResponse;
import co.midalor.sdk.RaveSettings;
import co.midalor.util.logger.RaveLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * The Big Fish sign-up / sign-in client: it posts JSON to the server named by the setting
 * {@link #SERVER_URL_SETTING} ("/signup", "/signin", "/forgot_password") on a background thread and
 * hands the answer to the listener on the main thread; null when the server could not be reached.
 */
public class SusiAPI {
    private static final String TAG = "SusiAPI";

    public static final String SERVER_URL_SETTING = "BigFishSusiServerURL";

    private static final SusiAPI instance = new SusiAPI();

    /**
     * Bound to the main looper, so listeners run on the UI thread whatever thread started the
     * request.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static SusiAPI getInstance() {
        return instance;
    }

    public void signUp(String email, String password, String passwordConfirm, final SignUpListener listener) {
        JSONObject body = new JSONObject();
        put(body, "email", email);
        put(body, "password", password);
        put(body, "password_confirm", passwordConfirm);
        post("signup", body, new Answer() {
            @Override
            public void onAnswer(JSONObject answer) {
                // A null answer stays null rather than becoming an empty response, which is how a
                // listener tells a failed exchange from a server refusal.
                listener.onResponse(answer == null ? null : SignUpResponse.from(answer));
            }
        });
    }

    public void signIn(String email, String password, final SignInListener listener) {
        JSONObject body = new JSONObject();
        put(body, "email", email);
        put(body, "password", password);
        post("signin", body, new Answer() {
            @Override
            public void onAnswer(JSONObject answer) {
                listener.onResponse(answer == null ? null : SignInResponse.from(answer));
            }
        });
    }

    public void forgotPassword(String email, final ForgotPasswordListener listener) {
        JSONObject body = new JSONObject();
        put(body, "email", email);
        post("forgot_password", body, new Answer() {
            @Override
            public void onAnswer(JSONObject answer) {
                listener.onResponse(answer == null ? null : ForgotPasswordResponse.from(answer));
            }
        });
    }

    private interface Answer {
        void onAnswer(JSONObject answer);
    }

    /**
     * A null value is stored as JSONObject.NULL, so the key is still sent, as a JSON null; the
     * checked JSONException is rethrown unchecked.
     */
    private static void put(JSONObject body, String key, String value) {
        try {
            body.put(key, value == null ? JSONObject.NULL : value);
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private void post(final String path, final JSONObject body, final Answer answer) {
        // Read on the calling thread at each request, so a changed setting applies from the next
        // call on.
        final String server = RaveSettings.get(SERVER_URL_SETTING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = null;
                // Every failure lands in the catch: a server string that is not a URL, no
                // connection, an HTTP error status (HttpURLConnection throws when its body is
                // read), or a body that is not a JSON object; reply then stays null.
                try {
                    reply = new JSONObject(exchange(server + "/" + path, body.toString()));
                } catch (Exception e) {
                    RaveLog.e(TAG, "No answer from " + server + " for " + path, e);
                }
                // Copied into a final local so the main-thread runnable can capture it.
                final JSONObject result = reply;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        answer.onAnswer(result);
                    }
                });
            }
        }, TAG).start();
    }

    private static String exchange(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                // read returns -1 at the end of the stream, which ends the loop; the bytes are
                // gathered before decoding, so a UTF-8 character split across two reads stays
                // whole.
                while ((n = in.read(buffer)) > 0) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toString("UTF-8");
            }
        } finally {
            // Runs on success and failure alike, so the connection is released either way.
            connection.disconnect();
        }
    }
}
