/*
 * Maps PendingAction objects to the three-column PENDING_ACTION table through greenDAO's
 * AbstractDao, keyed by a Long id. bindValues writes id, sent and action at bind indexes 1 to 3.
 * The readEntity overloads read them back from cursor offsets 0 to 2, and updateKeyAfterInsert
 * copies the new row id into the entity. Unlike LeaderboardViewDao, it does not keep the session
 * or attach it to entities.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table PENDING_ACTION.
*/
public class PendingActionDao extends AbstractDao<PendingAction, Long> {

    public static final String TABLENAME = "PENDING_ACTION";

    /**
     * Properties of entity PendingAction.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Sent = new Property(1, Boolean.class, "sent", false, "SENT");
        /**
         * A byte[] property is stored in a BLOB column.
         */
        public final static Property Action = new Property(2, byte[].class, "action", false, "ACTION");
    };

    public PendingActionDao(DaoConfig config) {
        super(config);
    }
    
    public PendingActionDao(DaoConfig config, DaoSession daoSession) {
        // The session is passed only to the base class and is not stored here.
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order id, SENT, ACTION must match the Property ordinals and the bind and read
        // indexes below.
        db.execSQL("CREATE TABLE " + constraint + "\"PENDING_ACTION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SENT\" INTEGER," + // 1: sent
                "\"ACTION\" BLOB);"); // 2: action
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PENDING_ACTION\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PendingAction entity) {
        // Clearing first means a null sent or action is written as NULL instead of reusing the
        // previous entity's binding.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Boolean sent = entity.getSent();
        if (sent != null) {
            // A Boolean is stored as 1 for true and 0 for false.
            stmt.bindLong(2, sent ? 1L: 0L);
        }
 
        byte[] action = entity.getAction();
        if (action != null) {
            // The array is bound as-is. A null array leaves the ACTION column NULL.
            stmt.bindBlob(3, action);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key at the given offset. A NULL id gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PendingAction readEntity(Cursor cursor, int offset) {
        PendingAction entity = new PendingAction( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0, // sent
            cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2) // action
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PendingAction entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSent(cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0);
        // A NULL blob leaves action null, not an empty array.
        entity.setAction(cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PendingAction entity, long rowId) {
        // The SQLite row id from the insert becomes the entity's id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PendingAction entity) {
        // A null entity yields a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets update operations run for this entity.
        return true;
    }
    
}
