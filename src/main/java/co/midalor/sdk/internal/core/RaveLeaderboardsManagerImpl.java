/*
 * Leaderboard access for the SDK: reads leaderboards and score pages from the me manager's cache,
 * asks the me manager to refresh them, and submits scores. A submitted score is first stored in
 * the local cache; for signed-in non-guest users it is then posted to the server, or queued as a
 * persistent job when offline, and mirrored to the configured connect plugins. When a score page
 * is read, postProcess turns the cached view into public score objects. It then splices in the
 * locally known high score, renumbering positions through removeScore and injectScore, so the page
 * can show a score the server may not yet have.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.core.RaveLeaderboard;
import co.midalor.sdk.core.RaveLeaderboardsManager;
import co.midalor.sdk.core.RaveLeaderboardsRequest;
import co.midalor.sdk.core.RaveScore;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.internal.cache.RaveMeCache;
import co.midalor.sdk.internal.core.auth.RaveMetaUser;
import co.midalor.sdk.internal.dao.Leaderboard;
import co.midalor.sdk.internal.dao.LeaderboardView;
import co.midalor.sdk.internal.dao.Score;
import co.midalor.sdk.internal.net.RavePersistentPostRequestJob;
import co.midalor.sdk.internal.net.RaveServerGateway;
import co.midalor.util.logger.RaveLog;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of the score manager for the Rave Social library
 */
public class RaveLeaderboardsManagerImpl extends RaveCoreSupport implements RaveLeaderboardsManager, RaveCoreLeaderboards
{
	/**
	 * Server path for one leaderboard's scores; submitScoreDirect fills the %s with the
	 * leaderboard ID, e.g. ID "lb1" gives /me/application/leaderboards/lb1/scores.
	 */
	private static final String PATH_ME_APPLICATION_LEADERBOARDS_SCORES = "/me/application/leaderboards/%s/scores";
	private static final String TAG = "RaveLeaderboardsManager";
		
	/**
	 * Creates the leaderboards manager
	 */
	public RaveLeaderboardsManagerImpl(Context context)
	{
		super(context);
	}
	
	@Override
	public void updateLeaderboards(RaveCompletionListener listener)
	{
		// The listener is installed as the me manager's operation callback before the fetch
		// starts, so it is attached when the fetch reports its result.
		RaveCoreSupport.assertInitialized();
		MidaLor.getManager().getMeManager().setOperationCallback(
				createCompletionCallback(TAG, listener));
		MidaLor.getManager().getMeManager().getLeaderboards();
	}
	
	@Override
	public List<RaveLeaderboard> getLeaderboards()
	{
		RaveCoreSupport.assertInitialized();
		// Reads only the local cache with no network call; use updateLeaderboards to refresh it.
		// Each cached DAO is wrapped in a new RaveLeaderboardImpl, so an empty cache gives an
		// empty list.
		RaveMeCache cache = MidaLor.getManager().getMeManager().getCache();
		List<Leaderboard> leaderboardsList = cache.loadLeaderboards();
		List<RaveLeaderboard> leaderboards = new ArrayList<RaveLeaderboard>();
		for (Leaderboard leaderboard : leaderboardsList)
		{
			RaveLeaderboardImpl impl = new RaveLeaderboardImpl(leaderboard);
			leaderboards.add(impl);
		}
		return leaderboards;
	}
	
	@Override
	public RaveLeaderboard getLeaderboard(String leaderboardId)
	{
		RaveCoreSupport.assertInitialized();
		RaveMeCache cache = MidaLor.getManager().getMeManager().getCache();
		Leaderboard leaderboard = cache.loadLeaderboardByKey(leaderboardId);
		
		// A key that is not in the cache gives null rather than an exception; getHighScore and the
		// position getters pass this null on.
		if (leaderboard == null)
		{
			return null;
		}
		
		return new RaveLeaderboardImpl(leaderboard);
	}
	
