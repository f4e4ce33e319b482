/*
 * Stand-in for the Facebook Android SDK's AccessToken (not on this build's class path). There is
 * no Facebook sign-in on this host, so there is no current token.
 */
package com.facebook;

public class AccessToken {

    public static AccessToken getCurrentAccessToken() {
        return null;
    }
}
