package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.MidaLor;

/**
 * Static facade over MidaLor.friendsManager, forwarding every call unchanged. Unlike the
 * followers keys, the two list key fields here are not final. Assigning one changes only this
 * copy; the RaveFriendsManager constants and callers that use them keep the original value.
 */
public class RaveFriends {

	/**
	 * Primary list key. Used for {@link RaveFriendsManager#friendsListQuery(String)}
	 */
	public static String LIST_KEY_APP_FRIENDS = RaveFriendsManager.LIST_KEY_APP_FRIENDS;
	
	/**
	 * Secondary list key. Used for {@link RaveFriendsManager#friendsListQuery(String)}
	 * <p>Used to manage friends without restrictions by App</p>
	 */
	public static String LIST_KEY_GLOBAL_FRIENDS = RaveFriendsManager.LIST_KEY_GLOBAL_FRIENDS;
	
	/**
	 * @see RaveFriendsManager#friendsListQuery(String)
	 * @param listKey Key that defines the friends list.
	 * @return A new {@link RaveRelationship.ListQueryBuilder} instance that is used to easily query on friends lists.
	 * 
	 */
	public static RaveRelationship.ListQueryBuilder<RaveFriend> friendsListQuery(String listKey) {
		// Returns the manager's builder as is. Per the manager docs, a friend appears here only
		// after the other user accepts the request.
		return MidaLor.friendsManager.friendsListQuery(listKey);
	}
	
	/**
	 * @see RaveFriendsManager#updateFriendsList(String, RaveCompletionListener)
	 * @param listKey Key that defines the friends list.
	 * @param listener Implementation instance that provides results when the asynchronous request
	 * is complete or returns with an error.
	 */
	public static void updateFriendsList(String listKey, RaveCompletionListener listener) {
		MidaLor.friendsManager.updateFriendsList(listKey, listener);
	}
	
	/**
	 * @see RaveFriendsManager#sendFriendRequest(String, RaveUserReference, RaveCompletionListener)
	 * @param listKey Key that defines the friends list.
	 * @param usersToAdd Users that will be invited to your friends list if they accept.
	 * @param listener Implementation instance that provides results when the asynchronous request
	 * is complete or returns with an error.
	 */
	public static void sendFriendRequest(String listKey, RaveUserReference usersToAdd, RaveCompletionListener listener) {
		// Despite the plural name, usersToAdd is one RaveUserReference, so each call sends one
		// request.
		MidaLor.friendsManager.sendFriendRequest(listKey, usersToAdd, listener);
	}
	
	/**
	 * @see RaveFriendsManager#fetchSentFriendRequests(String, RaveFriendsManager.RaveFriendsRequestListener)
	 * @param listKey Key that defines the friends list.
	 * @param listener Implementation instance that provides results when the asynchronous request
	 * is complete or returns with an error.
	 */
	public static void fetchSentFriendRequests(String listKey, RaveFriendsManager.RaveFriendsRequestListener listener) {
		// Results arrive as a List of RaveFriendRequest plus a RaveException, not through a plain
		// completion listener.
		MidaLor.friendsManager.fetchSentFriendRequests(listKey, listener);
	}
	
	/**
	 * @see RaveFriendsManager#cancelFriendRequest(String, String, RaveCompletionListener)
	 * @param listKey Key that defines the friends list.
	 * @param userId The ID of the user to stop pending requests.
	 * @param listener Implementation instance that provides results when the asynchronous request
	 * is complete or returns with an error.
	 */
	public static void cancelFriendRequest(String listKey, String userId, RaveCompletionListener listener) {
		// userId names the receiver of a request the current user sent and that is still pending.
		MidaLor.friendsManager.cancelFriendRequest(listKey, userId, listener);
	}
	
	/**
	 * @see RaveFriendsManager#fetchReceivedFriendRequests(String, RaveFriendsManager.RaveFriendsRequestListener)
	 * @param listKey Key that defines the friends list.
	 * @param listener Implementation instance that provides results when the asynchronous request
	 * is complete or returns with an error.
	 */
	public static void fetchReceivedFriendRequests(String listKey, RaveFriendsManager.RaveFriendsRequestListener listener) {
		MidaLor.friendsManager.fetchReceivedFriendRequests(listKey, listener);
	}
	
	/**
	 * @see RaveFriendsManager#acceptFriendRequest(String, String, RaveCompletionListener)
	 * @param listKey Key that defines the friends list.
	 * @param userId The ID of the user to complete a pending friend request.
	 * @param listener Implementation instance that provides results when the asynchronous request
	 * is complete or returns with an error.
	 */
	public static void acceptFriendRequest(String listKey, String userId, RaveCompletionListener listener) {
		// userId names the sender of a received request. Accepting adds that user as a friend and
		// removes the request.
		MidaLor.friendsManager.acceptFriendRequest(listKey, userId, listener);
	}
	
	/**
	 * @see RaveFriendsManager#rejectFriendRequest(String, String, RaveCompletionListener)
	 * @param listKey Key that defines the friends list.
	 * @param userId The ID of the user to reject a pending friend request.
	 * @param listener Implementation instance that provides results when the asynchronous request
	 * is complete or returns with an error.
	 */
	public static void rejectFriendRequest(String listKey, String userId, RaveCompletionListener listener) {
		MidaLor.friendsManager.rejectFriendRequest(listKey, userId, listener);
	}
	
	/**
	 * @see RaveFriendsManager#removeFriend(String, String, RaveCompletionListener)
	 * @param listKey Key that defines the friends list.
	 * @param userId The ID of the user to remove from friends.
	 * @param listener Implementation instance that provides results when the asynchronous request
	 * is complete or returns with an error.
	 */
	public static void removeFriend(String listKey, String userId, RaveCompletionListener listener) {
		// Same listKey and userId pairing as the request calls. The outcome is reported only
		// through the listener.
		MidaLor.friendsManager.removeFriend(listKey, userId, listener);		
	}

	/**
	 * Creates a token another user can claim to become a friend on the list.
	 */
	public static void createFriendRequestTokenForList(String listKey, RaveFriendsManager.RaveFriendTokenListener listener) {
		// The token comes back through RaveFriendTokenListener.onComplete as a String together
		// with an error value.
		MidaLor.friendsManager.createFriendRequestTokenForList(listKey, listener);		
	}

	/**
	 * Claims a friend request token. It passes only the token; no list key is sent.
	 */
	public static void claimFriendRequestToken(String token, RaveCompletionListener listener) {
		MidaLor.friendsManager.claimFriendRequestToken(token, listener);		
	}

	/**
	 * Tell SDK to sync this friends list locally any time the service updates it.
	 * 
	 * @param listKey Friends list key to sync
	 * @param listener Simple completion to see if sync has been started.
	 */
	public static void startFriendSyncFor(String listKey, RaveCompletionListener listener) {		
		// The listener reports only whether sync started, not each later update.
		MidaLor.friendsManager.startFriendSyncFor(listKey, listener);
	}

	/**
	 * Stops syncing the given friends list locally.
	 * 
	 * @param listKey Friends list key intended to stop sync'ing for
	 */
	public static void stopFriendSyncFor(String listKey) {		
		// No listener, so the caller gets no completion or error. Read the current state with
		// MidaLor.friendsManager.isFriendSyncEnabled.
		MidaLor.friendsManager.stopFriendSyncFor(listKey);
	}
	
}