	@Override
	public void submitScore(String leaderboardId, int score, RaveCompletionListener listener)
	{
		RaveCoreSupport.assertInitialized();
		
		// When not logged in, the listener gets an error and nothing is stored locally.
		if (!MidaLor.isLoggedIn())
		{
			callSafely(TAG, listener, new RaveException("Not logged in"));
			return;
		}
		final Date date = new Date();
		// The score is saved locally before any network work, with the same timestamp that is
		// later sent. This keeps the local high score used by injectLocalGlobalScore current for
		// guests and whatever the upload result.
		MidaLor.getManager().getMeManager().getCache().saveScoreToLocalLB(leaderboardId, score, date);
		
		// Guests get immediate success, and their score is kept only in the local cache.
		if(MidaLor.isLoggedInAsGuest()) {
			callSafely(TAG, listener, null);
		} else {
			//we can only submit scores when the user is logged in and is not guest.
			submitScoreDirect(leaderboardId, score, date, listener);
		}
	}
	
	/**
	 * Unlike submitScore, this checks neither initialization nor login and does not write to the
	 * local cache.
	 */
	@Override
	public void submitScoreDirect(String leaderboardId, int score, Date date, final RaveCompletionListener listener) {
		//Build JSON
		JSONObject leaderboardJSON;
		try
		{
			// The body is {"leaderboard": {"score": <score>, "timestamp": <server date>}}. A
			// JSONException goes to the listener, and nothing is sent or mirrored.
			JSONObject leaderboardAttributes = new JSONObject().put("score", score).put("timestamp", RaveCoreSupport.toServerDate(date));
			leaderboardJSON = new JSONObject().put("leaderboard", leaderboardAttributes);
		}
		catch (JSONException e)
		{
			callSafely(TAG, listener, new RaveException(e));
			return;
		}
		
		String url = String.format(PATH_ME_APPLICATION_LEADERBOARDS_SCORES, leaderboardId);
		
		//In offline mode, we queue the request.
		if (MidaLor.isOfflineMode())
		{
			// When offline, the listener is told of success at once, before anything reaches the
			// server; the POST is stored as a persistent job to be sent later.
			callSafely(TAG, listener, null);
			getServerGateway().getRequestJobManager().addJobInBackground(new RavePersistentPostRequestJob(url, leaderboardJSON));
		}
		else
		{
			// When online, the listener gets the server's error, or null on success, once the
			// response arrives.
			Request newRequest = getServerGateway().createJSONPOSTRequest(url, leaderboardJSON, new RaveServerGateway.RaveServerJSONResponseHandler() {
				
				@Override
				public void onResponse(JSONObject response, RaveException error) {
					callSafely(TAG, listener, error);
				}
			});
			
			// The request uses the gateway's persistent retry policy instead of its default one.
			newRequest.setRetryPolicy(RaveServerGateway.getPersistentRetryPolicy());
			
			//Put the request into the queue.
			MidaLor.getManager().getServerGateway().queueRequest(newRequest);
		}
		
		// Mirror to connect plugins
		List<String> pluginsToMirror = RaveSettings.getAsList(RaveSettings.DataMirror.Leaderboards);
		// Mirroring runs in both online and offline mode, whatever the server result. Each plugin
		// call gets a null listener, so plugin results are not reported back.
		if (pluginsToMirror != null) {
			for (String plugin : pluginsToMirror) {
				RaveConnectPlugin connectPlugin = (RaveConnectPlugin) MidaLor.authenticationManager.getConnectPlugin(plugin);
				// A listed plugin name with no registered plugin is logged and skipped, so
				// mirroring to the other plugins goes on.
				if (connectPlugin == null) {
					RaveLog.e(TAG, "Listed mirror plugin for leaderboards is not found [" + plugin + "]");
					continue;
				}
				connectPlugin.mirrorSubmitScore(leaderboardId, score, null);
			}
		}
	}
	
