package co.midalor.bigfishscenepack;

import co.midalor.sdk.RaveCallbackResult;
import co.midalor.sdk.RaveException;

/**
 * Told how a Big Fish sign-up or sign-in scene ended.
 */
public interface BigFishSignUpListener {
    void onSceneComplete(RaveCallbackResult result, BigFishSignUpData signUpData, RaveException exception);
}
