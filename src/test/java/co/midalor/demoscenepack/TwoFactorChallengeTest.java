package co.midalor.demoscenepack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import co.midalor.sdk.core.RaveTwoFactorAuthenticationPolicy;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TwoFactorChallengeTest {

    @Test
    public void theChallengeAsksForTheCodeAndCancelGivesNone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RaveTwoFactorAuthenticationPolicy policy = RaveTwoFactorAuthPolicyBuilder.buildPolicy("Enter the code", activity);
        final List<String> codes = new ArrayList<String>();
        RaveTwoFactorAuthenticationPolicy.RaveTwoFactorAuthenticationListener listener =
                new RaveTwoFactorAuthenticationPolicy.RaveTwoFactorAuthenticationListener() {
                    @Override
                    public void onComplete(String token) {
                        codes.add(token);
                    }
                };

        policy.onPresentChallenge(listener);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enter the code", shadowOf(dialog).getMessage().toString());
        ((EditText) shadowOf(dialog).getView()).setText("123456");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        policy.onPresentChallenge(listener);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("123456", codes.get(0));
        assertNull(codes.get(1));
        assertEquals(2, codes.size());
    }
}
