/*
 * Holds the app's single greenDAO session, created lazily with double-checked locking on first
 * use, and forwards database seeding to AddressDbManager. Opening the writable database inside
 * getSession is the step that makes DbOpenHelper create or migrate the schema.
 */
package com.ss.android.evvidex.common.db

import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.entity.DaoMaster
import com.ss.android.evvidex.common.entity.DaoSession
import com.ss.android.evvidex.common.util.LogcatUtils

import org.greenrobot.greendao.database.Database

/**
 * 1、在DbOpenHelper处理数据库版本升级
 * 2、该类作为对外访问的单例
 * 3、AddressDbManager为处理sql addressBean相关信息的db
 * 4、VideoDbManager为处理sql videoUploadEntity相关信息的db
 */
object GreenDaoDBManager {
    /**
     * Volatile so that the unlocked null check in getSession sees a session written by another
     * thread.
     */
    @Volatile
    private var session: DaoSession? = null

    @JvmStatic
    fun getInstance(): GreenDaoDBManager {
        return GreenDaoDBManager
    }

    fun getSession(): DaoSession {
        if (session != null) {
            return session!!
        }
        val startTime = System.currentTimeMillis()

        synchronized(this) {
            // Another thread created the session while this one waited for the lock, so only the
            // wait time is logged.
            if (session != null) {
                // 同步等待
                LogcatUtils.e("getSession wait used time " + (System.currentTimeMillis() - startTime) + " ms");

            } else {
                val context = EvviDexApplication.instance()
                val helper = DbOpenHelper(context, DB_NAME)
                // This call may run onCreate, onUpgrade or onDowngrade before it returns.
                val db = helper.writableDatabase
                val daoMaster = DaoMaster(db)
                session = daoMaster.newSession()
                LogcatUtils.e("getSession used time " + (System.currentTimeMillis() - startTime) + " ms");
            }
        }

        return session!!
    }

    /**
     * 库初始执行sql
     */
    fun init(writableDb: Database?) {
        AddressDbManager.init(writableDb)
    }

    val TABLE_WELCOME = "welcome_images"
    val TABLE_PROVINCE = "t_province"
    val TABLE_CITY = "t_city"
    val TABLE_AREA = "t_area"

    val TABLE_PHOTO_BLOG = "photo_blog"
    val TABLE_PHOTO_BLOG_INFO = "photo_blog_info"

    //数据库名
    val DB_NAME = "evvidex.db"
}
