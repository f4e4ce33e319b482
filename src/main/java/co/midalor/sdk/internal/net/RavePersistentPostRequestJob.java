package co.midalor.sdk.internal.net;

import co.midalor.sdk.RaveException;

import org.json.JSONObject;

/**
 * A POST that is kept in the gateway's job queue until the server has answered it (a score
 * submitted while offline).
 */
public class RavePersistentPostRequestJob {

    private final String url;
    private final JSONObject body;

    public RavePersistentPostRequestJob(String url, JSONObject body) {
        this.url = url;
        this.body = body;
    }

    /**
     * Sends the POST through the gateway. The handler gets the server's answer.
     */
    void run(RaveServerGateway gateway, RaveServerGateway.RaveServerJSONResponseHandler handler) {
        RaveServerGateway.RaveJsonObjectRequest request = gateway.createJSONPOSTRequest(url, body, handler);
        request.setRetryPolicy(RaveServerGateway.getPersistentRetryPolicy());
        gateway.queueRequest(request);
    }

    /**
     * A logical error from the server ends the job; only a failed transport (no error code)
     * keeps it for another try.
     */
    static boolean isDone(RaveException error) {
        return error == null || error.getErrorCode() != 0;
    }
}
