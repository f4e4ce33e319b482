/*
 * Keeps per-list friend data for the current user and drives contact syncing through the connect
 * plugins. Queries read cached Friend rows from the local greenDAO database, and updateFriendsList
 * refreshes those rows. It does this by first running a sync over every connect plugin, then
 * fetching the list over REST and replacing the rows for that list key. Friend-request, token and
 * removal operations are single queued REST calls whose results reach listeners through the
 * callSafely helpers, which swallow and log listener exceptions. The one piece of mutable state is
 * the optional live-contacts decorator, which only affects non-forced syncs of the "Facebook"
 * type.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;
import android.text.TextUtils;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.core.RaveFriend;
import co.midalor.sdk.core.RaveFriendsManager;
import co.midalor.sdk.core.RaveRelationship;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.core.RaveUserReference;
import co.midalor.sdk.core.RaveUsers;
import co.midalor.sdk.core.RaveUsersManager;
import co.midalor.sdk.internal.dao.Friend;
import co.midalor.sdk.internal.dao.FriendDao;
import co.midalor.sdk.internal.net.RaveServerGateway;
import co.midalor.util.logger.RaveLog;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RaveFriendsManagerImpl extends RaveCoreRelationshipManager implements RaveFriendsManager, RaveCoreFriends{


	/**
	 * Log tag passed to every callSafely and callTokenSafely call, so listener failures from this
	 * class are logged under one name.
	 */
	private static final String TAG = "RaveFriendsManager";
	
	/**
	 * Null until setLiveContactsDecorator is called; while null, non-forced "Facebook" syncs fall
	 * back to the date-based check in checkShouldSyncContactsByDate.
	 */
	private RaveLiveContactsDecorator liveContactsDecorator;

	public RaveFriendsManagerImpl(Context context) {
		super(context);
	}


	/**
	 * Each get() call on the returned builder runs a fresh synchronous query against the local
	 * cache only. Results reflect whatever the last successful updateFriendsList stored for this
	 * listKey, and are empty if it never ran.
	 */
	@Override
	public RaveRelationship.ListQueryBuilder<RaveFriend> friendsListQuery(final String listKey) {

		return new BaseRelationshipQueryBuilder<RaveFriend>() {
			@Override
			public List<RaveFriend> get() {

				// build query
				QueryBuilder<Friend> queryBuilder = getDaoSession().getFriendDao().queryBuilder();
				queryBuilder.where(FriendDao.Properties.ListKey.eq(listKey));

				Property where;
				// An unset or unmatched whereField leaves the query filtered by listKey alone, and
				// wherePattern is then ignored.
				if( whereField == RaveRelationship.WHERE.DISPLAY_NAME ){
					where = FriendDao.Properties.DisplayName;
				}else if (whereField == RaveRelationship.WHERE.REAL_NAME ){
					where = FriendDao.Properties.Realname;
				}else if (whereField == RaveRelationship.WHERE.USERNAME ){
					where = FriendDao.Properties.Username;
				}else{
					where = null;
				}
				if (where != null) {
					WhereCondition wc;
					// With like, wildcards must already be in wherePattern, for example "an%"
					// matches names starting with "an"; without them it behaves like an exact
					// match.
					if (isWhereLike) {
						wc = where.like(wherePattern);
					} else {
						wc = where.eq(wherePattern);
					}
					queryBuilder.where(wc);
				}

				if (offset != null) {
					queryBuilder.offset(offset);
				}
				if (limit != null) {
					queryBuilder.limit(limit);
				}

				// Any orderBy value not matched below adds no ORDER BY, so rows come back in
				// whatever order the database returns them.
				if (orderBy != null) {
					if (orderBy == RaveRelationship.ORDER_BY.DISPLAY_NAME) {
						queryBuilder.orderAsc(FriendDao.Properties.DisplayName);
					} else if (orderBy == RaveRelationship.ORDER_BY.DISPLAY_NAME_DESC) {
						queryBuilder.orderDesc(FriendDao.Properties.DisplayName);
					} else if (orderBy == RaveRelationship.ORDER_BY.USERNAME) {
						queryBuilder.orderAsc(FriendDao.Properties.Username);
					} else if (orderBy == RaveRelationship.ORDER_BY.USERNAME_DESC) {
						queryBuilder.orderDesc(FriendDao.Properties.Username);
					} else if (orderBy == RaveRelationship.ORDER_BY.REAL_NAME) {
						queryBuilder.orderAsc(FriendDao.Properties.Realname);
					} else if (orderBy == RaveRelationship.ORDER_BY.REAL_NAME_DESC) {
						queryBuilder.orderDesc(FriendDao.Properties.Realname);
					}
				}

				// All matching rows are loaded into memory at once; limit is the only bound.
				List<Friend> dataFriends = queryBuilder.build().list();

				// convert to result
				List<RaveFriend> friends = new ArrayList<RaveFriend>();
				for (Friend dataFriend : dataFriends) {
					RaveFriendImpl friend = new RaveFriendImpl();
   					// The comma-joined sources column is split back into a list; a null or empty
   					// column gives an empty list.
   					friend.setSources(RaveFriendsManagerImpl.parseSourcesFromString(dataFriend.getSources()));
   		            friend.setRaveId(dataFriend.getRaveId());
   		            friend.setDisplayName(dataFriend.getDisplayName());
					friend.setUsername(dataFriend.getUsername());
					friend.setRealName(dataFriend.getRealname());
					friend.setPictureURL(dataFriend.getPImageUrl());
					friends.add(friend);
				}

				return friends;
			}

		};
	}

	/**
	 * Runs the all-plugin sync chain first so the server has fresh contacts before the list is
	 * fetched. The chain in this class finishes with null even when a single plugin fails, so the
	 * REST fetch normally follows.
	 */
	@Override
	public void updateFriendsList(final String listKey,
			final RaveCompletionListener listener) {
		if( !validateNotNullOrEmpty("listKey", listKey, listener) ){
			return;
		}
		// first kickoff friends sync
		tryFriendsSyncAll(new RaveCompletionListener(){
			@Override
			public void onComplete(RaveException exception) {
				if( exception != null ){
					callSafely(TAG,listener,exception);
				}else{
					doUpdateFriendsListREST(listKey,listener);
				}
			}
		});
	}

	/**
	 * Fetches the list from the server and makes the local rows for listKey mirror the response,
	 * which is what friendsListQuery later reads.
	 */
	private void doUpdateFriendsListREST(final String listKey,final RaveCompletionListener listener){
		String restUrl = "/me/friends/"+listKey+"/contacts";
		RaveServerGateway.RaveJsonObjectRequest updateFriendsListRequest = RaveCoreSupport.getServerGateway().createJSONGETRequest(restUrl, null, new RaveServerGateway.RaveServerJSONResponseHandler(){
			@Override
			public void onResponse(JSONObject response, RaveException exception) {
				if (exception != null) {
					callSafely(TAG,listener,exception);
					return;
				}
				try{
					JSONArray users = response.getJSONArray("users");
					AbstractDao dao = getDaoSession().getFriendDao();
					QueryBuilder<Friend> builder = dao.queryBuilder();
					builder.where(FriendDao.Properties.ListKey.eq(listKey));
					// Existing rows for this key are deleted before inserts, so friends dropped on
					// the server disappear locally. If a later entry lacks "uuid", the exception
					// comes after the delete, leaving only the entries before it stored.
					builder.buildDelete().executeDeleteWithoutDetachingEntities();
					for (int i=0;i<users.length();i++) {
						JSONObject friendData = users.getJSONObject(i);
						Friend friend = new Friend();
						friend.setListKey(listKey);
						// optString turns missing fields into "", while "uuid" uses getString and
						// throws, failing the whole update.
						friend.setUsername(friendData.optString("username"));
						friend.setDisplayName(friendData.optString("display_name"));
						friend.setRealname(friendData.optString("name"));
						friend.setPImageUrl(friendData.optString("profile_image_url"));
						// For example, a sources array ["a","b"] is stored as "a,b"; a missing
						// array is stored as "".
						friend.setSources(sourcesToString(friendData.optJSONArray("sources")));
	   		            friend.setRaveId(friendData.getString("uuid"));
						dao.insert(friend);
					}
				}catch (JSONException e){
					callSafely(TAG,listener,new RaveException(e));
					return;
				}
				// Success is reported only after every user in the response has been inserted.
				callSafely(TAG,listener,null);
			}
		});
		RaveCoreSupport.getServerGateway().queueRequest(updateFriendsListRequest);
	}

	/**
	 * A reference keyed by "uuid" is used directly after format validation. Any other key is first
	 * resolved to a user through RaveUsers.fetchUser, and that user's raveId is then sent.
	 */
	@Override
	public void sendFriendRequest(final String listKey, RaveUserReference user, final RaveCompletionListener listener) {
		if( !validateNotNullOrEmpty("listKey", listKey, listener) ){
			return;
		}
		if( !validateNotNull("reference", user, listener) ){
			return;
		}

		if( user.getKey().equals("uuid") ) {
			if( !validateRaveId("raveId",user.getValue(),listener) ){
				return;
			}
			sendFriendRequest(listKey,user.getValue(),listener);
		}else{
			RaveUsers.fetchUser(user, new RaveUsersManager.RaveUserListener() {
				@Override
				public void onComplete(RaveUser result, RaveException exception) {
					if( exception != null ){
						listener.onComplete(exception);
					} else {
						sendFriendRequest(listKey,result.getRaveId(),listener);
					}
				}
			});
		}

	}

	/**
	 * Posts {"friend_uuid": raveId} to the list's requests endpoint; the response body is ignored
	 * and only success or the error is reported.
	 */
	private void sendFriendRequest(final String listKey, final String raveId, final RaveCompletionListener listener) {
		String restUrl = "/me/friends/"+listKey+"/requests";
		JSONObject payload = new JSONObject();
		try {
			payload.put("friend_uuid",raveId);
		} catch (JSONException e) {
			callSafely(TAG,listener,new RaveException(e));
			return;
		}
        RaveServerGateway.RaveJsonObjectRequest sendFriendRequest = RaveCoreSupport.getServerGateway().createJSONPOSTRequest(restUrl, payload, new RaveServerGateway.RaveServerJSONResponseHandler() {
			@Override
			public void onResponse(JSONObject jsonResponse, RaveException exception) {
				if (exception != null) {
					callSafely(TAG,listener,exception);
					return;
				}
				callSafely(TAG,listener,null);
			}
		});
        RaveCoreSupport.getServerGateway().queueRequest(sendFriendRequest);
	}


	/**
	 * wrap adapts the request listener so that a validation failure arrives as a null list plus
	 * the exception.
	 */
	@Override
	public void fetchSentFriendRequests(String listKey, RaveFriendsRequestListener listener) {
		if( !validateNotNullOrEmpty("listKey", listKey, wrap(listener)) ){
			return;
		}
		fetchFriendRequests(listKey,"sent",listener);
	}

	@Override
	public void fetchReceivedFriendRequests(String listKey, RaveFriendsRequestListener listener) {
		if( !validateNotNullOrEmpty("listKey", listKey, wrap(listener)) ){
			return;
		}
		fetchFriendRequests(listKey, "received", listener);
	}

	/**
	 * Cancels an outgoing request by DELETE on the sent path for that user.
	 */
	@Override
	public void cancelFriendRequest(String listKey, String raveId, RaveCompletionListener listener) {
		if( !validateNotNullOrEmpty("listKey", listKey, listener) ){
			return;
		}
		if( !validateNotNullOrEmpty("raveId", raveId, listener) ){
			return;
		}
		if( !validateRaveId("raveId",raveId,listener) ){
			return;
		}
		String restUrl = "/me/friends/" + listKey + "/requests/sent/" + raveId;
        RaveServerGateway.RaveJsonObjectRequest cancelFriendRequest = RaveCoreSupport.getServerGateway().createJSONDELETERequest(restUrl, null, new RaveServerGateway.RaveServerJSONResponseHandler() {
			@Override
			public void onResponse(JSONObject jsonResponse, RaveException exception) {
				if (exception != null) {
					callSafely(TAG, listener, exception);
					return;
				}
				callSafely(TAG, listener, null);
			}
		});
        RaveCoreSupport.getServerGateway().queueRequest(cancelFriendRequest);
	}

	/**
	 * Accept and reject target the same received path; accept uses PUT and reject uses DELETE.
	 */
	@Override
	public void acceptFriendRequest(String listKey, String raveId, RaveCompletionListener listener) {
		if( !validateNotNullOrEmpty("listKey", listKey, listener) ){
			return;
		}
		if( !validateNotNullOrEmpty("raveId", raveId, listener) ){
			return;
		}
		if( !validateRaveId("raveId",raveId,listener) ){
			return;
		}
		String restUrl = "/me/friends/" + listKey + "/requests/received/" + raveId;
        RaveServerGateway.RaveJsonObjectRequest acceptFriendRequest = RaveCoreSupport.getServerGateway().createJSONPUTRequest(restUrl, null, new RaveServerGateway.RaveServerJSONResponseHandler() {
			@Override
			public void onResponse(JSONObject jsonResponse, RaveException exception) {
				if (exception != null) {
					callSafely(TAG,listener,exception);
					return;
				}
				callSafely(TAG,listener,null);
			}
		});
        RaveCoreSupport.getServerGateway().queueRequest(acceptFriendRequest);
	}

	@Override
	public void rejectFriendRequest(String listKey, String raveId, RaveCompletionListener listener) {
		if( !validateNotNullOrEmpty("listKey", listKey, listener) ){
			return;
		}
		if( !validateNotNullOrEmpty("raveId", raveId, listener) ){
			return;
		}
		if( !validateRaveId("raveId",raveId,listener) ){
			return;
		}
		String restUrl = "/me/friends/" + listKey + "/requests/received/" + raveId;
        RaveServerGateway.RaveJsonObjectRequest rejectFriendRequest = RaveCoreSupport.getServerGateway().createJSONDELETERequest(restUrl, null, new RaveServerGateway.RaveServerJSONResponseHandler() {
			@Override
			public void onResponse(JSONObject jsonResponse, RaveException exception) {
				if (exception != null) {
					callSafely(TAG,listener,exception);
					return;
				}
				callSafely(TAG,listener,null);
			}
		});
        RaveCoreSupport.getServerGateway().queueRequest(rejectFriendRequest);
	}

	/**
	 * Removes the friend on the server only; the cached Friend row stays until the next
	 * updateFriendsList replaces the list.
	 */
	@Override
	public void removeFriend(String listKey, String raveId, RaveCompletionListener listener) {
		if( !validateNotNullOrEmpty("listKey", listKey, listener) ){
			return;
		}
		if( !validateNotNullOrEmpty("raveId", raveId, listener) ){
			return;
		}
		if( !validateRaveId("raveId",raveId,listener) ){
			return;
		}
		String restUrl = "/me/friends/" + listKey + "/contacts/" + raveId;
        RaveServerGateway.RaveJsonObjectRequest rejectFriendRequest = RaveCoreSupport.getServerGateway().createJSONDELETERequest(restUrl, null, new RaveServerGateway.RaveServerJSONResponseHandler() {
			@Override
			public void onResponse(JSONObject jsonResponse, RaveException exception) {
				if (exception != null) {
					callSafely(TAG,listener,exception);
					return;
				}
				callSafely(TAG,listener,null);
			}
		});
        RaveCoreSupport.getServerGateway().queueRequest(rejectFriendRequest);
	}

	/**
	 * Claims a friend-request token by POST with no body; only success or the error is reported.
	 */
	@Override
	public void claimFriendRequestToken(String token, RaveCompletionListener listener) {
		if( !validateNotNullOrEmpty("token", token, listener) ){
			return;
		}
		String restUrl = "/me/friends/requests/"+token+"/claim";
        RaveServerGateway.RaveJsonObjectRequest claimTokenRequest = RaveCoreSupport.getServerGateway().createJSONPOSTRequest(restUrl, null, new RaveServerGateway.RaveServerJSONResponseHandler() {
			@Override
			public void onResponse(JSONObject jsonResponse, RaveException exception) {
				if (exception != null) {
					callSafely(TAG,listener,exception);
					return;
				}
				callSafely(TAG,listener,null);
			}
		});
        RaveCoreSupport.getServerGateway().queueRequest(claimTokenRequest);
	}

	/**
	 * On success the listener receives the "token" string from the response; on any failure it
	 * receives a null token with the exception.
	 */
	@Override
	public void createFriendRequestTokenForList(String listKey, RaveFriendTokenListener listener) {
		if( !validateNotNullOrEmpty("listKey", listKey, wrap(listener)) ){
			return;
		}
		String restUrl = "/me/friends/"+listKey+"/requests/token";
        RaveServerGateway.RaveJsonObjectRequest tokenRequest = RaveCoreSupport.getServerGateway().createJSONPOSTRequest(restUrl, null, new RaveServerGateway.RaveServerJSONResponseHandler() {
			@Override
			public void onResponse(JSONObject jsonResponse, RaveException exception) {
				if (exception != null) {
					callTokenSafely(TAG,listener,null,exception);
					return;
				}
				try {
					callTokenSafely(TAG,listener,jsonResponse.getString("token"),null);
				}catch (Exception e) {
					callTokenSafely(TAG,listener,null,new RaveException(e));
				}
			}
		});
        RaveCoreSupport.getServerGateway().queueRequest(tokenRequest);
	}


	/**
	 * Joins the array elements with commas, for example ["a","b","c"] gives "a,b,c"; a null array
	 * gives "". An element containing a comma would come back as two sources from
	 * parseSourcesFromString.
	 */
	public static String sourcesToString(JSONArray sources)
			throws JSONException {
		StringBuffer sb = new StringBuffer();
		if( sources != null ) {
			for (int i = 0; i< sources.length(); i++) {
				if (i > 0) {
					sb.append(",");
				}
				String source = sources.getString(i);
				sb.append(source);
			}
		}
		return sb.toString();
	}

	/**
	 * StringTokenizer skips empty tokens, so "a,,b" yields [a, b]; null or "" yields a new empty
	 * list, never null.
	 */
	protected static List<String> parseSourcesFromString(String sourcesString) {
		List<String> sources;

		if( sourcesString == null || "".equals(sourcesString) ){
			sources = new ArrayList<String>();
		} else {
			StringTokenizer tokenizer = new StringTokenizer(sourcesString, ",");
			sources = new ArrayList<String>();
			while (tokenizer.hasMoreTokens()) {
				sources.add(tokenizer.nextToken());
			}
		}
		return sources;
	}

	/**
	 * A null listener is skipped. Anything the listener throws is logged and not rethrown to the
	 * response handler that called it.
	 */
	protected void callSafely(final String tag,
			final RaveFriendsRequestListener listener, final List<RaveFriendRequest> result, final RaveException exception) {
		if( listener != null) {
			try {
				listener.onComplete(result, exception);
			} catch (Throwable t) {
				RaveLog.e(tag, "Error calling onComplete for listener "
						+ listener.getClass().getName(), t);
			}
		}
	}

	/**
	 * Same contract as callSafely, for token listeners: null listener skipped, listener exceptions
	 * logged and not rethrown.
	 */
	protected void callTokenSafely(final String tag,
								   final RaveFriendTokenListener listener, final String result, final RaveException exception) {
		if( listener != null) {
			try {
				listener.onComplete(result, exception);
			} catch (Throwable t) {
				RaveLog.e(tag, "Error calling onComplete for listener "
						+ listener.getClass().getName(), t);
			}
		}
	}

	/**
	 * direction is "sent" or "received", as passed by the two public fetch methods, and becomes
	 * the last path segment. The empty-key check repeats the one made by those callers.
	 */
	private void fetchFriendRequests(String listKey, String direction,
			final RaveFriendsRequestListener listener) {
		if (TextUtils.isEmpty(listKey)) {
			callSafely(TAG, listener, null, new RaveException(
					"listKey is a required field"));
			return;
		}
		String restUrl = "/me/friends/"+listKey+"/requests/"+direction;
        RaveServerGateway.RaveJsonObjectRequest friendRequestsRequest = RaveCoreSupport.getServerGateway().createJSONGETRequest(restUrl, null, new RaveServerGateway.RaveServerJSONResponseHandler() {
			@Override
			public void onResponse(JSONObject jsonResponse, RaveException exception) {
				if (exception != null) {
					callSafely(TAG, listener, null, exception);
					return;
				}
				// Each entry must have "user", "ts" and a user "uuid". One malformed entry
				// discards the whole list and reports the JSONException with a null result.
				List<RaveFriendRequest> friendRequests = new ArrayList<RaveFriendRequest>();
				try {
					JSONArray requests = jsonResponse.getJSONArray("requests");
					for (int i=0;i<requests.length();i++) {
						JSONObject request = requests.getJSONObject(i);
						JSONObject user = request.getJSONObject("user");
						String dateString = request.getString("ts"); 
						RaveFriendRequestImpl friendRequest = new RaveFriendRequestImpl();
						friendRequest.setUsername(user.optString("username"));
						friendRequest.setDisplayName(user.optString("display_name"));
						friendRequest.setRealName(user.optString("name"));
						friendRequest.setPictureURL(user.optString("profile_image_url"));
						friendRequest.setRaveId(user.getString("uuid"));
						Date date = RaveCoreSupport.fromServerDate(dateString);
						friendRequest.setDate(date);
						friendRequests.add(friendRequest);
					}
				}catch (JSONException e) {
					callSafely(TAG, listener, null, new RaveException(e));
					return;
				}
				callSafely(TAG, listener, friendRequests, null);
			}
		});
        RaveCoreSupport.getServerGateway().queueRequest(friendRequestsRequest);
	}

    /**
     * Adapters that let the shared validate helpers, which take a RaveCompletionListener, report
     * failures to typed listeners with a null result.
     */
    protected RaveCompletionListener wrap(final RaveFriendsRequestListener listener) {
        return new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException exception) {
                callSafely(TAG,listener,null,exception);
            }
        };
    }

    protected RaveCompletionListener wrap(final RaveFriendTokenListener listener) {
        return new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException exception) {
                callTokenSafely(TAG,listener,null,exception);
            }
        };
    }

	/**
	 * The payload holds the lists map under the key named by type, converted by addDeepJSON, plus
	 * userUUIDs as "list_names". The response body is ignored; the listener gets just the
	 * exception or null.
	 */
	@Override
	public void postContactListSync(String type, Map<String, ?> lists, List<String> userUUIDs,
			final RaveCompletionListener listener) {
		if( !validateNotNull("lists",userUUIDs,listener) ){
			return;
		}
		String restUrl = "/me/contact_lists/sync/external/"+type;
		JSONObject payload = new JSONObject();
		JSONArray friendAccountsArray = new JSONArray(userUUIDs);
		try {
			addDeepJSON(payload, type, lists);
			payload.put("list_names", friendAccountsArray);
		} catch (JSONException e) {
			callSafely(TAG,listener,new RaveException(e));
			return;
		}
		RaveServerGateway.RaveJsonObjectRequest friendPostRequest = RaveCoreSupport.getServerGateway().createJSONPOSTRequest(restUrl, payload, new RaveServerGateway.RaveServerJSONResponseHandler() {
			@Override
			public void onResponse(JSONObject jsonResponse, RaveException exception) {
				callSafely(TAG,listener,exception);
			}
		});
		RaveCoreSupport.getServerGateway().queueRequest(friendPostRequest);
	}

	/**
	 * Token acquisition must succeed before the plugin's sync flag is set. The sync then runs
	 * forced, so it skips the readiness, decorator and date checks that the non-forced path uses.
	 */
	@Override
	public void startFriendSyncFor(final String authType,
			final RaveCompletionListener listener) {
		final RaveConnectPlugin plugin = (RaveConnectPlugin)MidaLor.authenticationManager.getConnectPlugin(authType);
		((RaveCoreAuthentication) MidaLor.authenticationManager).acquireToken(plugin, new RaveCompletionListener() {
			@Override
			public void onComplete(RaveException exception) {
				if( exception == null ){
					plugin.setFriendsSyncEnabled(true);
					tryFriendsSync(authType, true, listener);
				}else{
					callSafely(TAG,listener,exception);
				}
			}
		});
	}

	/**
	 * Only clears the plugin's sync flag; cached Friend rows and server lists are left as they
	 * are.
	 */
	@Override
	public void stopFriendSyncFor(String type) {
		RaveConnectPlugin plugin = (RaveConnectPlugin) MidaLor.authenticationManager.getConnectPlugin(type);
		plugin.setFriendsSyncEnabled(false);
	}

	/**
	 * The listener completes exactly once on each path, through the plugin sync, the decorator
	 * callback or the final callSafely. For example, if sync is enabled, force is false, the type
	 * is not "Facebook" and there is no previous sync date, the date check returns true and the
	 * plugin syncs.
	 */
	@Override
	public void tryFriendsSync(final String type, boolean force, RaveCompletionListener listener) {
		final RaveConnectPlugin plugin = (RaveConnectPlugin) MidaLor.authenticationManager.getConnectPlugin(type);
		if( plugin == null ){
			callSafely(TAG,listener,new RaveException("No plugin for "+type));
			return;
		}
		if( isFriendSyncEnabled(type) ){
			if( !force ) {
				// The decorator's callback completes the listener: through the sync when it
				// reports dirty, else with null.
				if (type.equals("Facebook") && liveContactsDecorator != null) {
					liveContactsDecorator.checkNeedsSync(new RaveLiveContactsDecorator.NeedsSyncCallback() {
						@Override
						public void needsSync(boolean dirty) {
							if (dirty) {
								plugin.syncContactLists(listener);
							} else {
								callSafely(TAG,listener,null);
							}
						}
					});
					return;
				} else {
					// Without a decorator, or for other types, a non-forced sync proceeds only
					// when the interval since the last sync has passed.
					force = checkShouldSyncContactsByDate(plugin);
				}
			}
			if( force ) {
				plugin.syncContactLists(listener);
				return;
			}
		}
		// Reached when sync is not enabled for this type, or when a non-forced sync is not yet
		// due; both count as success.
		callSafely(TAG,listener,null);
	}

	/**
	 * Compares elapsed milliseconds with the ContactsUpdateInterval setting. For example, with an
	 * interval of 3600000 and a last sync two hours ago, 7200000 > 3600000, so the sync is due; a
	 * plugin that has never synced always is.
	 */
	private boolean checkShouldSyncContactsByDate(final RaveConnectPlugin plugin){
	    Date lastUpdated = plugin.getLastFriendsSyncDate();
	    return lastUpdated == null || ((new Date()).getTime() - lastUpdated.getTime() > RaveSettings.getAsInteger(RaveSettings.General.ContactsUpdateInterval));
	}
	
	public void setLiveContactsDecorator(RaveLiveContactsDecorator decorator){
	    this.liveContactsDecorator = decorator;
	}
	
	/**
	 * Walks the connect plugins one at a time, starting the next only after the previous one
	 * completes.
	 */
	@Override
	public void tryFriendsSyncAll(RaveCompletionListener listener) {
		attemptFriendsSyncNextOrDone(MidaLor.authenticationManager.getConnectPlugins().iterator(),listener);
	}

	/**
	 * Each plugin runs non-forced, and its exception is not passed on; the chain simply moves to
	 * the next plugin.
	 */
	private void tryFriendsSyncIterator(final Iterator<RaveConnectPlugin> pluginIterator,final RaveCompletionListener listener){
		RaveConnectPlugin plugin = pluginIterator.next();
		tryFriendsSync(plugin.getKeyName(),false,new RaveCompletionListener(){
			@Override
			public void onComplete(RaveException exception) {
				attemptFriendsSyncNextOrDone(pluginIterator,listener);
			}
		});
	}

	/**
	 * With no plugins left, or none at all, the caller's listener is invoked directly with null.
	 */
	private void attemptFriendsSyncNextOrDone(final Iterator<RaveConnectPlugin> pluginIterator,final RaveCompletionListener listener){
		if( pluginIterator.hasNext() ){
			tryFriendsSyncIterator(pluginIterator, listener);
		}else{
			listener.onComplete(null);
		}
	}

	/**
	 * No plugin or no current token means false. ENABLED means the plugin's last known readiness
	 * when authenticated, and true otherwise; DISABLED means false.
	 */
	@Override
	public boolean isFriendSyncEnabled(String type) {
		RaveConnectPlugin plugin = (RaveConnectPlugin) MidaLor.authenticationManager.getConnectPlugin(type);
		if( plugin == null ){
			return false;
		}
		if( plugin.getCurrentToken() == null ){
			return false;
		}
		RaveConnectPlugin.RaveFriendsSyncState syncState = plugin.getFriendsSyncState();
		if( syncState == RaveConnectPlugin.RaveFriendsSyncState.ENABLED){
			if( MidaLor.isAuthenticated() ) {
				return plugin.getLastKnownReadiness();
			} else {
				return true;
			}
		} else if( syncState == RaveConnectPlugin.RaveFriendsSyncState.DISABLED){
			return false;
		}
		// For any other state, sync is on only if the plugin is ready and its type appears in the
		// AutoSyncFriends setting; a null setting counts as an empty list.
		List<String> autoSyncConnectPlugins = RaveSettings.getAsList(RaveSettings.General.AutoSyncFriends);
		boolean accountShouldSyncByThreshold = false;
		if(autoSyncConnectPlugins != null) {
		    accountShouldSyncByThreshold = autoSyncConnectPlugins.contains(type);
		}
		return plugin.getLastKnownReadiness() && accountShouldSyncByThreshold;
	}

}
