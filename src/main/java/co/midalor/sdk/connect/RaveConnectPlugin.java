/*
 * Contract for a third-party account connection inside the SDK. An implementation exposes its key
 * and display names, capability flags, token and user-id access, a readiness check, contact
 * syncing, and share, post and score or achievement mirroring. It also takes the host activity's
 * lifecycle calls and activity results. The nested types carry a parsed connect response, the
 * choice of stored token and the three-way friends-sync setting.
 */
package co.midalor.sdk.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.core.RaveContactsManager;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public interface RaveConnectPlugin {

	String getKeyName();
	String getDisplayName();
	
	void initialize(Context context);
	
	String getRaveAuthKey();
	
	String getThirdPartySource();
	
	boolean supportsExternalContacts();
	boolean supportsShare();
	boolean supportsPost();
	boolean supportsShareInstalled();
	boolean supportsTokenMigration();
	boolean hasMigratableTokenData();
	boolean isServiceAvailable();
	
	Map<String, ?> getRaveAuthDictionary();
	
	boolean getLastKnownReadiness();
	
	void setLeaderboardKeyMap(Map<String, String> map);
	void setAchievementKeyMap(Map<String, String> map);
	
	void startActivityForResult(Intent i, int requestCode);
	
	boolean onActivityResult(int requestCode, int resultCode, Intent data);
	
	void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException;
	
	void onStart(Activity activity);
	void onStop();
	void onSaveInstanceState(Bundle outState);
	
	void logOut();
	
	void getNewToken(RaveCompletionListener listener);
	void attemptTokenMigration(RaveCompletionListener listener);
	void useTokenForRaveUpgrade(String access);
	
	void fetchExternalContacts(RaveContactsManager.RaveContactsListener listener);
	void syncContactLists(RaveCompletionListener listener);
	
	RaveFriendsSyncState getFriendsSyncState();
	void setFriendsSyncEnabled(boolean enabled);
	Date getLastFriendsSyncDate();
	
	void checkReadiness(RaveAuthenticationManager.RaveReadinessListener listener);
	String getCurrentToken(RaveTokenType token);
	/**
	 * The no-argument form; the base class resolves it to the ACCESS token.
	 */
	String getCurrentToken();
	String getCurrentUid();
	ConnectState mapConnectResponse(JSONObject jsonObject) throws JSONException;
	
	void share(List<String> userIds, String message, String link, RaveConnectPluginShareRequestsListener listener);
	void post(String message, String description, String link, RaveCompletionListener listener);
	void mirrorSubmitScore(String leaderboardId, float score, RaveCompletionListener completionListener);
	void mirrorUnlockAchievement(String achievementId, RaveCompletionListener completionListener);
	
	public String getShareInstallId();
	
	/**
	 * Filled by mapConnectResponse from a JSON reply, and holds a connected flag plus a user id.
	 */
	static class ConnectState {
		public boolean isConnected;
		public String userId;
	}
	
	/**
	 * Selects which stored token getCurrentToken(RaveTokenType) returns.
	 */
	static enum RaveTokenType {
		ACCESS, SECRET,
	}
	
	/**
	 * In the base implementation, DEFAULT means no choice has been saved yet, while ENABLED and
	 * DISABLED reflect an explicitly saved boolean.
	 */
	static enum RaveFriendsSyncState {
		DEFAULT, ENABLED, DISABLED
	}
	
}
