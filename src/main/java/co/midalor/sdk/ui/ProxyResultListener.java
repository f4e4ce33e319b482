package co.midalor.sdk.ui;

import android.content.Intent;

/**
 * Receives the results of activities started through RaveSceneContext's proxy.
 */
public interface ProxyResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
