/*
 * Stand-in for androidx.fragment (not served by Maven Central): a small working replacement of
 * DialogFragment with only the members this project calls. show adds the fragment to the manager,
 * makes its dialog and shows it; the fragment leaves the manager when the dialog is dismissed.
 */
package androidx.fragment.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class DialogFragment extends Fragment {
    private Dialog dialog;

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity());
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void show(final FragmentManager manager, final String tag) {
        manager.add(this, tag);
        dialog = onCreateDialog(null);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                manager.remove(DialogFragment.this);
            }
        });
        dialog.show();
    }
}
