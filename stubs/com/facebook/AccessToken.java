/*
 * Stand-in for the Facebook Android SDK's AccessToken (not on this build's class path). There is
 * no Facebook sign-in on this host, so there is no current token unless one is set.
 */
package com.facebook;

public class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}
