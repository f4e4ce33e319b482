/*
 * Holds one GIFT row, a key and a uuid string, both nullable, that GiftDao maps to columns _id and
 * UUID.
 */
package co.midalor.sdk.internal.dao;

/**
 * Entity mapped to table GIFT.
 */
public class Gift {

    /**
     * Null until a caller sets it or GiftDao writes back the row id after an insert.
     */
    private Long id;
    private String uuid;

    public Gift() {
    }

    public Gift(Long id, String uuid) {
        this.id = id;
        this.uuid = uuid;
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

}
