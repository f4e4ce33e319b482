/*
 * Plain data holder for one achievement row. AchievementDao builds it from cursor columns, reads
 * its getters when binding insert and update statements, and writes the generated row id back
 * through setId after an insert. Every field is boxed so that a SQL NULL comes back as null rather
 * than 0 or false.
 */
package co.midalor.sdk.internal.dao;

/**
 * Entity mapped to table ACHIEVEMENT.
 */
public class Achievement {

    /**
     * Null until the row is inserted; the DAO then sets it to the SQLite row id, which serves as
     * the entity key.
     */
    private Long id;
    private String key;
    private String uuid;
    private String name;
    private String description;
    private Integer sorter;
    /**
     * Stored in an INTEGER column as 1 or 0; null is written as NULL.
     */
    private Boolean unlocked;
    private String imageUrl;

    public Achievement() {
    }

    public Achievement(Long id, String key, String uuid, String name, String description, Integer sorter, Boolean unlocked, String imageUrl) {
        this.id = id;
        this.key = key;
        this.uuid = uuid;
        this.name = name;
        this.description = description;
        this.sorter = sorter;
        this.unlocked = unlocked;
        this.imageUrl = imageUrl;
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

    public Boolean getUnlocked() {
        return unlocked;
    }

    public void setUnlocked(Boolean unlocked) {
        this.unlocked = unlocked;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

}
