/*
 * Acts as the greenDAO entry point for schema version 26. It creates or drops all seven tables,
 * registers each DAO class so its config lands in daoConfigMap, and hands that map to every new
 * DaoSession. OpenHelper ties the version to Android's database open flow and builds all the
 * tables when the database is first created.
 */
package com.ss.android.evvidex.common.entity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 26): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both the master and the open helper; SQLiteOpenHelper compares it with the stored
     * database version to decide between creating and upgrading.
     */
    public static final int SCHEMA_VERSION = 26;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        AreaBeanDao.createTable(db, ifNotExists);
        CityBeanDao.createTable(db, ifNotExists);
        ProvinceBeanDao.createTable(db, ifNotExists);
        VideoUploadEntityDao.createTable(db, ifNotExists);
        WelcomeImgEntityDao.createTable(db, ifNotExists);
        WelcomeImgListEntityDao.createTable(db, ifNotExists);
        WelcomeImgTimingEntityDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        AreaBeanDao.dropTable(db, ifExists);
        CityBeanDao.dropTable(db, ifExists);
        ProvinceBeanDao.dropTable(db, ifExists);
        VideoUploadEntityDao.dropTable(db, ifExists);
        WelcomeImgEntityDao.dropTable(db, ifExists);
        WelcomeImgListEntityDao.dropTable(db, ifExists);
        WelcomeImgTimingEntityDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Every DAO registered here is also looked up by DaoSession; if one is left out,
        // DaoSession's daoConfigMap.get returns null and its clone call throws.
        registerDaoClass(AreaBeanDao.class);
        registerDaoClass(CityBeanDao.class);
        registerDaoClass(ProvinceBeanDao.class);
        registerDaoClass(VideoUploadEntityDao.class);
        registerDaoClass(WelcomeImgEntityDao.class);
        registerDaoClass(WelcomeImgListEntityDao.class);
        registerDaoClass(WelcomeImgTimingEntityDao.class);
    }

    public DaoSession newSession() {
        // Session scope caches loaded entities per session, so loading the same key twice in one
        // session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false because onCreate runs only for a fresh database, where no table
            // exists yet.
            createAllTables(db, false);
        }
    }
}
