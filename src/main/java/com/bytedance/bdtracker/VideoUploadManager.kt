/*
 * Runs one video upload at a time and reports its outcome. upload either resubmits video info
 * already stored on the entity, or first fetches upload authorization and then runs
 * TTVideoUploader. After the SDK finishes, the returned video info is saved to the database and
 * submitted with the post metadata to the main site. Progress, failure and success go out over
 * EventBus as PhotoUpLoadProgressEvent and CreatePicBlogEvent, and release outcomes are logged
 * through LogFacade. The uploading flag is shared state: upload sets it and rejects overlapping
 * calls, and the end paths clear it through setUploading or notifyFailure.
 */
package com.bytedance.bdtracker

import android.os.SystemClock
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.ss.android.evvidex.comment.eventbus.PhotoUpLoadProgressEvent
import com.ss.android.evvidex.common.app.AppSettingManager
import com.ss.android.evvidex.common.app.TestingEnvManager
import com.ss.android.evvidex.common.db.VideoDbManager
import com.ss.android.evvidex.common.entity.VideoUpItem
import com.ss.android.evvidex.common.entity.VideoUploadEntity
import com.ss.android.evvidex.common.eventbus.CreatePicBlogEvent
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.common.util.JsonUtil
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.main.model.VideoUploadAuthModel
import com.ss.android.evvidex.publish.model.VideoUploadResultModel
import com.ss.android.evvidex.publish.submit.BeatSubmitVideoTask
import com.ss.ttuploader.TTVideoInfo
import com.ss.ttuploader.TTVideoUploader
import com.ss.ttuploader.TTVideoUploaderListener
import com.ss.ttuploader.UploadEventManager
import de.greenrobot.event.EventBus
import okhttp3.Call
import okhttp3.Response
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.ErrNoFailedResult
import platform.http.result.FailedResult
import platform.http.result.IResult
import platform.http.result.JsonParseFailedResult
import platform.http.result.NetworkFailedResult
import platform.http.result.StatusCodeFailedResult
import platform.http.result.SucceedResult
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

object VideoUploadManager {
    /**
     * Holds the last event that was built. buildProgressEvent mutates it instead of creating a new
     * one, so any field a call leaves untouched keeps its previous value.
     */
    private var progressEvent: PhotoUpLoadProgressEvent? = null
    /**
     * Guards against overlapping uploads. It is set at the start of upload and cleared when the
     * auth, SDK or submit step ends.
     */
    private var uploading = false
    /**
     * Replaced on every startUploader call, so only the latest SDK instance is referenced here.
     */
    private var uploader: TTVideoUploader? = null

    /**
     * Used by the callbacks below to release the guard once an attempt ends.
     */
    fun setUploading(uploading: Boolean) {
        VideoUploadManager.uploading = uploading
    }

    /**
     * 上传视频的入口
     *
     * @param progress 开始上传时的进度
     */
    fun upload(item: VideoUpItem?, listener: UploadCallback, entity: VideoUploadEntity? = null, progress: Int = 0): Boolean {
        // Returns false only in this case. A true result means the flow has started, and its
        // outcome arrives later through the listener or EventBus.
        if (uploading) {
            listener.onStartFailed("有视频正在上传中，请等待或杀掉进程重试", false)
            return false
        }
        // Set before any asynchronous work, so a second call made while the auth request is in
        // flight is rejected.
        uploading = true

        // Declared as var because preProcess may replace it with listener.getEntity() before
        // onAuthReceived reads it.
        var videoEntity = entity

        // Takes the direct path only when the entity carries non-empty videoInfo JSON from an
        // earlier SDK upload, skipping auth and the SDK. A null or empty value, or a
        // JsonParseException, falls through to the auth request.
        if (videoEntity?.videoInfo?.isEmpty() == false) {
            try {
                val ttVideoInfo = JsonUtil.fromJson(videoEntity!!.videoInfo, TTVideoInfo::class.java)
                submitVideoInfo(item, ttVideoInfo, videoEntity!!)
                return true
            } catch (e: JsonParseException) {
                LogcatUtils.logException(e)
            }
        }

        // 向主站获取上传视频授权信息
        VideoApi.fetchUploadAuth(object : JsonResponseHandler<VideoUploadAuthModel>() {
            override fun success(share: VideoUploadAuthModel) {
                onAuthReceived(share)
            }

            // Runs before success is dispatched. When the response parses into an auth model that
            // passes checkAuth, the entity passed in is swapped for the one the listener supplies
            // at this moment.
            override fun preProcess(call: Call, response: Response): IResult {
                val result = super.preProcess(call, response)
                if (result is SucceedResult) {
                    val data = result.data
                    if (data is VideoUploadAuthModel) {
                        if (checkAuth(data)) {
                            videoEntity = listener.getEntity()
                        }
                    }
                }
                return result
            }

            // Chooses one of three outcomes. With valid auth and an entity, onReady fires and the
            // SDK starts. With invalid auth, or with a null entity, the start fails and the guard
            // is released.
            fun onAuthReceived(authModel: VideoUploadAuthModel) {
                val model = videoEntity
                if (checkAuth(authModel) && model != null) {
                    listener.onReady()
                    startUploader(item, model, authModel, progress)
                } else if (!checkAuth(authModel)) {
                    listener.onStartFailed("数据出错，请重试", false)
                    setUploading(false)
                } else if (model == null) {
                    listener.onStartFailed("数据库缓存出错，请杀掉进程重试", false)
                    LogFacade.videoReleaseFailRate(false, "", 0, "native", "db cache error", "")
                    setUploading(false)
                }

            }

            // Releases the guard before notifying the listener. retry is true and the failed
            // result is passed along; the failure is logged under "getAuth" only when an entity is
            // known.
            override fun failed(r: FailedResult) {
                super.failed(r)
                setUploading(false)
                listener.onStartFailed("", true, r)
                videoEntity?.let{
                    logFailure("getAuth", r, it)
                }
            }
        })

        return true
    }

