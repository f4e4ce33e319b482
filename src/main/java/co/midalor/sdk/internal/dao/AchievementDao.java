/*
 * Maps Achievement objects to the ACHIEVEMENT table through greenDAO's AbstractDao, which calls
 * these hooks when inserting, updating, loading and refreshing rows. The column layout appears in
 * three places that must agree: the Properties ordinals, the CREATE TABLE column order, and the
 * cursor offsets in readKey and readEntity. bindValues uses the ordinal plus one because SQLite
 * bind indices start at 1. Adding a column means changing all of these together with the
 * Achievement constructor order.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table ACHIEVEMENT.
*/
public class AchievementDao extends AbstractDao<Achievement, Long> {

    public static final String TABLENAME = "ACHIEVEMENT";

    /**
     * Properties of entity Achievement.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The number is the column position, the boolean marks the primary key, and the last
         * string is the SQL column name, here "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        public final static Property Uuid = new Property(2, String.class, "uuid", false, "UUID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Description = new Property(4, String.class, "description", false, "DESCRIPTION");
        public final static Property Sorter = new Property(5, Integer.class, "sorter", false, "SORTER");
        public final static Property Unlocked = new Property(6, Boolean.class, "unlocked", false, "UNLOCKED");
        public final static Property ImageUrl = new Property(7, String.class, "imageUrl", false, "IMAGE_URL");
    };

    public AchievementDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session goes only to the base class; unlike ActivityDao this class keeps none and does
     * not override attachEntity.
     */
    public AchievementDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so it does not
        // fail on an existing table; with false it does.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"ACHIEVEMENT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"KEY\" TEXT," + // 1: key
                "\"UUID\" TEXT," + // 2: uuid
                "\"NAME\" TEXT," + // 3: name
                "\"DESCRIPTION\" TEXT," + // 4: description
                "\"SORTER\" INTEGER," + // 5: sorter
                "\"UNLOCKED\" INTEGER," + // 6: unlocked
                "\"IMAGE_URL\" TEXT);"); // 7: imageUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ACHIEVEMENT\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Achievement entity) {
        // The statement is reused across entities and null fields are skipped below, so without
        // clearing, a null field would keep the value bound for the previous entity instead of
        // becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 unbound, so the insert writes NULL into the INTEGER
            // PRIMARY KEY and SQLite picks a new row id.
            stmt.bindLong(1, id);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(3, uuid);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(5, description);
        }
 
        Integer sorter = entity.getSorter();
        if (sorter != null) {
            stmt.bindLong(6, sorter);
        }
 
        Boolean unlocked = entity.getUnlocked();
        if (unlocked != null) {
            // Example: true binds 1 and false binds 0; readEntity turns any nonzero value back
            // into true.
            stmt.bindLong(7, unlocked ? 1L: 0L);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(8, imageUrl);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the row start partway through a wider cursor; with offset 3 the id is
        // read from column 3, and a NULL id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Achievement readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull first, so NULL becomes null rather than whatever the
        // typed getter yields; unlocked is read as a short and compared with 0.
        Achievement entity = new Achievement( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // key
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // uuid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // description
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // sorter
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // unlocked
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // imageUrl
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Achievement entity, int offset) {
        // Overwrites every field of an existing instance in place, so a refresh also clears fields
        // whose column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUuid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDescription(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSorter(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setUnlocked(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setImageUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Achievement entity, long rowId) {
        // The new row id is stored in the entity and returned as its key, so an entity inserted
        // with a null id comes back with one.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Achievement entity) {
        // Null for a null entity or for one not yet inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True tells the base class that instances can be changed after creation, such as
        // receiving the row id after insert.
        return true;
    }
    
}
