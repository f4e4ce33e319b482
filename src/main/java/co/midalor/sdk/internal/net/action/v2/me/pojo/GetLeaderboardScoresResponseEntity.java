/*
 * Reply holder for a leaderboard's scores: data holds a ContainerForLeaderboardScores whose scores
 * list holds Score entries. A caller reaches the list with getData().getScores(), and either call
 * returns null when its level was never set.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.Score;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of GetLeaderboardScores: {"data": {"scores": [{"user_uuid", "user_display_name",
 * "user_profile_image_url", "score", "position"}]}}.
 */
public class GetLeaderboardScoresResponseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public static class ContainerForLeaderboardScores implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Private with accessors, unlike the public lists in the other containers of this package.
         */
        private List<Score> scores;

        public List<Score> getScores() {
            return scores;
        }

        public void setScores(List<Score> scores) {
            this.scores = scores;
        }
    }

    private ContainerForLeaderboardScores data;

    public ContainerForLeaderboardScores getData() {
        return data;
    }

    public void setData(ContainerForLeaderboardScores data) {
        this.data = data;
    }
}
