/*
 * Stand-in for androidx.fragment (not served by Maven Central): a small working replacement of
 * Fragment with only the members this project calls. A fragment belongs to the FragmentActivity
 * whose FragmentManager it was added to.
 */
package androidx.fragment.app;

import android.app.Activity;
import android.os.Bundle;

public class Fragment {
    private Bundle arguments;
    private FragmentActivity activity;

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public final Bundle getArguments() {
        return arguments;
    }

    public final FragmentActivity getActivity() {
        return activity;
    }

    /** Called once the fragment is added to its activity's manager. */
    public void onAttach(Activity activity) {
    }

    void attach(FragmentActivity activity) {
        this.activity = activity;
        onAttach(activity);
    }

    void detach() {
        activity = null;
    }
}
