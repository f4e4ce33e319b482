package com.telvator.bfglib.bfgnetworking;

/**
 * One entry of MockVolley's control list: the request it matches and the response that answers it.
 */
public class MockVolleyJson {
	public MockVolleyJsonRequest request;
	public MockVolleyJsonResponse response;
}
