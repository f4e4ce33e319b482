/*
 * Runs the two-factor (TOTP) enable and disable flows against server endpoints under me/totp,
 * using caller-supplied policies to collect a verification code and a URL handler to open the
 * provisioning URI. Enabling checks preconditions, GETs a provisioning URI and secret, lets the
 * activation policy prompt for a code while the handler opens the URI, POSTs code plus secret, and
 * refreshes the current user before handing back the backup codes. Disabling asks the deactivation
 * policy for a code, sends a DELETE carrying it as an OTP or backup code, then refreshes the
 * current user. The policies and handler are plain fields filled by setters and must be set before
 * the flows that read them; the challenge policy is only stored and returned.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveTwoFactorAuthenticationManager;
import co.midalor.sdk.core.RaveTwoFactorAuthenticationPolicy;
import co.midalor.sdk.core.RaveTwoFactorAuthenticationURLHandler;
import co.midalor.sdk.internal.net.RaveServerGateway.RaveJsonObjectRequest;
import co.midalor.sdk.internal.net.RaveServerGateway.RaveServerJSONResponseHandler;
import co.midalor.util.logger.RaveLog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RaveTwoFactorAuthenticationManagerImpl extends RaveCoreSupport implements
        RaveTwoFactorAuthenticationManager {

    private static final String TAG = "RaveTwoFactorAuthenticationManager";

    /**
     * Read only by enableTwoFactorAuthentication and maybeLaunchActivationSequence to collect the
     * activation code.
     */
    private RaveTwoFactorAuthenticationPolicy mActivationPolicy;
    /**
     * Read only by disableTwoFactorAuthentication to collect the code sent with the DELETE.
     */
    private RaveTwoFactorAuthenticationPolicy mDeactivationPolicy;
    /**
     * Not used by the flows here; it is only exposed through getChallengePolicy.
     */
    private RaveTwoFactorAuthenticationPolicy mChallengePolicy;

    public static String lastUsedToken;

    /**
     * Checked before any network request when enabling; asked whether it can open the provisioning
     * URI and then told to open it.
     */
    private RaveTwoFactorAuthenticationURLHandler mUrlHandler;

    public RaveTwoFactorAuthenticationManagerImpl(Context context) {
        super(context);
    }

    @Override
    public void setActivationPolicy(final RaveTwoFactorAuthenticationPolicy twoFactorAuthenticationPolicy) {
        this.mActivationPolicy = twoFactorAuthenticationPolicy;
    }

    @Override
    public void setDeactivationPolicy(final RaveTwoFactorAuthenticationPolicy twoFactorAuthenticationPolicy) {
        this.mDeactivationPolicy = twoFactorAuthenticationPolicy;
    }

    @Override
    public void setChallengePolicy(final RaveTwoFactorAuthenticationPolicy twoFactorAuthenticationPolicy) {
        this.mChallengePolicy = twoFactorAuthenticationPolicy;
    }

    @Override
    public void setUrlHandler(final RaveTwoFactorAuthenticationURLHandler urlHandler) {
        this.mUrlHandler = urlHandler;
    }

    /**
     * Checks run in order offline, not authenticated (code 41), missing URL handler (42), missing
     * activation policy (42); the first failure is reported with null backup codes and no request
     * is made.
     */
    @Override
    public void enableTwoFactorAuthentication(final RaveActivationListener listener) {
        if (MidaLor.isOfflineMode()) {
            callSafely(TAG, listener, null,
                    RaveException.exception("Must be online to use this functionality."));
            return;
        }
        if (!MidaLor.isAuthenticated()) {
            callSafely(TAG, listener, null,
                    RaveException.exception(41,
                            "Two-Factor authentication unavailable to anonymous users."));
            return;
        }
        if (mUrlHandler == null) {
            callSafely(TAG, listener, null,
                    RaveException.exception(42,
                            "Missing URL Handler. Implement a URL handler to handle the provisioning URL."));
            return;
        }
        if (mActivationPolicy == null) {
            callSafely(TAG, listener, null,
                    RaveException.exception(42,
                            "Missing activation policy. Implement a policy to handle activation."));
            return;
        }
        // Fetch errors go straight to the listener; on success the URI and secret move on to the
        // activation sequence.
        fetchProvisioningUrl(new TwoFactorAuthenticationProvisioningURLListener() {
            @Override
            public void onComplete(final String url, final String secret, final RaveException error) {
                if (error != null) {
                    callSafely(TAG, listener, null, error);
                } else {
                    maybeLaunchActivationSequence(url, secret, listener);
                }
            }
        });
    }

    /**
     * Disabling needs no URL handler; the code is collected from the policy before any request is
     * sent.
     */
    @Override
    public void disableTwoFactorAuthentication(final RaveCompletionListener listener) {
        if (MidaLor.isOfflineMode()) {
            callSafely(TAG, listener,
                    RaveException.exception("Must be online to use this functionality."));
            return;
        }
        if (!MidaLor.isAuthenticated()) {
            callSafely(TAG, listener,
                    RaveException.exception(41,
                            "Two-Factor authentication unavailable to anonymous users."));
            return;
        }
        if (mDeactivationPolicy == null) {
            callSafely(TAG, listener,
                    RaveException.exception(42,
                            "Missing deactivation policy. Implement a policy to handle deactivation."));
            return;
        }
        // The policy calls back with whatever code the user entered, and that code goes unchanged
        // into the DELETE request.
        this.mDeactivationPolicy
                .onPresentChallenge(new RaveTwoFactorAuthenticationPolicy.RaveTwoFactorAuthenticationListener() {
                    @Override
                    public void onComplete(final String verificationCode) {
                        submitDeactivationCode(verificationCode, listener);
                    }
                });
    }

    @Override
    public RaveTwoFactorAuthenticationPolicy getChallengePolicy() {
        return mChallengePolicy;
    }

    /**
     * Overload for activation listeners: a null listener is ignored and anything the listener
     * throws is logged rather than propagated.
     */
    private void callSafely(final String tag, final RaveActivationListener listener,
            final List<String> backupCodes, final RaveException error) {
        if (listener != null) {
            try {
                listener.onComplete(backupCodes, error);
            } catch (final Throwable t) {
                RaveLog.e(tag,
                        "Error calling onComplete for listener " + listener.getClass().getName(),
                        t);
            }
        }
    }

    public RaveTwoFactorAuthenticationPolicy getActivationPolicy() {
        return mActivationPolicy;
    }

    public RaveTwoFactorAuthenticationPolicy getDeactivationPolicy() {
        return mDeactivationPolicy;
    }

    private void submitDeactivationCode(final String verificationCode,
            final RaveCompletionListener listener) {
        String url;
        // Exactly six digits is treated as an OTP, e.g. "123456" gives "/me/totp?otp_code=123456";
        // any other value, such as "ab12cd34", is sent as backup_code. Uri.encode escapes the
        // value either way.
        if (Pattern.matches("^[0-9]{6}$", verificationCode)) {
            url = "/me/totp"
                    + String.format("?otp_code=%s", Uri.encode(verificationCode));
        } else {
            url = "/me/totp"
                    + String.format("?backup_code=%s", Uri.encode(verificationCode));
        }

        // DELETE with no body; the code travels only in the query string.
        RaveJsonObjectRequest request = this.getServerGateway().createJSONDELETERequest(
                url, null, new RaveServerJSONResponseHandler() {

                    @Override
                    public void onResponse(JSONObject responseJSON, final RaveException error) {
                        if (error != null) {
                            callSafely(TAG, listener, error);
                        } else {
                            // Update the current user so we know if 2-factor is enabled or not
                            MidaLor.usersManager
                                    .updateCurrent(new RaveCompletionListener() {
                                        @Override
                                        public void onComplete(final RaveException error) {
                                            // Forwards the refresh error, or null when the refresh
                                            // succeeded.
                                            callSafely(TAG, listener, error);
                                        }
                                    });
                        }
                    }
                });

        this.getServerGateway().queueRequest(request);
    }

    /**
     * Delivers either the URI and secret with a null error, or nulls with an error.
     */
    private interface TwoFactorAuthenticationProvisioningURLListener {
        void onComplete(final String url, final String secret, final RaveException error);
    }

    private void fetchProvisioningUrl(final TwoFactorAuthenticationProvisioningURLListener listener) {
        RaveJsonObjectRequest request = this.getServerGateway().createJSONGETRequest(
                "/me/totp/provisioning", null,
                new RaveServerJSONResponseHandler() {
                    @Override
                    public void onResponse(final JSONObject body, final RaveException error) {
                        if (error != null) {
                            listener.onComplete(null, null, error);
                            return;
                        }
                        try {
                            // Both fields are read as strings; a missing key makes JSONObject.get
                            // throw JSONException, which becomes a parse error.
                            final String url = (String) body.get("provisioning_uri");
                            final String secret = (String) body.get("secret");
                            listener.onComplete(url, secret, null);
                        } catch (final JSONException e) {
                            listener.onComplete(null, null, RaveException.exception("Error parsing provisioning URL"));
                        }
                    }
                });

        this.getServerGateway().queueRequest(request);
    }

    /**
     * The secret from the provisioning response is carried through the closure, because the
     * activation POST must send it back together with the code.
     */
    private void maybeLaunchActivationSequence(final String provisioningUri, final String secret,
            final RaveActivationListener listener) {
        // The challenge is started before the handler opens the URI, so the code listener is
        // already in place when the URI is opened.
        if (this.mUrlHandler.canHandleURL(provisioningUri)) {
            this.mActivationPolicy
                    .onPresentChallenge(new RaveTwoFactorAuthenticationPolicy.RaveTwoFactorAuthenticationListener() {
                        @Override
                        public void onComplete(final String verificationCode) {
                            submitActivationCode(verificationCode, secret, listener);
                        }
                    });
            this.mUrlHandler.handleUrl(provisioningUri);
        } else {
            // Code 40 marks a provisioning URI the handler refused; neither the policy nor the
            // handler is invoked in that case.
            callSafely(TAG, listener, null,
                    RaveException.exception(40,
                            "Unable to open provisioning URL"));
        }
    }

    private void submitActivationCode(final String verificationCode, final String secret, final RaveActivationListener listener) {
        // TextUtils.isEmpty rejects both null and "" locally, so no request is sent.
        if (TextUtils.isEmpty(verificationCode)) {
            callSafely(TAG, listener, null,
                    RaveException.exception("Invalid code provided"));
            return;
        }

        JSONObject payload = new JSONObject();
        try {
            payload.put("code", verificationCode);
            payload.put("secret", secret);
        } catch (JSONException e) {
            callSafely(TAG, listener, null, RaveException.exception("Unable to create payload for activation."));
        }

        RaveJsonObjectRequest request = this.getServerGateway().createJSONPOSTRequest(
                "me/totp/provisioning", payload, new RaveServerJSONResponseHandler() {
                    @Override
                    public void onResponse(JSONObject responseJSON, final RaveException error) {
                        if (error != null) {
                            callSafely(TAG, listener, null, error);
                            return;
                        }
                        try {
                            // Each element of backup_codes is read as a string, keeping server
                            // order.
                            JSONArray rawBackupCodes = (JSONArray) responseJSON.get("backup_codes");
                            final ArrayList<String> backupCodes = new ArrayList<String>();
                            for (int i = 0; i < rawBackupCodes.length(); ++i) {
                                backupCodes.add((String) rawBackupCodes.get(i));
                            }
                            // The current user is refreshed first so its two-factor flag reflects
                            // the change; the backup codes reach the listener only if this refresh
                            // succeeds, otherwise its error is reported instead.
                            MidaLor.usersManager.updateCurrent(new RaveCompletionListener() {
                                @Override
                                public void onComplete(RaveException error) {
                                    if (error != null) {
                                        callSafely(TAG, listener, null, error);
                                    } else {
                                        callSafely(TAG, listener,  backupCodes, null);
                                    }
                                }
                            });

                        } catch (final JSONException e) {
                            callSafely(TAG, listener, null, RaveException.exception("Error parsing response for activation."));
                        }
                    }
                });

        this.getServerGateway().queueRequest(request);
    }
}
