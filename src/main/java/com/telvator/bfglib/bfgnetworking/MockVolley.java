/*
 * Decides whether an outgoing Volley request gets a canned response from a loaded control list
 * instead of a real one. initialize(String) parses the list into the one shared instance.
 * responseShouldBeMocked first matches entries by method and URL pattern, then, for POST only, by
 * body pattern. On the first match, mockResponse builds a NetworkResponse and posts its delivery
 * to the UI thread through the request's own MockResponse.mockResponse, so every request passed in
 * must implement MockResponse. Until a list is loaded, nothing is mocked.
 */
package com.telvator.bfglib.bfgnetworking;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.telvator.bfglib.bfgutils.bfgLog;
import com.telvator.bfglib.bfgutils.bfgUtils;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MockVolley {
	private static final String TAG = MockVolley.class.getSimpleName();


	/**
	 * Created eagerly; the constructor only fills the method-name map, and the control list stays
	 * null until initialize(String) runs.
	 */
	private static MockVolley sInstance = new MockVolley();
	public static MockVolley getInstance() { return sInstance; }
    private MockVolley() { initMethodIntToString(); }
    public static void initialize() { }

	/**
	 * Loads the control list from JSON: an array of {"request": {"method", "urlPattern",
	 * "bodyPattern"}, "response": {"status", "headers", "data"}}. Null or unreadable JSON leaves
	 * nothing mocked.
	 */
    public static void initialize(String mockControlJson) {
        MockVolleyJson[] list = null;
        if (mockControlJson != null) {
            try {
                list = new ObjectMapper().readValue(mockControlJson, MockVolleyJson[].class);
            } catch (IOException e) {
                bfgLog.e(TAG, "Unreadable mock control list: " + e.getMessage());
            }
        }
        // Assigned even when null, so null or unreadable JSON also clears any list loaded earlier.
        sInstance.mMockControlList = list;
    }

	private MockVolleyJson[] mMockControlList = null;
	private HashMap<Integer, String> mMethodIntToString = new HashMap<>();

	/**
	 * Keys follow Volley's Request.Method codes; any code not listed here, such as DELETE (3),
	 * becomes "UNKNOWN" in methodAsString.
	 */
	private void initMethodIntToString() {
		mMethodIntToString.put(0,"GET");
		mMethodIntToString.put(4,"HEAD");
		mMethodIntToString.put(1,"POST");
		mMethodIntToString.put(2,"PUT");
	}

    private <T> String methodAsString(Request<T> request) {
        String method = mMethodIntToString.get(request.getMethod());
        if (method == null) method = "UNKNOWN";
        return method;
    }

    /**
     * Returns false only when the entry has no response object. A status of 0 or below becomes 200
     * (a status left out of the JSON gives 0, so 200), and null data becomes an empty body.
     */
    private <T> boolean mockResponse(final Request<T> request, MockVolleyJson mvj) {
        boolean responseMocked = false;
        final MockVolleyJsonResponse mvjr = mvj.response;
        if (mvjr != null) {
            int responseCode = (mvjr.status > 0) ? mvjr.status : 200;
            Map<String, String> headers = mvj.response.getHeaders();
            String data = (mvjr.data != null) ? mvjr.data : "";
            final NetworkResponse networkResponse = new NetworkResponse(responseCode, data.getBytes(), headers, false);
            // Delivery happens later on the UI thread, so this method returns true before the
            // request's listener has been called.
            bfgUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((MockResponse) request).mockResponse(networkResponse);
                    bfgLog.debug(TAG, String.format("Response was mocked for %s: %s", methodAsString(request), request.getUrl()));
                }
            });
            responseMocked = true;
        }
        return responseMocked;
    }

	public <T> boolean responseShouldBeMocked(Request<T> request) {
        boolean mockAvailable = false;
        if (mMockControlList != null) {
        	String method = methodAsString(request);
            String url = request.getUrl();
            if (!TextUtils.isEmpty(url)) {
	            for (MockVolleyJson mvj : mMockControlList) {
	                // A null method in an entry matches any request method, including "UNKNOWN".
	                if ((mvj.request.method == null || mvj.request.method.equalsIgnoreCase(method))
	                		&& mvj.request.matchesUrl(url)) {
	        			// The first URL match ends the search, even when that entry has no
	        			// response, in which case false is returned and the body scan below is
	        			// skipped.
	        			return mockResponse(request, mvj);
	                }
	            }
            }
            // The body is consulted only for POST requests with no URL match; an empty URL skips
            // the URL scan but still reaches this step.
            if (request.getMethod() == Request.Method.POST) {
	            byte[] body = new byte[0];
	            try {
	                body = request.getBody();
	            } catch (AuthFailureError authFailureError) {
                    // On AuthFailureError the body stays empty, so no body matching is tried.
                    bfgLog.debug(TAG, "AuthFailure getting body");
	            }
	            if (body != null && body.length > 0) {
	                String bodyStr = new String(body);
		            for (MockVolleyJson mvj : mMockControlList) {
		                if ((mvj.request.method == null || mvj.request.method.equalsIgnoreCase(method))
		                		&& mvj.request.matchesBody(bodyStr)) {
		        			return mockResponse(request, mvj);
		                }
		            }
	            }
            }
        }
        // Reached when no entry matched or no list is loaded, and the value is false.
        return mockAvailable;
    }

	public interface MockResponse {
		void mockResponse(NetworkResponse networkResponse);
	}

}
