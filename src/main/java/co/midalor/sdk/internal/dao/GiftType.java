/*
 * Holds one GIFT_TYPE row. canGift and canRequest are nullable Booleans, so each has three states:
 * true, false, or null when the column is NULL. GiftTypeDao stores them as INTEGER 1 or 0.
 */
package co.midalor.sdk.internal.dao;

/**
 * Entity mapped to table GIFT_TYPE.
 */
public class GiftType {

    private Long id;
    private String uuid;
    private String key;
    private String name;
    /**
     * A null here is stored as SQL NULL, not as false, and reads back as null.
     */
    private Boolean canGift;
    private Boolean canRequest;

    public GiftType() {
    }

    /**
     * Parameters follow column order, ending with the two flags.
     */
    public GiftType(Long id, String uuid, String key, String name, Boolean canGift, Boolean canRequest) {
        this.id = id;
        this.uuid = uuid;
        this.key = key;
        this.name = name;
        this.canGift = canGift;
        this.canRequest = canRequest;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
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

    public Boolean getCanGift() {
        return canGift;
    }

    public void setCanGift(Boolean canGift) {
        this.canGift = canGift;
    }

    public Boolean getCanRequest() {
        return canRequest;
    }

    public void setCanRequest(Boolean canRequest) {
        this.canRequest = canRequest;
    }

}
