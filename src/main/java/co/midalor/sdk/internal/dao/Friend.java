/*
 * Holds one FRIEND row as eight nullable fields that FriendDao copies to and from columns in
 * declaration order, id first. Only id is numeric; the rest are strings stored as TEXT, and a null
 * field becomes SQL NULL.
 */
package co.midalor.sdk.internal.dao;

/**
 * Entity mapped to table FRIEND.
 */
public class Friend {

    /**
     * Null until a caller sets it or FriendDao writes back the SQLite row id after an insert.
     */
    private Long id;
    private String raveId;
    private String listKey;
    private String realname;
    private String username;
    /**
     * Exposed as PImageUrl and stored in column P_IMAGE_URL.
     */
    private String pImageUrl;
    private String displayName;
    private String sources;

    public Friend() {
    }

    /**
     * Parameter order matches the FRIEND column order, which FriendDao.readEntity depends on when
     * it passes cursor values positionally.
     */
    public Friend(Long id, String raveId, String listKey, String realname, String username, String pImageUrl, String displayName, String sources) {
        this.id = id;
        this.raveId = raveId;
        this.listKey = listKey;
        this.realname = realname;
        this.username = username;
        this.pImageUrl = pImageUrl;
        this.displayName = displayName;
        this.sources = sources;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRaveId() {
        return raveId;
    }

    public void setRaveId(String raveId) {
        this.raveId = raveId;
    }

    public String getListKey() {
        return listKey;
    }

    public void setListKey(String listKey) {
        this.listKey = listKey;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPImageUrl() {
        return pImageUrl;
    }

    public void setPImageUrl(String pImageUrl) {
        this.pImageUrl = pImageUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getSources() {
        return sources;
    }

    public void setSources(String sources) {
        this.sources = sources;
    }

}
