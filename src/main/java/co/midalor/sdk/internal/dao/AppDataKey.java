/*
 * Plain holder for one APP_DATA_KEY row: a string key and four Boolean flags. AppDataKeyDao
 * converts each flag to and from an INTEGER column holding 0 or 1. Boxed types let each flag be
 * true, false or null, and null is kept as NULL in the table.
 */
package co.midalor.sdk.internal.dao;

/**
 * Entity mapped to table APP_DATA_KEY.
 */
public class AppDataKey {

    private Long id;
    private String key;
    /**
     * The four flags are independent here; nothing in this class keeps them consistent with one
     * another.
     */
    private Boolean selected;
    private Boolean lastSelected;
    private Boolean rejected;
    private Boolean unresolved;

    public AppDataKey() {
    }

    public AppDataKey(Long id, String key, Boolean selected, Boolean lastSelected, Boolean rejected, Boolean unresolved) {
        this.id = id;
        this.key = key;
        this.selected = selected;
        this.lastSelected = lastSelected;
        this.rejected = rejected;
        this.unresolved = unresolved;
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

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public Boolean getLastSelected() {
        return lastSelected;
    }

    public void setLastSelected(Boolean lastSelected) {
        this.lastSelected = lastSelected;
    }

    public Boolean getRejected() {
        return rejected;
    }

    public void setRejected(Boolean rejected) {
        this.rejected = rejected;
    }

    public Boolean getUnresolved() {
        return unresolved;
    }

    public void setUnresolved(Boolean unresolved) {
        this.unresolved = unresolved;
    }

}
