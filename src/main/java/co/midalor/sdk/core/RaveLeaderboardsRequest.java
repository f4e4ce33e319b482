/*
 * Holds one leaderboard query: a key, paging, adjacency, score, version, mine, contacts and update
 * flags, and a completion listener; the class has getters but no setters.
 * LeaderboardsRequestBuilder collects the values and build() hands them to the constructor, where
 * -1 marks an unset number. The constructor resolves two values from SDK state: the meta user's
 * rave id when mine is set, and for a guest asking for their own scores, the cached high score for
 * the key. Only a null or empty key throws; other incomplete combinations are logged and the
 * request is still created.
 */
package co.midalor.sdk.core;

import android.text.TextUtils;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.core.RaveCoreAuthentication;
import co.midalor.sdk.internal.core.auth.RaveMetaUser;
import co.midalor.util.logger.RaveLog;

public class RaveLeaderboardsRequest {
    String TAG = RaveLeaderboardsRequest.class.getSimpleName();
    private String key;
    private int pageSize = -1;
    private int page = -1;
    private int adjacent = -1;
    private int score = -1;
    private String uuid = null;
    private boolean contacts = false;
    private int version = -1;
    private boolean update = false;
    private boolean mine = false;
    private RaveCompletionListener listener;

    public RaveLeaderboardsRequest(String key, int page, int pageSize, int adjacent, boolean mine, boolean contacts, int score, int version, boolean update, RaveCompletionListener listener) {
        super();
        // TextUtils.isEmpty treats null and "" alike, so a builder whose key() was never called
        // fails here with IllegalArgumentException.
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("Invalid key argument");
        }

        if (mine) {
            // The cast throws ClassCastException if authenticationManager is not a
            // RaveCoreAuthentication.
            RaveMetaUser metaUser = ((RaveCoreAuthentication) MidaLor.authenticationManager).getMetaUser();
            // Guests have no rave id to query by
            this.uuid = (metaUser == null || MidaLor.isLoggedInAsGuest()) ? null : metaUser.getRaveId();
        }

        // Example: guest, mine=true, score=-1 and a cached high score of 1200 give score=1200 with
        // uuid null, so the later page/score/mine check passes. With no cached score, score stays
        // -1 and only an error is logged.
        if (MidaLor.isLoggedInAsGuest() && mine && score == -1) {
            Integer highScore = MidaLor.getManager().getMeManager().getCache().getHighScore(key);
            if (highScore != null) {
                score = highScore;
            } else {
                RaveLog.e(TAG, "Can't fetch scores by user who is guest with no score");
            }
        }

        // Logged only; the request is still built with both values at -1.
        if (pageSize == -1 && adjacent == -1) {
            RaveLog.e(TAG, "Must have either PageSize or Adjacent scores set");
        }

        // this.uuid is read here, which is why it is assigned above, before the remaining fields.
        if (this.uuid == null && score == -1 && page == -1) {
            RaveLog.e(TAG, "Must have either Page, score, or Mine param set");
        }

        this.key = key;
        this.page = page;
        this.pageSize = pageSize;
        this.adjacent = adjacent;
        this.mine = mine;
        this.contacts = contacts;
        this.score = score;
        this.version = version;
        this.listener = listener;
        this.update = update;

    }

    public String getKey() {
        return key;
    }

    public int getAdjacent() {
        return adjacent;
    }

    public boolean isContacts() {
        return this.contacts;
    }

    public int getScore() {
        return this.score;
    }

    public int getVersion() {
        return this.version;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getPage() {
        return page;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Returns the update flag given to the constructor.
     */
    public boolean requestUpdate() {
        return this.update;
    }

    public boolean isMine() {
        return mine;
    }

    public RaveCompletionListener getListener() {
        return this.listener;
    }

    public static class LeaderboardsRequestBuilder {
        RaveCompletionListener listener;
        private String key;
        /**
         * Defaults match the request's -1 and false sentinels, so options never set pass through
         * build unchanged.
         */
        private int pageSize = -1;
        private int page = -1;
        private int adjacent = -1;
        private boolean mine = false;
        private boolean contacts = false;
        private boolean update = false;
        private int score = -1;
        private int version = -1;

        public LeaderboardsRequestBuilder key(String key) {
            this.key = key;
            return this;
        }

        public LeaderboardsRequestBuilder pageSize(int pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        public LeaderboardsRequestBuilder page(int page) {
            this.page = page;
            return this;
        }

        public LeaderboardsRequestBuilder adjacent(int adjacent) {
            this.adjacent = adjacent;
            return this;
        }

        public LeaderboardsRequestBuilder mine(boolean mine) {
            this.mine = mine;
            return this;
        }

        public LeaderboardsRequestBuilder contacts(boolean contacts) {
            this.contacts = contacts;
            return this;
        }

        public LeaderboardsRequestBuilder score(int score) {
            this.score = score;
            return this;
        }

        public LeaderboardsRequestBuilder version(int version) {
            this.version = version;
            return this;
        }

        public LeaderboardsRequestBuilder update(boolean update) {
            this.update = update;
            return this;
        }

        public LeaderboardsRequestBuilder listener(RaveCompletionListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Argument order follows the constructor: key, page, pageSize, adjacent, mine, contacts,
         * score, version, update, listener.
         */
        public RaveLeaderboardsRequest build() {
            return new RaveLeaderboardsRequest(this.key, this.page, this.pageSize, this.adjacent, this.mine, this.contacts, this.score, this.version, this.update, this.listener);
        }
    }
}
