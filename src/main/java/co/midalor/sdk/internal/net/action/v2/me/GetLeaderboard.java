/*
 * Reads one leaderboard for the player, appending the key given to setKey to the leaderboards
 * path.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.LeaderboardResponseEntity;

/**
 * GET me/leaderboards/<key>: one leaderboard with the player's high score.
 */
public class GetLeaderboard extends AbsNetworkAction<EmptyRequestEntity> {

    private static final String PATH = "leaderboards";

    private String key;

    public void setKey(String key) {
        this.key = key;
    }

    public GetLeaderboard() {
        super(PATH, ActionMethod.GET, LeaderboardResponseEntity.class);
    }

    @Override
    public String getPath() {
        // A key of weekly gives leaderboards/weekly, and without setKey the path becomes
        // leaderboards/null.
        return PATH + "/" + key;
    }
}
