/*
 * Stand-in for the Facebook Android SDK's FacebookRequestError (not on this build's class path).
 */
package com.facebook;

public class FacebookRequestError {

    private final String errorMessage;

    public FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
