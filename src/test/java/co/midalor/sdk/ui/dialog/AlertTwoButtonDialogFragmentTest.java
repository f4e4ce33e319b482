/*
 * Tests AlertTwoButtonDialogFragment on a fragment activity that implements its Listener. The
 * fragment is made from a title, a message and the negative and positive button texts, and reports
 * each button click to the hosting activity. While one of these dialogs is showing, a second one
 * is not shown over it; once the first is closed, a new one shows again.
 */
package co.midalor.sdk.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlertTwoButtonDialogFragmentTest {

    /**
     * Records "left" for the negative button and "right" for the positive one, so the list shows
     * which callbacks reached the activity.
     */
    public static class Host extends FragmentActivity implements AlertTwoButtonDialogFragment.Listener {
        final List<String> clicks = new ArrayList<String>();

        @Override
        public void onNegativeButtonClick() {
            clicks.add("left");
        }

        @Override
        public void onPositiveButtonClick() {
            clicks.add("right");
        }
    }

    @Test
    public void showsOnceAndReportsItsButtonsToTheActivity() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // Arguments are title, message, negative text and positive text: "Later" ends up on the
        // negative button.
        AlertTwoButtonDialogFragment fragment = AlertTwoButtonDialogFragment.newAlertDialog("Title", "Message", "Later", "Now");
        fragment.show(host.getSupportFragmentManager());
        AlertDialog dialog = fragment.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Message", String.valueOf(shadowOf(dialog).getMessage()));
        assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // Shown already: a second fragment is not shown over it.
        AlertTwoButtonDialogFragment second = AlertTwoButtonDialogFragment.newAlertDialog("Title", "Again", "No", "Yes");
        second.show(host.getSupportFragmentManager());
        // A null dialog shows the second fragment was never shown while the first was open.
        assertNull(second.getDialog());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("right"), host.clicks);
        // The click both reports to the host and closes the dialog.
        assertFalse(dialog.isShowing());

        AlertTwoButtonDialogFragment third = AlertTwoButtonDialogFragment.newAlertDialog("Title", "Third", "No", "Yes");
        third.show(host.getSupportFragmentManager());
        // The third fragment is attached to the same host, which is where its click is reported.
        assertSame(host, third.getActivity());
        third.getDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative click is added after the earlier positive one, giving the order right,
        // left.
        assertEquals(Arrays.asList("right", "left"), host.clicks);
    }
}
