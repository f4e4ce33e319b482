package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;

import java.util.List;

/**
 * App data keys (save slots) of the current user in this application: which one is selected,
 * which are unresolved after a merge, and the keys of other users.
 */
public interface RaveAppDataKeysManager {

	/**
	 * Told when the selected key or the unresolved keys change.
	 */
	public interface RaveAppDataKeysStateObserver {
		public void appDataKeyStateChanged(String selectedKey, List<String> unresolvedKeys);
	}

	public interface RaveAppDataKeysStateListener {
		public void onComplete(String selectedKey, List<String> rejectedKeys, List<String> unresolvedKeys, RaveException exception);
	}

	public interface AppDataKeyListener {
		public void onComplete(String key, RaveException exception);
	}

	public interface AppDataKeyListListener {
		public void onComplete(List<String> keys, RaveException exception);
	}

	public interface AppDataKeySetListener {
		public void onComplete(List<RaveAppDataKeyUserPair> keys, RaveException exception);
	}

	public void setStateObserver(RaveAppDataKeysStateObserver observer);

	public void clearCache();

	public String getLastSelectedKey();

	public void fetchCurrentState(RaveAppDataKeysStateListener listener);

	public void fetchUnresolved(AppDataKeyListListener listener);

	public void fetchSelected(AppDataKeyListener listener);

	public void fetchAvailable(AppDataKeyListListener listener);

	public void selectKey(String key, RaveCompletionListener listener);

	public void deactivateKey(String key, RaveCompletionListener listener);

	public void unresolveKeys(RaveCompletionListener listener, List<String> keys);

	public void fetchUserKey(String raveId, AppDataKeyListener listener);

	public void fetchUserKeySet(List<String> raveIds, AppDataKeySetListener listener);

	public void fetchUserKeySetForContacts(AppDataKeySetListener listener);
}