	@Override
	public List<RaveScore> getLeaderboardScores(RaveLeaderboardsRequest request)
	{
		RaveCoreSupport.assertInitialized();
		
		// The listener becomes the me manager's operation callback before any fetch is triggered.
		if (request.getListener() != null)
		{
			MidaLor.getManager().getMeManager().setOperationCallback(
					createCompletionCallback(TAG, request.getListener()));
		}
		
		// If we either have a listener, or we think data is stale, then we ask server for update
		if (request.getListener() != null || request.requestUpdate())
		{
			MidaLor.getManager().getMeManager().getLeaderboardScores(request);
		}
		
		// The returned list is built from the cache view for this request, not from the server
		// response, and is then adjusted by postProcess.
		RaveMeCache cache = MidaLor.getManager().getMeManager().getCache();
		LeaderboardView leaderboardView = cache.loadLeaderboardView(request);
		
		return postProcess(request.getKey(), request.getVersion(), leaderboardView);
		
	}

	@Override
	public void updateLeaderboard(String leaderboardId,
			RaveCompletionListener listener) {
		RaveCoreSupport.assertInitialized();
		MidaLor.getManager().getMeManager().setOperationCallback(
				createCompletionCallback(TAG, listener));
		MidaLor.getManager().getMeManager().getLeaderboard(leaderboardId);
	}
	
	/**
	 * A missing view still gives a list, starting empty, so the local high score can be injected
	 * as its only entry.
	 */
	private List<RaveScore> postProcess(String leaderboardKey, int version, LeaderboardView view) {
		List<RaveScore> result;
		if (view != null)
		{
			result = convert(view.getScoreList());
		}
		else
		{
			result = new ArrayList<RaveScore>(); 
		}
		
		injectLocalGlobalScore(leaderboardKey, version, view, result);
		
		return result;
	}
	
