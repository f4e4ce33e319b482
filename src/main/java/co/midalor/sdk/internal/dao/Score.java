/*
 * Holds one row of the SCORE table: a user's uuid, display name, profile image URL, score and
 * position, plus leaderboardViewId, which ties the row to a LEADERBOARD_VIEW row. All fields are
 * nullable wrapper types, so NULL columns stay null. ScoreDao's _queryLeaderboardView_ScoreList
 * returns the Score rows whose leaderboardViewId equals a given value.
 */
package co.midalor.sdk.internal.dao;

/**
 * Entity mapped to table SCORE.
 */
public class Score {

    private Long id;
    private String userUuid;
    private String userDisplayName;
    private String userProfileImageUrl;
    private Integer score;
    private Integer position;
    /**
     * This is the id of the owning LEADERBOARD_VIEW row. The to-many score query of ScoreDao
     * matches on this value.
     */
    private Long leaderboardViewId;

    public Score() {
    }

    /**
     * Sets every field from the arguments. ScoreDao.readEntity passes them in column order, id
     * through leaderboardViewId.
     */
    public Score(Long id, String userUuid, String userDisplayName, String userProfileImageUrl, Integer score, Integer position, Long leaderboardViewId) {
        this.id = id;
        this.userUuid = userUuid;
        this.userDisplayName = userDisplayName;
        this.userProfileImageUrl = userProfileImageUrl;
        this.score = score;
        this.position = position;
        this.leaderboardViewId = leaderboardViewId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserUuid() {
        return userUuid;
    }

    public void setUserUuid(String userUuid) {
        this.userUuid = userUuid;
    }

    public String getUserDisplayName() {
        return userDisplayName;
    }

    public void setUserDisplayName(String userDisplayName) {
        this.userDisplayName = userDisplayName;
    }

    public String getUserProfileImageUrl() {
        return userProfileImageUrl;
    }

    public void setUserProfileImageUrl(String userProfileImageUrl) {
        this.userProfileImageUrl = userProfileImageUrl;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public Long getLeaderboardViewId() {
        return leaderboardViewId;
    }

    public void setLeaderboardViewId(Long leaderboardViewId) {
        this.leaderboardViewId = leaderboardViewId;
    }

}
