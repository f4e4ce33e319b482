/*
 * Plain holder for one row of the GROUP_APPLICATION table; GroupApplicationDao builds instances
 * positionally from cursor columns and reads the getters back when binding statements.
 */
package co.midalor.sdk.internal.dao;

/**
 * Entity mapped to table GROUP_APPLICATION.
 */
public class GroupApplication {

    /**
     * Null until GroupApplicationDao inserts the entity and writes the SQLite row id back here.
     */
    private Long id;
    private String key;
    private String uuid;
    private String name;
    private String displayName;
    private String username;
    private String profileImageUrl;
    /**
     * Kept as a java.util.Date and stored as its millisecond value; the getter and setter pass the
     * same mutable instance through, so changing a returned Date changes this field too.
     */
    private java.util.Date sentAt;

    public GroupApplication() {
    }

    /**
     * Parameters follow the column order of GROUP_APPLICATION, and seven of them are Strings, so
     * reordering them here without matching the DAO would swap values silently.
     */
    public GroupApplication(Long id, String key, String uuid, String name, String displayName, String username, String profileImageUrl, java.util.Date sentAt) {
        this.id = id;
        this.key = key;
        this.uuid = uuid;
        this.name = name;
        this.displayName = displayName;
        this.username = username;
        this.profileImageUrl = profileImageUrl;
        this.sentAt = sentAt;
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

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public java.util.Date getSentAt() {
        return sentAt;
    }

    public void setSentAt(java.util.Date sentAt) {
        this.sentAt = sentAt;
    }

}
