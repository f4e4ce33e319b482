package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;

import java.util.Date;
import java.util.List;

/**
 * Friends contract. Every call except claimFriendRequestToken takes a list key, such as
 * app._friend or global._friend. Outcomes arrive through listeners, except the synchronous
 * isFriendSyncEnabled and stopFriendSyncFor.
 */
public interface RaveFriendsManager {

	/**
	 * Primary list key. Used for {@link RaveFriendsManager#friendsListQuery(String)}
	 */
	public static final String LIST_KEY_APP_FRIENDS = "app._friend";
	
	/**
	 * Secondary list key. Used for {@link RaveFriendsManager#friendsListQuery(String)}
	 * <p>Used to manage friends without restrictions by App</p>
	 */
	public static final String LIST_KEY_GLOBAL_FRIENDS = "global._friend";
	
	
	/**
	 * Returns a query builder to perform queries on the friends list.
	 * 
	 * @param listKey Key that defines the friends list.
	 * @return Query builder instance
	 */
	public RaveRelationship.ListQueryBuilder<RaveFriend> friendsListQuery(String listKey);
	
	/**
	 * Request all friends that you are currently a part of.
	 * <p>Results of user's records can be obtained by querying against the friends list
	 * by using {@link #friendsListQuery(String)}</p>
	 * 
	 * @param listKey Key that defines the friends list.
	 * @param listener Implementation instance that provides results when the asynchronous request
	 * is complete or returns with an error.
	 */
	public void updateFriendsList(String listKey, RaveCompletionListener listener);
	
	/**
	 * Sends friend requests to specified user. The receiver should accept the friend request
	 * before the friend can be queried from the current user.
	 * 
	 * @param listKey Key that defines the friends list.
	 * @param usersToAdd Extension of identity supported by friend sub-system.
	 * @param listener Results if friend can be added.
	 */
	public void sendFriendRequest(String listKey, RaveUserReference usersToAdd, RaveCompletionListener listener);
	
	/**
	 * Called to inspect current friend requests (sent) but not yet accepted by the receiving user.
	 * @param listener Contains live list of friend requests that have been sent but not yet accepted
	 * 	by the receiving user.
	 */
	public void fetchSentFriendRequests(String listKey, RaveFriendsRequestListener listener);
	
	/**
	 * Called to cancel a sent request that has not been accepted yet
	 * @param userId The user ID to cancel a pending request for.
	 * @param listener Success or error state indicating if the friend request was canceled.
	 */
	public void cancelFriendRequest(String listKey, String userId, RaveCompletionListener listener);
	
	/**
	 * Returns a live list of friend requests sent by other users but not yet approved by the local
	 * user.
	 * @param listener Asynchronous callback that returns the live list of friend requests.
	 */
	public void fetchReceivedFriendRequests(String listKey, RaveFriendsRequestListener listener);
	
	/**
	 * Approve friend request sent by the other user, this will add them as a new friend and then
	 * destroy the friend request so it is not returned in further calls to request sent by others.
	 * @param userId The ID of the other user.
	 * @param listener Whether or not the request was successfully approved.
	 */
	public void acceptFriendRequest(String listKey, String userId, RaveCompletionListener listener);
	
	/**
	 * Denies friend request sent but not approved by the user.
	 * @param userId The ID of the other user.
	 * @param listener Whether or not the request was successfully denied.
	 */
	public void rejectFriendRequest(String listKey, String userId, RaveCompletionListener listener);
	
	/**
	 * Takes the same listKey and userId pair as the request calls. The result arrives only through
	 * the listener.
	 */
	public void removeFriend(String listKey, String userId, RaveCompletionListener listener);	
	
	/**
	 * Asynchronous. The token and any error are delivered together to
	 * RaveFriendTokenListener.onComplete.
	 */
	public void createFriendRequestTokenForList(String listKey, RaveFriendTokenListener listener);
	
	/**
	 * The only call here without a list key; the token alone is passed.
	 */
	public void claimFriendRequestToken(String token, RaveCompletionListener listener);
	
	/**
	 * Tell SDK to sync this friends list locally any time the service updates it.
	 * 
	 * @param listKey Friends list key to sync
	 * @param listener Simple completion to see if sync has been started.
	 */
	public void startFriendSyncFor(String listKey, RaveCompletionListener listener);
	
	/**
	 * Stops syncing the given friends list locally.
	 * 
	 * @param listKey Friends list key intended to stop sync'ing for
	 */
	public void stopFriendSyncFor(String listKey);
	
	/**
	 * Synchronous. It answers directly, unlike startFriendSyncFor, which reports through a
	 * listener.
	 */
	public boolean isFriendSyncEnabled(String listKey);
	
	/**
	 * A friend request is a full RaveUser plus a date, so every RaveUser getter applies to the
	 * other party of the request.
	 */
	interface RaveFriendRequest extends RaveUser {

		public Date getDate();
	}
	
	interface RaveFriendTokenListener {

		/**
		 * Both values are passed on completion, success or failure. Check error before using
		 * token.
		 */
		public void onComplete(String token, RaveException error);
	}
	
	interface RaveFriendsRequestListener {

		/**
		 * The list and the error come in one callback. Check error before reading friendRequests.
		 */
		public void onComplete(List<RaveFriendRequest> friendRequests, RaveException error);
	}
	
}
