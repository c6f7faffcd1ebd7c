/*
 * Builds and migrates the app's greenDAO schema. onCreate makes every entity table and then fills
 * the address tables through GreenDaoDBManager.init. onUpgrade applies version-gated steps.
 * onDowngrade drops every table and reruns onCreate, so a downgrade ends with a freshly created
 * and seeded database.
 */
package com.ss.android.evvidex.common.db

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.ss.android.evvidex.common.entity.AreaBeanDao
import com.ss.android.evvidex.common.entity.CityBeanDao
import com.ss.android.evvidex.common.entity.DaoMaster
import com.ss.android.evvidex.common.entity.ProvinceBeanDao
import com.ss.android.evvidex.common.entity.VideoUploadEntityDao
import com.ss.android.evvidex.common.entity.WelcomeImgEntityDao
import com.ss.android.evvidex.common.entity.WelcomeImgListEntityDao
import com.ss.android.evvidex.common.entity.WelcomeImgTimingEntityDao
import com.ss.android.evvidex.common.util.LogcatUtils

import org.greenrobot.greendao.database.Database
import org.greenrobot.greendao.database.StandardDatabase

/**
 * 此处做数据库版本升级使用
 */
class DbOpenHelper(context: Context, name: String) :
        DaoMaster.OpenHelper(context, name) {

    /**
     * Passed to createTable so that tables which already exist are left as they are instead of
     * causing an error.
     */
    private val ifNotExists = true

    /**
     * 数据库首次被创建，添加数据库创建的表和数据做处理
     */
    override fun onCreate(db: Database?) {
        // 创建表
        createAllTables(db, ifNotExists)
        // 添加数据
        GreenDaoDBManager.init(db)
        LogcatUtils.e("DbOpenHelper onCreate")
    }

    private fun createAllTables(db: Database?, ifNotExists: Boolean) {
        // All tables must exist before onCreate seeds the address tables.
        AreaBeanDao.createTable(db, ifNotExists)
        CityBeanDao.createTable(db, ifNotExists)
        ProvinceBeanDao.createTable(db, ifNotExists)
        WelcomeImgListEntityDao.createTable(db, ifNotExists)
        WelcomeImgEntityDao.createTable(db, ifNotExists)
        WelcomeImgTimingEntityDao.createTable(db, ifNotExists)
        VideoUploadEntityDao.createTable(db, ifNotExists)
    }

    /**
     * 更新表做处理
     */
    override fun onUpgrade(db: Database?, oldVersion: Int, newVersion: Int) {
        LogcatUtils.e("DbOpenHelper onUpgrade")
        //数据库表定义有更改时需要写迁移脚本，这里的脚本为假的迁移，只在表不存在时创建表，不能改变表结构
        if (oldVersion < 19) {
            WelcomeImgListEntityDao.createTable(db, true)
        }
        // 添加字段 evvidex_url VARCHAR NOT NULL DEFAULT ''
        if (oldVersion < 21 && db != null) {
            // Any failure of the ALTER is swallowed, so the later steps still run.
            try {
                db.execSQL("ALTER TABLE " + GreenDaoDBManager.TABLE_WELCOME + " ADD COLUMN evvidex_url VARCHAR NOT NULL DEFAULT ''")
            } catch (e: Exception) {
                // ignore
            }

        }
        // 删除 photo_blog 相关表
        if (oldVersion < 22) {
            val tsql = "drop table if exists " + GreenDaoDBManager.TABLE_PHOTO_BLOG
            val isql = "drop table if exists " + GreenDaoDBManager.TABLE_PHOTO_BLOG_INFO
            db?.execSQL(tsql)
            db?.execSQL(isql)
        }
        if (oldVersion < 26) {
            // Dropping before recreating resets this table to the current definition and loses its
            // stored rows.
            VideoUploadEntityDao.dropTable(db, true)
            VideoUploadEntityDao.createTable(db, true)
        }
    }

    /**
     * 降级处理，删除所有表
     */
    override fun onDowngrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        LogcatUtils.e("DbOpenHelper onDowngrade")
        var cursor: Cursor? = null
        if (db != null) {
            // sqlite_sequence is excluded because SQLite manages it and does not allow it to be
            // dropped.
            cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type ='table' AND name != 'sqlite_sequence'", null);
        }
        // Tables are dropped here and then recreated through onCreate.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (db != null) {
                    db.execSQL("DROP TABLE " + cursor.getString(0));
                }
            }
            cursor.close();
        }
        if (db != null) {
            // onDowngrade receives a plain SQLiteDatabase, so it is wrapped in greenDAO's
            // StandardDatabase to match the onCreate signature.
            onCreate(StandardDatabase(db))
        }
    }
}
