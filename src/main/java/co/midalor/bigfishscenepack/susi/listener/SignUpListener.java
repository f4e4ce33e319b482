package co.midalor.bigfishscenepack.susi.listener;

import co.midalor.bigfishscenepack.susi.model.SignUpResponse;

/**
 * Told the answer of a sign-up; null when the server could not be reached.
 */
public interface SignUpListener {
    void onResponse(SignUpResponse response);
}
