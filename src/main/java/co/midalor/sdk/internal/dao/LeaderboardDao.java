/*
 * Maps Leaderboard objects to and from the LEADERBOARD SQLite table for greenDAO's AbstractDao,
 * converting Java types to SQLite storage on the way. Integers are written as INTEGER, the Boolean
 * as 1 or 0 and the Date as its millisecond value, and readEntity turns them back into Integer,
 * Boolean and Date. The thirteen columns keep one order across Properties ordinals, createTable,
 * bindValues indexes and cursor offsets, so a change to one must be made to all. Null fields are
 * stored as NULL and read back as null.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table LEADERBOARD.
*/
public class LeaderboardDao extends AbstractDao<Leaderboard, Long> {

    public static final String TABLENAME = "LEADERBOARD";

    /**
     * Properties of entity Leaderboard.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal n is the cursor offset within this entity and n+1 the bind index; Id maps to
         * _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Description = new Property(3, String.class, "description", false, "DESCRIPTION");
        public final static Property Sorter = new Property(4, Integer.class, "sorter", false, "SORTER");
        /**
         * Declared Boolean, but the column is INTEGER; the 1/0 conversion happens in bindValues
         * and readEntity.
         */
        public final static Property IsAsc = new Property(5, Boolean.class, "isAsc", false, "IS_ASC");
        public final static Property HighScore = new Property(6, Integer.class, "highScore", false, "HIGH_SCORE");
        /**
         * Declared Date, stored as an INTEGER count of milliseconds since the epoch.
         */
        public final static Property HighScoreTimestamp = new Property(7, java.util.Date.class, "highScoreTimestamp", false, "HIGH_SCORE_TIMESTAMP");
        public final static Property GlobalPosition = new Property(8, Integer.class, "globalPosition", false, "GLOBAL_POSITION");
        public final static Property ContactsPosition = new Property(9, Integer.class, "contactsPosition", false, "CONTACTS_POSITION");
        public final static Property Entries = new Property(10, Integer.class, "entries", false, "ENTRIES");
        public final static Property Version = new Property(11, Integer.class, "version", false, "VERSION");
        public final static Property LatestVersion = new Property(12, Integer.class, "latestVersion", false, "LATEST_VERSION");
    };

    public LeaderboardDao(DaoConfig config) {
        super(config);
    }
    
    public LeaderboardDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true makes the statement CREATE TABLE IF NOT EXISTS "LEADERBOARD" (...),
        // harmless when the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only id, key, name and description are TEXT; all other columns, including the flag and
        // timestamp, are INTEGER with no NOT NULL constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"LEADERBOARD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"KEY\" TEXT," + // 1: key
                "\"NAME\" TEXT," + // 2: name
                "\"DESCRIPTION\" TEXT," + // 3: description
                "\"SORTER\" INTEGER," + // 4: sorter
                "\"IS_ASC\" INTEGER," + // 5: isAsc
                "\"HIGH_SCORE\" INTEGER," + // 6: highScore
                "\"HIGH_SCORE_TIMESTAMP\" INTEGER," + // 7: highScoreTimestamp
                "\"GLOBAL_POSITION\" INTEGER," + // 8: globalPosition
                "\"CONTACTS_POSITION\" INTEGER," + // 9: contactsPosition
                "\"ENTRIES\" INTEGER," + // 10: entries
                "\"VERSION\" INTEGER," + // 11: version
                "\"LATEST_VERSION\" INTEGER);"); // 12: latestVersion
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LEADERBOARD\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Leaderboard entity) {
        // Needed because the statement is reused; every index not bound below must be NULL, not a
        // leftover from the last entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves index 1 NULL so SQLite chooses the row id.
            stmt.bindLong(1, id);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }
 
        Integer sorter = entity.getSorter();
        if (sorter != null) {
            // The Integer is widened to long for binding; it is read back with getInt.
            stmt.bindLong(5, sorter);
        }
 
        Boolean isAsc = entity.getIsAsc();
        if (isAsc != null) {
            // true binds 1, false binds 0; null skips the bind and leaves NULL.
            stmt.bindLong(6, isAsc ? 1L: 0L);
        }
 
        Integer highScore = entity.getHighScore();
        if (highScore != null) {
            stmt.bindLong(7, highScore);
        }
 
        java.util.Date highScoreTimestamp = entity.getHighScoreTimestamp();
        if (highScoreTimestamp != null) {
            // getTime gives milliseconds since the epoch, e.g. a Date one second after the epoch
            // binds 1000.
            stmt.bindLong(8, highScoreTimestamp.getTime());
        }
 
        Integer globalPosition = entity.getGlobalPosition();
        if (globalPosition != null) {
            stmt.bindLong(9, globalPosition);
        }
 
        Integer contactsPosition = entity.getContactsPosition();
        if (contactsPosition != null) {
            stmt.bindLong(10, contactsPosition);
        }
 
        Integer entries = entity.getEntries();
        if (entries != null) {
            stmt.bindLong(11, entries);
        }
 
        Integer version = entity.getVersion();
        if (version != null) {
            stmt.bindLong(12, version);
        }
 
        Integer latestVersion = entity.getLatestVersion();
        if (latestVersion != null) {
            // Index 13 is the last column, LATEST_VERSION, ordinal 12.
            stmt.bindLong(13, latestVersion);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the id at this entity's first column, offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Leaderboard readEntity(Cursor cursor, int offset) {
        // Reads thirteen consecutive columns from offset, converting each back to its field type;
        // every column checks isNull first so NULL gives null rather than 0, false or an epoch
        // Date.
        Leaderboard entity = new Leaderboard( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // key
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // description
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // sorter
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // isAsc
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // highScore
            cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)), // highScoreTimestamp
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // globalPosition
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // contactsPosition
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // entries
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // version
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12) // latestVersion
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Leaderboard entity, int offset) {
        // Refills an existing instance in place with the same offsets and conversions as the
        // constructing readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSorter(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        // getShort of a stored 1 is nonzero, so true; 0 gives false; any other nonzero value also
        // gives true.
        entity.setIsAsc(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setHighScore(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        // Stored 1000 becomes a Date one second after the epoch, reversing getTime in bindValues.
        entity.setHighScoreTimestamp(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
        entity.setGlobalPosition(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setContactsPosition(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setEntries(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setVersion(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setLatestVersion(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Leaderboard entity, long rowId) {
        // Copies SQLite's row id into the entity so later update and delete target that row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Leaderboard entity) {
        // Null for a null entity and for one not yet inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True lets the base class change the entity in place through its setters.
        return true;
    }
    
}
