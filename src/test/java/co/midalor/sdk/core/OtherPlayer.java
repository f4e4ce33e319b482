package co.midalor.sdk.core;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Another player of the server stand-in, on a device of its own: it registers and calls the
 * server over HTTP as that device's SDK would.
 */
public final class OtherPlayer {

    public final String raveId;
    private final String serverUrl;
    private final String appUuid;
    private final String sid;

    /** Registers a user with the given profile fields (e.g. "username", "bob") under the application. */
    public OtherPlayer(String serverUrl, String appUuid, String... profile) throws Exception {
        this(serverUrl, appUuid, null, new JSONObject().put("identifier", UUID.randomUUID().toString()), profile);
    }

    /** Another session of the given player, on the given device (one the player registered). */
    public static OtherPlayer sessionOf(String serverUrl, String appUuid, String raveId, String deviceId) throws Exception {
        return new OtherPlayer(serverUrl, appUuid, raveId, new JSONObject().put("identifier", deviceId));
    }

    private OtherPlayer(String serverUrl, String appUuid, String raveId, JSONObject device, String... profile) throws Exception {
        this.serverUrl = serverUrl;
        this.appUuid = appUuid;
        if (raveId == null) {
            JSONObject user = new JSONObject();
            for (int i = 0; i < profile.length; i += 2) {
                user.put(profile[i], profile[i + 1]);
            }
            raveId = send(null, "POST", "auth/register", new JSONObject().put("user", user).put("device", device)).getString("uuid");
        }
        this.raveId = raveId;
        sid = send(null, "POST", "auth/sessions",
                new JSONObject().put("user", new JSONObject().put("uuid", raveId)).put("device", device)).getString("sid");
        // As the SDK does on its start; the server now knows the player plays the application.
        call("GET", "me", null);
    }

    /** The reply's data; an error reply fails the test. */
    public JSONObject call(String method, String path, JSONObject body) throws Exception {
        return send(sid, method, path, body);
    }

    private JSONObject send(String session, String method, String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + "/v5/" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Rave-App-UUID", appUuid);
        if (session != null) {
            connection.setRequestProperty("Sid", session);
        }
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(text);
        }
        JSONObject reply = new JSONObject(text.toString("UTF-8"));
        if (reply.has("error")) {
            throw new AssertionError(method + " " + path + ": " + reply.get("error"));
        }
        return reply.optJSONObject("data");
    }
}
