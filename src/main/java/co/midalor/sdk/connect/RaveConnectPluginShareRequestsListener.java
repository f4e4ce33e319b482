package co.midalor.sdk.connect;

import co.midalor.sdk.RaveException;

import java.util.List;

/**
 * Receives the outcome of a plugin's share: the request ids it created and the receivers it
 * reached.
 */
public interface RaveConnectPluginShareRequestsListener {

	public void onComplete(List<String> requestIds, List<String> receiverIds, RaveException exception);
}
