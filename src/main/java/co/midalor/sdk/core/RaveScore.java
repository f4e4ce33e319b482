package co.midalor.sdk.core;

/**
 * One entry of a leaderboard page.
 */
public interface RaveScore {

	public String getUserRaveId();

	public int getScore();

	public int getPosition();
}
