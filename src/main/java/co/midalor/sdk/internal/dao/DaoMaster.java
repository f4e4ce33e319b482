/*
 * Declares the whole local schema for greenDAO. createAllTables and dropAllTables run each DAO's
 * static table method in one fixed list, and the constructor registers the same DAO classes so
 * their configurations land in daoConfigMap. The OpenHelper subclasses tie table creation to
 * SQLiteOpenHelper, and DevOpenHelper handles a version upgrade by dropping and recreating every
 * table, which discards stored rows. Sessions built by newSession share the master's database and
 * configurations, so a DaoMaster is constructed on an open database before sessions are requested.
 */
package co.midalor.sdk.internal.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 42): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper and AbstractDaoMaster; a database stored with a lower version
     * number triggers onUpgrade when opened through an OpenHelper.
     */
    public static final int SCHEMA_VERSION = 42;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // A new table in the schema needs a matching line here, in dropAllTables and in the
        // constructor, or it is missing from new databases or from sessions.
        UserDao.createTable(db, ifNotExists);
        ContactSourceDao.createTable(db, ifNotExists);
        DeviceDao.createTable(db, ifNotExists);
        co.midalor.sdk.internal.dao.AchievementDao.createTable(db, ifNotExists);
        co.midalor.sdk.internal.dao.UserApplicationDao.createTable(db, ifNotExists);
        co.midalor.sdk.internal.dao.LeaderboardDao.createTable(db, ifNotExists);
        co.midalor.sdk.internal.dao.LeaderboardViewDao.createTable(db, ifNotExists);
        co.midalor.sdk.internal.dao.GroupDao.createTable(db, ifNotExists);
        co.midalor.sdk.internal.dao.GroupMemberDao.createTable(db, ifNotExists);
        co.midalor.sdk.internal.dao.GroupApplicationDao.createTable(db, ifNotExists);
        co.midalor.sdk.internal.dao.GroupInviteDao.createTable(db, ifNotExists);
        co.midalor.sdk.internal.dao.GroupMemberBlockDao.createTable(db, ifNotExists);
        co.midalor.sdk.internal.dao.ScoreDao.createTable(db, ifNotExists);
        ActivityDao.createTable(db, ifNotExists);
        co.midalor.sdk.internal.dao.AddressFromDao.createTable(db, ifNotExists);
        co.midalor.sdk.internal.dao.AddressToDao.createTable(db, ifNotExists);
        co.midalor.sdk.internal.dao.ApplicationDao.createTable(db, ifNotExists);
        co.midalor.sdk.internal.dao.ResourcesDao.createTable(db, ifNotExists);
        GiftDao.createTable(db, ifNotExists);
        GiftRequestDao.createTable(db, ifNotExists);
        co.midalor.sdk.internal.dao.GiftTypeDao.createTable(db, ifNotExists);
        PendingActionDao.createTable(db, ifNotExists);
        AppDataKeyDao.createTable(db, ifNotExists);
        FriendDao.createTable(db, ifNotExists);
        FollowerDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false a missing table makes execSQL throw and stops the sequence partway;
        // DevOpenHelper passes true.
        UserDao.dropTable(db, ifExists);
        ContactSourceDao.dropTable(db, ifExists);
        DeviceDao.dropTable(db, ifExists);
        co.midalor.sdk.internal.dao.AchievementDao.dropTable(db, ifExists);
        co.midalor.sdk.internal.dao.UserApplicationDao.dropTable(db, ifExists);
        co.midalor.sdk.internal.dao.LeaderboardDao.dropTable(db, ifExists);
        co.midalor.sdk.internal.dao.LeaderboardViewDao.dropTable(db, ifExists);
        co.midalor.sdk.internal.dao.GroupDao.dropTable(db, ifExists);
        co.midalor.sdk.internal.dao.GroupMemberDao.dropTable(db, ifExists);
        co.midalor.sdk.internal.dao.GroupApplicationDao.dropTable(db, ifExists);
        co.midalor.sdk.internal.dao.GroupInviteDao.dropTable(db, ifExists);
        co.midalor.sdk.internal.dao.GroupMemberBlockDao.dropTable(db, ifExists);
        co.midalor.sdk.internal.dao.ScoreDao.dropTable(db, ifExists);
        ActivityDao.dropTable(db, ifExists);
        co.midalor.sdk.internal.dao.AddressFromDao.dropTable(db, ifExists);
        co.midalor.sdk.internal.dao.AddressToDao.dropTable(db, ifExists);
        co.midalor.sdk.internal.dao.ApplicationDao.dropTable(db, ifExists);
        co.midalor.sdk.internal.dao.ResourcesDao.dropTable(db, ifExists);
        GiftDao.dropTable(db, ifExists);
        GiftRequestDao.dropTable(db, ifExists);
        co.midalor.sdk.internal.dao.GiftTypeDao.dropTable(db, ifExists);
        PendingActionDao.dropTable(db, ifExists);
        AppDataKeyDao.dropTable(db, ifExists);
        FriendDao.dropTable(db, ifExists);
        FollowerDao.dropTable(db, ifExists);
    }
    
    /**
     * Left abstract because it defines no onUpgrade, which SQLiteOpenHelper requires; subclasses
     * choose the upgrade strategy.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            // SCHEMA_VERSION is what SQLiteOpenHelper compares against the version stored in the
            // database file to pick onCreate or onUpgrade.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is enough because onCreate runs on a newly created database; DevOpenHelper
            // also calls it only after dropping every table.
            createAllTables(db, false);
        }
    }
    
    /** Drops all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // true lets the drop go through even if a table listed here was never created in the
            // old version, for example one added in a later schema.
            dropAllTables(db, true);
            // Recreating right after the drop leaves an empty database at the new version; all
            // earlier rows are lost.
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Registration builds a DaoConfig per DAO class in daoConfigMap, which newSession hands to
        // each DaoSession; a class not registered here has no DAO in sessions.
        registerDaoClass(UserDao.class);
        registerDaoClass(ContactSourceDao.class);
        registerDaoClass(DeviceDao.class);
        registerDaoClass(co.midalor.sdk.internal.dao.AchievementDao.class);
        registerDaoClass(co.midalor.sdk.internal.dao.UserApplicationDao.class);
        registerDaoClass(co.midalor.sdk.internal.dao.LeaderboardDao.class);
        registerDaoClass(co.midalor.sdk.internal.dao.LeaderboardViewDao.class);
        registerDaoClass(co.midalor.sdk.internal.dao.GroupDao.class);
        registerDaoClass(co.midalor.sdk.internal.dao.GroupMemberDao.class);
        registerDaoClass(co.midalor.sdk.internal.dao.GroupApplicationDao.class);
        registerDaoClass(co.midalor.sdk.internal.dao.GroupInviteDao.class);
        registerDaoClass(co.midalor.sdk.internal.dao.GroupMemberBlockDao.class);
        registerDaoClass(co.midalor.sdk.internal.dao.ScoreDao.class);
        registerDaoClass(ActivityDao.class);
        registerDaoClass(co.midalor.sdk.internal.dao.AddressFromDao.class);
        registerDaoClass(co.midalor.sdk.internal.dao.AddressToDao.class);
        registerDaoClass(co.midalor.sdk.internal.dao.ApplicationDao.class);
        registerDaoClass(co.midalor.sdk.internal.dao.ResourcesDao.class);
        registerDaoClass(GiftDao.class);
        registerDaoClass(GiftRequestDao.class);
        registerDaoClass(co.midalor.sdk.internal.dao.GiftTypeDao.class);
        registerDaoClass(PendingActionDao.class);
        registerDaoClass(AppDataKeyDao.class);
        registerDaoClass(FriendDao.class);
        registerDaoClass(FollowerDao.class);
    }
    
    public DaoSession newSession() {
        // Session scope keeps one entity object per key within the session, so loading the same
        // row twice returns the same instance.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    /**
     * Lets the caller choose the identity scope, such as IdentityScopeType.None to skip the
     * per-session entity cache.
     */
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
