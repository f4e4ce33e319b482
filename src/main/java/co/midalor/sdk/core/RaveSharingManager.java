/*
 * Declares the sharing API over the connect plugins. Posts to named networks finish through a
 * RaveCompletionListener. share and shareVia report one RaveShareRequest per plugin through
 * RaveShareRequestsListener. The share-install external id is read and cleared per plugin key
 * name.
 */
package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;

import java.util.List;

/**
 * Posts and shares through the connect plugins.
 */
public interface RaveSharingManager {

	/**
	 * What one plugin's share produced: the request ids it created and the ids of the users it
	 * reached on that network.
	 */
	public static class RaveShareRequest {
		/**
		 * Key name of the plugin that produced this result, the same kind of key that shareVia and
		 * the share-install methods take.
		 */
		private final String pluginKeyName;
		private final List<String> requestIds;
		private final List<String> userIds;

		/**
		 * Keeps the given lists as passed, with no copy, so the getters return those same objects
		 * and a change on either side shows through.
		 */
		public RaveShareRequest(String pluginKeyName, List<String> requestIds, List<String> userIds) {
			this.pluginKeyName = pluginKeyName;
			this.requestIds = requestIds;
			this.userIds = userIds;
		}

		public String getPluginKeyName() {
			return pluginKeyName;
		}

		public List<String> getRequestIds() {
			return requestIds;
		}

		public List<String> getUserIds() {
			return userIds;
		}
	}

	public interface RaveShareRequestsListener {
		public void onComplete(List<RaveShareRequest> requests, RaveException exception);
	}

	public void tweet(String message, RaveCompletionListener listener);

	public void tweetWithImage(String message, String imageUrl, RaveCompletionListener listener);

	public void postToFacebook(String message, RaveCompletionListener listener);

	public void postToFacebookWithImage(String message, String imageUrl, RaveCompletionListener listener);

	public void postToGooglePlusWithImage(String message, String imageUrl, RaveCompletionListener listener);

	public void share(List<RaveContact> contacts, String subject, String message, RaveShareRequestsListener listener);

	public void shareVia(String pluginKeyName, List<RaveContact> contacts, String subject, String message, RaveShareRequestsListener listener);

	public String getExternalIdForShareInstall(String pluginKeyName);

	public void clearExternalIdForShareInstall(String pluginKeyName);
}
