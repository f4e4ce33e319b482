/*
 * Stand-in for the Twitter kit's user session (not on Maven Central). There is no Twitter sign-in
 * on this host: the app is signed out until a test or the example sets an active session holding
 * a token the server stand-in issued for a Twitter account.
 */
package com.twitter.sdk.android.core;

public class TwitterSession {

    private static TwitterSession activeSession;

    private final String authToken;
    private final String userId;

    public TwitterSession(String authToken, String userId) {
        this.authToken = authToken;
        this.userId = userId;
    }

    public static synchronized TwitterSession getActiveSession() {
        return activeSession;
    }

    public static synchronized void setActiveSession(TwitterSession session) {
        activeSession = session;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getUserId() {
        return userId;
    }
}
