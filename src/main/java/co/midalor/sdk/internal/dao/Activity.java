package co.midalor.sdk.internal.dao;

import de.greenrobot.dao.DaoException;
import java.util.List;

/**
 * Entity mapped to table ACTIVITY.
 */
public class Activity {

    private Long id;

    /** Used to resolve relations */
    private DaoSession daoSession;

    /** Used for active entity operations. */
    private ActivityDao myDao;

    private List<AddressFrom> addressFromList;

    private List<AddressTo> addressToList;

    public Activity() {
    }

    public Activity(Long id) {
        this.id = id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getActivityDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<AddressFrom> getAddressFromList() {
        if (addressFromList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AddressFromDao targetDao = daoSession.getAddressFromDao();
            List<AddressFrom> addressFromListNew = targetDao._queryActivity_AddressFromList(id);
            synchronized (this) {
                if(addressFromList == null) {
                    addressFromList = addressFromListNew;
                }
            }
        }
        return addressFromList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetAddressFromList() {
        addressFromList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<AddressTo> getAddressToList() {
        if (addressToList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AddressToDao targetDao = daoSession.getAddressToDao();
            List<AddressTo> addressToListNew = targetDao._queryActivity_AddressToList(id);
            synchronized (this) {
                if(addressToList == null) {
                    addressToList = addressToListNew;
                }
            }
        }
        return addressToList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetAddressToList() {
        addressToList = null;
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
