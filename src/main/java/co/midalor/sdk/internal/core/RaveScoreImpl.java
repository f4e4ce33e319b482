package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveScore;
import co.midalor.sdk.internal.dao.Score;

/**
 * A leaderboard entry over a score row. The position can be moved when the local high score is
 * merged into a page; the row itself is left as it is.
 */
public class RaveScoreImpl implements RaveScore {
	private final Score score;
	private int position;

	public RaveScoreImpl(Score score) {
		this.score = score;
		this.position = score.getPosition() != null ? score.getPosition() : 0;
	}

	public void overridePosition(int position) {
		this.position = position;
	}

	@Override
	public String getUserRaveId() {
		return score.getUserUuid();
	}

	@Override
	public int getScore() {
		return score.getScore() != null ? score.getScore() : 0;
	}

	@Override
	public int getPosition() {
		return position;
	}
}
