package com.ss.android.evvidex.common.db

import com.bytedance.bdtracker.WelcomeImageDownloader
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.entity.WelcomeImgListEntity
import com.ss.android.evvidex.common.entity.WelcomeImgListEntityDao
import com.ss.android.evvidex.common.entity.WelcomeImgsResult
import java.io.File

/**
 * The welcome (splash) images: the server's list and showing times are stored as they come, and
 * joined into one row per showing, which remembers whether its image file was downloaded. Times
 * are in seconds since the epoch.
 */
class WelcomeImagesDbManager private constructor() {

    private val session get() = GreenDaoDBManager.getSession()

    private fun now(): Long = System.currentTimeMillis() / 1000

    /** The showings not over yet whose image still has to be downloaded. */
    fun getFlyingImages(): List<WelcomeImgListEntity> =
            session.welcomeImgListEntityDao.queryBuilder()
                    .where(WelcomeImgListEntityDao.Properties.EndTime.gt(now()),
                            WelcomeImgListEntityDao.Properties.Status.eq(WelcomeImgListEntity.STATUS_NOT_DOWNLOADED))
                    .list()

    /** Removes the showings that are over, with their image files. */
    fun deleteExpiredImages() {
        val dao = session.welcomeImgListEntityDao
        val time = now()
        val expired = dao.queryBuilder().where(WelcomeImgListEntityDao.Properties.EndTime.le(time)).list()
        val inUse = dao.queryBuilder().where(WelcomeImgListEntityDao.Properties.EndTime.gt(time)).list()
                .map { it.image_url }.toSet()
        for (entity in expired) {
            val url = entity.image_url
            if (!url.isNullOrEmpty() && url !in inUse) {
                File(WelcomeImageDownloader.buildCachePath(File(WELCOME_IMAGE_DOWNLOAD_PATH), url.hashCode().toString())).delete()
            }
        }
        dao.deleteInTx(expired)
    }

    /**
     * Stores the server's list in place of the old one. A showing whose image was already
     * downloaded keeps that state.
     */
    fun addAllWelcomeImages(result: WelcomeImgsResult) {
        val images = result.app ?: emptyList()
        val timings = result.app_timing ?: emptyList()
        val listDao = session.welcomeImgListEntityDao
        val downloaded = listDao.queryBuilder()
                .where(WelcomeImgListEntityDao.Properties.Status.eq(WelcomeImgListEntity.STATUS_DOWNLOADED))
                .list().map { it.vid to it.image_url }.toSet()
        session.runInTx {
            session.welcomeImgEntityDao.deleteAll()
            session.welcomeImgTimingEntityDao.deleteAll()
            listDao.deleteAll()
            images.forEach { it.id = null }
            timings.forEach { it.id = null }
            session.welcomeImgEntityDao.insertInTx(images)
            session.welcomeImgTimingEntityDao.insertInTx(timings)
            val rows = ArrayList<WelcomeImgListEntity>()
            for (timing in timings) {
                val image = images.firstOrNull { it.vid == timing.vid } ?: continue
                rows.add(WelcomeImgListEntity().apply {
                    vid = image.vid
                    image_url = image.image_url
                    evvidex_url = image.evvidex_url ?: ""
                    title = image.title ?: ""
                    author_name = image.author_name ?: ""
                    start_time = timing.start_time
                    end_time = timing.end_time
                    status = if ((vid to image_url) in downloaded) WelcomeImgListEntity.STATUS_DOWNLOADED
                    else WelcomeImgListEntity.STATUS_NOT_DOWNLOADED
                })
            }
            listDao.insertInTx(rows)
        }
    }

    /** Marks every showing of the image vid with status. */
    fun updateWelcomeImagesStatus(vid: String, status: Int) {
        val dao = session.welcomeImgListEntityDao
        val rows = dao.queryBuilder().where(WelcomeImgListEntityDao.Properties.Vid.eq(vid)).list()
        rows.forEach { it.status = status }
        dao.updateInTx(rows)
    }

    fun deleteWelcomeImagesAllData() {
        session.welcomeImgEntityDao.deleteAll()
        session.welcomeImgTimingEntityDao.deleteAll()
        session.welcomeImgListEntityDao.deleteAll()
    }

    companion object {
        private val instance by lazy { WelcomeImagesDbManager() }

        /** Where the welcome images are downloaded to. */
        val WELCOME_IMAGE_DOWNLOAD_PATH: String by lazy {
            File(EvviDexApplication.instance().filesDir, "welcome_images").absolutePath
        }

        @JvmStatic
        fun instance(): WelcomeImagesDbManager = instance
    }
}
