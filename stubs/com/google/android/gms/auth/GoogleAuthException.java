/*
 * Stand-in for Google Play services auth's GoogleAuthException (not on Maven Central).
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
