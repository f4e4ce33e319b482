/*
 * Declares the gifting API: cached gift types, gifts and gift requests, each with a server
 * refresh, plus sending, requesting, granting and ignoring gifts. Most operations come in variants
 * that name the gift type by id, by key or by object, and the user by id or by object. Gifts to
 * contacts report per network through RaveContactGiftResult, and the share variants also return
 * the share requests they made. attachGiftWithKey, fetchGiftKeyForExternalId and
 * detachGiftKeyForExternalId link a gift type key to shares and to ids on external networks.
 */
package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;

import java.util.List;

/**
 * Gift types, gifts and gift requests of the current user. The get methods read the local
 * cache; the update methods refresh it from the server.
 */
public interface RaveGiftsManager {

	/**
	 * The users a gift went to on one network.
	 */
	public static class RaveContactGiftResult {
		/**
		 * The network the gift went through, paired with the user ids reached on it.
		 */
		public final String network;
		public final List<String> userIds;

		public RaveContactGiftResult(String network, List<String> userIds) {
			this.network = network;
			this.userIds = userIds;
		}
	}

	/**
	 * Reports the ids that succeeded, the ids that failed with their messages, and any overall
	 * exception.
	 */
	public interface RaveGiftResultListener {
		public void onComplete(List<String> succeededIds, List<String> failedIds, List<String> failedMessages, RaveException exception);
	}

	public interface RaveContactsGiftResultListener {
		public void onComplete(List<RaveContactGiftResult> results, RaveException exception);
	}

	/**
	 * Receives both the share requests created and the per network gift results from one call.
	 */
	public interface RaveGiftAndShareResultListener {
		public void onComplete(List<RaveSharingManager.RaveShareRequest> requests, List<RaveContactGiftResult> results, RaveException exception);
	}

	public interface RaveGiftKeyListener {
		public void onComplete(String giftKey, RaveException exception);
	}

	/**
	 * Receives the gift key and request id found for a share install, or an exception.
	 */
	public interface RaveGiftContentListener {
		public void onComplete(String giftKey, String requestId, RaveException exception);
	}

	/**
	 * The cached gift types; updateGiftTypes refreshes them from the server.
	 */
	public List<RaveGiftType> getGiftTypes();

	public RaveGiftType getGiftTypeByName(String name);

	public RaveGiftType getGiftTypeByKey(String key);

	public void updateGiftTypes(RaveCompletionListener listener);

	public List<RaveGift> getGifts();

	public RaveGift getGiftById(String giftId);

	public void updateGifts(RaveCompletionListener listener);

	public void acceptGift(RaveGift gift, RaveCompletionListener listener);

	public void acceptGiftById(String giftId, RaveCompletionListener listener);

	public void rejectGift(RaveGift gift, RaveCompletionListener listener);

	public void rejectGiftById(String giftId, RaveCompletionListener listener);

	/**
	 * Sends a gift type, named by id, to users named by id; the next two methods take a type key,
	 * or a type object with user objects.
	 */
	public void sendGiftToUsersById(String giftTypeId, List<String> userIds, RaveGiftResultListener listener);

	public void sendGiftWithKeyToUsers(String giftTypeKey, List<String> userIds, RaveGiftResultListener listener);

	public void sendGiftToUsers(RaveGiftType giftType, List<RaveUser> users, RaveGiftResultListener listener);

	public List<RaveGiftRequest> getGiftRequests();

	public RaveGiftRequest getGiftRequestById(String requestId);

	public void updateGiftRequests(RaveCompletionListener listener);

	public void requestGiftFromUsersById(String giftTypeId, List<String> userIds, RaveGiftResultListener listener);

	public void requestGiftWithKeyFromUsers(String giftTypeKey, List<String> userIds, RaveGiftResultListener listener);

	public void requestGiftFromUsers(RaveGiftType giftType, List<RaveUser> users, RaveGiftResultListener listener);

	/**
	 * Grants a received request; ignoreGiftRequest is the declining counterpart, each also offered
	 * by request id.
	 */
	public void grantGiftRequest(RaveGiftRequest giftRequest, RaveCompletionListener listener);

	public void grantGiftRequestById(String requestId, RaveCompletionListener listener);

	public void ignoreGiftRequest(RaveGiftRequest giftRequest, RaveCompletionListener listener);

	public void ignoreGiftRequestById(String requestId, RaveCompletionListener listener);

	/**
	 * Gifts contacts rather than Rave users, so results are grouped per network instead of as
	 * plain id lists.
	 */
	public void sendGiftWithKeyToContacts(String giftTypeKey, List<RaveContact> contacts, RaveContactsGiftResultListener listener);

	public void sendGiftWithKeyToContactsAndShare(String giftTypeKey, List<RaveContact> contacts, String message, String params,
			RaveGiftAndShareResultListener listener);

	/**
	 * Like the method above, but shares only through the named network.
	 */
	public void sendGiftWithKeyToContactsAndShareVia(String network, String giftTypeKey, List<RaveContact> contacts, String message,
			String params, RaveGiftAndShareResultListener listener);

	/**
	 * Attaches a gift type, by key, to share requests already made.
	 */
	public void attachGiftWithKey(String giftTypeKey, List<RaveSharingManager.RaveShareRequest> shares, RaveCompletionListener listener);

	/**
	 * Looks up the gift key linked to an id on an external network; the detach method below
	 * unlinks it and reports that key.
	 */
	public void fetchGiftKeyForExternalId(String externalId, String network, RaveGiftKeyListener listener);

	public void detachGiftKeyForExternalId(String externalId, String network, RaveGiftKeyListener listener);

	public void fetchGiftContentForShareInstall(String network, RaveGiftContentListener listener);
}
