/*
 * Plain holder for one row of the GROUPS table: twelve nullable fields, each with a getter and
 * setter that have no checks or side effects. GroupDao fills instances from cursor rows through
 * the full constructor or the setters. It reads the getters back when binding insert and update
 * statements, so each field corresponds to one column there.
 */
package co.midalor.sdk.internal.dao;

/**
 * Entity mapped to table GROUPS.
 */
public class Group {

    /**
     * Null until the row is stored; GroupDao leaves a null id unbound so SQLite assigns one, then
     * writes the new row id back through setId.
     */
    private Long id;
    private String key;
    private String displayName;
    /**
     * The flags are Boolean objects rather than primitives, so each has three states: GroupDao
     * stores true as 1, false as 0 and null as SQL NULL. Callers must check for null before
     * unboxing.
     */
    private Boolean isPrivate;
    private Boolean isVisible;
    private Boolean isClosed;
    private Boolean isAdmin;
    private Boolean isUserMember;
    private String accountHandle;
    private String appId;
    private String groupId;
    private String scope;

    public Group() {
    }

    /**
     * Parameter order follows the column order GroupDao reads from the cursor, and neighbours
     * share types, so swapping two String or Boolean parameters here without changing GroupDao
     * would compile yet put values in the wrong fields.
     */
    public Group(Long id, String key, String displayName, Boolean isPrivate, Boolean isVisible, Boolean isClosed, Boolean isAdmin, Boolean isUserMember, String accountHandle, String appId, String groupId, String scope) {
        this.id = id;
        this.key = key;
        this.displayName = displayName;
        this.isPrivate = isPrivate;
        this.isVisible = isVisible;
        this.isClosed = isClosed;
        this.isAdmin = isAdmin;
        this.isUserMember = isUserMember;
        this.accountHandle = accountHandle;
        this.appId = appId;
        this.groupId = groupId;
        this.scope = scope;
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

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Boolean getIsPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(Boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public Boolean getIsVisible() {
        return isVisible;
    }

    public void setIsVisible(Boolean isVisible) {
        this.isVisible = isVisible;
    }

    public Boolean getIsClosed() {
        return isClosed;
    }

    public void setIsClosed(Boolean isClosed) {
        this.isClosed = isClosed;
    }

    public Boolean getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(Boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    public Boolean getIsUserMember() {
        return isUserMember;
    }

    public void setIsUserMember(Boolean isUserMember) {
        this.isUserMember = isUserMember;
    }

    public String getAccountHandle() {
        return accountHandle;
    }

    public void setAccountHandle(String accountHandle) {
        this.accountHandle = accountHandle;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

}
