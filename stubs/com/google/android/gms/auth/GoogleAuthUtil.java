/*
 * Stand-in for Google Play services auth's GoogleAuthUtil (not on Maven Central). There are no
 * Play services on this host: a Google account is signed in only when a test or the example adds
 * it to the device's AccountManager with, as its password, a token the server stand-in issued for
 * that Google account. getToken hands that token back (for any scope) and throws otherwise.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.util.Arrays;

public final class GoogleAuthUtil {

    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, Account account, String scope) throws IOException, GoogleAuthException {
        AccountManager accountManager = AccountManager.get(context);
        String token = null;
        if (account != null && Arrays.asList(accountManager.getAccountsByType(GOOGLE_ACCOUNT_TYPE)).contains(account)) {
            token = accountManager.getPassword(account);
        }
        if (token == null) {
            throw new GoogleAuthException("No Google sign-in for " + (account == null ? null : account.name));
        }
        return token;
    }
}
