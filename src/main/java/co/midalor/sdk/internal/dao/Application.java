package co.midalor.sdk.internal.dao;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table APPLICATION.
 */
public class Application {

    private Long id;
    private String uuid;
    private String name;
    private Long resId;

    /** Used to resolve relations */
    private DaoSession daoSession;

    /** Used for active entity operations. */
    private ApplicationDao myDao;

    private Resources resources;
    private Long resources__resolvedKey;

    public Application() {
    }

    public Application(Long id, String uuid, String name, Long resId) {
        this.id = id;
        this.uuid = uuid;
        this.name = name;
        this.resId = resId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getApplicationDao() : null;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getResId() {
        return resId;
    }

    public void setResId(Long resId) {
        this.resId = resId;
    }

    /** To-one relationship, resolved on first access. A detached entity returns the Resources it was given. */
    public Resources getResources() {
        Long __key = this.resId;
        if (daoSession != null && (resources__resolvedKey == null || !resources__resolvedKey.equals(__key))) {
            ResourcesDao targetDao = daoSession.getResourcesDao();
            Resources resourcesNew = targetDao.load(__key);
            synchronized (this) {
                resources = resourcesNew;
            	resources__resolvedKey = __key;
            }
        }
        return resources;
    }

    public void setResources(Resources resources) {
        synchronized (this) {
            this.resources = resources;
            resId = resources == null ? null : resources.getId();
            resources__resolvedKey = resId;
        }
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

}
