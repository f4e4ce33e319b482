/*
 * Maps AddressFrom entities to the four-column ADDRESS_FROM table for greenDAO. Static methods
 * create and drop the table, and bindValues writes an entity into an insert or update statement.
 * The readEntity and readKey methods read a cursor row back, and updateKeyAfterInsert stores the
 * new row id in the entity. A lazily built, cached query lists the rows whose FROM_ADDRESS_ID
 * equals a given value, serving the to-many link from Activity.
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
 * DAO for table ADDRESS_FROM.
 */
public class AddressFromDao extends AbstractDao<AddressFrom, Long> {

    public static final String TABLENAME = "ADDRESS_FROM";

    /**
     * Properties of entity AddressFrom.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column's position in the table and in cursor reads,
         * and the last is its SQL name; Id is the only primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AppUuid = new Property(1, String.class, "appUuid", false, "APP_UUID");
        public final static Property UserUuid = new Property(2, String.class, "userUuid", false, "USER_UUID");
        public final static Property FromAddressId = new Property(3, Long.class, "fromAddressId", false, "FROM_ADDRESS_ID");
    };

    /**
     * Built once on first use by _queryActivity_AddressFromList and reused afterwards.
     */
    private Query<AddressFrom> activity_AddressFromListQuery;

    public AddressFromDao(DaoConfig config) {
        super(config);
    }
    
    public AddressFromDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // a database that already has the table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"ADDRESS_FROM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"APP_UUID\" TEXT," + // 1: appUuid
                "\"USER_UUID\" TEXT," + // 2: userUuid
                "\"FROM_ADDRESS_ID\" INTEGER);"); // 3: fromAddressId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ADDRESS_FROM\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, AddressFrom entity) {
        // The statement is reused between entities, so old bindings are cleared first; any field
        // that is null is then left unbound and is written as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // SQLite bind indexes start at 1, one above the Property ordinals, so id goes to 1 and
            // fromAddressId to 4.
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
 
        Long fromAddressId = entity.getFromAddressId();
        if (fromAddressId != null) {
            stmt.bindLong(4, fromAddressId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so with offset 5 the id is
        // read from column 5 and fromAddressId from column 8.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AddressFrom readEntity(Cursor cursor, int offset) {
        AddressFrom entity = new AddressFrom( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // appUuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userUuid
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // fromAddressId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AddressFrom entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAppUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserUuid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFromAddressId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(AddressFrom entity, long rowId) {
        // The row id SQLite assigned becomes the entity's id, so an entity inserted without one
        // has it afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AddressFrom entity) {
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
    
    /** Internal query to resolve the to-many relationship of Activity to AddressFrom. */
    public List<AddressFrom> _queryActivity_AddressFromList(Long fromAddressId) {
        synchronized (this) {
            if (activity_AddressFromListQuery == null) {
                QueryBuilder<AddressFrom> queryBuilder = queryBuilder();
                // The null here is only a placeholder for parameter 0, which is set on each call.
                queryBuilder.where(Properties.FromAddressId.eq(null));
                activity_AddressFromListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own query instance, so setting the parameter here
        // cannot change a query another thread is running.
        Query<AddressFrom> query = activity_AddressFromListQuery.forCurrentThread();
        query.setParameter(0, fromAddressId);
        return query.list();
    }

}
