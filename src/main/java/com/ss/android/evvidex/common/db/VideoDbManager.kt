/*
 * Stores pending video uploads as greenDAO rows tied to a user. A record is inserted with status 1
 * when an upload starts and updated with the uploader's video info. It is deleted when the upload
 * is done or when its file is gone. getVideoUploadEntity picks the record to resume for the
 * signed-in user. Every call goes through GreenDaoDBManager.getSession, so the first call may open
 * and migrate the database.
 */
package com.ss.android.evvidex.common.db

import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.entity.VideoUpItem
import com.ss.android.evvidex.common.entity.VideoUploadEntity
import com.ss.android.evvidex.common.entity.VideoUploadEntityDao
import com.ss.android.evvidex.common.util.JsonUtil
import com.ss.ttuploader.TTVideoInfo

import java.io.File

/**
 * 视频缓存
 */
object VideoDbManager {
    /**
     * Fills a new entity, inserts it and returns the same object so callers can later pass it to
     * saveVideoInfo or deleteVideoUploadedEntity. Without extraInfo, every optional field gets an
     * empty string, false or 0, the same values a default VideoEntityExtraInfo holds. The four
     * lists are stored as JSON strings, and createTime and updateTime come from two separate clock
     * reads.
     */
    fun saveInitVideoUploadEntity(userId: String,
                                  videoUpItem: VideoUpItem,
                                  title: String,
                                  categories: List<String>,
                                  events: List<String>,
                                  eventIds: List<String>,
                                  commonTags: List<String>,
                                  extraInfo: VideoEntityExtraInfo? = null
    ): VideoUploadEntity {
        val videoUploadEntity = VideoUploadEntity()
        videoUploadEntity.userId = userId
        videoUploadEntity.title = title
        if (extraInfo != null) {
            videoUploadEntity.musicId = extraInfo.musicId
            videoUploadEntity.effectId = extraInfo.effectId
            videoUploadEntity.imageIdString = extraInfo.idImageString
            videoUploadEntity.isSelf = extraInfo.isSelf
            videoUploadEntity.videoType = extraInfo.videoType
            videoUploadEntity.photoCount = extraInfo.photoCount
            videoUploadEntity.isSaveToLocal = extraInfo.isSaveToLocal
            videoUploadEntity.isAuthorize = extraInfo.isAuthorize
            videoUploadEntity.enterFrom = extraInfo.enterFrom
            videoUploadEntity.coverPath = extraInfo.coverPath
            videoUploadEntity.musicName = extraInfo.musicName
            videoUploadEntity.templateName = extraInfo.templateName
        } else {
            videoUploadEntity.musicId = ""
            videoUploadEntity.effectId = ""
            videoUploadEntity.imageIdString = ""
            videoUploadEntity.isSelf = false
            videoUploadEntity.videoType = ""
            videoUploadEntity.photoCount = 0
            videoUploadEntity.isSaveToLocal = false
            videoUploadEntity.isAuthorize = false
            videoUploadEntity.enterFrom = ""
            videoUploadEntity.coverPath = ""
            videoUploadEntity.musicName = ""
            videoUploadEntity.templateName = ""
        }
        videoUploadEntity.tagJsonStr = JsonUtil.toJson(commonTags)
        videoUploadEntity.categoryJsonStr = JsonUtil.toJson(categories)
        videoUploadEntity.eventJsonStr = JsonUtil.toJson(events)
        videoUploadEntity.eventIdJsonStr = JsonUtil.toJson(eventIds)
        videoUploadEntity.filePath = videoUpItem.filePath
        // 1: 待上传
        videoUploadEntity.uploadStatus = 1
        videoUploadEntity.createTime = System.currentTimeMillis()
        videoUploadEntity.updateTime = System.currentTimeMillis()

        GreenDaoDBManager.getSession().videoUploadEntityDao.insert(videoUploadEntity)
        return videoUploadEntity
    }

    /**
     * Only the serialized videoInfo changes; updateTime is left as it was, so the record keeps its
     * place in getVideoUploadEntity's ordering.
     */
    fun saveVideoInfo(entity: VideoUploadEntity, videoInfo: TTVideoInfo) {
        entity.videoInfo = JsonUtil.toJson(videoInfo)
        GreenDaoDBManager.getSession().videoUploadEntityDao.updateInTx(entity)
    }

    fun deleteVideoUploadedEntity(entity: VideoUploadEntity) {
        GreenDaoDBManager.getSession().videoUploadEntityDao.delete(entity)
    }

    fun deleteCache() {
        GreenDaoDBManager.getSession().videoUploadEntityDao.deleteAll()
    }

    /**
     * 返回当前用户最近更新、未上传完成且视频文件仍存在的记录，文件已不存在的记录会被删除
     */
    fun getVideoUploadEntity(): VideoUploadEntity? {
        val userId = AccountManager.getUserId()
        // Without a signed-in user id, nothing is queried.
        if (userId == null || userId.isEmpty()) {
            return null
        }
        // 2: 已上传
        val list = GreenDaoDBManager.getSession().videoUploadEntityDao.queryBuilder().where(VideoUploadEntityDao.Properties.UserId.eq(userId), VideoUploadEntityDao.Properties.UploadStatus.notEq(2)).orderDesc(VideoUploadEntityDao.Properties.UpdateTime).list()
        for (videoUploadEntity in list) {
            val file = File(videoUploadEntity.filePath)
            if (file.exists()) {
                return videoUploadEntity
            }
            // A record whose file is missing is removed so it is not offered again; null is
            // returned once no record is left.
            deleteVideoUploadedEntity(videoUploadEntity)
        }
        return null
    }

    /**
     * 特殊类型视频的特定参数
     */
    class VideoEntityExtraInfo {
        var musicId = ""
        var effectId = ""
        var idImageString = ""
        var isSelf = false
        var videoType = ""
        var photoCount = 0
        var isSaveToLocal = false
        var isAuthorize = false
        var enterFrom = ""
        var coverPath = ""
        var templateName = ""
        var musicName = ""
    }
}