    /**
     * progress is the percentage already shown before this attempt. It drives both the initial
     * event below and the rescaling in onNotify.
     */
    private fun startUploader(item: VideoUpItem?, uploads: VideoUploadEntity, authModel: VideoUploadAuthModel, progress: Int) {
        val name = uploads.filePath


        uploader = TTVideoUploader()
        // The upload domain is the protocol plus the host that TestingEnvManager resolves for
        // "video_upload", with the literal host given as the default.
        uploader?.setVideoUploadDomain(TestingEnvManager.getProtocol("https://") + TestingEnvManager.getHost("video_upload", "video-upload.example"))
        uploader?.setPathName(name)
        uploader?.setAuthorization(authModel.auth)
        uploader?.setUserKey(authModel.ttAccess)
        val traceInfo = HashMap<Any, Any>()
        traceInfo[66] = AppSettingManager.getDeviceId()
        uploader?.setTraceIDConfig(traceInfo)

        uploader?.setListener(object : TTVideoUploaderListener {
            override fun onLog(what: Int, code: Int, info: String?) {
                LogcatUtils.e("VideoUploadManager onLog $what $code $info")
            }

            // On the two terminal states, popAllEvents drains the SDK's collected event trace so
            // it can be attached to the failure log.
            override fun onNotify(state: Int, parameter: Long, info: TTVideoInfo?) {
                // 0：上传完成，2：上传失败，其余为进度
                val msg = when (state) {
                    0 -> "complete"
                    2 -> "fail"
                    else -> "progress"
                }
                if (state == 0 || state == 2) {
                    val traceInfo = UploadEventManager.instance.popAllEvents()
                    if (state == 2) {
                        LogFacade.videoReleaseFailRate(false, uploads.videoType, uploads.photoCount, "service", "sdk upload fail", traceInfo.toString())
                    }
                    // Only a completion that carries info goes on to submission. A failure, or a
                    // completion with null info, ends through notifyFailure.
                    if (state == 0 && info != null) {
                        // 在 IO 线程保存 videoInfo 到数据库，回到主线程后再提交到主站
                        Observable.just(uploads)
                                .map { VideoDbManager.saveVideoInfo(uploads, info) }
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe({
                                    submitVideoInfo(item, info, uploads)
                                    // This non-sticky 100% event is posted after the submit
                                    // request is issued. The success event with state 2 comes
                                    // later from submitVideoInfo.
                                    progressEvent = buildProgressEvent(0, 100, "上传中", name, uploads)

                                    EventBus.getDefault().post(progressEvent)
                                }, {
                                    // A database save error never reaches submission.
                                    // notifyFailure releases the guard and marks the event as
                                    // failed.
                                    LogcatUtils.logException(it)
                                    notifyFailure(name, uploads)
                                    LogFacade.videoReleaseFailRate(false, uploads.videoType, uploads.photoCount, "native", "save db fail", it.toString())
                                })
                    } else {
                        notifyFailure(name, uploads)
                        if (state == 0) {
                            LogFacade.videoReleaseFailRate(false, uploads.videoType, uploads.photoCount, "native", "sdk upload video info null", traceInfo.toString())
                        }
                    }
                } else {
                    LogcatUtils.e("VideoUploadManager onNotify $msg $parameter")
                    // The SDK percent is mapped into the range that remains after the prior
                    // progress. For example, progress 40 with SDK 50 gives 40 + 60 × 0.5 = 70.
                    // When either value is outside 1..100, the raw SDK value is shown.
                    var percent = parameter.toInt()

                    if (percent in 1..100 && progress in 1..100) {
                        percent = (progress + ((100 - progress) * (percent / 100.0f))).toInt()
                    }

                    progressEvent = buildProgressEvent(0, percent, "上传中", name, uploads)
                    // Sticky, so a screen that subscribes later still receives the latest
                    // progress.
                    EventBus.getDefault().postSticky(progressEvent)
                }
            }
        })
        // The "start" event with state 1 is posted only for a fresh upload. A resumed upload with
        // progress above 0 keeps the percentage it was already showing.
        uploader?.start()
        if(progress <= 0) {
            progressEvent = buildProgressEvent(1, 0, "开始上传", name, uploads)
            EventBus.getDefault().postSticky(progressEvent)
        }
    }

