/*
 * Stand-in for Google Play services' GoogleApiClient (not on Maven Central). The app only looks
 * for this class to tell that Google sign-in is built in; it has no members.
 */
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
}
