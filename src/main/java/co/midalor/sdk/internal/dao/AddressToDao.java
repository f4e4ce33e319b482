/*
 * Stores AddressTo entities in the four-column ADDRESS_TO table through greenDAO. Static
 * createTable and dropTable manage the schema. bindValues turns an entity into statement
 * arguments, readKey and the two readEntity methods turn a cursor row back into an entity, and
 * updateKeyAfterInsert copies the assigned row id into it. _queryActivity_AddressToList runs a
 * cached query for all rows with a given TO_ADDRESS_ID, which serves Activity's to-many list of
 * AddressTo.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table ADDRESS_TO.
 */
public class AddressToDao extends AbstractDao<AddressTo, Long> {

    public static final String TABLENAME = "ADDRESS_TO";

    /**
     * Properties of entity AddressTo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 3 give each column's place in the table and in cursor reads; the final
         * argument names the SQL column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AppUuid = new Property(1, String.class, "appUuid", false, "APP_UUID");
        public final static Property UserUuid = new Property(2, String.class, "userUuid", false, "USER_UUID");
        public final static Property ToAddressId = new Property(3, Long.class, "toAddressId", false, "TO_ADDRESS_ID");
    };

    /**
     * Null until the first _queryActivity_AddressToList call builds it under the DAO's lock.
     */
    private Query<AddressTo> activity_AddressToListQuery;

    public AddressToDao(DaoConfig config) {
        super(config);
    }
    
    public AddressToDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"ADDRESS_TO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"APP_UUID\" TEXT," + // 1: appUuid
                "\"USER_UUID\" TEXT," + // 2: userUuid
                "\"TO_ADDRESS_ID\" INTEGER);"); // 3: toAddressId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists true adds IF EXISTS, so dropping a table that was never created is not an
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ADDRESS_TO\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, AddressTo entity) {
        // Clearing first keeps a value bound for an earlier entity from leaking into this one when
        // a field here is null and so stays unbound.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String appUuid = entity.getAppUuid();
        if (appUuid != null) {
            stmt.bindString(2, appUuid);
        }
 
        String userUuid = entity.getUserUuid();
        if (userUuid != null) {
            stmt.bindString(3, userUuid);
        }
 
        Long toAddressId = entity.getToAddressId();
        if (toAddressId != null) {
            // Column 4 in SQLite's 1-based binding is Property ordinal 3, toAddressId.
            stmt.bindLong(4, toAddressId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AddressTo readEntity(Cursor cursor, int offset) {
        // Each column is checked for NULL before reading so that SQL NULLs become Java nulls
        // rather than whatever getLong or getString returns for NULL.
        AddressTo entity = new AddressTo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // appUuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userUuid
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // toAddressId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AddressTo entity, int offset) {
        // Fills an existing entity in place instead of making a new one, using the same offset
        // rule: columns offset through offset + 3.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAppUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserUuid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setToAddressId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(AddressTo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AddressTo entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the to-many relationship of Activity to AddressTo. */
    public List<AddressTo> _queryActivity_AddressToList(Long toAddressId) {
        // The lock on the DAO makes two threads racing here build the query only once.
        synchronized (this) {
            if (activity_AddressToListQuery == null) {
                QueryBuilder<AddressTo> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ToAddressId.eq(null));
                activity_AddressToListQuery = queryBuilder.build();
            }
        }
        Query<AddressTo> query = activity_AddressToListQuery.forCurrentThread();
        // Parameter 0 is the placeholder from the where clause, so a call with 7 lists every row
        // whose TO_ADDRESS_ID is 7.
        query.setParameter(0, toAddressId);
        return query.list();
    }

}
