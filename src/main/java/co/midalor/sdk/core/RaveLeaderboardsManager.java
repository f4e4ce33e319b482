package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;

import java.util.List;

/**
 * Leaderboards and scores. The get methods read the local cache; the update methods refresh it
 * from the server.
 */
public interface RaveLeaderboardsManager {

	public void updateLeaderboards(RaveCompletionListener listener);

	public List<RaveLeaderboard> getLeaderboards();

	public void updateLeaderboard(String leaderboardKey, RaveCompletionListener listener);

	public RaveLeaderboard getLeaderboard(String leaderboardKey);

	public void submitScore(String leaderboardKey, int score, RaveCompletionListener listener);

	public List<RaveScore> getLeaderboardScores(RaveLeaderboardsRequest request);

	public Integer getHighScore(String leaderboardKey);

	public Integer getGlobalPosition(String leaderboardKey);

	public Integer getFriendsPosition(String leaderboardKey);
}
