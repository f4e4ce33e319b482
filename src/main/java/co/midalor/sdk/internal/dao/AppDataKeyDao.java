/*
 * Maps AppDataKey objects to the APP_DATA_KEY table for greenDAO's AbstractDao, which calls these
 * hooks when inserting, updating, loading and refreshing. Column positions must match across the
 * Properties ordinals, the CREATE TABLE order and the cursor offsets, with bind indices one
 * higher. All four Boolean flags are stored as INTEGER 1 or 0.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table APP_DATA_KEY.
*/
public class AppDataKeyDao extends AbstractDao<AppDataKey, Long> {

    public static final String TABLENAME = "APP_DATA_KEY";

    /**
     * Properties of entity AppDataKey.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        /**
         * Ordinal 2 is the column position: readEntity reads it at offset + 2, and bindValues
         * binds it at index 3.
         */
        public final static Property Selected = new Property(2, Boolean.class, "selected", false, "SELECTED");
        public final static Property LastSelected = new Property(3, Boolean.class, "lastSelected", false, "LAST_SELECTED");
        public final static Property Rejected = new Property(4, Boolean.class, "rejected", false, "REJECTED");
        public final static Property Unresolved = new Property(5, Boolean.class, "unresolved", false, "UNRESOLVED");
    };

    public AppDataKeyDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session goes only to the base class; this DAO does not override attachEntity.
     */
    public AppDataKeyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so repeated calls
        // do not fail on an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"APP_DATA_KEY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"KEY\" TEXT," + // 1: key
                "\"SELECTED\" INTEGER," + // 2: selected
                "\"LAST_SELECTED\" INTEGER," + // 3: lastSelected
                "\"REJECTED\" INTEGER," + // 4: rejected
                "\"UNRESOLVED\" INTEGER);"); // 5: unresolved
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APP_DATA_KEY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, AppDataKey entity) {
        // Clearing matters because null fields are skipped rather than bound; without it, a null
        // flag would reuse the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }
 
        Boolean selected = entity.getSelected();
        if (selected != null) {
            // Example: selected true binds 1 at index 3, false binds 0, and null leaves the column
            // NULL.
            stmt.bindLong(3, selected ? 1L: 0L);
        }
 
        Boolean lastSelected = entity.getLastSelected();
        if (lastSelected != null) {
            stmt.bindLong(4, lastSelected ? 1L: 0L);
        }
 
        Boolean rejected = entity.getRejected();
        if (rejected != null) {
            stmt.bindLong(5, rejected ? 1L: 0L);
        }
 
        Boolean unresolved = entity.getUnresolved();
        if (unresolved != null) {
            stmt.bindLong(6, unresolved ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset is added to every column index, so the row can sit at any position in a
        // joined cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AppDataKey readEntity(Cursor cursor, int offset) {
        // NULL columns become null; a non-NULL flag is read as a short, and any nonzero value, not
        // only 1, becomes true.
        AppDataKey entity = new AppDataKey( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // key
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // selected
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // lastSelected
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // rejected
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0 // unresolved
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AppDataKey entity, int offset) {
        // Refills an existing instance in place, in the same column order as the constructing
        // overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSelected(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setLastSelected(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setRejected(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setUnresolved(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(AppDataKey entity, long rowId) {
        // Copies the new row id into the entity, so it has a key for later update or delete.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AppDataKey entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Lets the base class change loaded instances, such as setting the id after insert.
        return true;
    }
    
}
