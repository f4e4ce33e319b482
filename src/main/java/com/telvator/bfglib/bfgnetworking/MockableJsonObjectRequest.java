/*
 * Extends JsonObjectRequest so MockVolley can answer it with a canned response: mockResponse runs
 * the usual parse on the given NetworkResponse and delivers the parsed object to the listener.
 */
package com.telvator.bfglib.bfgnetworking;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public class MockableJsonObjectRequest extends JsonObjectRequest implements MockVolley.MockResponse {

    public MockableJsonObjectRequest(int method, String url, JSONObject jsonRequest,
                                     Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    /**
     * With no explicit method, Volley's JsonObjectRequest picks POST when jsonRequest is non-null
     * and GET otherwise, and only POST requests are checked against MockVolley body patterns.
     */
    public MockableJsonObjectRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
                                     Response.ErrorListener errorListener) {
        super(url, jsonRequest, listener, errorListener);
    }

    @Override
    public void mockResponse(NetworkResponse networkResponse) {
        deliverResponse(parseNetworkResponse(networkResponse).result);
    }
}
