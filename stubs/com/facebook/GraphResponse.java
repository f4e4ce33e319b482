/*
 * Stand-in for the Facebook Android SDK's GraphResponse (not on this build's class path).
 */
package com.facebook;

public class GraphResponse {

    private final FacebookRequestError error;

    public GraphResponse(FacebookRequestError error) {
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