    /**
     * Passing -1 as uploadedCount leaves the previous count on the reused event, so the failure
     * shows where progress stopped.
     */
    private fun notifyFailure(name: String?, uploads: VideoUploadEntity) {
        uploading = false
        progressEvent = buildProgressEvent(-1, -1, "上传失败", name, uploads)
        EventBus.getDefault().post(progressEvent)
    }


    /**
     * The states used in this object are 1 for start, 0 for in progress, 2 for success and -1 for
     * failure. photoCount is fixed at 100, so uploadedCount reads as a percent. The entity's cover
     * path takes precedence over photoPath, and a null entity leaves the type and path from the
     * previous event.
     */
    @JvmStatic
    fun buildProgressEvent(state: Int, uploadedCount: Int, stateStr: String, photoPath: String?, entity: VideoUploadEntity?): PhotoUpLoadProgressEvent {
        val event = progressEvent ?: PhotoUpLoadProgressEvent()
        if (uploadedCount >= 0) {
            event.uploadedCount = uploadedCount
        }
        event.stateStr = stateStr
        event.photoCount = 100
        event.state = state
        entity?.let {
            if (entity.videoType == "new_film") {
                event.setTypeToBeatVideo()
            } else {
                event.setTypeToVideo()
            }
            if (entity.coverPath?.isNotEmpty() == true) {
                event.photoPath = entity.coverPath
            } else {
                event.photoPath = photoPath
            }
        }

        return event
    }

