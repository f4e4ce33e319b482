/*
 * Tests the Mockable* Volley requests together with the MockVolley singleton, which setUp loads
 * with RULES and tearDown clears with null. send() asks MockVolley whether a request should be
 * mocked; if not, the request goes through a real Volley queue to a local HttpServer that echoes
 * the method, path and body as JSON. Either way the answer reaches the shared listeners, and
 * send() pumps the main looper until one arrives. The served list shows which requests reached the
 * server, so an empty list means the answer came from a rule.
 */
package com.telvator.bfglib.bfgnetworking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Mockable Volley requests: sent to a server, or answered from MockVolley's control list. */
@RunWith(RobolectricTestRunner.class)
public class MockVolleyTest {

    /**
     * Two rules: a GET whose URL contains "/news", answered with JSON and a "|"-separated header
     * string that has one part with no colon, and a POST whose body contains "user":"ann",
     * answered with status 201. The GET rule also matches "/news?page=2", so the pattern need only
     * occur within the URL.
     */
    private static final String RULES = "[{\"request\":{\"method\":\"GET\",\"urlPattern\":\"/news\"},"
            + "\"response\":{\"headers\":\"Content-Type: application/json; charset=UTF-8|X-Id : 7|broken\","
            + "\"data\":\"{\\\"title\\\":\\\"Mocked\\\"}\"}},"
            + "{\"request\":{\"method\":\"POST\",\"bodyPattern\":\"\\\"user\\\":\\\"ann\\\"\"},"
            + "\"response\":{\"status\":201,\"data\":\"{\\\"saved\\\":true}\"}}]";

    /**
     * Bound to port 0, so the system picks a free port; url() reads it back from the server
     * address.
     */
    private HttpServer server;
    /**
     * One "METHOD path" line per request that reached the server.
     */
    private final List<String> served = new ArrayList<>();
    private RequestQueue queue;
    /**
     * Success values and VolleyErrors both land here, so send() returns whichever came first.
     */
    private final List<Object> answers = new ArrayList<>();
    private final Response.Listener<Object> listener = answers::add;
    private final Response.ErrorListener errorListener = answers::add;

    @Before
    public void setUp() throws Exception {
        // The local server answers with what it was asked: the method, the path and the body.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The "/" context takes every path, so any URL on this server is echoed.
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // JSONObject.quote escapes each value, so a body with quotes still yields valid JSON.
            String answer = "{\"method\":" + JSONObject.quote(exchange.getRequestMethod()) + ",\"path\":"
                    + JSONObject.quote(exchange.getRequestURI().getPath()) + ",\"body\":" + JSONObject.quote(body) + "}";
            served.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            // Headers, including the body length in bytes, must be sent before the body is
            // written; closing the stream ends the exchange.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // The queue runs its own network threads; tearDown stops it.
        queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
        MockVolley.initialize(RULES);
    }

    @After
    public void tearDown() {
        // Clears the singleton's rules so the next setUp starts from RULES alone.
        MockVolley.initialize(null);
        queue.stop();
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Sends the request as a caller of the library does: mocked when a rule matches, else through Volley. */
    private <T> Object send(Request<T> request) throws InterruptedException {
        // A mocked request is answered by MockVolley and must not also be queued, or the server
        // would see it and a second answer would arrive.
        if (!MockVolley.getInstance().responseShouldBeMocked(request)) {
            queue.add(request);
        }
        // Waits up to 10 seconds; idling the main looper lets answers posted there reach the
        // listeners, and the sleep gives the network threads time to run.
        long end = System.currentTimeMillis() + 10000;
        while (answers.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // If no answer came before the deadline, remove(0) throws IndexOutOfBoundsException and
        // the test fails.
        return answers.remove(0);
    }

    @SuppressWarnings("unchecked")
    private <T> Response.Listener<T> listener() {
        // Java cannot cast Listener<Object> straight to Listener<T>, so the cast goes through the
        // wildcard type; it is unchecked.
        return (Response.Listener<T>) (Response.Listener<?>) listener;
    }

    @Test
    public void requestNoRuleMatchesIsAnsweredByTheServer() throws Exception {
        // Neither rule is for PUT, so the server answers.
        Object answer = send(new MockableStringRequest(Request.Method.PUT, url("/news"), listener(), errorListener));

        JSONObject json = new JSONObject((String) answer);
        assertEquals("PUT", json.getString("method"));
        assertEquals("/news", json.getString("path"));
        assertEquals(List.of("PUT /news"), served);
    }

    @Test
    public void requestARuleMatchesIsAnsweredFromTheRule() throws Exception {
        // The null body means a GET; its URL holds "/news", so the first rule answers and the
        // server sees nothing.
        Object answer = send(new MockableJsonObjectRequest(Request.Method.GET, url("/news?page=2"), null, listener(),
                errorListener));

        assertEquals("Mocked", ((JSONObject) answer).getString("title"));
        assertTrue(served.isEmpty());
    }

    @Test
    public void postBodiesMatchBodyRulesAndOtherRequestsReachTheServer() throws Exception {
        // ann's body matches the POST rule and gets {"saved":true}; bob's does not, so the server
        // echoes it back.
        JSONObject ann = new JSONObject().put("user", "ann");
        assertEquals(true, ((JSONObject) send(new MockableJsonObjectRequest(Request.Method.POST, url("/save"), ann,
                listener(), errorListener))).getBoolean("saved"));

        JSONObject bob = new JSONObject().put("user", "bob");
        assertEquals("{\"user\":\"bob\"}", ((JSONObject) send(new MockableJsonObjectRequest(Request.Method.POST,
                url("/save"), bob, listener(), errorListener))).getString("body"));
        // A GET rule's URL does not match a POST, nor a body rule a GET.
        send(new MockableJsonObjectRequest(Request.Method.POST, url("/news"), bob, listener(), errorListener));
        // A GET with no body matches neither rule, as its URL lacks "/news" and the body rule
        // needs a POST.
        send(new MockableJsonArrayRequest(url("/list"), listener(), errorListener));
        assertEquals(List.of("POST /save", "POST /news", "GET /list"), served);

        // With no rules loaded, the GET to /news that was mocked above now reaches the server as
        // its fourth request.
        MockVolley.initialize(null);
        send(new MockableStringRequest(url("/news"), listener(), errorListener));
        assertEquals("GET /news", served.get(3));
    }

    @Test
    public void mockedResponseCarriesTheRuleStatusAndHeaders() throws Exception {
        final NetworkResponse[] seen = new NetworkResponse[1];
        // Overrides parseNetworkResponse to keep the NetworkResponse it is given, so the status
        // and headers built from the rule can be checked.
        MockableJsonRequest<String> request = new MockableJsonRequest<String>(Request.Method.GET, url("/news"), null,
                listener(), errorListener) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                seen[0] = response;
                return Response.success(new String(response.data, StandardCharsets.UTF_8),
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        assertEquals("{\"title\":\"Mocked\"}", send(request));

        // No status gives 200; "a|b" gives two headers, trimmed, and a part with no colon is dropped.
        assertEquals(200, seen[0].statusCode);
        Map<String, String> headers = seen[0].headers;
        assertEquals(Map.of("Content-Type", "application/json; charset=UTF-8", "X-Id", "7"), headers);
        assertFalse(seen[0].notModified);
    }
}
