/*
 * Fetches a page of leaderboard scores, building the path from the key and the contacts flag and
 * putting an optional version ahead of the query the base class produces. The setters must run
 * before getPath and getQueryParams read the fields.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetLeaderboardScoresResponseEntity;

/**
 * GET me/leaderboards/<key>/scores[/contacts][?version=&page=&page_size=&user_uuid=&score=&adjacent=]:
 * a page of scores, of all players or of the player's contacts only.
 */
public class GetLeaderboardScores extends AbsNetworkAction<EmptyRequestEntity> {

    private static final String PATH = "leaderboards";

    private String leaderboardKey;
    private boolean contactsOnly;
    /**
     * -1 means no version: any negative value leaves the query untouched, while 0 and above are
     * sent.
     */
    private int version = -1;

    public GetLeaderboardScores() {
        super(PATH, ActionMethod.GET, GetLeaderboardScoresResponseEntity.class);
    }

    public void setLeaderboardKey(String leaderboardKey) {
        this.leaderboardKey = leaderboardKey;
    }

    public String getLeaderboardKey() {
        return leaderboardKey;
    }

    public void setContactsOnly(boolean contactsOnly) {
        this.contactsOnly = contactsOnly;
    }

    public boolean getWithFriends() {
        return contactsOnly;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String getPath() {
        return PATH + "/" + leaderboardKey + "/scores" + (contactsOnly ? "/contacts" : "");
    }

    @Override
    public String getQueryParams() {
        String query = super.getQueryParams();
        if (version < 0) {
            return query;
        }
        // With version 3 and a base query of page=1 this gives version=3&page=1; with a null base
        // query it gives version=3.
        return "version=" + version + (query == null ? "" : "&" + query);
    }
}
