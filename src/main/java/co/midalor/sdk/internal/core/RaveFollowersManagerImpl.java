/*
 * Each public call first validates its arguments and reports a failure to the listener instead of
 * throwing. Follow and unfollow requests go to the server through the shared request queue. An
 * update fetches one list and swaps its rows in the Follower table. A list query reads those
 * cached rows back as RaveFollower objects, filtered, paged and ordered as the builder's fields
 * say. One listKey holds two lists, told apart by the type column.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.core.RaveFollower;
import co.midalor.sdk.core.RaveFollowersManager;
import co.midalor.sdk.core.RaveRelationship;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.core.RaveUserReference;
import co.midalor.sdk.core.RaveUsers;
import co.midalor.sdk.core.RaveUsersManager;
import co.midalor.sdk.internal.dao.Follower;
import co.midalor.sdk.internal.dao.FollowerDao;
import co.midalor.sdk.internal.net.RaveServerGateway;

import com.android.volley.Request;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the follow lists cached in the local Follower table, one row per user with the type
 * "followers" (who follows the current user) or "following" (whom the current user follows), and
 * follows and unfollows users on the server. Every result goes to the caller through a listener.
 */
public class RaveFollowersManagerImpl extends RaveCoreRelationshipManager implements RaveFollowersManager {

	private static final String TAG = "RaveFollowersManager";

	/**
	 * Stored in each row's type column and used as the last part of the list URL.
	 */
	private static final String TYPE_FOLLOWERS = "followers";
	private static final String TYPE_FOLLOWING = "following";

	public RaveFollowersManagerImpl(Context context) {
		super(context);
	}

	@Override
	public void updateFollowingList(String followersListKey, RaveCompletionListener listener) {
		updateList(followersListKey, TYPE_FOLLOWING, listener);
	}

	@Override
	public RaveRelationship.ListQueryBuilder<RaveFollower> followingListQuery(String followersListKey) {
		return listQuery(followersListKey, TYPE_FOLLOWING);
	}

	@Override
	public void updateFollowersList(String followersListKey, RaveCompletionListener listener) {
		updateList(followersListKey, TYPE_FOLLOWERS, listener);
	}

	@Override
	public RaveRelationship.ListQueryBuilder<RaveFollower> followersListQuery(String followersListKey) {
		return listQuery(followersListKey, TYPE_FOLLOWERS);
	}

	@Override
	public void followUser(final String followersListKey, RaveUserReference userToFollow, final RaveCompletionListener listener) {
		// A failed check has already reported to the listener, so the method only returns.
		if( !validateNotNullOrEmpty("listKey", followersListKey, listener) || !validateNotNull("reference", userToFollow, listener) ){
			return;
		}
		// As with friend requests, a reference by anything but "uuid" is resolved to a user first.
		if( userToFollow.getKey().equals("uuid") ) {
			// A uuid reference still has its value checked as a Rave id before anything is sent.
			if( validateRaveId("raveId", userToFollow.getValue(), listener) ){
				followUser(followersListKey, userToFollow.getValue(), listener);
			}
		} else {
			// Other reference kinds cost one extra user lookup before the follow request is
			// queued.
			RaveUsers.fetchUser(userToFollow, new RaveUsersManager.RaveUserListener() {
				@Override
				public void onComplete(RaveUser result, RaveException exception) {
					if( exception != null ){
						callSafely(TAG, listener, exception);
					} else {
						// The resolved user's Rave id goes down the same path as a uuid reference.
						followUser(followersListKey, result.getRaveId(), listener);
					}
				}
			});
		}
	}

	private void followUser(String listKey, String raveId, RaveCompletionListener listener) {
		JSONObject payload = new JSONObject();
		try {
			payload.put("user_uuid", raveId);
		} catch (JSONException e) {
			// A payload that cannot be built is reported as a RaveException and no request is
			// queued.
			callSafely(TAG, listener, new RaveException(e));
			return;
		}
		// For example, listKey "main" posts {"user_uuid": id} to /me/follows/main/following.
		queueSimpleJSONRequest(Request.Method.POST, "/me/follows/" + listKey + "/following", payload, TAG, listener);
	}

	@Override
	public void unfollowUser(String followersListKey, String userId, RaveCompletionListener listener) {
		// The id is checked for null or empty before its Rave id format is checked.
		if( !validateNotNullOrEmpty("listKey", followersListKey, listener) || !validateNotNullOrEmpty("raveId", userId, listener)
				|| !validateRaveId("raveId", userId, listener) ){
			return;
		}
		// Only the server is changed; the cached following list keeps the user until the next update.
		queueSimpleJSONRequest(Request.Method.DELETE, "/me/follows/" + followersListKey + "/following/" + userId, null, TAG, listener);
	}

