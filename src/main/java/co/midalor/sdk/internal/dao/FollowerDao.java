/*
 * Maps the Follower entity to the SQLite table FOLLOWER for greenDAO. It creates and drops the
 * table, writes an entity's nine fields into an insert or update statement, and builds or
 * refreshes entities from cursor rows. Column position is the shared contract: the Property
 * ordinals, the CREATE TABLE column order, the 1-based statement bindings and the cursor offsets
 * all use the same order, with id first and type last. After an insert, the row id SQLite chose is
 * written back into the entity as its key.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "FOLLOWER".
*/
public class FollowerDao extends AbstractDao<Follower, Long> {

    public static final String TABLENAME = "FOLLOWER";

    /**
     * Properties of entity Follower, with their column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position in the table and in a cursor row read at
         * offset 0; Id is flagged as the primary key and stored in column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RaveId = new Property(1, String.class, "raveId", false, "RAVE_ID");
        public final static Property ListKey = new Property(2, String.class, "listKey", false, "LIST_KEY");
        public final static Property Realname = new Property(3, String.class, "realname", false, "REALNAME");
        public final static Property Username = new Property(4, String.class, "username", false, "USERNAME");
        public final static Property PImageUrl = new Property(5, String.class, "pImageUrl", false, "P_IMAGE_URL");
        public final static Property DisplayName = new Property(6, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property Sources = new Property(7, String.class, "sources", false, "SOURCES");
        public final static Property Type = new Property(8, String.class, "type", false, "TYPE");
    }


    /**
     * Builds the DAO without a session; DaoSession uses the two-argument form so the DAO works on
     * that session's config copy.
     */
    public FollowerDao(DaoConfig config) {
        super(config);
    }
    
    public FollowerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, so SQLite uses it as the row id and fills it in when an
        // insert leaves it NULL; every other column is nullable TEXT.
        db.execSQL("CREATE TABLE " + constraint + "\"FOLLOWER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"RAVE_ID\" TEXT," + // 1: raveId
                "\"LIST_KEY\" TEXT," + // 2: listKey
                "\"REALNAME\" TEXT," + // 3: realname
                "\"USERNAME\" TEXT," + // 4: username
                "\"P_IMAGE_URL\" TEXT," + // 5: pImageUrl
                "\"DISPLAY_NAME\" TEXT," + // 6: displayName
                "\"SOURCES\" TEXT," + // 7: sources
                "\"TYPE\" TEXT);"); // 8: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FOLLOWER\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Follower entity) {
        // The statement is reused across entities, so earlier bindings are cleared first; without
        // this, a null field would keep the previous entity's value instead of being written as
        // NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are one more than the Property ordinal: id at ordinal 0 goes to
            // parameter 1, and type at ordinal 8 goes to parameter 9.
            stmt.bindLong(1, id);
        }
 
        String raveId = entity.getRaveId();
        if (raveId != null) {
            stmt.bindString(2, raveId);
        }
 
        String listKey = entity.getListKey();
        if (listKey != null) {
            stmt.bindString(3, listKey);
        }
 
        String realname = entity.getRealname();
        if (realname != null) {
            stmt.bindString(4, realname);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(5, username);
        }
 
        String pImageUrl = entity.getPImageUrl();
        if (pImageUrl != null) {
            stmt.bindString(6, pImageUrl);
        }
 
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(7, displayName);
        }
 
        String sources = entity.getSources();
        if (sources != null) {
            stmt.bindString(8, sources);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(9, type);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, so with offset 3 the key is read
        // from column 3; a NULL _id yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Follower readEntity(Cursor cursor, int offset) {
        // Each field reads column offset plus its ordinal and turns SQL NULL into a Java null; the
        // constructor arguments must stay in the same order as the columns.
        Follower entity = new Follower( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // raveId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // listKey
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // realname
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // username
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // pImageUrl
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // displayName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // sources
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // type
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Follower entity, int offset) {
        // Overwrites every field of an existing instance, nulls included, so a cached entity can
        // be refreshed in place.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRaveId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setListKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRealname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUsername(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPImageUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDisplayName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSources(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    @Override
    protected Long updateKeyAfterInsert(Follower entity, long rowId) {
        // rowId is the id SQLite reported for the insert; a Follower inserted with a null id that
        // receives rowId 42 returns 42 from getId() afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Follower entity) {
        // Returns null both for a null entity and for one whose id is still null, such as a
        // Follower not yet inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

}
