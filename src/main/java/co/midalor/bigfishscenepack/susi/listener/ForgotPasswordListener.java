package co.midalor.bigfishscenepack.susi.listener;

import co.midalor.bigfishscenepack.susi.model.ForgotPasswordResponse;

/**
 * Told the answer of a password reset request; null when the server could not be reached.
 */
public interface ForgotPasswordListener {
    void onResponse(ForgotPasswordResponse response);
}
