/*
 * Maps Group objects to rows of the GROUPS SQLite table through greenDAO's AbstractDao, which
 * calls bindValues to write a row and the readKey and readEntity methods to read one. Column order
 * in createTable, the Property ordinals, the bind indices (ordinal plus one) and the cursor
 * offsets must all agree, from _id at position 0 to SCOPE at 11. The five Boolean flags are stored
 * as INTEGER 1 or 0, strings as TEXT, and a null field of any type as SQL NULL, so a row read back
 * restores null, true and false exactly.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table GROUPS.
*/
public class GroupDao extends AbstractDao<Group, Long> {

    /** GROUP is an SQL keyword, and greenDAO writes table names unquoted in its statements. */
    public static final String TABLENAME = "GROUPS";

    /**
     * Properties of entity Group.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag make this the primary key; the other properties follow in
         * the same order as the table columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        public final static Property DisplayName = new Property(2, String.class, "displayName", false, "DISPLAY_NAME");
        /**
         * The Boolean properties map to INTEGER columns holding 1, 0 or NULL.
         */
        public final static Property IsPrivate = new Property(3, Boolean.class, "isPrivate", false, "IS_PRIVATE");
        public final static Property IsVisible = new Property(4, Boolean.class, "isVisible", false, "IS_VISIBLE");
        public final static Property IsClosed = new Property(5, Boolean.class, "isClosed", false, "IS_CLOSED");
        public final static Property IsAdmin = new Property(6, Boolean.class, "isAdmin", false, "IS_ADMIN");
        public final static Property IsUserMember = new Property(7, Boolean.class, "isUserMember", false, "IS_USER_MEMBER");
        public final static Property AccountHandle = new Property(8, String.class, "accountHandle", false, "ACCOUNT_HANDLE");
        public final static Property AppId = new Property(9, String.class, "appId", false, "APP_ID");
        public final static Property GroupId = new Property(10, String.class, "groupId", false, "GROUP_ID");
        public final static Property Scope = new Property(11, String.class, "scope", false, "SCOPE");
    };

    public GroupDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Only this form hands a session to the base class; the one-argument form passes the config
     * alone.
     */
    public GroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Adds IF NOT EXISTS when asked, so creating a table that already exists is skipped rather
        // than raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The flags get INTEGER columns because SQLite has no separate boolean type, and _id as
        // INTEGER PRIMARY KEY aliases SQLite's rowid, so a NULL id on insert gets a new row id.
        db.execSQL("CREATE TABLE " + constraint + "\"GROUPS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"KEY\" TEXT," + // 1: key
                "\"DISPLAY_NAME\" TEXT," + // 2: displayName
                "\"IS_PRIVATE\" INTEGER," + // 3: isPrivate
                "\"IS_VISIBLE\" INTEGER," + // 4: isVisible
                "\"IS_CLOSED\" INTEGER," + // 5: isClosed
                "\"IS_ADMIN\" INTEGER," + // 6: isAdmin
                "\"IS_USER_MEMBER\" INTEGER," + // 7: isUserMember
                "\"ACCOUNT_HANDLE\" TEXT," + // 8: accountHandle
                "\"APP_ID\" TEXT," + // 9: appId
                "\"GROUP_ID\" TEXT," + // 10: groupId
                "\"SCOPE\" TEXT);"); // 11: scope
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes SQLite report an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUPS\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Group entity) {
        // All twelve parameters start as NULL, so a field skipped by its null check below is
        // stored as NULL instead of a value left from an earlier binding.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id NULL, which lets SQLite assign the next row id.
            stmt.bindLong(1, id);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }
 
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(3, displayName);
        }
 
        Boolean isPrivate = entity.getIsPrivate();
        if (isPrivate != null) {
            // true binds 1 and false binds 0; a null flag is never bound and stays NULL, so the
            // third state is kept.
            stmt.bindLong(4, isPrivate ? 1L: 0L);
        }
 
        Boolean isVisible = entity.getIsVisible();
        if (isVisible != null) {
            stmt.bindLong(5, isVisible ? 1L: 0L);
        }
 
        Boolean isClosed = entity.getIsClosed();
        if (isClosed != null) {
            stmt.bindLong(6, isClosed ? 1L: 0L);
        }
 
        Boolean isAdmin = entity.getIsAdmin();
        if (isAdmin != null) {
            stmt.bindLong(7, isAdmin ? 1L: 0L);
        }
 
        Boolean isUserMember = entity.getIsUserMember();
        if (isUserMember != null) {
            stmt.bindLong(8, isUserMember ? 1L: 0L);
        }
 
        String accountHandle = entity.getAccountHandle();
        if (accountHandle != null) {
            stmt.bindString(9, accountHandle);
        }
 
        String appId = entity.getAppId();
        if (appId != null) {
            stmt.bindString(10, appId);
        }
 
        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(11, groupId);
        }
 
        String scope = entity.getScope();
        if (scope != null) {
            // Index 12 is the last parameter; adding a column means extending this method,
            // Properties, createTable and both readEntity methods together.
            stmt.bindString(12, scope);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the first of this entity's columns is read; a NULL _id yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Group readEntity(Cursor cursor, int offset) {
        // Each flag is read as a short and compared with zero, so any non-zero value counts as
        // true: 1 gives true, 0 gives false, 2 also gives true, and NULL gives null. offset shifts
        // every column, so with offset 4 scope is read from column 15.
        Group entity = new Group( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // key
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // displayName
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // isPrivate
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // isVisible
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // isClosed
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // isAdmin
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // isUserMember
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // accountHandle
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // appId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // groupId
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // scope
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Group entity, int offset) {
        // Sets all twelve fields of an existing instance, nulls included, so the object fully
        // reflects the current row afterwards.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDisplayName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIsPrivate(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setIsVisible(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setIsClosed(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setIsAdmin(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setIsUserMember(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setAccountHandle(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAppId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setGroupId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setScope(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Group entity, long rowId) {
        // The id is replaced with the row id SQLite reported for the insert, which is the _id
        // value because of the rowid alias, so later updates and deletes by key find this row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Group entity) {
        // Gives null both for a null entity and for an entity not yet inserted, whose id is still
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
        // Declares Group instances mutable, matching updateKeyAfterInsert and the in-place
        // readEntity, which change existing objects.
        return true;
    }
    
}
