/*
 * Maps GroupInvite objects to rows of the GROUP_INVITE SQLite table for greenDAO's AbstractDao,
 * which uses bindValues to write a row and readKey and readEntity to read one back. The column
 * list in createTable, the Property ordinals, the bind indices in bindValues and the cursor
 * offsets must stay aligned, with each bind index one more than its ordinal. Null fields are
 * stored as SQL NULL and come back as null, and sentAt is kept as an INTEGER count of
 * milliseconds.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table GROUP_INVITE.
*/
public class GroupInviteDao extends AbstractDao<GroupInvite, Long> {

    /**
     * Must stay equal to the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "GROUP_INVITE";

    /**
     * Properties of entity GroupInvite.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 with the true flag marks _id as the key; every ordinal here equals the cursor
         * offset and is one less than the bind index used for that column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        public final static Property Uuid = new Property(2, String.class, "uuid", false, "UUID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property DisplayName = new Property(4, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property Username = new Property(5, String.class, "username", false, "USERNAME");
        public final static Property ProfileImageUrl = new Property(6, String.class, "profileImageUrl", false, "PROFILE_IMAGE_URL");
        public final static Property SentAt = new Property(7, java.util.Date.class, "sentAt", false, "SENT_AT");
    };

    public GroupInviteDao(DaoConfig config) {
        super(config);
    }
    
    public GroupInviteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS makes a repeat call on a database that already has the table a no-op
        // instead of an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY is SQLite's rowid alias, so a NULL id on insert is replaced
        // by a newly assigned id.
        db.execSQL("CREATE TABLE " + constraint + "\"GROUP_INVITE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"KEY\" TEXT," + // 1: key
                "\"UUID\" TEXT," + // 2: uuid
                "\"NAME\" TEXT," + // 3: name
                "\"DISPLAY_NAME\" TEXT," + // 4: displayName
                "\"USERNAME\" TEXT," + // 5: username
                "\"PROFILE_IMAGE_URL\" TEXT," + // 6: profileImageUrl
                "\"SENT_AT\" INTEGER);"); // 7: sentAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Leaving out IF EXISTS makes SQLite report an error when the table does not exist.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUP_INVITE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GroupInvite entity) {
        // Clears all parameters to NULL because the null checks below bind only non-null values;
        // otherwise a skipped column could carry over a value bound earlier on the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indices start at 1, so the id at ordinal 0 goes to index 1 and each later
            // column shifts by one likewise.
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
 
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(5, displayName);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(6, username);
        }
 
        String profileImageUrl = entity.getProfileImageUrl();
        if (profileImageUrl != null) {
            stmt.bindString(7, profileImageUrl);
        }
 
        java.util.Date sentAt = entity.getSentAt();
        if (sentAt != null) {
            // Stored as milliseconds since the epoch: a Date 2000 ms after the epoch becomes 2000
            // and is restored by new Date(2000) in readEntity.
            stmt.bindLong(8, sentAt.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads just the key column at offset; NULL gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GroupInvite readEntity(Cursor cursor, int offset) {
        // Columns are read from offset onward in table order, so with offset 3 the uuid comes from
        // column 5 and sentAt from column 10.
        GroupInvite entity = new GroupInvite( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // key
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // uuid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // displayName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // username
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // profileImageUrl
            cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)) // sentAt
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GroupInvite entity, int offset) {
        // Sets every field from the cursor, including nulls, so an existing instance ends up
        // matching the row with nothing left from before.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUuid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDisplayName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUsername(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setProfileImageUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSentAt(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GroupInvite entity, long rowId) {
        // The row id SQLite returned becomes the entity's id, which equals its _id through the
        // rowid alias, so getKey can locate the row afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GroupInvite entity) {
        // Null is returned for a null entity as well as for one never inserted, whose id is still
        // null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Marks GroupInvite as mutable, in line with the overrides above that write into existing
        // instances.
        return true;
    }
    
}
