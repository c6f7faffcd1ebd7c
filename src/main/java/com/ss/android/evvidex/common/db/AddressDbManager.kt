/*
 * Seeds and reads province, city and area rows. init runs SQL scripts bundled as app assets
 * against a database handed in while it is being created, splitting each script into statements at
 * lines ending in a semicolon. The query methods read through a DaoSession that instance() fetches
 * from GreenDaoDBManager, so instance() must be called before any of them.
 */
package com.ss.android.evvidex.common.db

import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.entity.AddressBean
import com.ss.android.evvidex.common.entity.AreaBeanDao
import com.ss.android.evvidex.common.entity.CityBeanDao
import com.ss.android.evvidex.common.entity.DaoSession

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

import org.greenrobot.greendao.database.Database

/**
 * 读取省市区街道信息的sql
 */
object AddressDbManager {

    /**
     * Set only by instance(); reading it earlier throws because it is lateinit.
     */
    lateinit var session : DaoSession

    @JvmStatic
    fun instance(): AddressDbManager {
        // Re-fetched on every call; GreenDaoDBManager hands back its cached session after the
        // first.
        session = GreenDaoDBManager.getSession()
        return AddressDbManager
    }

    fun getAllProvince(): List<AddressBean> {
        return session.provinceBeanDao.queryBuilder().list()
    }

    /**
     * Matches the given id against the Code column of the city table.
     */
    fun getCitiesWithProvinceId(provinceId: String): List<AddressBean>? {
        return session.cityBeanDao.queryBuilder().where(CityBeanDao.Properties.Code.eq(provinceId)).list()
    }

    fun getAreasWithCityId(cityId: String): List<AddressBean>? {
        return session.areaBeanDao.queryBuilder().where(AreaBeanDao.Properties.Code.eq(cityId)).list()
    }

    fun init(writableDb: Database?) {
        // A null database skips all seeding.
        writableDb?:return
        executeAssetsSQL(writableDb,"t_area.sql")
        executeAssetsSQL(writableDb,"t_city.sql")
        executeAssetsSQL(writableDb,"t_province.sql")
    }

    /**
     * 执行assets里面的sql文件
     */
    fun executeAssetsSQL(db: Database, schemaName: String) {
        var reader: BufferedReader? = null
        try {
            reader = BufferedReader(InputStreamReader(EvviDexApplication.instance().assets.open(schemaName)))
            var line: String?
            //一行一行的读，每读一行，判断该行是否读完一个完整的sql语句(分号结束)
            val buffer = StringBuffer("")
            line = reader.readLine()
            while (line != null) {
                // A statement may span several lines: lines are gathered until one ends with a
                // semicolon, so 'INSERT ...' followed by 'VALUES (1);' runs as one statement, with
                // the lines joined without any separator.
                if (line.trim().endsWith(";")) {
                    buffer.append(line.replace(";", ""))
                    //读完一条完整sql语句，立即执行
                    db.execSQL(buffer.toString())
                    buffer.delete(0, buffer.length)
                } else {
                    buffer.append(line)
                }
                line = reader.readLine()
            }
        } catch (ignored: IOException) {

        } finally {
            if (reader != null) {
                try {
                    reader.close()
                } catch (ignored: IOException) {

                }
            }
        }

    }
}
