package co.midalor.sdk.internal.core;

import co.midalor.sdk.RaveCompletionListener;

import java.util.Date;

/**
 * The SDK's own side of the leaderboards manager.
 */
public interface RaveCoreLeaderboards {

	/**
	 * Sends a score to the server as achieved at the given time, past the local cache.
	 */
	public void submitScoreDirect(String leaderboardKey, int score, Date date, RaveCompletionListener listener);
}
