/*
 * Maps User objects to and from the USER SQLite table for greenDAO's AbstractDao, across 24
 * columns: a key, string fields, three dates, two booleans and an integer kind. Writes go through
 * bindValues and loads through readKey and the two readEntity methods, and all of them depend on
 * one shared column order. Dates are stored as epoch milliseconds in INTEGER columns and booleans
 * as 0 or 1; every column may be NULL and then reads back as a null field. When built with a
 * DaoSession, the DAO hands that session to each User it attaches.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table USER.
*/
public class UserDao extends AbstractDao<User, Long> {

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 23 give each field's column position in the table and the cursor; the bind
         * index in bindValues is always the ordinal plus one, e.g. Email has ordinal 5, binds at
         * index 6 and is read from offset + 5.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property Username = new Property(2, String.class, "username", false, "USERNAME");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property DisplayName = new Property(4, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property Email = new Property(5, String.class, "email", false, "EMAIL");
        public final static Property FbUid = new Property(6, String.class, "fbUid", false, "FB_UID");
        public final static Property TwUid = new Property(7, String.class, "twUid", false, "TW_UID");
        public final static Property GoogleUid = new Property(8, String.class, "googleUid", false, "GOOGLE_UID");
        public final static Property ThirdPartyId = new Property(9, String.class, "thirdPartyId", false, "THIRD_PARTY_ID");
        public final static Property ThirdPartySource = new Property(10, String.class, "thirdPartySource", false, "THIRD_PARTY_SOURCE");
        public final static Property PImageUrl = new Property(11, String.class, "pImageUrl", false, "P_IMAGE_URL");
        public final static Property PImageSource = new Property(12, String.class, "pImageSource", false, "P_IMAGE_SOURCE");
        public final static Property UsernameState = new Property(13, String.class, "usernameState", false, "USERNAME_STATE");
        public final static Property State = new Property(14, String.class, "state", false, "STATE");
        public final static Property Gender = new Property(15, String.class, "gender", false, "GENDER");
        /**
         * Birthdate, CreateAt and UpdateAt are java.util.Date in the entity but INTEGER in the
         * table, where they hold the Date.getTime() milliseconds.
         */
        public final static Property Birthdate = new Property(16, java.util.Date.class, "birthdate", false, "BIRTHDATE");
        public final static Property CreateAt = new Property(17, java.util.Date.class, "createAt", false, "CREATE_AT");
        public final static Property UpdateAt = new Property(18, java.util.Date.class, "updateAt", false, "UPDATE_AT");
        /**
         * IsConfirmed and TwoFactorEnabled are stored as INTEGER 1 or 0, or as NULL when the
         * Boolean is null.
         */
        public final static Property IsConfirmed = new Property(19, Boolean.class, "isConfirmed", false, "IS_CONFIRMED");
        public final static Property TwoFactorEnabled = new Property(20, Boolean.class, "twoFactorEnabled", false, "TWO_FACTOR_ENABLED");
        public final static Property SourceGameId = new Property(21, String.class, "sourceGameId", false, "SOURCE_GAME_ID");
        public final static Property SourcePublisherId = new Property(22, String.class, "sourcePublisherId", false, "SOURCE_PUBLISHER_ID");
        /**
         * Kind is the only Integer property; it is written with bindLong and read back with
         * getInt.
         */
        public final static Property Kind = new Property(23, Integer.class, "kind", false, "KIND");
    };

    /**
     * Set only by the two-argument constructor; the one-argument constructor leaves it null, and
     * attachEntity then passes null to each User.
     */
    private DaoSession daoSession;

