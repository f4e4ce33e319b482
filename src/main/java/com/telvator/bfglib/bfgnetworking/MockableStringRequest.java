/*
 * Extends StringRequest so MockVolley can answer it with a canned response: the canned bytes go
 * through the usual string parse and are delivered to the listener.
 */
package com.telvator.bfglib.bfgnetworking;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class MockableStringRequest extends StringRequest implements MockVolley.MockResponse {

    public MockableStringRequest(int method, String url, Response.Listener<String> listener,
                                 Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    /**
     * Always uses GET, so MockVolley matches requests built this way by URL only, never by body.
     */
    public MockableStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this(Request.Method.GET, url, listener, errorListener);
    }

    @Override
    public void mockResponse(NetworkResponse networkResponse) {
    	deliverResponse(parseNetworkResponse(networkResponse).result);
    }

}
