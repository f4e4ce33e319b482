/*
 * Stand-in for the Facebook Android SDK's AccessToken (not on this build's class path). There is
 * no Facebook sign-in on this host: the app is signed out until a test or the example sets a
 * token with setCurrentAccessToken (a token the server stand-in issued for a Facebook account).
 */
package com.facebook;

public class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;

    /** The SDK's form; the application id is not read here. */
    public AccessToken(String accessToken, String applicationId, String userId) {
        this.token = accessToken;
        this.userId = userId;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
