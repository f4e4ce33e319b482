/*
 * Maps GiftType objects to the GIFT_TYPE SQLite table through hooks that the greenDAO AbstractDao
 * base class calls during insert, load and update. The static methods create and drop the table.
 * bindValues writes fields into statement parameters, the readEntity overloads read a cursor row
 * back, and updateKeyAfterInsert stores the SQLite row id. The two Boolean flags are the only
 * fields needing conversion: they are written as 1 or 0 and read by comparing with zero. Columns
 * are addressed by position, so property ordinals, CREATE TABLE order and indexes must match.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table GIFT_TYPE.
*/
public class GiftTypeDao extends AbstractDao<GiftType, Long> {

    public static final String TABLENAME = "GIFT_TYPE";

    /**
     * Properties of entity GiftType.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property Key = new Property(2, String.class, "key", false, "KEY");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        /**
         * Declared as Boolean but stored in an INTEGER column; the conversion happens in
         * bindValues and readEntity.
         */
        public final static Property CanGift = new Property(4, Boolean.class, "canGift", false, "CAN_GIFT");
        public final static Property CanRequest = new Property(5, Boolean.class, "canRequest", false, "CAN_REQUEST");
    };

    public GiftTypeDao(DaoConfig config) {
        super(config);
    }
    
    public GiftTypeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With ifNotExists false, execSQL throws if GIFT_TYPE already exists; CAN_GIFT and
        // CAN_REQUEST are INTEGER because SQLite has no boolean type.
        db.execSQL("CREATE TABLE " + constraint + "\"GIFT_TYPE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"UUID\" TEXT," + // 1: uuid
                "\"KEY\" TEXT," + // 2: key
                "\"NAME\" TEXT," + // 3: name
                "\"CAN_GIFT\" INTEGER," + // 4: canGift
                "\"CAN_REQUEST\" INTEGER);"); // 5: canRequest
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, execSQL throws when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GIFT_TYPE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GiftType entity) {
        // The statement is reused, so bindings are cleared first; a null field then stays NULL
        // instead of inheriting the last entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id is left unbound, so SQLite assigns the key on insert.
            stmt.bindLong(1, id);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(3, key);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        Boolean canGift = entity.getCanGift();
        if (canGift != null) {
            // true binds 1 and false binds 0 at index 5; a null flag is not bound, so the column
            // is NULL.
            stmt.bindLong(5, canGift ? 1L: 0L);
        }
 
        Boolean canRequest = entity.getCanRequest();
        if (canRequest != null) {
            // Same encoding at index 6 for canRequest.
            stmt.bindLong(6, canRequest ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key at offset, returning null for NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GiftType readEntity(Cursor cursor, int offset) {
        // Flags are read with getShort and compared to zero, so 0 becomes false, any nonzero value
        // such as 2 becomes true, and NULL becomes null.
        GiftType entity = new GiftType( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // key
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // canGift
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0 // canRequest
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GiftType entity, int offset) {
        // Refills an existing GiftType in place, overwriting all six fields with the same NULL and
        // flag rules as above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCanGift(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setCanRequest(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GiftType entity, long rowId) {
        // Stores the row id SQLite assigned, so the entity holds its row's key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GiftType entity) {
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
        // Returning true tells AbstractDao the key may be written back, as updateKeyAfterInsert
        // does.
        return true;
    }
    
}
