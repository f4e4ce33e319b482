/*
 * Maps LeaderboardView objects to rows of the LEADERBOARD_VIEW table through greenDAO's
 * AbstractDao, keyed by a Long id. The column order is fixed in three places that must agree: the
 * Property ordinals, the CREATE TABLE column list and the bind and cursor indexes. bindValues
 * fills insert and update statements, the readEntity overloads build or refill an entity from a
 * cursor row, and updateKeyAfterInsert copies the SQLite row id back into the entity. The DAO also
 * keeps the session it was built with and hands it to every entity it attaches.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table LEADERBOARD_VIEW.
*/
public class LeaderboardViewDao extends AbstractDao<LeaderboardView, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "LEADERBOARD_VIEW";

    /**
     * Properties of entity LeaderboardView.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal, 0 to 7, which equals the cursor offset used in
         * readEntity. Id is the only primary-key property and maps to the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property LeaderboardKey = new Property(1, String.class, "leaderboardKey", false, "LEADERBOARD_KEY");
        public final static Property QPage = new Property(2, Integer.class, "qPage", false, "Q_PAGE");
        public final static Property QPageSize = new Property(3, Integer.class, "qPageSize", false, "Q_PAGE_SIZE");
        public final static Property QUserUuid = new Property(4, String.class, "qUserUuid", false, "Q_USER_UUID");
        public final static Property QScore = new Property(5, Integer.class, "qScore", false, "Q_SCORE");
        public final static Property QAdjacent = new Property(6, Integer.class, "qAdjacent", false, "Q_ADJACENT");
        /**
         * A Boolean property is stored in an INTEGER column, as 1 or 0.
         */
        public final static Property QIsFriends = new Property(7, Boolean.class, "qIsFriends", false, "Q_IS_FRIENDS");
    };

    /**
     * Set only by the two-argument constructor. With the one-argument constructor it stays null,
     * and attachEntity then hands entities a null session.
     */
    private DaoSession daoSession;

    public LeaderboardViewDao(DaoConfig config) {
        super(config);
    }
    
    public LeaderboardViewDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing when the table already exists instead
        // of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here must match the Property ordinals. bindValues uses that order plus
        // one, and readEntity uses it as the offset from the first column.
        db.execSQL("CREATE TABLE " + constraint + "\"LEADERBOARD_VIEW\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"LEADERBOARD_KEY\" TEXT," + // 1: leaderboardKey
                "\"Q_PAGE\" INTEGER," + // 2: qPage
                "\"Q_PAGE_SIZE\" INTEGER," + // 3: qPageSize
                "\"Q_USER_UUID\" TEXT," + // 4: qUserUuid
                "\"Q_SCORE\" INTEGER," + // 5: qScore
                "\"Q_ADJACENT\" INTEGER," + // 6: qAdjacent
                "\"Q_IS_FRIENDS\" INTEGER);"); // 7: qIsFriends
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LEADERBOARD_VIEW\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, LeaderboardView entity) {
        // Clearing first matters because the statement is reused. A field that is null is skipped
        // below, so its parameter stays unbound and is written as NULL instead of keeping the
        // previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // SQLite bind indexes start at 1, so column ordinal 0 (id) binds at index 1 and
            // ordinal 7 binds at index 8.
            stmt.bindLong(1, id);
        }
 
        String leaderboardKey = entity.getLeaderboardKey();
        if (leaderboardKey != null) {
            stmt.bindString(2, leaderboardKey);
        }
 
        Integer qPage = entity.getQPage();
        if (qPage != null) {
            stmt.bindLong(3, qPage);
        }
 
        Integer qPageSize = entity.getQPageSize();
        if (qPageSize != null) {
            stmt.bindLong(4, qPageSize);
        }
 
        String qUserUuid = entity.getQUserUuid();
        if (qUserUuid != null) {
            stmt.bindString(5, qUserUuid);
        }
 
        Integer qScore = entity.getQScore();
        if (qScore != null) {
            stmt.bindLong(6, qScore);
        }
 
        Integer qAdjacent = entity.getQAdjacent();
        if (qAdjacent != null) {
            stmt.bindLong(7, qAdjacent);
        }
 
        Boolean qIsFriends = entity.getQIsFriends();
        if (qIsFriends != null) {
            // true is stored as 1 and false as 0. readEntity turns any non-zero value back into
            // true.
            stmt.bindLong(8, qIsFriends ? 1L: 0L);
        }
    }

    @Override
    protected void attachEntity(LeaderboardView entity) {
        super.attachEntity(entity);
        // Runs after the base class registers the entity and gives it this DAO's session, so the
        // entity can reach other DAOs.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin. With offset 3, the id is
        // read from column 3 and a NULL gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LeaderboardView readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so a NULL stays null instead of becoming 0 or
        // false. For example, a Q_IS_FRIENDS value of 2 reads as getShort 2 != 0, which gives
        // true.
        LeaderboardView entity = new LeaderboardView( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // leaderboardKey
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // qPage
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // qPageSize
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // qUserUuid
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // qScore
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // qAdjacent
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0 // qIsFriends
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LeaderboardView entity, int offset) {
        // Overwrites every field of an existing instance in place, using the same offsets as the
        // constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLeaderboardKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setQPage(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setQPageSize(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setQUserUuid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setQScore(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setQAdjacent(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setQIsFriends(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(LeaderboardView entity, long rowId) {
        // The row id SQLite assigned on insert becomes the entity's id. If the id was null before
        // insert, the entity now carries its generated key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(LeaderboardView entity) {
        // A null entity yields a null key rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true permits the base class to run update operations for this entity.
        return true;
    }
    
}
