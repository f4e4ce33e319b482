/*
 * Lists the application's leaderboards by a fixed GET into LeaderboardsResponseEntity;
 * GetLeaderboard and GetLeaderboardScores extend the same leaderboards path with a key.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.LeaderboardsResponseEntity;

/**
 * GET me/leaderboards: the application's leaderboards with the player's high scores.
 */
public class GetLeaderboards extends AbsNetworkAction<EmptyRequestEntity> {

    private static final String PATH = "leaderboards";

    public GetLeaderboards() {
        super(PATH, ActionMethod.GET, LeaderboardsResponseEntity.class);
    }
}
