/*
 * Maps Resources objects to the RESOURCES table, whose only column is the "_id" primary key,
 * through greenDAO's AbstractDao. Inserting an entity with a null id leaves the key unbound, so
 * SQLite assigns a row id, and updateKeyAfterInsert writes that id back into the entity. The
 * readEntity overloads and readKey all read the same single column at the given cursor offset.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table RESOURCES.
*/
public class ResourcesDao extends AbstractDao<Resources, Long> {

    public static final String TABLENAME = "RESOURCES";

    /**
     * Properties of entity Resources.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The only property, with ordinal 0, is the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    };

    public ResourcesDao(DaoConfig config) {
        super(config);
    }
    
    public ResourcesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The table has no data columns; each row is just its key.
        db.execSQL("CREATE TABLE " + constraint + "\"RESOURCES\" (" + //
                "\"_id\" INTEGER PRIMARY KEY );"); // 0: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RESOURCES\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Resources entity) {
        // Clearing first makes a null id be written as NULL, which lets SQLite pick the key on
        // insert.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset points at the "_id" column. A NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Resources readEntity(Cursor cursor, int offset) {
        // A NULL id produces an entity with a null id.
        Resources entity = new Resources( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Resources entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Resources entity, long rowId) {
        // The generated row id becomes the entity's id and is also returned as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Resources entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows update operations for this entity type.
        return true;
    }
    
}
