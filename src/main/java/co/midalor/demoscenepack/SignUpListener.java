/*
 * Callback for a sign-up scene's result, its data and any error.
 */
package co.midalor.demoscenepack;

import co.midalor.sdk.RaveCallbackResult;
import co.midalor.sdk.RaveException;

public interface SignUpListener {
    public void onSceneComplete(RaveCallbackResult raveCallbackResult, SignUpData data, RaveException raveException);
}
