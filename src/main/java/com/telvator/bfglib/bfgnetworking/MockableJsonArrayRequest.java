/*
 * Extends JsonArrayRequest so MockVolley can answer it with a canned response: mockResponse runs
 * the normal parse on the given NetworkResponse and passes the result to deliverResponse, without
 * going to the network.
 */
package com.telvator.bfglib.bfgnetworking;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;

public class MockableJsonArrayRequest extends JsonArrayRequest implements MockVolley.MockResponse {

    public MockableJsonArrayRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    @Override
    public void mockResponse(NetworkResponse networkResponse) {
        deliverResponse(parseNetworkResponse(networkResponse).result);
    }

}
