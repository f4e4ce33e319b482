/*
 * Pairs a support-library Fragment with a string tag in one holder whose fields are set once.
 */
package co.midalor.demoscenepack.ui.scene;

public class FragmentCompatInfo {
    public final android.support.v4.app.Fragment fragment;
    public final String                          tag;

    /**
     * Stores both arguments as given, with no null checks on either.
     */
    public FragmentCompatInfo(android.support.v4.app.Fragment _fragment, String _tag) {
        fragment = _fragment;
        tag = _tag;
    }
}
