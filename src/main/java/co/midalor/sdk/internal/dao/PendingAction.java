/*
 * Holds one row of the PENDING_ACTION table: a nullable id, a nullable sent flag and the action as
 * a byte array, each set through the constructor or setters without checks.
 */
package co.midalor.sdk.internal.dao;

/**
 * Entity mapped to table PENDING_ACTION.
 */
public class PendingAction {

    private Long id;
    private Boolean sent;
    /**
     * The array is kept by reference, so changing the array passed in or returned also changes
     * this entity's value.
     */
    private byte[] action;

    public PendingAction() {
    }

    public PendingAction(Long id, Boolean sent, byte[] action) {
        this.id = id;
        this.sent = sent;
        this.action = action;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Boolean getSent() {
        return sent;
    }

    public void setSent(Boolean sent) {
        this.sent = sent;
    }

    public byte[] getAction() {
        return action;
    }

    public void setAction(byte[] action) {
        this.action = action;
    }

}
