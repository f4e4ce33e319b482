/*
 * Entity for the RESOURCES table that holds only a nullable id, which is also its primary key.
 */
package co.midalor.sdk.internal.dao;

/**
 * Entity mapped to table RESOURCES.
 */
public class Resources {

    private Long id;

    public Resources() {
    }

    public Resources(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
