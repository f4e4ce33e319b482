package co.midalor.sdk;

import static org.junit.Assert.assertNull;

import co.midalor.sdk.core.RaveUsersManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Waits for the SDK's completion listeners, and gives the game jobs' tests a player who is no
 * longer a guest.
 */
final class GameTestSupport {

    static final String APP = "5f0c2a9be1d34c7a8e61f3b2d4c59a07";

    private GameTestSupport() {
    }

    /** Another client of the server, as another device's SDK would call it. */
    static final class OtherPlayer {
        private final String url;
        final String raveId;
        private final String sid;

        /** A new player on another device. */
        OtherPlayer(String url) throws IOException, JSONException {
            this(url, null, "other-device");
        }

        /** A second session of the given player (a new player when null) on the given device. */
        OtherPlayer(String url, String raveId, String deviceId) throws IOException, JSONException {
            this.url = url;
            JSONObject device = new JSONObject().put("identifier", deviceId);
            if (raveId == null) {
                JSONObject body = new JSONObject().put("user", new JSONObject().put("display_name", "Other")).put("device", device);
                raveId = call("POST", "auth/register", body, null).getString("uuid");
            }
            this.raveId = raveId;
            JSONObject body = new JSONObject().put("user", new JSONObject().put("uuid", raveId)).put("device", device);
            sid = call("POST", "auth/sessions", body, null).getString("sid");
        }

        /** The reply's data; an error reply fails. */
        JSONObject call(String method, String path, JSONObject body) throws IOException, JSONException {
            return call(method, path, body, sid);
        }

        private JSONObject call(String method, String path, JSONObject body, String session) throws IOException, JSONException {
            HttpURLConnection connection = (HttpURLConnection) new URL(url + "/v5/" + path).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Rave-App-UUID", APP);
            if (session != null) {
                connection.setRequestProperty("Sid", session);
            }
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = connection.getInputStream()) {
                JSONObject reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                if (reply.has("error")) {
                    throw new AssertionError(path + ": " + reply.get("error"));
                }
                return reply.getJSONObject("data");
            }
        }
    }

    /** Runs the call and waits for its listener; returns the error it got, null for none. */
    static RaveException complete(Consumer<RaveCompletionListener> call) throws InterruptedException {
        AtomicReference<RaveException[]> result = new AtomicReference<>();
        call.accept(error -> result.set(new RaveException[] {error}));
        MidaLorTestSupport.await(() -> result.get() != null);
        return result.get()[0];
    }

    /** Gives the current player a display name, which makes them a personalized player, no longer a guest. */
    static void personalize(String displayName) throws InterruptedException {
        RaveUsersManager.RaveUserChanges changes = new RaveUsersManager.RaveUserChanges();
        changes.setDisplayName(displayName);
        assertNull(complete(listener -> MidaLor.usersManager.pushUserChanges(changes, listener)));
    }

    /** Logs out; the SDK then logs in as a new guest. */
    static void newGuest() throws InterruptedException {
        assertNull(complete(listener -> MidaLor.authenticationManager.logOut(listener)));
    }
}
