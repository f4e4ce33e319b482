/*
 * Shared base for the core managers. It keeps the Android context, calls every kind of completion
 * listener while logging whatever they throw, and sends JSON requests through the shared server
 * gateway. It maps social source names and RFC 3339 dates between the client's form and the
 * server's form. It reads server user JSON into a `User` and records the names of the changed
 * fields, and `saveToCurrentUser` later stores that user as the active one and fires a
 * data-changed event for those names. Validation helpers report argument errors to the listener
 * with code 700 and return false, so callers can stop early.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;
import android.text.format.Time;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveAppDataKeyUserPair;
import co.midalor.sdk.core.RaveAppDataKeysManager;
import co.midalor.sdk.core.RaveGroupsManager;
import co.midalor.sdk.core.RaveSharingManager;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.core.RaveUsersManager;
import co.midalor.sdk.internal.IOperationManager;
import co.midalor.sdk.internal.RaveSystemManager;
import co.midalor.sdk.internal.core.auth.RaveMetaUser;
import co.midalor.sdk.internal.dao.DaoSession;
import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.internal.net.RaveServerGateway;
import co.midalor.sdk.internal.net.action.v2.enums.UserKind;
import co.midalor.sdk.internal.net.action.v2.groups.GroupRole;
import co.midalor.util.logger.RaveLog;

import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RaveCoreSupport implements RaveCoreManager
{
	/**
	 * Log tag for this class's own helpers: the validators and `urlEncode`. The `callSafely`
	 * overloads log under the tag the caller passes in.
	 */
	private static final String TAG = "RaveCoreSupport";
	
	/**
	 * The two static maps are exact inverses, filled once by the static block below. A lookup of a
	 * name that is not in a map returns null.
	 */
	private static HashMap<String, String> clientToServerSources = new HashMap<String, String>();
	private static HashMap<String, String> serverToClientSources = new HashMap<String, String>();
	private Context context;
	
	/**
	 * A new source must be added to both maps, or the conversion works in only one direction.
	 */
	static
	{
		clientToServerSources.put("Facebook", "facebook");
		clientToServerSources.put("Google+", "gplus");
		clientToServerSources.put("Google", "google");
		
		serverToClientSources.put("facebook", "Facebook");
		serverToClientSources.put("gplus", "Google+");
		serverToClientSources.put("google", "Google");
	}
	
	/**
	 * The context can be replaced later through `setContext`, so `getContext` returns whichever
	 * one was set last.
	 */
	public RaveCoreSupport(Context context)
	{
		this.context = context;
	}
	
	@Override
	public void setContext(Context context)
	{
		this.context = context;
	}
	
	@Override
	public void onRaveInit(RaveCompletionListener listener)
	{
		// Do nothing by default
	}
	
	protected Context getContext()
	{
		return context;
	}
	
	protected DaoSession getDaoSession()
	{
		return MidaLor.getManager().getMediator().getDaoSession();
	}
	
	/**
	 * Adapts an operation callback to a plain completion listener. `publishResult` ignores the id
	 * and the result and reports success with a null exception. `error` builds the exception
	 * through `RaveException.exception` from the id and the message.
	 */
	protected IOperationManager.IOperationCallback createCompletionCallback(final String tag, final RaveCompletionListener listener)
	{
		return new IOperationManager.IOperationCallback()
		{				
			@Override
			public void publishResult(int id, Object result)
			{
				callSafely(tag, listener, null);
			}
			
			@Override
			public void error(int id, String errorMessage)
			{
				callSafely(tag, listener, RaveException.exception(id, errorMessage));
			}
		};
	}
	
	/**
	 * A null listener is a no-op. Any `Throwable` from the listener is logged under the caller's
	 * tag and not rethrown, so the caller's own flow carries on. The overloads below follow the
	 * same pattern for the other listener types.
	 */
	protected void callSafely(String tag, RaveCompletionListener listener, RaveException e)
	{
		if(listener != null)
		{
			try
			{
				listener.onComplete(e);
			}
			catch(Throwable t)
			{
				RaveLog.e(tag, "Error calling onComplete for listener " + listener.getClass().getName(), t);
			}
		}
	}
	
	protected void callSafely(String tag, RaveUsersManager.RaveUserListener listener, RaveUser user, RaveException e)
	{
		if(listener != null)
		{
			try
			{
				listener.onComplete(user, e);
			}
			catch(Throwable t)
			{
				RaveLog.e(tag, "Error calling onComplete for listener " + listener.getClass().getName(), t);
			}
		}
	}
	
	protected void callSafely(String tag, RaveAppDataKeysManager.AppDataKeyListener listener, String appDataKey, RaveException e)
	{
		if(listener != null)
		{
			try
			{
				listener.onComplete(appDataKey, e);
			}
			catch(Throwable t)
			{
				RaveLog.e(tag, "Error calling onComplete for listener" + listener.getClass().getName(), t);
			}
		}
	}
	
	protected void callSafely(String tag, RaveAppDataKeysManager.AppDataKeySetListener listener, List<RaveAppDataKeyUserPair> appDataKeys,RaveException e)
	{
		if(listener != null)
		{
			try
			{
				listener.onComplete(appDataKeys,e);
			}
			catch(Throwable t)
			{
				RaveLog.e(tag, "Error calling onComplete for listener" + listener.getClass().getName(), t);
			}
		}
	}
	
	protected void callSafely(String tag, RaveUsersManager.RaveUsersListener listener, List<RaveUser> users, RaveException e)
	{
		if(listener != null)
		{
			try
			{
				listener.onComplete(users, e);
			}
			catch(Throwable t)
			{
				RaveLog.e(tag, "Error calling onComplete for listener " + listener.getClass().getName(), t);
			}
		}
	}
	
	/**
	 * Unlike the other overloads, this one takes the request list before the listener.
	 */
	protected void callSafely(String tag, List<RaveSharingManager.RaveShareRequest> requests, RaveSharingManager.RaveShareRequestsListener listener, RaveException e) {
		if ( listener != null) {
			try {
				listener.onComplete(requests, e);
			} catch(Throwable t) {
				RaveLog.e(tag, "Error calling onComplete for listener " + listener.getClass().getName(), t);
			}	
		}
	}
	
	protected void callSafely(String tag, RaveGroupsManager.RaveUserInGroupListener listener, GroupRole role, RaveException e) {
		if ( listener != null) {
			try {
				listener.onComplete(role, e);
			} catch(Throwable t) {
				RaveLog.e(tag, "Error calling onComplete for listener " + listener.getClass().getName(), t);
			}	
		}		
	}
	
	/**
	 * The response body is discarded, and only the error (null on success) reaches the listener.
	 * The request is queued before it is returned, so the caller gets a handle to a request
	 * already in flight.
	 */
	protected JsonObjectRequest queueSimpleJSONRequest(int method, String path, JSONObject body, final String tag, final RaveCompletionListener listener)
	{
		RaveServerGateway.RaveJsonObjectRequest request = getServerGateway().createJSONRequest(method, path, body, new RaveServerGateway.RaveServerJSONResponseHandler()
		{
			@Override
			public void onResponse(JSONObject response, RaveException error)
			{
				callSafely(tag, listener, error);
			}
		});
		
		getServerGateway().queueRequest(request);
		return request;
	}
	
	/**
	 * Example: "Google+" becomes "gplus" and "Facebook" becomes "facebook". A name not in the map
	 * gives null.
	 */
	protected static String toServerSource(String clientSource)
	{
		return clientToServerSources.get(clientSource);
	}
	
	protected static String fromServerSource(String serverSource)
	{
		return serverToClientSources.get(serverSource);
	}
	
	protected static RaveServerGateway getServerGateway()
	{
		return MidaLor.getManager().getServerGateway();
	}
	
	/**
	 * Returns the error instead of throwing it, and returns null when the value is acceptable. A
	 * null string always passes, and both bounds are inclusive. With min 3 and max 5, "ab" is too
	 * short, "abcdef" is too long, and "abc" through "abcde" pass.
	 */
	protected static RaveException validateStringLength(String name, String string, int minLength, int maxLength)
	{
		if(string != null)
		{
			if(string.length() < minLength)
			{
				return new RaveException(name + " is too short - must be between " + minLength + " and " + maxLength);
			}
			else if(string.length() > maxLength)
			{
				return new RaveException(name + " is too long - must be between " + minLength + " and " + maxLength);
			}
		}
		
		return null;
	}
	
	//server uses rfc 3339 date, we get from db as java Date.
	public static String toServerDate(Date date)
	{
		// The date must not be null. The instant is moved to UTC before formatting, and
		// `format3339(false)` writes a full timestamp, not a date-only value.
		Time t = new Time();
		t.set(date.getTime());
		t.switchTimezone("UTC");
		return t.format3339(false);
	}
	
	/**
	 * The sentinel check comes before parsing, so that value never turns into a real date.
	 */
	public static Date fromServerDate(String dateStr)
	{
		// "1900-01-01" is treated as no date
		if(dateStr == null || dateStr.equals("1900-01-01"))
		{
			return null;
		}
		
		Time t = new Time();
		// `parse3339` returns true when the parsed value is in UTC because the string carried an
		// offset. The fields are then switched to the default zone. A string without an offset is
		// read in the `Time`'s own zone, which is the default zone for `new Time()`.
		if(t.parse3339(dateStr))
		{
			t.switchTimezone(TimeZone.getDefault().getID());
		}
		
		return new Date(t.toMillis(false));
	}
	
	/**
	 * Inner (non-static) class, so it can only be created through an instance of this class.
	 * `changeSet` holds client-side key names such as "displayName" or "raveId", not server JSON
	 * keys.
	 */
	public class UserParseResult
	{
		public User user;
		public Collection<String> changeSet;
		
		protected UserParseResult()
		{
		}
	}
	
	/**
	 * When the caller gives no change set, or the user is not the active user, the change set is
	 * worked out here by comparing the user with the cached active user. If no one is logged in,
	 * `activeUser` stays null and every non-null field counts as changed. A given change set is
	 * used as is only when the saved user is the active one.
	 */
	protected void saveToCurrentUser(User user, Collection<String> changeSet, boolean setThirdPartyId)
	{
		RaveMetaUser metaUser = ((RaveCoreAuthentication)MidaLor.authenticationManager).getMetaUser();
		String activeUuid = metaUser != null ? metaUser.getRaveId() : null;
		
		//only get the active user when we don't have a specific change set or are saving the active user
		if(changeSet == null || !user.getUuid().equals(activeUuid))
		{
			Collection<String> realChangeSet = null;
			User activeUser = null;
			if(activeUuid != null)
			{
				activeUser = MidaLor.getManager().getMeManager().getCache().loadUserByUuid(activeUuid);
				if(activeUser != null)
				{
					activeUser.refresh();
				}
			}
			
			realChangeSet = getChangedUserKeys(activeUser, user, setThirdPartyId);
			changeSet = realChangeSet;
		}
		
		// The comparison above has to run before this save, because it reads the cached values
		// that the save overwrites.
		MidaLor.getManager().getMeManager().getCache().saveUser(UserKind.ACTIVE, user);
		((RaveCoreAuthentication)MidaLor.authenticationManager).onUserUpdated(user, null);
		
		// `changeSet` cannot be null here: a null argument always takes the branch above, which
		// replaces it.
		if(changeSet.size() > 0)
		{
			((RaveCoreUsers)MidaLor.usersManager).fireUserDataChanged(changeSet);
		}
	}
	
	/**
	 * Returns client-side key names. "thirdPartyId" is compared only when the caller asks for it.
	 * "isGuest" is derived from the state: old "anonymous" with new "active" adds both
	 * "accountState" and "isGuest".
	 */
	private Collection<String> getChangedUserKeys(User oldUser, User newUser, boolean setThirdPartyId)
	{
		HashSet<String> changedKeys = new HashSet<String>();
		addKeyIfNotEqual("username", changedKeys, oldUser != null ? oldUser.getUsername() : null, newUser.getUsername());
		addKeyIfNotEqual("displayName", changedKeys, oldUser != null ? oldUser.getDisplayName() : null, newUser.getDisplayName());
		addKeyIfNotEqual("email", changedKeys, oldUser != null ? oldUser.getEmail() : null, newUser.getEmail());
		addKeyIfNotEqual("raveId", changedKeys, oldUser != null ? oldUser.getUuid() : null, newUser.getUuid());
		addKeyIfNotEqual("realName", changedKeys, oldUser != null ? oldUser.getName() : null, newUser.getName());
		addKeyIfNotEqual("twoFactorEnabled", changedKeys, oldUser != null ? oldUser.getTwoFactorEnabled() : null, newUser.getTwoFactorEnabled());
		addKeyIfNotEqual("facebookId", changedKeys, oldUser != null ? oldUser.getFbUid() : null, newUser.getFbUid());
		addKeyIfNotEqual("googleId", changedKeys, oldUser != null ? oldUser.getGoogleUid() : null, newUser.getGoogleUid());
		
		if(setThirdPartyId)
		{
			addKeyIfNotEqual("thirdPartyId", changedKeys, oldUser != null ? oldUser.getThirdPartyId() : null, newUser.getThirdPartyId());
		}
		
		addKeyIfNotEqual("accountState", changedKeys, oldUser != null ? oldUser.getState() : null, newUser.getState());
		addKeyIfNotEqual("gender", changedKeys, oldUser != null ? oldUser.getGender() : null, newUser.getGender());
		addKeyIfNotEqual("pictureURL", changedKeys, oldUser != null ? oldUser.getPImageUrl() : null, newUser.getPImageUrl());
		// With no old user the old guest flag counts as false, so a new anonymous user reports
		// "isGuest" as changed.
		addKeyIfNotEqual("isGuest", changedKeys, oldUser != null && "anonymous".equals(oldUser.getState()), "anonymous".equals(newUser.getState()));
		addKeyIfNotEqual("birthdate", changedKeys,  oldUser != null ? oldUser.getBirthdate() : null, newUser.getBirthdate());
		return changedKeys;
	}
	
	/**
	 * Throws an unchecked exception, so a manager method that calls this fails at once instead of
	 * reporting through its listener.
	 */
	protected static void assertInitialized()
	{
		if(MidaLor.getManager() == null || !RaveSystemManager.isInitializedInternal())
		{
			throw new RuntimeException("Rave is not initialized.  You must call MidaLor.initializeRave() first.  Check for errors if you already attempted initialization.");
		}
	}
	
	/**
	 * Relies only on `getManager` throwing. The return value is ignored, so unlike
	 * `assertInitialized` a null manager passes this check.
	 */
	protected static void assertSystemStarted()
	{
		try
		{
			MidaLor.getManager();
		}
		catch(RuntimeException e)
		{
			throw new RuntimeException("Rave has not yet been started.  You must call MidaLor.initializeRave() first.  Check for errors if you already attempted initialization.");
		}
	}
	
	/**
	 * `isNull` is true both for a missing key and for JSON null, and both give null. Other values
	 * go through `getString`.
	 */
	protected String getJSONString(JSONObject obj, String keyName) throws JSONException
	{
		if(obj.isNull(keyName))
		{
			return null;
		}
		
		return obj.getString(keyName);
	}
	
	/**
	 * Returns a boxed value so that a missing or null key (null) stays distinct from false.
	 */
	protected Boolean getJSONBoolean(JSONObject obj, String keyName) throws JSONException
	{
		if(obj.isNull(keyName))
		{
			return null;
		}
		
		return new Boolean(obj.getBoolean(keyName));
	}
	
	/**
	 * Form encoding in UTF-8, so a space becomes "+". If the encoding fails, the input comes back
	 * unchanged.
	 */
	protected String urlEncode(String string)
	{
		try
		{
			return URLEncoder.encode(string, "UTF-8");
		}
		catch(UnsupportedEncodingException e)
		{
			RaveLog.e(TAG, "UnsupportedEncodingException", e);
		}
		
		return string;
	}
	
	/**
	 * Lets callers tell a missing network apart by the type of the exception. All other codes go
	 * to the generic factory.
	 */
	public static RaveException createException(int code, String message)
	{
		// code 3 means no network
		if(code == 3)
		{
			return new RaveNoNetworkException(message);
		}
		
		return RaveException.exception(code, message);
	}

	/**
	 * Starts from the cached user with the same uuid, so the change set compares the JSON against
	 * the stored values. An unknown uuid logs a warning and starts from a blank `User`, so every
	 * field in the JSON counts as changed.
	 */
	protected UserParseResult parseIntoCurrentUser(JSONObject json) throws JSONException
	{
		User user = null;
		String uuid = json.optString("uuid");
		if(uuid != null)
		{
			User activeUser = MidaLor.getManager().getMeManager().getCache().loadUserByUuid(uuid);
			if(activeUser == null)
			{
				RaveLog.w(TAG, "Unexpected UUID to parse: " + uuid);
				user = new User();
			}
			else
			{
				user = activeUser;
			}
		}
		else
		{
			user = new User();
		}
		
		return parseUser(user, json);
	}
		
	/**
	 * Records `user_key` when the server value differs from `oldString`, and returns the new value
	 * for the caller's setter. The comparison must run before the setter, or the old value is
	 * lost.
	 */
	private String parseUserStringWithCompare(String oldString, JSONObject obj, String obj_key, String user_key, Collection<String> changedKeys) throws JSONException
	{
		String newString = getJSONString(obj, obj_key);
		addKeyIfNotEqual(user_key, changedKeys, oldString, newString);
		return newString;
	}
	
	private Boolean parseUserBooleanWithCompare(Boolean oldBool, JSONObject obj, String obj_key, String user_key, Collection<String> changedKeys) throws JSONException
	{
		Boolean newBool = getJSONBoolean(obj, obj_key); 
		addKeyIfNotEqual(user_key, changedKeys, oldBool, newBool);
		return newBool;
	}
	
	
	/**
	 * Changes the given user in place and touches only keys present in the JSON. A key present
	 * with JSON null sets the field to null. The dates, confirmation flag, source ids, Twitter id
	 * and username state are stored without being added to the change set.
	 */
	protected UserParseResult parseUser(User user, JSONObject json) throws JSONException
	{
		Collection<String> changeSet = new HashSet<String>();
		if(json.has("birthdate"))
		{
			Date date = fromServerDate(getJSONString(json, "birthdate"));
			addKeyIfNotEqual("birthdate",  changeSet, user.getBirthdate(), date);
			user.setBirthdate(date);
		}
		
		if(json.has("created_at"))
		{
			user.setCreateAt(fromServerDate(getJSONString(json, "created_at")));
		}
		
		if(json.has("display_name"))
		{
			user.setDisplayName(parseUserStringWithCompare(user.getDisplayName(),json, "display_name", "displayName", changeSet));
		}
		
		if(json.has("email"))
		{
			user.setEmail(parseUserStringWithCompare(user.getEmail(), json, "email", "email", changeSet));
		}
		
		if(json.has("fb_uid"))
		{
			user.setFbUid(parseUserStringWithCompare(user.getFbUid(), json, "fb_uid", "facebookId", changeSet));
		}
		
		if(json.has("gender"))
		{
			user.setGender(parseUserStringWithCompare(user.getGender(), json, "gender", "gender", changeSet));
		}
		
		if(json.has("gplus_uid") || json.has("google_uid"))
		{
			// Reads "google_uid" unless it is absent or null, and falls back to "gplus_uid"
			// otherwise. Example: {"gplus_uid":"x"} reads "x" from "gplus_uid".
			// {"google_uid":"y","gplus_uid":"x"} reads "y".
			String serverGoogleIdName = json.isNull("google_uid") ? "gplus_uid" : "google_uid";
			user.setGoogleUid(parseUserStringWithCompare(user.getGoogleUid(), json, serverGoogleIdName, "googleId", changeSet));
		}
		
		if(json.has("is_confirmed"))
		{
			// Read directly, with no null check, so a JSON null here makes `getBoolean` throw
			// `JSONException`.
			user.setIsConfirmed(json.getBoolean("is_confirmed"));
		}
		
		if(json.has("has_otp"))
		{
			user.setTwoFactorEnabled(parseUserBooleanWithCompare(user.getTwoFactorEnabled(), json, "has_otp", "twoFactorEnabled", changeSet));
		}
		
		if(json.has("name"))
		{
		    user.setName(parseUserStringWithCompare(user.getName(), json, "name", "realName", changeSet));
		}
		
		if(json.has("profile_image_url"))
		{
			user.setPImageUrl(parseUserStringWithCompare(user.getPImageUrl(), json, "profile_image_url", "pictureURL", changeSet));
		}
		
		if(json.has("source_game_id"))
		{
			user.setSourceGameId(getJSONString(json, "source_game_id"));
		}
		
		if(json.has("source_publisher_id"))
		{
			user.setSourcePublisherId(getJSONString(json, "source_publisher_id"));
		}
		
		if(json.has("state"))
		{
			// Example: old state null with new "anonymous" takes the first branch. Old "anonymous"
			// with new "active" takes the second. Both add "isGuest" besides "accountState".
			String newState = parseUserStringWithCompare(user.getState(), json, "state", "accountState", changeSet);
			// the guest flag changes when a state appears or the user leaves the anonymous state
			if(user.getState() == null && newState != null)
			{ 
			    changeSet.add("isGuest");
			}
			else if((user.getState() == null || user.getState().equals("anonymous")) && !"anonymous".equals(newState))
			{
			    changeSet.add("isGuest"); 
			}
			
			// Set only after both branches, because they read the old state through
			// `user.getState()`.
			user.setState(newState);
		}
		
		if(json.has("updated_at"))
		{
			user.setUpdateAt(fromServerDate(getJSONString(json, "updated_at")));
		}
		
		if(json.has("third_party_id"))
		{
			user.setThirdPartyId(parseUserStringWithCompare(user.getThirdPartyId(),json, "third_party_id", "thirdPartyId", changeSet));
		}
		
		if(json.has("tw_uid"))
		{
			user.setTwUid(getJSONString(json, "tw_uid"));
		}
		
		if(json.has("username"))
		{
			user.setUsername(parseUserStringWithCompare(user.getUsername(), json, "username", "username", changeSet));
		}
		
		if(json.has("username_state"))
		{
			user.setUsernameState(getJSONString(json, "username_state"));
		}
		
		// A changed uuid is recorded under the client key "raveId".
		if(json.has("uuid"))
		{
			user.setUuid(parseUserStringWithCompare(user.getUuid(),json, "uuid", "raveId", changeSet));
		}

		UserParseResult result = new UserParseResult();
		result.changeSet = changeSet;
		result.user = user;
		
		return result;
	}
	
	/**
	 * Two nulls count as equal, and exactly one null counts as a change. Otherwise `equals`
	 * decides, so two `Boolean.TRUE` values add nothing. A key added twice stays once in a set.
	 */
	protected void addKeyIfNotEqual(String key, Collection<String> set, Object thisVal, Object thatVal)
	{
		if(thisVal == null && thatVal == null)
		{
			return;
		}
		
		if(thatVal == null || thisVal == null)
		{
			set.add(key);
		}
		else if(!thisVal.equals(thatVal))
		{
			set.add(key);
		}
	}
	
	/**
	 * A null id counts as valid. It is lowercased first, so uppercase letters pass; it must then
	 * be exactly 32 characters from [a-f0-9]. Failure reports code 700 to the listener and returns
	 * false.
	 */
	protected boolean validateRaveId(String name, String raveId, RaveCompletionListener listener)
	{
		if(raveId == null)
		{
			return true;
		}
		
		raveId = raveId.toLowerCase();
		if(!raveId.matches("[a-f0-9]{32}"))
		{
			callSafely(TAG, listener, new RaveException(700, new String[]{name + " must be 32 character hex"}));
			return false;
		}
		
		return true;
	}
	
	/**
	 * Same rules as the overload above, but the failure reaches this listener with a null key.
	 */
	protected boolean validateRaveId(String name, String raveId, RaveAppDataKeysManager.AppDataKeyListener listener)
	{
		if(raveId == null)
		{
			return true;
		}
		
		raveId = raveId.toLowerCase();
		if(!raveId.matches("[a-f0-9]{32}"))
		{
			callSafely(TAG, listener, null, new RaveException(700, new String[]{name + " must be 32 character hex"}));
			return false;
		}
		
		return true;
	}
	
	/**
	 * A null value is reported by `validateNotNull` with "may not be null", and an empty string is
	 * reported here. Whitespace-only strings pass. The listener gets at most one callback.
	 */
	protected boolean validateNotNullOrEmpty(String name, String val, RaveCompletionListener listener)
	{
		if(validateNotNull(name, val, listener))
		{
			if(!"".equals(val))
			{
				return true;
			}
			
			callSafely(TAG, listener, new RaveException(700, new String[]{name + " may not be empty"}));
		}

		return false;
	}
	
	/**
	 * Each `validateNotNull` overload reports code 700 to its own listener type and returns false,
	 * so the caller can stop before doing any work.
	 */
	protected boolean validateNotNull(String name, Object val, RaveCompletionListener listener)
	{
		if(val == null)
		{
			callSafely(TAG, listener, new RaveException(700, new String[]{name + " may not be null"}));
			return false;
		}
		
		return true;
	}
	
	protected boolean validateNotNull(String name, Object val, RaveAppDataKeysManager.AppDataKeySetListener listener)
	{
		if(val == null)
		{
			callSafely(TAG, listener, null,new RaveException(700, new String[]{name + " may not be null"}));
			return false;
		}
		
		return true;
	}
	
	protected boolean validateNotNull(String name, Object val, RaveAppDataKeysManager.AppDataKeyListener listener)
	{
		if(val == null)
		{
			callSafely(TAG, listener,null, new RaveException(700, new String[]{name + " may not be null"}));
			return false;
		}
		
		return true;
	}
	
	/**
	 * Recursive: every nested `Map` becomes a nested `JSONObject` under its key, and other values
	 * are put as they are. Example: key "data" with {"a":{"b":1}} puts {"data":{"a":{"b":1}}} into
	 * the container.
	 */
	protected void addDeepJSON(JSONObject container, String key, Map<String, ?> deepContainer) throws JSONException
	{
		JSONObject deepJson = new JSONObject();
		for(String deepKey : deepContainer.keySet())
		{
			Object deepValue = deepContainer.get(deepKey);
			if(deepValue instanceof Map<?, ?>)
			{
				addDeepJSON(deepJson, deepKey, (Map<String, ?>)deepValue);
			}
			else
			{
				deepJson.put(deepKey, deepValue);
			}
		}	
		
		container.put(key, deepJson);
	}
}
