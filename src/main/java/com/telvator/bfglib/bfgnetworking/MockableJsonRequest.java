/*
 * Generic abstract base for JSON requests that MockVolley can answer: subclasses provide
 * parseNetworkResponse, and mockResponse sends a canned NetworkResponse through that parse into
 * deliverResponse.
 */
package com.telvator.bfglib.bfgnetworking;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonRequest;

public abstract class MockableJsonRequest<T> extends JsonRequest<T> implements MockVolley.MockResponse {

    public MockableJsonRequest(int method, String url, String requestBody,
                               Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
    }
    
    @Override
    public void mockResponse(NetworkResponse networkResponse) {
    	deliverResponse(parseNetworkResponse(networkResponse).result);
    }
}
