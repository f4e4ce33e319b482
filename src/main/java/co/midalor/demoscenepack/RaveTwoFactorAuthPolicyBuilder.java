/*
 * Builds a two-factor policy that answers each challenge with a dialog showing a fixed message on
 * the given activity. The text the user enters is passed straight to the SDK listener. The builder
 * keeps the implementing class private, and the message and activity are captured once at build
 * time and reused for every challenge.
 */
package co.midalor.demoscenepack;

import android.app.Activity;

import co.midalor.demoscenepack.ui.scene.impl.dialog.TwoFactorAuthDialog;
import co.midalor.sdk.core.RaveTwoFactorAuthenticationPolicy;

public class RaveTwoFactorAuthPolicyBuilder {

    public static RaveTwoFactorAuthenticationPolicy buildPolicy(String dialogMessage, Activity ctx){
        return new RaveDemoTwoFactorAuthPolicy(dialogMessage, ctx);
    }

    private static class RaveDemoTwoFactorAuthPolicy implements RaveTwoFactorAuthenticationPolicy{
        private Activity mCtx;
        private String mDialogMessage;
        public RaveDemoTwoFactorAuthPolicy(String dialogMessage, Activity ctx){
            this.mCtx = ctx;
            this.mDialogMessage = dialogMessage;
        }

        @Override
        public void onPresentChallenge(final RaveTwoFactorAuthenticationListener raveTwoFactorAuthenticationListener) {
            // A new dialog is created for each challenge, and its callback forwards the response
            // unchanged.
            TwoFactorAuthDialog dialog = new TwoFactorAuthDialog(mCtx, mDialogMessage, new TwoFactorAuthDialog.TwoFactorAuthDialogCallback() {
                @Override
                public void onComplete(String newResponse) {
                    raveTwoFactorAuthenticationListener.onComplete(newResponse);
                }
            });
            dialog.show();
        }
    }
}
