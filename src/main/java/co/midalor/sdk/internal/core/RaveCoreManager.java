package co.midalor.sdk.internal.core;

import android.content.Context;

import co.midalor.sdk.RaveCompletionListener;

/**
 * What the SDK start does with every core manager: give it the context and tell it that Rave is
 * initialized.
 */
public interface RaveCoreManager {

	public void setContext(Context context);

	public void onRaveInit(RaveCompletionListener listener);
}