	/**
	 * Converts a list of Score dao objects to RaveScore objects
	 */
	private List<RaveScore> convert(List<Score> scoreList)
	{
		// A null score list gives an empty list.
		ArrayList<RaveScore> newTopScores = new ArrayList<RaveScore>(scoreList == null ? 0 : scoreList.size());
		if (scoreList != null)
		{
			for (Score score : scoreList)
			{
				newTopScores.add(new RaveScoreImpl(score));
			}
		}
		return newTopScores;
	}
	
	
	/**
	 * Edits a converted score page in place so it shows the local high score for this leaderboard
	 * key and version. Nothing changes when that leaderboard or its high score is not cached. The
	 * player's server entry is removed when the local score beats it. The local score is inserted
	 * only after such a removal or for a guest.
	 */
	private void injectLocalGlobalScore(String leaderboardKey, int version, LeaderboardView view, List<RaveScore> newTopScores) {
		Leaderboard leaderboard = MidaLor.getManager().getMeManager().getCache().loadLeaderboardByKeyAndVersion(leaderboardKey, version);
		if (leaderboard == null) {
			return;
		}
		
		String userRaveID = getCachedRaveID();
		
		// A guest is matched by the same fixed ID that createFakeScore gives a guest's score.
		if (MidaLor.isLoggedInAsGuest()) {
			userRaveID = "00000000000000000000000000000000";
		}
		
		Integer localHighScore = leaderboard.getHighScore();
		if (localHighScore == null) {
			return;
		}
		
		// Check if we have the user's score
		Integer playerScoreFromServer = null;
		int playerIndex = -1;
		// isAsc means lower scores rank higher; bestScore starts at Integer.MAX_VALUE for
		// ascending boards and 0 for descending ones.
		boolean isAsc = leaderboard.getIsAsc();
		int bestScore = isAsc ? Integer.MAX_VALUE : 0;
		for (int i = 0; i < newTopScores.size(); i++) {
			RaveScore score = newTopScores.get(i);

			if (scoreIsBetter(isAsc, score.getScore(), bestScore)) {
				bestScore = score.getScore();
			}
			
			// If the player appears more than once, the last match supplies both the score and the
			// index.
			if (score.getUserRaveId().equals(userRaveID)) {
				playerScoreFromServer = score.getScore();
				playerIndex = i;
			}
		}
		
		// Drop the server's copy of the player's score when the local high score is better
		boolean isServerScoreOutdated = playerScoreFromServer != null && scoreIsBetter(isAsc, localHighScore, playerScoreFromServer);
		// Since scoreIsBetter counts ties as better, an equal local score also replaces the server
		// entry; e.g. server 80 and local 80 on a descending board removes the entry and inserts
		// it again.
		if (isServerScoreOutdated) {
			removeScore(playerIndex, newTopScores);
		}
		
		// A signed-in player whose entry was not on the page, or whose server score is better,
		// gets nothing inserted.
		if (isServerScoreOutdated || MidaLor.isLoggedInAsGuest()) {
			// insertion of score
			boolean isOnFirstPage = view != null && view.getQPage() != null && view.getQPage() == 1;

			// On page 1, when the local score matches or beats the page's best, it goes in at
			// index 0 with position 1. The last entry is dropped only if the page already held at
			// least qPageSize entries and nothing was removed, which keeps the page length.
			if (isOnFirstPage && scoreIsBetter(isAsc, localHighScore, bestScore)) {
				// Our score is the new best, stick on location 1
				injectScore(localHighScore, 1, newTopScores, 0, view.getQPageSize() >= 0 && newTopScores.size() >= view.getQPageSize() && !isServerScoreOutdated);
			} else {
				// Attempt to insert in the middle of the list.
				
				// Insert before the first score which we are better then
				
				int lastIndex = 0;
				// The loop keeps the previous entry's score and places the local score before the
				// first entry it beats, as long as it does not beat the entry before that. E.g.
				// descending [100 pos1, 80 pos2, 60 pos3] with local 90: at 80, 90 does not beat
				// 100 but beats 80, so 90 goes to index 1 as position 2, and 80 and 60 become 3
				// and 4.
				int lastButOneScore = 0;
				int lastButOnePosition = 0;
				boolean inserted = false;
				for (RaveScore score : newTopScores) {
					// After the loop this holds the last entry's position, used when appending at
					// the end.
					lastButOnePosition = score.getPosition();
					
					// If this is not the first score, then we continue with the algo.
					if (lastIndex > 0) {
						boolean lastButOneIsBetter = scoreIsBetter(isAsc, localHighScore, lastButOneScore);
						boolean currentScoreIsBetter = scoreIsBetter(isAsc, localHighScore, score.getScore());
						
						if (!lastButOneIsBetter && currentScoreIsBetter) {
							// The fake entry takes the position of the entry it displaces; the
							// last entry is dropped when the page holds at least qPageSize
							// entries.
							injectScore(localHighScore, score.getPosition(), newTopScores, lastIndex, view != null && view.getQPageSize() >= 0 && newTopScores.size() >= view.getQPageSize());
							inserted = true;
							break;
						}
					}
					lastButOneScore = score.getScore();
					lastIndex++;
				}
				
				// This branch is reached for an empty list, when the local score beats the first
				// entry (index 0 is never tested in the loop), or when it beats no entry. An empty
				// list always gets position 1, because any descending score of 0 or more beats 0
				// and any ascending score is within Integer.MAX_VALUE.
				if (!inserted) {
					// No place found inside the list, so we insert it at the back.

					if (scoreIsBetter(isAsc, localHighScore, bestScore)) {
						// special case, local score is better
						injectScore(localHighScore, 1, newTopScores, 0, false);
					} else {
						// The score is appended with the last entry's position plus one, e.g. a
						// last entry at 20 gives 21; neither branch drops an entry.
						injectScore(localHighScore, lastButOnePosition + 1, newTopScores, lastIndex, false);
					}
				}
			}
		}
	}
	
	/**
	 * Every later entry moves up one position before the entry is removed; e.g. removing index 1
	 * from positions 1, 2, 3 leaves 1, 2. The cast requires entries to be RaveScoreImpl, as
	 * convert produces.
	 */
	private void removeScore(int index, List<RaveScore> scores) {
		for (int i = index + 1; i < scores.size(); i++) {
			RaveScore score = scores.get(i);
			((RaveScoreImpl)score).overridePosition(score.getPosition() - 1);
		}
		
		scores.remove(index);
	}
	