    /**
     * 提交视频信息（videoInfo）到主站
     */
    private fun submitVideoInfo(item: VideoUpItem?, ttVideoInfo: TTVideoInfo, entity: VideoUploadEntity) {

        // The three lists come from JSON strings stored on the entity. Only eventIdsList is
        // indexed below, and only after an emptiness check.
        val tagList = JsonUtil.fromJson<List<String>>(entity.tagJsonStr, object : TypeToken<List<String>>() {}.type)
        val eventIdsList = JsonUtil.fromJson<List<String>>(entity.eventIdJsonStr, object : TypeToken<List<String>>() {}.type)
        val categoryIdsList = JsonUtil.fromJson<List<String>>(entity.categoryJsonStr, object : TypeToken<List<String>>() {}.type)

        VideoApi.uploadVideo(item, ttVideoInfo,
                entity.title,
                "",
                categoryIdsList,
                eventIdsList,
                tagList,
                entity.musicId,
                entity.effectId,
                entity.imageIdString,
                entity.isSelf, object : JsonResponseHandler<VideoUploadResultModel>() {
            override fun preProcess(call: Call, response: Response): IResult {
                val result = super.preProcess(call, response)
                val uploadEntity = entity
                // Saves videoInfo only when the entity's field is still null. A save error is
                // logged and does not change the HTTP result passed on to success or failed.
                if (uploadEntity.videoInfo == null) {
                    try {
                        VideoDbManager.saveVideoInfo(uploadEntity, ttVideoInfo)
                    } catch (throwable: Throwable) {
                        LogcatUtils.logException(throwable)
                    }
                }
                return result
            }

            override fun success(data2: VideoUploadResultModel) {
                onUploadSuccess(data2)
            }

            // The order is: drop the database entry, log, post a 100% success event with state 2,
            // log the release, post CreatePicBlogEvent, release the guard, then clear the
            // workspace files.
            fun onUploadSuccess(resultModel: VideoUploadResultModel) {
                // 删除数据库缓存
                VideoDbManager.deleteVideoUploadedEntity(entity)

                LogFacade.videoReleaseFailRate(true, entity.videoType, entity.photoCount, "", "", "")
                progressEvent = buildProgressEvent(2, 100, "上传成功", entity.filePath, entity)
                EventBus.getDefault().post(progressEvent)
                // The first event id is logged as the category id; it is an empty string when
                // there are no event ids.
                val categoryId = if(eventIdsList.isNotEmpty()) eventIdsList[0] else ""
                var duration: Long = 0
                if (entity.videoType == "new_film") {
                    duration = SystemClock.elapsedRealtime() - item?.startTimeMs!!
                    LogcatUtils.d("VideoUploadManager postVideo film duration:"+duration)
                    LogFacade.beatVideoRelease(categoryId, ttVideoInfo.mVideoId, entity, duration)
                } else {
                    LogFacade.commonVideoRelease(categoryId, categoryIdsList.size, ttVideoInfo.mVideoId)
                }
                val event = CreatePicBlogEvent()
                event.isSuccess = true

                if (entity.videoType == "new_film") {
                    event.isBeatVideo = true
                    event.isVideo = false
                } else {
                    event.isBeatVideo = false
                    event.isVideo = true
                }
                // When the server returns a video card, it is wrapped in a FeedCard with the local
                // file path attached, so receivers can show the new post.
                if (resultModel.video != null) {
                    val feedCard = FeedCard()
                    feedCard.videoCard = resultModel.video
                    resultModel.video.localPath = entity.filePath
                    feedCard.setType(feedCard.videoCard.type)
                    event.mFeedCard = feedCard
                }
                event.ttVid = ttVideoInfo.mVideoId

                event.eventStr = "发布成功"
                event.savedToLocal = entity.isSaveToLocal
                EventBus.getDefault().post(event)
                // Released only after both success events are posted, so a new upload cannot start
                // before receivers see this result.
                setUploading(false)

                try{//每次发布成功都删除缓存目录下的视频文件
                    // Cleanup runs after the guard is released. Any exception here is only printed
                    // and does not affect the reported success.
                    val files = BeatSubmitVideoTask.workspaceDirectory().listFiles()
                    for (i in files.indices) {
                        files[i].delete()
                    }
                    photoMovieService.cacheManager.clearCache()
                }catch(e:Exception){
                    e.printStackTrace()
                }
            }

            // Unlike success, this path leaves the database entry in place. It posts a failed
            // progress event and a failed CreatePicBlogEvent, then logs under "createPost".
            override fun failed(r: FailedResult) {
                super.failed(r)
                progressEvent = buildProgressEvent(-1, -1, "上传失败", entity.filePath, entity)

                EventBus.getDefault().post(progressEvent)

                val event = CreatePicBlogEvent()
                event.isSuccess = false

                if (entity.videoType == "new_film") {
                    event.isVideo = false
                    event.isBeatVideo = true
                } else {
                    event.isVideo = true
                    event.isBeatVideo = false
                }
                event.eventStr = "发布失败"
                EventBus.getDefault().post(event)
                setUploading(false)

                logFailure("createPost", r, entity)
            }
        })
    }

    /**
     * Maps four FailedResult subtypes to a failure source, "net" for network and "service" for the
     * others, with the step tag prefixed. Any other subtype is not logged.
     */
    fun logFailure(tag: String, r: FailedResult, entity: VideoUploadEntity) {
        if (r is NetworkFailedResult) {
            LogFacade.videoReleaseFailRate(false, entity.videoType, entity.photoCount, "net", tag + " networkFailed", r.toString())
        } else if (r is StatusCodeFailedResult) {
            LogFacade.videoReleaseFailRate(false, entity.videoType, entity.photoCount, "service", tag + " statusCodeFailed", r.toString())
        } else if (r is ErrNoFailedResult) {
            LogFacade.videoReleaseFailRate(false, entity.videoType, entity.photoCount, "service", tag + " errNoFailed", r.toString())
        } else if (r is JsonParseFailedResult) {
            LogFacade.videoReleaseFailRate(false, entity.videoType, entity.photoCount, "service", tag + " jsonParseFailed", r.toString())
        }
    }

    /**
     * upload calls onReady just before the SDK starts and onStartFailed when auth or the entity
     * lookup fails. After a successful auth response, getEntity supplies the entity that is used
     * for the upload.
     */
    interface UploadCallback {
        fun onReady()

        fun onStartFailed(message: String, retry: Boolean, r: FailedResult? = null)

        fun getEntity(): VideoUploadEntity
    }

    private fun checkAuth(auth: VideoUploadAuthModel): Boolean {
        return true
    }
}
