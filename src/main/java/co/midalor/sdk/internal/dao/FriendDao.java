/*
 * Maps Friend objects to the FRIEND SQLite table through hooks that the greenDAO AbstractDao base
 * class calls during insert, load and update. The static createTable and dropTable run schema SQL
 * directly. bindValues turns an entity into statement parameters, the readEntity overloads turn a
 * cursor row back into one, and updateKeyAfterInsert copies the new row id into the entity. Each
 * of these methods works by column position, so the Properties ordinals, the CREATE TABLE column
 * list and the bind and cursor indexes have to be changed together.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table FRIEND.
*/
public class FriendDao extends AbstractDao<Friend, Long> {

    public static final String TABLENAME = "FRIEND";

    /**
     * Properties of entity Friend.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal n is read at cursor column offset + n and bound at statement index n + 1; for
         * example Username, ordinal 4, reads offset + 4 and binds at 5.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RaveId = new Property(1, String.class, "raveId", false, "RAVE_ID");
        public final static Property ListKey = new Property(2, String.class, "listKey", false, "LIST_KEY");
        public final static Property Realname = new Property(3, String.class, "realname", false, "REALNAME");
        public final static Property Username = new Property(4, String.class, "username", false, "USERNAME");
        public final static Property PImageUrl = new Property(5, String.class, "pImageUrl", false, "P_IMAGE_URL");
        public final static Property DisplayName = new Property(6, String.class, "displayName", false, "DISPLAY_NAME");
        /**
         * Sources is the last ordinal, 7, so it binds at index 8 and reads from offset + 7.
         */
        public final static Property Sources = new Property(7, String.class, "sources", false, "SOURCES");
    };

    public FriendDao(DaoConfig config) {
        super(config);
    }
    
    public FriendDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With ifNotExists false, execSQL throws if FRIEND already exists; with true, it leaves an
        // existing table as it is, even if its columns differ.
        db.execSQL("CREATE TABLE " + constraint + "\"FRIEND\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"RAVE_ID\" TEXT," + // 1: raveId
                "\"LIST_KEY\" TEXT," + // 2: listKey
                "\"REALNAME\" TEXT," + // 3: realname
                "\"USERNAME\" TEXT," + // 4: username
                "\"P_IMAGE_URL\" TEXT," + // 5: pImageUrl
                "\"DISPLAY_NAME\" TEXT," + // 6: displayName
                "\"SOURCES\" TEXT);"); // 7: sources
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, execSQL throws if there is no FRIEND table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FRIEND\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Friend entity) {
        // The statement is reused across entities, so earlier bindings are cleared; a field
        // skipped below as null is then NULL, not the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // An unbound id lets SQLite assign the key on insert, since _id is INTEGER PRIMARY
            // KEY.
            stmt.bindLong(1, id);
        }
 
        String raveId = entity.getRaveId();
        if (raveId != null) {
            // Each string field below follows the same rule: bound at its ordinal plus one when
            // present, otherwise left NULL.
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
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, returning null when it is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Friend readEntity(Cursor cursor, int offset) {
        // Builds a new Friend from columns offset through offset + 7, turning each SQL NULL into a
        // Java null; with offset 3, for example, username comes from cursor column 7.
        Friend entity = new Friend( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // raveId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // listKey
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // realname
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // username
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // pImageUrl
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // displayName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // sources
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Friend entity, int offset) {
        // Refills an existing Friend in place, overwriting every field, with null where a column
        // is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRaveId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setListKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRealname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUsername(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPImageUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDisplayName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSources(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Friend entity, long rowId) {
        // rowId is the id SQLite gave the inserted row; storing it keeps the object and its row on
        // the same key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Friend entity) {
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
        // Returning true tells AbstractDao the key field may be written, as updateKeyAfterInsert
        // does.
        return true;
    }
    
}