    public UserDao(DaoConfig config) {
        super(config);
    }
    
    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // This column order must stay in step with the Properties ordinals, the bind indices and
        // the readEntity offsets; adding a column in the middle shifts all three.
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"UUID\" TEXT," + // 1: uuid
                "\"USERNAME\" TEXT," + // 2: username
                "\"NAME\" TEXT," + // 3: name
                "\"DISPLAY_NAME\" TEXT," + // 4: displayName
                "\"EMAIL\" TEXT," + // 5: email
                "\"FB_UID\" TEXT," + // 6: fbUid
                "\"TW_UID\" TEXT," + // 7: twUid
                "\"GOOGLE_UID\" TEXT," + // 8: googleUid
                "\"THIRD_PARTY_ID\" TEXT," + // 9: thirdPartyId
                "\"THIRD_PARTY_SOURCE\" TEXT," + // 10: thirdPartySource
                "\"P_IMAGE_URL\" TEXT," + // 11: pImageUrl
                "\"P_IMAGE_SOURCE\" TEXT," + // 12: pImageSource
                "\"USERNAME_STATE\" TEXT," + // 13: usernameState
                "\"STATE\" TEXT," + // 14: state
                "\"GENDER\" TEXT," + // 15: gender
                "\"BIRTHDATE\" INTEGER," + // 16: birthdate
                "\"CREATE_AT\" INTEGER," + // 17: createAt
                "\"UPDATE_AT\" INTEGER," + // 18: updateAt
                "\"IS_CONFIRMED\" INTEGER," + // 19: isConfirmed
                "\"TWO_FACTOR_ENABLED\" INTEGER," + // 20: twoFactorEnabled
                "\"SOURCE_GAME_ID\" TEXT," + // 21: sourceGameId
                "\"SOURCE_PUBLISHER_ID\" TEXT," + // 22: sourcePublisherId
                "\"KIND\" INTEGER);"); // 23: kind
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw an
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        // Clearing first makes each null field below bind as SQL NULL instead of a value left from
        // an earlier use of the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id is left unbound, so an insert lets SQLite assign the row id that
            // updateKeyAfterInsert copies back into the entity.
            stmt.bindLong(1, id);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(3, username);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(5, displayName);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(6, email);
        }
 
        String fbUid = entity.getFbUid();
        if (fbUid != null) {
            stmt.bindString(7, fbUid);
        }
 
        String twUid = entity.getTwUid();
        if (twUid != null) {
            stmt.bindString(8, twUid);
        }
 
        String googleUid = entity.getGoogleUid();
        if (googleUid != null) {
            stmt.bindString(9, googleUid);
        }
 
        String thirdPartyId = entity.getThirdPartyId();
        if (thirdPartyId != null) {
            stmt.bindString(10, thirdPartyId);
        }
 
        String thirdPartySource = entity.getThirdPartySource();
        if (thirdPartySource != null) {
            stmt.bindString(11, thirdPartySource);
        }
 
        String pImageUrl = entity.getPImageUrl();
        if (pImageUrl != null) {
            stmt.bindString(12, pImageUrl);
        }
 
        String pImageSource = entity.getPImageSource();
        if (pImageSource != null) {
            stmt.bindString(13, pImageSource);
        }
 
        String usernameState = entity.getUsernameState();
        if (usernameState != null) {
            stmt.bindString(14, usernameState);
        }
 
        String state = entity.getState();
        if (state != null) {
            stmt.bindString(15, state);
        }
 
        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(16, gender);
        }
 
        java.util.Date birthdate = entity.getBirthdate();
        if (birthdate != null) {
            // Example: a birthdate of new Date(0) binds 0, and readEntity turns 0 back into new
            // Date(0); only the instant is stored.
            stmt.bindLong(17, birthdate.getTime());
        }
 
        java.util.Date createAt = entity.getCreateAt();
        if (createAt != null) {
            stmt.bindLong(18, createAt.getTime());
        }
 
        java.util.Date updateAt = entity.getUpdateAt();
        if (updateAt != null) {
            stmt.bindLong(19, updateAt.getTime());
        }
 
        Boolean isConfirmed = entity.getIsConfirmed();
        if (isConfirmed != null) {
            // true binds 1 and false binds 0; readEntity reverses this with getShort(...) != 0, so
            // any nonzero stored value reads back as true.
            stmt.bindLong(20, isConfirmed ? 1L: 0L);
        }
 
        Boolean twoFactorEnabled = entity.getTwoFactorEnabled();
        if (twoFactorEnabled != null) {
            stmt.bindLong(21, twoFactorEnabled ? 1L: 0L);
        }
 
        String sourceGameId = entity.getSourceGameId();
        if (sourceGameId != null) {
            stmt.bindString(22, sourceGameId);
        }
 
        String sourcePublisherId = entity.getSourcePublisherId();
        if (sourcePublisherId != null) {
            stmt.bindString(23, sourcePublisherId);
        }
 
        Integer kind = entity.getKind();
        if (kind != null) {
            // The Integer is unboxed and widened to long for binding.
            stmt.bindLong(24, kind);
        }
    }

    @Override
    protected void attachEntity(User entity) {
        // The base class's attach step runs before the session is handed to the entity; with the
        // one-argument constructor the session handed over is null.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, giving null when _id is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order 0 to 23, which must match the User constructor's
        // parameter order; a NULL column becomes a null argument, never 0 or false.
        User entity = new User( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // username
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // displayName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // email
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // fbUid
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // twUid
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // googleUid
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // thirdPartyId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // thirdPartySource
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // pImageUrl
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // pImageSource
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // usernameState
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // state
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // gender
            cursor.isNull(offset + 16) ? null : new java.util.Date(cursor.getLong(offset + 16)), // birthdate
            cursor.isNull(offset + 17) ? null : new java.util.Date(cursor.getLong(offset + 17)), // createAt
            cursor.isNull(offset + 18) ? null : new java.util.Date(cursor.getLong(offset + 18)), // updateAt
            cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0, // isConfirmed
            cursor.isNull(offset + 20) ? null : cursor.getShort(offset + 20) != 0, // twoFactorEnabled
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // sourceGameId
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // sourcePublisherId
            cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23) // kind
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Fills an existing User in place from the same columns as the readEntity above; every
        // field is overwritten, with null wherever its column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUsername(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDisplayName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setEmail(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFbUid(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTwUid(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setGoogleUid(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setThirdPartyId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setThirdPartySource(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPImageUrl(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setPImageSource(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setUsernameState(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setState(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setGender(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        // Same millisecond conversion as bindValues, e.g. a stored 86400000 becomes new
        // Date(86400000), one day after the epoch.
        entity.setBirthdate(cursor.isNull(offset + 16) ? null : new java.util.Date(cursor.getLong(offset + 16)));
        entity.setCreateAt(cursor.isNull(offset + 17) ? null : new java.util.Date(cursor.getLong(offset + 17)));
        entity.setUpdateAt(cursor.isNull(offset + 18) ? null : new java.util.Date(cursor.getLong(offset + 18)));
        // Example: a stored 0 reads as false, 1 as true and NULL as null.
        entity.setIsConfirmed(cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0);
        entity.setTwoFactorEnabled(cursor.isNull(offset + 20) ? null : cursor.getShort(offset + 20) != 0);
        entity.setSourceGameId(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setSourcePublisherId(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setKind(cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(User entity, long rowId) {
        // The row id becomes the entity's id, e.g. an insert that SQLite gives row id 12 leaves
        // getId() at 12.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(User entity) {
        // A null entity gives a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that the entity's fields may be set in place, as the
        // three-argument readEntity does.
        return true;
    }
    
}
