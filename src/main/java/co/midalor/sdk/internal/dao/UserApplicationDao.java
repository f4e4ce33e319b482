/*
 * Maps UserApplication objects to and from the USER_APPLICATION SQLite table through greenDAO's
 * AbstractDao, which calls bindValues when writing and readKey or readEntity when loading. Three
 * things share the column positions: the Properties ordinals, the CREATE TABLE column order and
 * the one-based bind indices, which are the ordinal plus one. The class also keeps one lazily
 * built query that lists the rows whose USER_ID matches a given user.
 */
package co.midalor.sdk.internal.dao;

import java.util.List;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

/** 
 * DAO for table USER_APPLICATION.
*/
public class UserApplicationDao extends AbstractDao<UserApplication, Long> {

    public static final String TABLENAME = "USER_APPLICATION";

    /**
     * Properties of entity UserApplication.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal is the column's position in the table and in the cursor; Id is the key and
         * maps to _id, which SQLite treats as the row id because it is declared INTEGER PRIMARY
         * KEY.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, Long.class, "userId", false, "USER_ID");
        public final static Property ApplicationUuid = new Property(2, String.class, "applicationUuid", false, "APPLICATION_UUID");
    };

    /**
     * Built on the first call to _queryUser_UserApplications and reused by every later call.
     */
    private Query<UserApplication> user_UserApplicationsQuery;

    public UserApplicationDao(DaoConfig config) {
        super(config);
    }
    
    public UserApplicationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"USER_APPLICATION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_ID\" INTEGER," + // 1: userId
                "\"APPLICATION_UUID\" TEXT);"); // 2: applicationUuid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_APPLICATION\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserApplication entity) {
        // The statement can be reused, so clearing it first makes any field left null below bind
        // as SQL NULL instead of keeping an earlier entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id stays unbound, so an insert lets SQLite pick the next row id, which
            // updateKeyAfterInsert then stores in the entity.
            stmt.bindLong(1, id);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }
 
        String applicationUuid = entity.getApplicationUuid();
        if (applicationUuid != null) {
            stmt.bindString(3, applicationUuid);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so with offset 0 the key
        // comes from column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserApplication readEntity(Cursor cursor, int offset) {
        UserApplication entity = new UserApplication( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // applicationUuid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserApplication entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setApplicationUuid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UserApplication entity, long rowId) {
        // Example: inserting an entity whose id is null and which SQLite gives row id 7 leaves
        // getId() returning 7.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UserApplication entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "userApplications" to-many relationship of User. */
    public List<UserApplication> _queryUser_UserApplications(Long userId) {
        synchronized (this) {
            if (user_UserApplicationsQuery == null) {
                QueryBuilder<UserApplication> queryBuilder = queryBuilder();
                // The null is only a placeholder; the built query receives the real user id as
                // parameter 0 below.
                queryBuilder.where(Properties.UserId.eq(null));
                user_UserApplicationsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setting the parameter here
        // does not change what another thread's call lists.
        Query<UserApplication> query = user_UserApplicationsQuery.forCurrentThread();
        query.setParameter(0, userId);
        return query.list();
    }

}
