/*
 * Default implementation of the connection-plugin contract, which concrete plugins extend. Most
 * capability and data methods return false or null, or do nothing. The shared logic covers several
 * areas: launching activities through the top scene view or through a proxy activity, and a
 * readiness check chained through a connect-state fetch and a UID-match hook. It also gates a
 * plugin's SDK version and keeps per-plugin persisted data keyed by getKeyName(), such as tokens,
 * friend-sync choice and last sync time. Listener callbacks log exceptions instead of propagating
 * them. lastKnownReadiness is written by logOut, by every outcome of checkReadiness and by the
 * default UID-match hook.
 */
package co.midalor.sdk.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveAuthentication;
import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.core.RaveContact;
import co.midalor.sdk.core.RaveContactsManager;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.core.RaveUsersManager;
import co.midalor.sdk.internal.core.RaveCoreAuthentication;
import co.midalor.sdk.internal.core.RaveCoreFriends;
import co.midalor.sdk.ui.ProxyResultListener;
import co.midalor.sdk.ui.SceneContextView;
import co.midalor.util.logger.RaveLog;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RaveConnectPluginBase implements RaveConnectPlugin {
	
	private static final String TAG = "RaveConnectPlugin";

	/**
	 * Result of the latest readiness check, which getLastKnownReadiness reports without checking
	 * again; it is false until a check succeeds and after logOut.
	 */
	protected boolean lastKnownReadiness = false;
	
	@Override
	public void getNewToken(RaveCompletionListener listener) {
		// There is no token refresh by default, so success (a null error) is reported to the
		// listener immediately.
		listener.onComplete(null);
	}

	@Override
	public String getCurrentToken() {
		return getCurrentToken(RaveTokenType.ACCESS);
	}

	@Override
	public void logOut() {
		// Readiness is cleared first, and then everything the persistence manager holds under this
		// plugin's key is wiped.
		lastKnownReadiness = false;
		((RaveCoreAuthentication) MidaLor.authenticationManager).getPluginPersistenceManager().clearPluginData(getKeyName());
	}

	@Override
	public void attemptTokenMigration(RaveCompletionListener listener) {
		// No migration happens by default, and success is reported at once.
		listener.onComplete(null);
	}
	
	/**
	 * When a non-dialog scene view is on top, its scene context launches the intent. Otherwise a
	 * proxy activity is started from the current activity, and a RuntimeException is thrown when
	 * there is no current activity either.
	 */
	@Override
	public void startActivityForResult(final Intent i, final int requestCode) {
		Activity rootActivity = MidaLor.getManager().getCurrentActivity();
		SceneContextView sceneContext = MidaLor.getManager().getSceneViewManager().getTopNonDialogView();
		if (sceneContext != null) {
			sceneContext.getSceneContext().startActivityForResult(i, requestCode);
		} else {
			if (rootActivity == null) {
				throw new RuntimeException("No context available!");
			}
			// The listener is registered before the proxy starts, so the result cannot arrive
			// before anyone listens. It forwards every result to onActivityResult, even results
			// with other request codes, and removes itself only when the matching request code
			// comes back.
			RaveSceneContext.addProxyResultListener(new ProxyResultListener() {
				@Override
				public void onActivityResult(int resultRequestCode,
						int resultCode, Intent data) {
					RaveConnectPluginBase.this.onActivityResult(resultRequestCode, resultCode, data);
					// Stop listening once the result for this request has arrived
					if (requestCode == resultRequestCode) {
						RaveSceneContext.removeProxyResultListener(this);
					}
				}
			});
			RaveSceneContext.startProxyActivityForResult(rootActivity, i, requestCode);
		}
	}
	
	/**
	 * Uses the same routing as startActivityForResult but for an IntentSender; the fill-in intent
	 * and the three flag values are passed to the launch call unchanged.
	 */
	@Override
	public void startIntentSenderForResult(final IntentSender intent,
			final int requestCode, final Intent fillInIntent, final int flagsMask,
			final int flagsValues, final int extraFlags) throws IntentSender.SendIntentException {
		Activity rootActivity = MidaLor.getManager().getCurrentActivity();
		SceneContextView sceneContext = MidaLor.getManager().getSceneViewManager().getTopNonDialogView();
		if (sceneContext != null) {
			sceneContext.getSceneContext().startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
		} else {
			if (rootActivity == null) {
				throw new RuntimeException("No context available!");
			}
			RaveSceneContext.addProxyResultListener(new ProxyResultListener() {
				@Override
				public void onActivityResult(int resultRequestCode,
						int resultCode, Intent data) {
					RaveConnectPluginBase.this.onActivityResult(resultRequestCode, resultCode, data);
					if (requestCode == resultRequestCode) {
						RaveSceneContext.removeProxyResultListener(this);
					}
				}
			});
			RaveSceneContext.startProxyIntentSenderForResult(MidaLor.getManager().getCurrentActivity(), intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
		}
	}

	/**
	 * Throws when the plugin's SDK is older than the minimum, and only logs a warning when it is
	 * newer than the latest verified version; versions within the range pass silently. Example:
	 * current 4.2.0, minimum 4.0 and latest 4.1.5 give 4002000 ≥ 4000000, so there is no throw,
	 * and 4002000 > 4001005, so a warning is logged.
	 */
	protected void checkSDKVersion(String currentVersionRaw, String minimumVersionRaw, String latestVerifiedVersionRaw) {
		int currentVersion = versionToInt(currentVersionRaw);
		int minimumVersion = versionToInt(minimumVersionRaw);
		int latestVerifiedVersion = versionToInt(latestVerifiedVersionRaw);
		if (currentVersion < minimumVersion) {
			throw new RuntimeException(getKeyName()+" SDK version ["+currentVersionRaw+"] is below minimum supported version of ["+minimumVersionRaw+"]");
		}
		if (currentVersion > latestVerifiedVersion) {
			RaveLog.w(TAG, getKeyName()+" SDK version ["+currentVersionRaw+"] is newer than the latest verified version of ["+latestVerifiedVersionRaw+"]");
		}
	}
	
	// Encodes "major.minor.patch[-suffix]" as major * 1000000 + minor * 1000 + patch
	protected int versionToInt(String version) {
		// Everything from the first hyphen on is dropped, so "1.2.3-beta" and "1.2.3" encode the
		// same.
		String withoutHyphen = version.split("\\-")[0];
		String[] portions = withoutHyphen.split("\\.");
		int asInt = 0;
		// Missing minor or patch parts count as zero, so "7" gives 7000000 and "7.1" gives
		// 7001000. Parts after the third are ignored, and a non-numeric part throws
		// NumberFormatException. A part of 1000 or more spills into the next place, so 1.0.1000
		// encodes the same as 1.1.0.
		asInt += Integer.parseInt(portions[0]) * 1000 * 1000;
		if (portions.length > 1) {
			asInt += Integer.parseInt(portions[1]) * 1000;
		}
		if (portions.length > 2) {
			asInt += Integer.parseInt(portions[2]);
		}
		return asInt;
	}

	/**
	 * Every callSafely overload skips a null listener and catches anything the listener throws,
	 * logging it under the given tag so that a faulty callback does not escape into the calling
	 * code.
	 */
	protected void callSafely(String tag, RaveCompletionListener listener, RaveException e) {
		if (listener != null) {
			try {
				listener.onComplete(e);
			} catch (Throwable t) {
				RaveLog.e(tag, "Error calling onComplete for listener "+listener.getClass().getName(), t);
			}
		}
	}

	protected void callSafely(String tag, boolean readiness, RaveAuthenticationManager.RaveReadinessListener listener, RaveException e) {
		if (listener != null) {
			try {
				listener.onComplete(readiness, e);
			} catch (Throwable t) {
				RaveLog.e(tag, "Error calling onComplete for listener "+listener.getClass().getName(), t);
			}
		}
	}
	
	protected void callSafely(String tag, RaveUsersManager.RaveUsersListener listener, List<RaveUser> result, RaveException e) {
		if (listener != null) {
			try {
				listener.onComplete(result, e);
			} catch (Throwable t) {
				RaveLog.e(tag, "Error calling onComplete for listener "+listener.getClass().getName(), t);
			}
		}
	}
	
	protected void callSafely(String tag, RaveContactsManager.RaveContactsListener listener, List<RaveContact> result, RaveException e) {
		if (listener != null) {
			try {
				listener.onComplete(result, e);
			} catch (Throwable t) {
				RaveLog.e(tag, "Error calling onComplete for listener "+listener.getClass().getName(), t);
			}
		}
	}
	
	/**
	 * Tokens are stored per plugin: the key name and the token type together address the value in
	 * the shared persistence manager, and getCachedToken reads it back with the same pair.
	 */
	protected void cacheToken(String tokenType, String value) {
		((RaveCoreAuthentication) MidaLor.authenticationManager).getPluginPersistenceManager().cacheToken(getKeyName(), tokenType, value);
	}
	
	protected String getCachedToken(String tokenType) {
		return ((RaveCoreAuthentication) MidaLor.authenticationManager).getPluginPersistenceManager().getCachedToken(getKeyName(), tokenType);
	}
	
	@Override
	public boolean getLastKnownReadiness() {
		return lastKnownReadiness;
	}

	/**
	 * Readiness requires, in order, a logged-in session, a current user, a third-party id and a
	 * current token, and then a UID match. Each early failure stores false and reports false with
	 * no error. The connect-state fetch's success flag, JSON and error are ignored; the fetch only
	 * decides when the remaining checks run, and those checks use the user captured before the
	 * fetch.
	 */
	@Override
	public void checkReadiness(final RaveAuthenticationManager.RaveReadinessListener listener) {		
		RaveLog.d(TAG, "Checking readiness of "+getDisplayName());
		if (!MidaLor.isLoggedIn()) {
			RaveLog.d(TAG, "Not ready - not logged in");
			lastKnownReadiness = false;
			callSafely(TAG, false, listener, null);
			return;
		}
		
		final RaveUser user = MidaLor.getCurrentUser();
		if (user == null) {
			RaveLog.d(TAG, "Not ready - no user");
			lastKnownReadiness = false;
			callSafely(TAG, false, listener, null);
			return;
		}
		
		RaveAuthentication.fetchConnectStateOf(getKeyName(), new RaveAuthenticationManager.RaveConnectStateListener() {
			
			@Override
			public void onComplete(boolean success, String jsonResult, RaveException error) {
				String connectedId = getConnectedId(user);
				if (connectedId == null) {
					RaveLog.d(TAG, "Not ready - no connected ID");
					lastKnownReadiness = false;
					callSafely(TAG, false, listener, null);
					return;
				}
				if (getCurrentToken() == null) {
					RaveLog.d(TAG, "Not ready - no token");
					lastKnownReadiness = false;
					callSafely(TAG, false, listener, null);
					return;
				}
				RaveLog.d(TAG, "Checking for UID match");
				checkTokenUidMatchesRaveId(user, new UIDMatchListener() {
					@Override
					public void onCompletion(boolean success, RaveException e) {
						RaveLog.d(TAG, "Matches = "+success);
						// Final readiness is the match result, and any error from the match is
						// passed on to the listener.
						lastKnownReadiness = success;
						callSafely(TAG, success, listener, e);
					}
				});
			}
		});
	}
	
	/**
	 * A plugin with no third-party source never has a connected id, which makes checkReadiness
	 * report false. Otherwise the id is the user's single third-party id.
	 */
	protected String getConnectedId(RaveUser user) {
		if (getThirdPartySource() == null) {
			return null;
		} else {
			return user.getThirdPartyId();
		}
	}
	
	/**
	 * Callback for checkTokenUidMatchesRaveId; its success flag becomes the readiness result.
	 */
	public static interface UIDMatchListener {
		public void onCompletion(boolean success, RaveException e);
	}
	
	/**
	 * The default accepts any user: it sets readiness to true and reports a match synchronously,
	 * before checkReadiness's own callback runs.
	 */
	protected void checkTokenUidMatchesRaveId(RaveUser user, UIDMatchListener listener) {
		lastKnownReadiness = true;
		listener.onCompletion(true, null);
	}
	
	@Override
	public void syncContactLists(RaveCompletionListener listener) {
		// The base sync does no network work; it only stamps the sync time and then reports
		// success.
		saveLastFriendsSyncDate();
		callSafely(TAG, listener, null);
	}
	
	/**
	 * Saves an explicit choice under "ShouldSyncFriends"; once that key exists,
	 * getFriendsSyncState no longer returns DEFAULT.
	 */
	@Override
	public void setFriendsSyncEnabled(boolean enabled) {
		((RaveCoreAuthentication) MidaLor.authenticationManager).getPluginPersistenceManager().savePluginData(getKeyName(), "ShouldSyncFriends", enabled);
	}
	
	@Override
	public RaveFriendsSyncState getFriendsSyncState() {
		// Returns DEFAULT when no value was ever saved, and otherwise uses the saved boolean to
		// choose ENABLED or DISABLED. The false fallback in the read is not reached, because
		// presence was just checked.
		if (!((RaveCoreAuthentication) MidaLor.authenticationManager).getPluginPersistenceManager().containsPluginData(getKeyName(), "ShouldSyncFriends")) {
			return RaveFriendsSyncState.DEFAULT;
		} else if (((RaveCoreAuthentication) MidaLor.authenticationManager).getPluginPersistenceManager().getPluginDataBoolean(getKeyName(), "ShouldSyncFriends", false)) {
			return RaveFriendsSyncState.ENABLED;
		} else {
			return RaveFriendsSyncState.DISABLED;
		}
	}
	
	@Override
	public Date getLastFriendsSyncDate() {
		// -1 marks a missing timestamp and maps to null; any other value is taken as epoch
		// milliseconds, as written by saveLastFriendsSyncDate.
		long value = ((RaveCoreAuthentication) MidaLor.authenticationManager).getPluginPersistenceManager().getPluginDataLong(getKeyName(), "LastFriendsSync", -1L);
		if (value == -1) {
			return null;
		}
		return new Date(value);
	}
	
	protected void saveLastFriendsSyncDate() {
		((RaveCoreAuthentication) MidaLor.authenticationManager).getPluginPersistenceManager().savePluginData(getKeyName(), "LastFriendsSync", new Date().getTime());		
	}

	protected void migrateV2TokenStorage(String v2Token) {
		((RaveCoreAuthentication) MidaLor.authenticationManager).getPluginPersistenceManager().migrateFromV2(getKeyName(), v2Token);
	}
	
	/**
	 * Shared sync helper for plugins. With no current token it fails at once with an error.
	 * Otherwise it posts this plugin's auth key and auth dictionary, together with the option list
	 * read from settingsKey, to the friends manager, and passes the resulting error or success to
	 * the listener.
	 */
	protected void doSyncContactLists(String settingsKey, final RaveCompletionListener listener) {
		if (getCurrentToken() == null) {
			callSafely(TAG, listener, new RaveException("No token available"));
			return;
		}
		
		List<String> options = RaveSettings.getAsList(settingsKey);
		((RaveCoreFriends) MidaLor.friendsManager).postContactListSync(getRaveAuthKey(), getRaveAuthDictionary(), options, new RaveCompletionListener() {
			@Override
			public void onComplete(RaveException error) {
				// The date is stamped only on success.
				if (error == null) {
					saveLastFriendsSyncDate();
				}
				callSafely(TAG, listener, error);
			}
		});
	}

	@Override
	public void initialize(Context context) {}

	/**
	 * Does nothing and never calls the listener, so a caller that waits for contacts gets no
	 * callback unless a subclass overrides this.
	 */
	@Override
	public void fetchExternalContacts(RaveContactsManager.RaveContactsListener listener) {}

	@Override
	public String getCurrentToken(RaveTokenType token) {
		return null;
	}

	@Override
	public String getCurrentUid() {
		return null;
	}

	@Override
	public ConnectState mapConnectResponse(JSONObject jsonObject)
			throws JSONException {
		return null;
	}

	@Override
	public Map<String, ?> getRaveAuthDictionary() {
		return null;
	}

	@Override
	public String getRaveAuthKey() {
		return null;
	}

	@Override
	public String getThirdPartySource() {
		return null;
	}
	
	@Override
	public boolean supportsExternalContacts() {
		return false;
	}

	@Override
	public boolean supportsShare() {
		return false;
	}

	@Override
	public boolean supportsPost() {
		return false;
	}

	@Override
	public void useTokenForRaveUpgrade(String access) {}

	/**
	 * Like post and the two mirror methods below, this default ignores its listener entirely.
	 */
	@Override
	public void share(List<String> userIds, String message, String link,
			RaveConnectPluginShareRequestsListener listener) {}

	@Override
	public void post(String message, String description, String link,
			RaveCompletionListener listener) {}

	@Override
	public boolean supportsShareInstalled() {
		return false;
	}

	@Override
	public String getShareInstallId() {
		return null;
	}

	@Override
	public boolean supportsTokenMigration() {
		return false;
	}

	@Override
	public boolean hasMigratableTokenData() {
		return false;
	}

	@Override
	public void mirrorSubmitScore(String leaderboardId, float score,
			RaveCompletionListener completionListener) {}

	@Override
	public void mirrorUnlockAchievement(String achievementId,
			RaveCompletionListener completionListener) {}

	@Override
	public void setLeaderboardKeyMap(Map<String, String> map) {}

	@Override
	public void setAchievementKeyMap(Map<String, String> map) {}

	@Override
	public void onStart(Activity activity) {}

	@Override
	public void onStop() {}

	@Override
	public void onSaveInstanceState(Bundle outState) {}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * Unlike the capability flags, which default to false, the service is reported as available by
	 * default.
	 */
	@Override
	public boolean isServiceAvailable() {
		return true;
	}
	
}
