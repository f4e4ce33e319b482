/*
 * Holds one CONTACT_SOURCE row in nullable fields that ContactSourceDao copies to and from columns
 * by position; a null field is stored as SQL NULL.
 */
package co.midalor.sdk.internal.dao;

/**
 * Entity mapped to table CONTACT_SOURCE.
 */
public class ContactSource {

    /**
     * Null until a caller sets it or ContactSourceDao writes back the SQLite row id after an
     * insert.
     */
    private Long id;
    private String source;
    private String userId;

    public ContactSource() {
    }

    public ContactSource(Long id, String source, String userId) {
        this.id = id;
        this.source = source;
        this.userId = userId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
