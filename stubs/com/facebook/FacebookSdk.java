/*
 * Stand-in for the Facebook Android SDK's FacebookSdk (not on this build's class path). Its only
 * setting is where the Graph API answers: none by default, so Graph requests fail; a test or the
 * example points it at the server stand-in's Graph routes.
 */
package com.facebook;

public final class FacebookSdk {

    private static String graphUrl;

    private FacebookSdk() {
    }

    public static synchronized void setGraphUrl(String url) {
        graphUrl = url;
    }

    public static synchronized String getGraphUrl() {
        return graphUrl;
    }
}
