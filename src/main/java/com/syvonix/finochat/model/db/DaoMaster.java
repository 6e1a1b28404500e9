/*
 * greenDAO entry point for the app database: it creates or drops the nine entity tables, registers
 * the nine DAO classes at SCHEMA_VERSION, and hands out DaoSession objects built from the
 * collected configs. OpenHelper creates every table when the database file is first made.
 * DevOpenHelper answers any version change by dropping every table and recreating it, so stored
 * rows are lost on upgrade. newDevSession chains the steps: open a writable database through
 * DevOpenHelper, wrap it in a DaoMaster, then open a session-scoped DaoSession.
 */
package com.syvonix.finochat.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 23): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helper and to AbstractDaoMaster; raising it makes an existing database
     * run onUpgrade, which with DevOpenHelper wipes all tables.
     */
    public static final int SCHEMA_VERSION = 24;

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Each DAO issues its own CREATE statements; with ifNotExists true, tables that are
        // already present are skipped instead of failing.
        ExternalUserDao.createTable(db, ifNotExists);
        EventExtDao.createTable(db, ifNotExists);
        GroupDynamicDao.createTable(db, ifNotExists);
        OrganizationDao.createTable(db, ifNotExists);
        FriendDao.createTable(db, ifNotExists);
        OrganizationUserDao.createTable(db, ifNotExists);
        StatisticsEventDao.createTable(db, ifNotExists);
        StockDao.createTable(db, ifNotExists);
        SpaceFileDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        ExternalUserDao.dropTable(db, ifExists);
        EventExtDao.dropTable(db, ifExists);
        GroupDynamicDao.dropTable(db, ifExists);
        OrganizationDao.dropTable(db, ifExists);
        FriendDao.dropTable(db, ifExists);
        OrganizationUserDao.dropTable(db, ifExists);
        StatisticsEventDao.dropTable(db, ifExists);
        StockDao.dropTable(db, ifExists);
        SpaceFileDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false because onCreate runs on a new, empty database, so plain CREATE statements are
            // expected to succeed.
            createAllTables(db, false);
        }
    }
    
    /** Drops all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists true keeps the drop from failing on a table an older schema never had;
            // onCreate then rebuilds all tables empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration builds the DaoConfig kept in daoConfigMap, which newSession passes to
        // DaoSession; a DAO left out here makes DaoSession's config lookup return null and its
        // constructor throw.
        registerDaoClass(ExternalUserDao.class);
        registerDaoClass(EventExtDao.class);
        registerDaoClass(GroupDynamicDao.class);
        registerDaoClass(OrganizationDao.class);
        registerDaoClass(FriendDao.class);
        registerDaoClass(OrganizationUserDao.class);
        registerDaoClass(StatisticsEventDao.class);
        registerDaoClass(StockDao.class);
        registerDaoClass(SpaceFileDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Session scope makes the session reuse one loaded object per key.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static DaoSession newDevSession(Context context, String name) {
        Database db = new DaoMaster.DevOpenHelper(context, name).getWritableDb();
        return new DaoMaster(db).newSession();
    }
}
