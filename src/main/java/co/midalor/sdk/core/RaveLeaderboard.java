package co.midalor.sdk.core;

/**
 * A leaderboard of the application, with the current user's standing on it.
 */
public interface RaveLeaderboard {

	public String getKey();

	public String getName();

	public Integer getHighScore();

	public Integer getGlobalPosition();

	public Integer getFriendsPosition();
}
