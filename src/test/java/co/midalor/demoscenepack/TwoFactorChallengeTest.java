/*
 * Exercises the demo pack's two-factor policy against the test server. The first test signs up and
 * signs in by email, installs the pack-built policy, and enables two-factor. It then plays the
 * user: it reads the secret from the provisioning URL that was opened, computes the current code
 * with AccountRoutes.currentCode, types the code into the policy's dialog and accepts it. The
 * server then returns the backup codes. The second test presents the challenge directly and
 * cancels it.
 */
package co.midalor.demoscenepack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.MidaLorTestSupport;
import co.midalor.sdk.core.RaveTwoFactorAuthenticationPolicy;
import co.midalor.sdk.internal.plugin.ConnectTestSupport;
import co.midalor.server.AccountRoutes;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The pack's two-factor pieces: its URL handler opens the provisioning URL, and its policy's
 * dialog asks the user for the code.
 */
@RunWith(RobolectricTestRunner.class)
public class TwoFactorChallengeTest extends StartedDemoTest {


    @Test
    public void enablingOpensTheUrlAndTheDialogTakesTheAuthenticatorsCode() throws Exception {
        assertNull(ConnectTestSupport.complete(l -> MidaLor.authenticationManager.signUpWithEmail("di@example.com", "secret1", l)));
        assertNull(ConnectTestSupport.complete(l -> MidaLor.authenticationManager.signInWithEmail("di@example.com", "secret1", l)));
        // The policy must be installed before enabling, so that the challenge uses the pack's
        // dialog titled "Enter the code".
        MidaLor.twoFactorAuthenticationManager.setActivationPolicy(RaveTwoFactorAuthPolicyBuilder.buildPolicy("Enter the code", demo.activity));
        final List<String> backupCodes = new ArrayList<String>();

        MidaLor.twoFactorAuthenticationManager.enableTwoFactorAuthentication((codes, e) -> backupCodes.addAll(codes));
        // Enabling goes through the server asynchronously, so the test waits for the dialog before
        // reading the started activity.
        MidaLorTestSupport.await(() -> "Enter the code".equals(DemoSceneTestSupport.alert()));
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        // The authenticator secret travels as the secret query parameter of the viewed URL.
        String secret = Uri.parse(viewer.getDataString()).getQueryParameter("secret");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(AccountRoutes.currentCode(secret));
        demo.answer(true);
        MidaLorTestSupport.await(() -> !backupCodes.isEmpty());

        // A confirmed activation hands back ten backup codes.
        assertEquals(10, backupCodes.size());
    }

    @Test
    public void cancelingTheDialogAnswersNoCode() throws Exception {
        final List<String> codes = new ArrayList<String>();
        RaveTwoFactorAuthPolicyBuilder.buildPolicy("Enter the code", demo.activity).onPresentChallenge(
                new RaveTwoFactorAuthenticationPolicy.RaveTwoFactorAuthenticationListener() {
                    @Override
                    public void onComplete(String token) {
                        codes.add(token);
                    }
                });

        // Cancelling with the negative button still calls the listener once, with a null token.
        demo.answer(false);

        assertEquals(1, codes.size());
        assertNull(codes.get(0));
    }
}
