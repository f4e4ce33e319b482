/*
 * Holds one row of the USER table: identity, profile, linked-account and state fields, each
 * nullable. Once a DAO calls __setDaoSession, the entity can act on its own row. It lazily loads
 * and caches its UserApplication list through UserApplicationDao, and it deletes, updates or
 * refreshes itself through UserDao. Each of these calls throws DaoException while the entity has
 * no session. The class is Serializable, but the session, the DAO and the cached list are
 * transient, so a deserialized User starts detached until a session is set again.
 */
package co.midalor.sdk.internal.dao;

import de.greenrobot.dao.DaoException;
import java.util.List;

/**
 * Entity mapped to table USER.
 */
public class User implements java.io.Serializable {

    /**
     * A fixed value means serialized Users stay readable as long as this stays 1; changing it
     * makes earlier serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Every field is a wrapper or reference type, so a NULL column maps to null rather than a
     * default such as 0 or false.
     */
    private Long id;
    private String uuid;
    private String username;
    private String name;
    private String displayName;
    private String email;
    private String fbUid;
    private String twUid;
    private String googleUid;
    private String thirdPartyId;
    private String thirdPartySource;
    private String pImageUrl;
    private String pImageSource;
    private String usernameState;
    private String state;
    private String gender;
    /**
     * The Date fields hold mutable objects by reference. Changing a Date passed in or returned
     * changes this entity's value.
     */
    private java.util.Date birthdate;
    private java.util.Date createAt;
    private java.util.Date updateAt;
    private Boolean isConfirmed;
    private Boolean twoFactorEnabled;
    private String sourceGameId;
    private String sourcePublisherId;
    private Integer kind;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient UserDao myDao;

    /**
     * The cached result of getUserApplications. null means it is not loaded yet or was reset.
     * Being transient, it is not carried through serialization.
     */
    private transient List<UserApplication> userApplications;

    public User() {
    }

    /**
     * Sets every field exactly as given, with no validation or copying.
     */
    public User(Long id, String uuid, String username, String name, String displayName, String email, String fbUid, String twUid, String googleUid, String thirdPartyId, String thirdPartySource, String pImageUrl, String pImageSource, String usernameState, String state, String gender, java.util.Date birthdate, java.util.Date createAt, java.util.Date updateAt, Boolean isConfirmed, Boolean twoFactorEnabled, String sourceGameId, String sourcePublisherId, Integer kind) {
        this.id = id;
        this.uuid = uuid;
        this.username = username;
        this.name = name;
        this.displayName = displayName;
        this.email = email;
        this.fbUid = fbUid;
        this.twUid = twUid;
        this.googleUid = googleUid;
        this.thirdPartyId = thirdPartyId;
        this.thirdPartySource = thirdPartySource;
        this.pImageUrl = pImageUrl;
        this.pImageSource = pImageSource;
        this.usernameState = usernameState;
        this.state = state;
        this.gender = gender;
        this.birthdate = birthdate;
        this.createAt = createAt;
        this.updateAt = updateAt;
        this.isConfirmed = isConfirmed;
        this.twoFactorEnabled = twoFactorEnabled;
        this.sourceGameId = sourceGameId;
        this.sourcePublisherId = sourcePublisherId;
        this.kind = kind;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // A null session also sets myDao to null, which makes delete, update, refresh and
        // getUserApplications throw until a session is set again.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getUserDao() : null;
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

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFbUid() {
        return fbUid;
    }

    public void setFbUid(String fbUid) {
        this.fbUid = fbUid;
    }

    public String getTwUid() {
        return twUid;
    }

    public void setTwUid(String twUid) {
        this.twUid = twUid;
    }

    public String getGoogleUid() {
        return googleUid;
    }

    public void setGoogleUid(String googleUid) {
        this.googleUid = googleUid;
    }

    public String getThirdPartyId() {
        return thirdPartyId;
    }

    public void setThirdPartyId(String thirdPartyId) {
        this.thirdPartyId = thirdPartyId;
    }

    public String getThirdPartySource() {
        return thirdPartySource;
    }

    public void setThirdPartySource(String thirdPartySource) {
        this.thirdPartySource = thirdPartySource;
    }

    public String getPImageUrl() {
        return pImageUrl;
    }

    public void setPImageUrl(String pImageUrl) {
        this.pImageUrl = pImageUrl;
    }

    public String getPImageSource() {
        return pImageSource;
    }

    public void setPImageSource(String pImageSource) {
        this.pImageSource = pImageSource;
    }

    public String getUsernameState() {
        return usernameState;
    }

    public void setUsernameState(String usernameState) {
        this.usernameState = usernameState;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public java.util.Date getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(java.util.Date birthdate) {
        this.birthdate = birthdate;
    }

    public java.util.Date getCreateAt() {
        return createAt;
    }

    public void setCreateAt(java.util.Date createAt) {
        this.createAt = createAt;
    }

    public java.util.Date getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(java.util.Date updateAt) {
        this.updateAt = updateAt;
    }

    public Boolean getIsConfirmed() {
        return isConfirmed;
    }

    public void setIsConfirmed(Boolean isConfirmed) {
        this.isConfirmed = isConfirmed;
    }

    public Boolean getTwoFactorEnabled() {
        return twoFactorEnabled;
    }

    public void setTwoFactorEnabled(Boolean twoFactorEnabled) {
        this.twoFactorEnabled = twoFactorEnabled;
    }

    public String getSourceGameId() {
        return sourceGameId;
    }

    public void setSourceGameId(String sourceGameId) {
        this.sourceGameId = sourceGameId;
    }

    public String getSourcePublisherId() {
        return sourcePublisherId;
    }

    public void setSourcePublisherId(String sourcePublisherId) {
        this.sourcePublisherId = sourcePublisherId;
    }

    public Integer getKind() {
        return kind;
    }

    public void setKind(Integer kind) {
        this.kind = kind;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<UserApplication> getUserApplications() {
        // Once the list is cached, this returns it without locking or querying.
        if (userApplications == null) {
            // The session is needed to reach UserApplicationDao. Without it the list cannot be
            // loaded.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserApplicationDao targetDao = daoSession.getUserApplicationDao();
            // The query runs outside the lock and selects the applications linked to this user's
            // id.
            List<UserApplication> userApplicationsNew = targetDao._queryUser_UserApplications(id);
            // The null check is repeated under the lock. If another thread stored a list while
            // this one was querying, the first stored list is kept and this result is dropped, so
            // callers share one list.
            synchronized (this) {
                if(userApplications == null) {
                    userApplications = userApplicationsNew;
                }
            }
        }
        // The same list instance is returned until resetUserApplications clears it. Changing the
        // list does not change the database.
        return userApplications;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetUserApplications() {
        // Uses the same monitor as the store in getUserApplications, so a reset and a store cannot
        // interleave. The next get runs a new query.
        userApplications = null;
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is null when no session was ever set, when the session was cleared, or after
        // deserialization.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        // Deletes the USER row whose key is this entity's id.
        myDao.delete(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        // Writes the current field values to the row whose key is this entity's id.
        myDao.update(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        // Reloads every field from the database row, discarding unsaved in-memory changes.
        myDao.refresh(this);
    }

}