	/**
	 * Every entry from lastIndex onward moves down one position, then the fake entry is inserted
	 * at lastIndex with the given position. When lastEntryDisappearing is set, the final entry is
	 * dropped.
	 */
	private void injectScore(Integer localHighScore, Integer position, List<RaveScore> newTopScores, int lastIndex, boolean lastEntryDisappearing) {
		for (int i = lastIndex; i < newTopScores.size(); i++) {
			RaveScore score = newTopScores.get(i);
			((RaveScoreImpl)score).overridePosition(score.getPosition() + 1);
		}
		newTopScores.add(lastIndex, createFakeScore(localHighScore, position));
		if (lastEntryDisappearing) {
			newTopScores.remove(newTopScores.size() - 1);
		}
	}
	
	/**
	 * The entry is not backed by the server, so its IDs are -1. A guest gets the fixed guest ID
	 * and the name "Guest". Otherwise it takes the current user's ID, name and picture, or, with
	 * no current user, the cached meta user's ID and name with an empty picture.
	 */
	private RaveScore createFakeScore(int scoreValue, int position) {
		if (MidaLor.isLoggedInAsGuest()) {
			return new RaveScoreImpl(new Score(-1L, "00000000000000000000000000000000", "Guest", "", scoreValue, position, -1L));
		}
		
		RaveUser user = MidaLor.getCurrentUser();
		
		if (user != null) {
			return new RaveScoreImpl(new Score(-1L, user.getRaveId(), user.getDisplayName(), user.getPictureURL(), scoreValue, position, -1L));
		}
		else {
			String userRaveID = getCachedRaveID();
			String username = getCachedDisplayName();
			
			return new RaveScoreImpl(new Score(-1L, userRaveID, username, "", scoreValue, position, -1L));
		}
	}
	
	/**
	 * Returns the high score by a user for the given leaderboard
	 */
	@Override
	public Integer getHighScore(String leaderboardKey) {
		RaveCoreSupport.assertInitialized();
		// Reads the cached leaderboard only; null when the key is not cached.
		RaveLeaderboard leaderboard = getLeaderboard(leaderboardKey);
		if (leaderboard != null) {
			return leaderboard.getHighScore();
		}
		return null;
	}
	
	/**
	 * Returns the player's global position on the given leaderboard
	 */
	@Override
	public Integer getGlobalPosition(String leaderboardKey) {
		RaveCoreSupport.assertInitialized();
		// Same cache-only lookup as getHighScore; null when the key is not cached.
		RaveLeaderboard leaderboard = getLeaderboard(leaderboardKey);
		if (leaderboard != null) {
			return leaderboard.getGlobalPosition();
		}
		return null;
	}
	
	/**
	 * Returns the player's position among friends on the given leaderboard
	 */
	@Override
	public Integer getFriendsPosition(String leaderboardKey) {
		RaveCoreSupport.assertInitialized();
		// Same cache-only lookup; null when the key is not cached.
		RaveLeaderboard leaderboard = getLeaderboard(leaderboardKey);
		if (leaderboard != null) {
			return leaderboard.getFriendsPosition();
		}
		return null;
	}
	
	private String getCachedRaveID() {
		// The authentication manager is cast to RaveCoreAuthentication to reach the meta user;
		// with no meta user the result is null.
		RaveMetaUser metaUser = ((RaveCoreAuthentication) MidaLor.authenticationManager).getMetaUser();
		return metaUser == null ? null : metaUser.getRaveId();
	}
	
	private String getCachedDisplayName() {
		RaveMetaUser metaUser = ((RaveCoreAuthentication) MidaLor.authenticationManager).getMetaUser();
		return metaUser == null ? null : metaUser.getDisplayName();
	}
	
	/**
	 * Lower is better on ascending boards and higher on the others; ties count as better in both,
	 * e.g. scoreIsBetter(true, 5, 5) is true.
	 */
	private boolean scoreIsBetter(boolean isAsc, int score, int comparedTo) {
		if (isAsc) {
			return comparedTo >= score;
		}
		return score >= comparedTo;
	}
}
