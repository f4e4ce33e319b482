/*
 * Stand-in for androidx.fragment (not served by Maven Central): a small working replacement of
 * FragmentActivity with only the members this project calls: an activity with one fragment
 * manager.
 */
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    private final FragmentManager fragmentManager = new FragmentManager(this);

    public FragmentManager getSupportFragmentManager() {
        return fragmentManager;
    }
}
