package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;

/**
 * Followers contract scoped by list key. Work is split into request and read: the update methods
 * fetch asynchronously and report through the listener, and the matching query builder reads the
 * results. Call update first, then query once the listener fires. Following one user under both
 * the app and the global key counts as two separate follows.
 */
public interface RaveFollowersManager {

	/**
	 * Primary list key.
	 */
	public static final String LIST_KEY_APP_FOLLOWERS = "app._follow";
	
	/**
	 * Secondary list key. 
	 * <p>Used to follow other users without restrictions by App</p>
	 */
	public static final String LIST_KEY_GLOBAL_FOLLOWERS = "global._follow";
	
	/**
	 * Request followers list that you are currently a part of.
	 * 
	 * <p>Results of user's records can be obtained by querying against
	 * the followers list. See also: {@link #followingListQuery(String)}</p>
	 * 
	 * @param followersListKey Key that defines the followers list.
	 * @param listener Implementation instance that provides results when the asynchronous request
	 * is complete or returns with an error.
	 */
	public void updateFollowingList(String followersListKey, RaveCompletionListener listener);

	/**
	 * Returns a query builder to perform queries on records of the {@link RaveFollower}
	 * 
	 * @return Query builder instance
	 */
	public RaveRelationship.ListQueryBuilder<RaveFollower> followingListQuery(String followersListKey);
	
	/**
	 * Request followers list that that list of users that follow you
	 * 
	 * <p>Results can be obtained by querying with {@link #followersListQuery(String)}</p>
	 * 
	 * @param followersListKey Key that defines the followers list.
	 * @param listener Implementation instance that provides results when the asynchronous request
	 * is complete or returns with an error.
	 */
	public void updateFollowersList(String followersListKey, RaveCompletionListener listener);
	
	/**
	 * Returns a query builder to perform queries on records of the {@link RaveFollower}
	 * 
	 * @return Query builder instance
	 */
	public RaveRelationship.ListQueryBuilder<RaveFollower> followersListQuery(String followersListKey);

	
	/**
	 * Start following a user. Each list only allows one unique user to be followed per instance. Following
	 * the same user in {@link #LIST_KEY_APP_FOLLOWERS} and in {@link #LIST_KEY_GLOBAL_FOLLOWERS}
	 * is different since the list is unique.
	 * 
	 * @param followersListKey Key that defines the followers list.
	 * @param userToFollow User that will start following
	 * @param listener Implementation instance that provides results when the asynchronous request
	 * is complete or returns with an error.
	 */
	public void followUser(String followersListKey, RaveUserReference userToFollow, RaveCompletionListener listener);
	
	/**
	 * Stop following a user. Each list only allows one unique user to be followed per instance. Following
	 * the same user in {@link #LIST_KEY_APP_FOLLOWERS} and in {@link #LIST_KEY_GLOBAL_FOLLOWERS}
	 * is different since the list is unique.
	 * 
	 * @param followersListKey Key that defines the followers list.
	 * @param userId RaveId of the user to stop following
	 * @param listener Implementation instance that provides results when the asynchronous request
	 * is complete or returns with an error.
	 */
	public void unfollowUser(String followersListKey, String userId, RaveCompletionListener listener);
	
}
