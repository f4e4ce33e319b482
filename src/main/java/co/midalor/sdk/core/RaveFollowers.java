package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.MidaLor;

/**
 * Static facade over MidaLor.followersManager. Every method passes its arguments on unchanged,
 * so results, threading and null handling are those of the manager object assigned when the call
 * runs.
 */
public class RaveFollowers {
	
	/**
	 * Primary list key.
	 */
	public static final String LIST_KEY_APP_FOLLOWERS = RaveFollowersManager.LIST_KEY_APP_FOLLOWERS;
	
	/**
	 * Secondary list key. 
	 * <p>Used to follow other users without restrictions by App</p>
	 */
	public static final String LIST_KEY_GLOBAL_FOLLOWERS = RaveFollowersManager.LIST_KEY_GLOBAL_FOLLOWERS;
	
	
	/**
	 * @see RaveFollowersManager#updateFollowingList(String, RaveCompletionListener)
	 * @param followersListKey Key that defines the followers list.
	 * @param listener Implementation instance that provides results when the asynchronous request
	 * is complete or returns with an error.
	 */
	public static void updateFollowingList(String followersListKey, RaveCompletionListener listener) {
		// MidaLor.followersManager is read at call time. If that field is still null here, this
		// line throws NullPointerException.
		MidaLor.followersManager.updateFollowingList(followersListKey, listener);
	}
	
	/**
	 * @see RaveFollowersManager#followingListQuery(String)
	 * @param followingListKey Key that defines the followers list.
	 * @return A new {@link RaveRelationship.ListQueryBuilder} instance that is used to easily query on followers lists.
	 */
	public static RaveRelationship.ListQueryBuilder<RaveFollower> followingListQuery(String followingListKey) {
		// The builder comes from the manager as is. Whether each call gets a fresh builder is up
		// to the manager.
		return MidaLor.followersManager.followingListQuery(followingListKey);
	}
	
	/**
	 * @see RaveFollowersManager#updateFollowersList(String, RaveCompletionListener)
	 * @param followersListKey Key that defines the followers list.
	 * @param listener Implementation instance that provides results when the asynchronous request
	 * is complete or returns with an error.
	 */
	public static void updateFollowersList(String followersListKey, RaveCompletionListener listener) {
		MidaLor.followersManager.updateFollowersList(followersListKey, listener);
	}
	
	/**
	 * @see RaveFollowersManager#followersListQuery(String)
	 * @param followersListKey Key that defines the followers list.
	 * @return A new {@link RaveRelationship.ListQueryBuilder} instance that is used to easily query on followers lists.
	 */
	public static RaveRelationship.ListQueryBuilder<RaveFollower> followersListQuery(String followersListKey) {
		// Reads records brought in by updateFollowersList, not by updateFollowingList. The two
		// lists are queried separately.
		return MidaLor.followersManager.followersListQuery(followersListKey);
	}
	
	/**
	 * @see RaveFollowersManager#followUser(String, RaveUserReference, RaveCompletionListener)
	 * @param followersListKey Key that defines the followers list.
	 * @param user User that will start following
	 * @param listener Implementation instance that provides results when the asynchronous request
	 * is complete or returns with an error.
	 */
	public static void followUser(String followersListKey, RaveUserReference user, RaveCompletionListener listener) {
		// Takes a RaveUserReference. unfollowUser below takes a plain rave id String instead, so
		// callers need both forms.
		MidaLor.followersManager.followUser(followersListKey, user, listener);
	}
	
	/**
	 * @see RaveFollowersManager#unfollowUser(String, String, RaveCompletionListener)
	 * @param followersListKey Key that defines the followers list.
	 * @param userId RaveId of the user to stop following
	 * @param listener Implementation instance that provides results when the asynchronous request
	 * is complete or returns with an error.
	 */
	public static void unfollowUser(String followersListKey, String userId, RaveCompletionListener listener) {
		// userId is the RaveId of the followed user. The list key must match the one used to
		// follow, because each list is separate.
		MidaLor.followersManager.unfollowUser(followersListKey, userId, listener);
	}
	
}
