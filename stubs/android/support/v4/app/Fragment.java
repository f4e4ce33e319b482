/*
 * Stand-in for the support library's Fragment (android.support.v4.app.Fragment), which Maven
 * Central serves only as an AAR: the type alone, which FragmentCompatInfo holds; nothing calls
 * a member of it.
 */
package android.support.v4.app;

public class Fragment {
}
