/*
 * Stand-in for Google Play services auth's GoogleAuthUtil (not on Maven Central). There are no
 * Google accounts or Play services on this host, so no token can be issued.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, Account account, String scope) throws IOException, GoogleAuthException {
        throw new GoogleAuthException("Google Play services are not available for " + (account == null ? null : account.name));
    }
}
