/*
 * Reply holder for a single leaderboard: data wraps a Container with one public Leaderboard field.
 * LeaderboardsResponseEntity is the list form of this reply.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.Leaderboard;
import java.io.Serializable;

/**
 * Reply of GetLeaderboard: {"data": {"leaderboard": {...}}}.
 */
public class LeaderboardResponseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public static class Container implements Serializable {

        private static final long serialVersionUID = 1L;

        public Leaderboard leaderboard;
    }

    private Container data;

    public Container getData() {
        return data;
    }

    public void setData(Container data) {
        this.data = data;
    }
}
