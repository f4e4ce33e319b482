/*
 * Stand-in for androidx.fragment (not served by Maven Central): a small working replacement of
 * FragmentManager with only the members this project calls: the fragments added to one activity,
 * found by their tag.
 */
package androidx.fragment.app;

import java.util.LinkedHashMap;
import java.util.Map;

public class FragmentManager {
    private final FragmentActivity activity;
    private final Map<String, Fragment> fragments = new LinkedHashMap<String, Fragment>();

    FragmentManager(FragmentActivity activity) {
        this.activity = activity;
    }

    public Fragment findFragmentByTag(String tag) {
        return fragments.get(tag);
    }

    void add(Fragment fragment, String tag) {
        fragments.put(tag, fragment);
        fragment.attach(activity);
    }

    void remove(Fragment fragment) {
        if (fragments.values().remove(fragment)) {
            fragment.detach();
        }
    }
}
