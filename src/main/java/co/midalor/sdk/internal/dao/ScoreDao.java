/*
 * Maps Score objects to the SCORE table through greenDAO's AbstractDao, keyed by a Long id, using
 * the same bind and read pattern as the other DAOs. It also serves the to-many link from a
 * LeaderboardView to its scores: it selects the rows whose LEADERBOARD_VIEW_ID equals a given id.
 * That query is built once, cached in a field and copied per thread on each call. Column order is
 * shared by the Property ordinals, createTable, bindValues and readEntity.
 */
package co.midalor.sdk.internal.dao;

import java.util.List;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

/** 
 * DAO for table SCORE.
*/
public class ScoreDao extends AbstractDao<Score, Long> {

    public static final String TABLENAME = "SCORE";

    /**
     * Properties of entity Score.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserUuid = new Property(1, String.class, "userUuid", false, "USER_UUID");
        public final static Property UserDisplayName = new Property(2, String.class, "userDisplayName", false, "USER_DISPLAY_NAME");
        public final static Property UserProfileImageUrl = new Property(3, String.class, "userProfileImageUrl", false, "USER_PROFILE_IMAGE_URL");
        public final static Property Score = new Property(4, Integer.class, "score", false, "SCORE");
        public final static Property Position = new Property(5, Integer.class, "position", false, "POSITION");
        /**
         * The link column to LEADERBOARD_VIEW. It is declared as a plain INTEGER with no
         * REFERENCES clause, so the database itself does not check that the id exists.
         */
        public final static Property LeaderboardViewId = new Property(6, Long.class, "leaderboardViewId", false, "LEADERBOARD_VIEW_ID");
    };

    /**
     * Built lazily on the first call to _queryLeaderboardView_ScoreList and reused afterwards. Its
     * creation is guarded by synchronized(this).
     */
    private Query<Score> leaderboardView_ScoreListQuery;

    public ScoreDao(DaoConfig config) {
        super(config);
    }
    
    public ScoreDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Seven columns in ordinal order 0 to 6. Bind indexes run 1 to 7, and cursor offsets run
        // offset to offset plus 6.
        db.execSQL("CREATE TABLE " + constraint + "\"SCORE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_UUID\" TEXT," + // 1: userUuid
                "\"USER_DISPLAY_NAME\" TEXT," + // 2: userDisplayName
                "\"USER_PROFILE_IMAGE_URL\" TEXT," + // 3: userProfileImageUrl
                "\"SCORE\" INTEGER," + // 4: score
                "\"POSITION\" INTEGER," + // 5: position
                "\"LEADERBOARD_VIEW_ID\" INTEGER);"); // 6: leaderboardViewId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SCORE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Score entity) {
        // Clearing first makes each null field be written as NULL instead of keeping the last
        // entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userUuid = entity.getUserUuid();
        if (userUuid != null) {
            stmt.bindString(2, userUuid);
        }
 
        String userDisplayName = entity.getUserDisplayName();
        if (userDisplayName != null) {
            stmt.bindString(3, userDisplayName);
        }
 
        String userProfileImageUrl = entity.getUserProfileImageUrl();
        if (userProfileImageUrl != null) {
            stmt.bindString(4, userProfileImageUrl);
        }
 
        Integer score = entity.getScore();
        if (score != null) {
            // Integer score and position are widened to long for binding.
            stmt.bindLong(5, score);
        }
 
        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(6, position);
        }
 
        Long leaderboardViewId = entity.getLeaderboardViewId();
        if (leaderboardViewId != null) {
            // A null leaderboardViewId leaves the row unlinked with NULL in that column.
            stmt.bindLong(7, leaderboardViewId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key at the given offset. A NULL id gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Score readEntity(Cursor cursor, int offset) {
        // Each column is checked for NULL first, so a missing score or position stays null instead
        // of becoming 0.
        Score entity = new Score( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userUuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userDisplayName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userProfileImageUrl
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // score
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // position
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // leaderboardViewId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Score entity, int offset) {
        // Refills an existing instance in place, using the same offsets as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserDisplayName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserProfileImageUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setScore(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setPosition(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setLeaderboardViewId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Score entity, long rowId) {
        // The row id SQLite assigned on insert becomes the entity's id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Score entity) {
        // A null entity yields a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets update operations run for Score.
        return true;
    }
    
    /** Internal query to resolve the "scoreList" to-many relationship of LeaderboardView. */
    public List<Score> _queryLeaderboardView_ScoreList(Long leaderboardViewId) {
        // The lock ensures only one Query is built and stored even when several threads make the
        // first call at once.
        synchronized (this) {
            if (leaderboardView_ScoreListQuery == null) {
                QueryBuilder<Score> queryBuilder = queryBuilder();
                // The null here only creates parameter slot 0. The real id is supplied on each
                // call by setParameter.
                queryBuilder.where(Properties.LeaderboardViewId.eq(null));
                leaderboardView_ScoreListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a query instance owned by the calling thread. Setting its
        // parameter therefore does not disturb other threads using the shared cached query.
        Query<Score> query = leaderboardView_ScoreListQuery.forCurrentThread();
        // Index 0 is the only parameter, the LEADERBOARD_VIEW_ID condition set up above.
        query.setParameter(0, leaderboardViewId);
        // Runs the query and returns every matching Score row, or an empty list when no row has
        // this id.
        return query.list();
    }

}