	/**
	 * Fetches one list and replaces its cached rows once the reply has been read.
	 */
	private void updateList(final String listKey, final String type, final RaveCompletionListener listener) {
		// An invalid key is reported at once and no request is made.
		if( !validateNotNullOrEmpty("listKey", listKey, listener) ){
			return;
		}
		// For example, listKey "main" with type "followers" fetches /me/follows/main/followers.
		RaveServerGateway.RaveJsonObjectRequest request = getServerGateway().createJSONGETRequest("/me/follows/" + listKey + "/" + type, null, new RaveServerGateway.RaveServerJSONResponseHandler() {
			@Override
			public void onResponse(JSONObject response, RaveException exception) {
				if (exception != null) {
					callSafely(TAG, listener, exception);
					return;
				}
				try {
					// A reply without a users array, or a user without uuid, throws before the
					// delete, so the cached rows stay as they were and the listener gets the
					// error.
					JSONArray users = response.getJSONArray("users");
					List<Follower> followers = new ArrayList<Follower>();
					for (int i = 0; i < users.length(); i++) {
						JSONObject user = users.getJSONObject(i);
						// Optional fields use optString, so a missing name or picture does not
						// fail the update. The list key and type are stored with each row, so the
						// query below can select them.
						followers.add(new Follower(null, user.getString("uuid"), listKey, user.optString("name"), user.optString("username"),
								user.optString("profile_image_url"), user.optString("display_name"), sourcesToString(user.optJSONArray("sources")), type));
					}
					FollowerDao dao = getDaoSession().getFollowerDao();
					// Only rows of this key and type are deleted, so the other list under the same
					// key is kept.
					dao.queryBuilder().where(FollowerDao.Properties.ListKey.eq(listKey), FollowerDao.Properties.Type.eq(type))
							.buildDelete().executeDeleteWithoutDetachingEntities();
					dao.insertInTx(followers);
				} catch (JSONException e) {
					callSafely(TAG, listener, new RaveException(e));
					return;
				}
				// Reached only after the new rows are stored, so a successful listener can query
				// them at once.
				callSafely(TAG, listener, null);
			}
		});
		// Returns at once; the listener is called later from the response handler.
		getServerGateway().queueRequest(request);
	}

	private RaveRelationship.ListQueryBuilder<RaveFollower> listQuery(final String listKey, final String type) {
		return new BaseRelationshipQueryBuilder<RaveFollower>() {
			@Override
			public List<RaveFollower> get() {
				QueryBuilder<Follower> query = getDaoSession().getFollowerDao().queryBuilder();
				query.where(FollowerDao.Properties.ListKey.eq(listKey), FollowerDao.Properties.Type.eq(type));
				// The builder's WHERE field, if set, adds a LIKE or equality filter on that
				// column.
				if (whereField != null) {
					Property where = column(whereField.name());
					query.where(isWhereLike ? where.like(wherePattern) : where.eq(wherePattern));
				}
				// Unset offset, limit or order leave the rows unpaged and in stored order.
				if (offset != null) {
					query.offset(offset);
				}
				if (limit != null) {
					query.limit(limit);
				}
				if (orderBy != null) {
					String name = orderBy.name();
					// A name ending in _DESC sorts that column descending. For example,
					// DISPLAY_NAME_DESC becomes DISPLAY_NAME and sorts on DisplayName from high to
					// low.
					if (name.endsWith("_DESC")) {
						query.orderDesc(column(name.substring(0, name.length() - "_DESC".length())));
					} else {
						query.orderAsc(column(name));
					}
				}

				List<RaveFollower> result = new ArrayList<RaveFollower>();
				// Each row is copied into a new RaveFollowerImpl, and the stored sources string is
				// parsed back into a list.
				for (Follower row : query.list()) {
					RaveFollowerImpl follower = new RaveFollowerImpl();
					follower.setSources(parseSourcesFromString(row.getSources()));
					follower.setRaveId(row.getRaveId());
					follower.setDisplayName(row.getDisplayName());
					follower.setUsername(row.getUsername());
					follower.setRealName(row.getRealname());
					follower.setPictureURL(row.getPImageUrl());
					result.add(follower);
				}
				return result;
			}
		};
	}

	/**
	 * The column of a WHERE or ORDER_BY name: DISPLAY_NAME, REAL_NAME or USERNAME.
	 */
	private static Property column(String name) {
		if (name.equals("DISPLAY_NAME")) {
			return FollowerDao.Properties.DisplayName;
		}
		// Any name other than DISPLAY_NAME and REAL_NAME maps to the Username column.
		return name.equals("REAL_NAME") ? FollowerDao.Properties.Realname : FollowerDao.Properties.Username;
	}
}
