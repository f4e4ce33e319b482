package co.midalor.sdk.internal.core;

import co.midalor.sdk.RaveCompletionListener;

import java.util.List;
import java.util.Map;

/**
 * The SDK's own side of the friends manager: syncing friends with the connect plugins.
 */
public interface RaveCoreFriends {

	public void postContactListSync(String type, Map<String, ?> lists, List<String> listNames, RaveCompletionListener listener);

	public void tryFriendsSync(String pluginKeyName, boolean force, RaveCompletionListener listener);

	public void tryFriendsSyncAll(RaveCompletionListener listener);
}
