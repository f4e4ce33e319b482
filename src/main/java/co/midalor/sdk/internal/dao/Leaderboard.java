/*
 * Plain data holder for one row of the LEADERBOARD table: text fields, nullable numbers, a flag
 * and a timestamp, each with a getter and setter. LeaderboardDao creates instances from cursor
 * rows with the full constructor and reads the getters back when binding statements; every field
 * is a boxed type so a NULL column stays null.
 */
package co.midalor.sdk.internal.dao;

/**
 * Entity mapped to table LEADERBOARD.
 */
public class Leaderboard {

    /**
     * Null until inserted; LeaderboardDao then sets it to the row id SQLite assigned.
     */
    private Long id;
    private String key;
    private String name;
    private String description;
    /**
     * This and the other Integer fields are bound with bindLong and read back with getInt by
     * LeaderboardDao.
     */
    private Integer sorter;
    /**
     * Stored as INTEGER 1 or 0 by LeaderboardDao; any nonzero stored value reads back as true.
     */
    private Boolean isAsc;
    private Integer highScore;
    /**
     * Stored as milliseconds since the epoch, so it round-trips with millisecond precision.
     */
    private java.util.Date highScoreTimestamp;
    private Integer globalPosition;
    private Integer contactsPosition;
    private Integer entries;
    private Integer version;
    private Integer latestVersion;

    public Leaderboard() {
    }

    /**
     * Parameter order follows the LEADERBOARD column order in which LeaderboardDao.readEntity
     * passes values.
     */
    public Leaderboard(Long id, String key, String name, String description, Integer sorter, Boolean isAsc, Integer highScore, java.util.Date highScoreTimestamp, Integer globalPosition, Integer contactsPosition, Integer entries, Integer version, Integer latestVersion) {
        this.id = id;
        this.key = key;
        this.name = name;
        this.description = description;
        this.sorter = sorter;
        this.isAsc = isAsc;
        this.highScore = highScore;
        this.highScoreTimestamp = highScoreTimestamp;
        this.globalPosition = globalPosition;
        this.contactsPosition = contactsPosition;
        this.entries = entries;
        this.version = version;
        this.latestVersion = latestVersion;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getSorter() {
        return sorter;
    }

    public void setSorter(Integer sorter) {
        this.sorter = sorter;
    }

    public Boolean getIsAsc() {
        return isAsc;
    }

    public void setIsAsc(Boolean isAsc) {
        this.isAsc = isAsc;
    }

    public Integer getHighScore() {
        return highScore;
    }

    public void setHighScore(Integer highScore) {
        this.highScore = highScore;
    }

    public java.util.Date getHighScoreTimestamp() {
        return highScoreTimestamp;
    }

    public void setHighScoreTimestamp(java.util.Date highScoreTimestamp) {
        this.highScoreTimestamp = highScoreTimestamp;
    }

    public Integer getGlobalPosition() {
        return globalPosition;
    }

    public void setGlobalPosition(Integer globalPosition) {
        this.globalPosition = globalPosition;
    }

    public Integer getContactsPosition() {
        return contactsPosition;
    }

    public void setContactsPosition(Integer contactsPosition) {
        this.contactsPosition = contactsPosition;
    }

    public Integer getEntries() {
        return entries;
    }

    public void setEntries(Integer entries) {
        this.entries = entries;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public Integer getLatestVersion() {
        return latestVersion;
    }

    public void setLatestVersion(Integer latestVersion) {
        this.latestVersion = latestVersion;
    }

}
