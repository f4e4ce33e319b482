package co.midalor.bigfishscenepack.susi.listener;

import co.midalor.bigfishscenepack.susi.model.SignInResponse;

/**
 * Told the answer of a sign-in; null when the server could not be reached.
 */
public interface SignInListener {
    void onResponse(SignInResponse response);
}
