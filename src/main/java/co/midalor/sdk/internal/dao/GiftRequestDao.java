/*
 * Maps GiftRequest objects to the GIFT_REQUEST SQLite table for the greenDAO AbstractDao base
 * class, which calls these hooks while inserting, loading and updating. The static methods run the
 * schema SQL. bindValues and the readEntity overloads move id and uuid between the entity and a
 * statement or cursor by position. updateKeyAfterInsert copies the assigned row id back into the
 * entity. The property ordinals, CREATE TABLE order and indexes must stay in step.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table GIFT_REQUEST.
*/
public class GiftRequestDao extends AbstractDao<GiftRequest, Long> {

    public static final String TABLENAME = "GIFT_REQUEST";

    /**
     * Properties of entity GiftRequest.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Ordinal 1 maps to bind index 2 and cursor column offset + 1.
         */
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
    };

    public GiftRequestDao(DaoConfig config) {
        super(config);
    }
    
    public GiftRequestDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With ifNotExists false, execSQL throws if GIFT_REQUEST already exists.
        db.execSQL("CREATE TABLE " + constraint + "\"GIFT_REQUEST\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"UUID\" TEXT);"); // 1: uuid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, execSQL throws when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GIFT_REQUEST\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GiftRequest entity) {
        // Clearing the reused statement makes a skipped null field NULL rather than the last
        // entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Leaving id unbound when null lets SQLite assign the key, since _id is INTEGER
            // PRIMARY KEY.
            stmt.bindLong(1, id);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the first column of this entity in the cursor; a NULL key gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GiftRequest readEntity(Cursor cursor, int offset) {
        // Builds a new object from columns offset and offset + 1, mapping SQL NULL to null.
        GiftRequest entity = new GiftRequest( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // uuid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GiftRequest entity, int offset) {
        // Overwrites both fields of an existing object in place.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GiftRequest entity, long rowId) {
        // Copies the new row id into the entity so it keeps the key of its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GiftRequest entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells AbstractDao the key field may be set after insert.
        return true;
    }
    
}
