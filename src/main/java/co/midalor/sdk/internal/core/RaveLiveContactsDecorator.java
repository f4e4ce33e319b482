package co.midalor.sdk.internal.core;

/**
 * Tells the friends sync whether a network's contacts changed since the last sync.
 */
public interface RaveLiveContactsDecorator {

	public interface NeedsSyncCallback {
		public void needsSync(boolean dirty);
	}

	public void checkNeedsSync(NeedsSyncCallback callback);
}
