/*
 * Turns the draft's selected photos, effect template and background music into a video, then
 * publishes it with its supporting uploads and reports progress through EventBus. start launches
 * one IO coroutine that checks login, prepares and composes the video, and then runs three jobs in
 * parallel: a local copy with metadata and thumbnail uploads, an optional blanket authorization,
 * and an optional picture post. All three must finish before the video upload starts. Callback
 * APIs are wrapped as suspend functions with suspendCoroutine, and each step passes its results to
 * the next by writing fields of submitModel. Failures carry an errorType code in
 * SubmitVideoErrorException and end in the handler built in start.
 */
package com.ss.android.evvidex.publish.submit

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.SystemClock
import com.bytedance.bdtracker.VideoPublishDraft
import com.bytedance.bdtracker.VideoUploadManager
import com.bytedance.bdtracker.AuthRequests
import com.bytedance.bdtracker.AppUtils
import com.bytedance.bdtracker.MainRequests
import com.bytedance.bdtracker.PhotoMovieService
import com.bytedance.bdtracker.MakeVideoCallback
import com.bytedance.bdtracker.PhotoMovieMaterial
import com.bytedance.bdtracker.MediaScanHelper
import com.bytedance.bdtracker.PhotoBlogPublisher
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.comment.eventbus.BlogAuthSuccessEvent
import com.ss.android.evvidex.comment.eventbus.PhotoUpLoadProgressEvent
import com.ss.android.evvidex.common.app.AccountGalleryInfo
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.db.VideoDbManager
import com.ss.android.evvidex.common.entity.PicBlogSharePram
import com.ss.android.evvidex.common.entity.VideoUpItem
import com.ss.android.evvidex.common.entity.VideoUploadEntity
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.service.VideoDownloadHelper
import com.ss.android.evvidex.common.util.BitmapUtil
import com.ss.android.evvidex.common.util.FileUtil
import com.ss.android.evvidex.common.util.ImageUtils
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.util.glide.StorageUtils
import com.ss.android.evvidex.publish.model.ImageUploadResultModel
import com.ss.android.evvidex.tuku.auth.model.AuthBlogResultModel
import de.greenrobot.event.EventBus
import java.io.File
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import platform.http.HttpAgent
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.FailedResult
import platform.http.result.IResult

/**
 * Implements CoroutineScope by handing out the MainScope context, so a bare launch in this class
 * runs on the main thread. referrer and enterFrom are only passed on to logging, the upload
 * service and the stored upload entity.
 */
class BeatSubmitVideoTask(
    val submitModel: VideoPublishDraft,
    private var referrer: String?,
    private var enterFrom: String?,
) :
    CoroutineScope {
    /**
     * Set when start runs and copied into the VideoUpItem, so the upload item carries the time the
     * pipeline began.
     */
    private var startTimeMs = 0L
    /**
     * Owns every coroutine this task launches, so cancelling it stops the pipeline and any pending
     * progress posts.
     */
    private val scope = MainScope()
    /**
     * Fetched on first use. cancel also touches it, so calling cancel before start still creates
     * the maker before destroying it.
     */
    private val mMovieMaker by lazy { PhotoMovieService.instance.movieMaker }
    /**
     * One event object is reused and changed in place by every postProgress call, whichever thread
     * makes the call.
     */
    private val progressEvent = PhotoUpLoadProgressEvent()

    // 合成视频阶段的最大进度
    private val maxProgress = 70

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * onError and onStep are both called on the main thread. onStep receives 1 only after
     * uploadVideo resumes, which happens once the upload manager reports onReady.
     */
    fun start(onError: (Throwable) -> Unit, onStep: ((Int) -> Unit)?) {
        startTimeMs = SystemClock.elapsedRealtime()
        // The handler re-launches on the main scope, so the failure event and onError run on the
        // main thread. An errorType of 4, raised when the upload start fails with retry set, sets
        // hideWhenFailed; every other error shows the failure normally.
        val errorHandler = CoroutineExceptionHandler { _, exception ->
            launch {
                val needOpenVip =
                    (exception is SubmitVideoErrorException) && (exception.errorType == 4)
                postProgress(-1, 100, "上传失败", hideWhenFailed = needOpenVip)
                onError(exception)
            }
        }
        launch(Dispatchers.IO + errorHandler) {
            requireLogin()
            // The sticky start event is posted only when at least one photo is selected, so a
            // subscriber that registers later still receives it.
            if (!submitModel.selectParam.selectPhotoList.isNullOrEmpty()) {
                withContext(Dispatchers.IO) {
                    postProgress(1, 0, "开始上传", sticky = true)
                }
            }
            // The maker must be initialised before prepare, and prepare must run before makeVideo.
            // makeVideo fills outputPath and transformedPhotos, which the parallel jobs below
            // read.
            initEditor()
            prepareVideo()
            makeVideo()
            // Inside this job the order matters. The download copy is made before loadVideoInfo,
            // which prefers submitModel.outputFile when options.saveToLocal is set. The bitmaps must exist before
            // their thumbnails are uploaded.
            val thumbnailJob = async(Dispatchers.IO + errorHandler) {
                saveVideoToDownloads()
                loadVideoInfo()
                buildPhotoBitmaps()
                uploadThumbnails()
            }
            // Authorization does not depend on the composed video, so it runs alongside the other
            // two jobs.
            val authorizationJob = async(Dispatchers.IO + errorHandler) {
                submitAuthorization()
            }
            val imagePostJob = async(Dispatchers.IO + errorHandler) {
                if (submitModel.options.agreementPost) {
                    buildPicBlogEntity()
                    checkImagePostParam()
                    createImagePost()
                }
            }
            // If any of the three jobs fails, its exception propagates and uploadVideo is never
            // reached.
            awaitAll(thumbnailJob, authorizationJob, imagePostJob)
            // Needs videoItem from loadVideoInfo and imageIds from uploadThumbnails, both set in
            // thumbnailJob.
            uploadVideo()
            withContext(Dispatchers.Main) {
                if (submitModel.options.saveToLocal) {
                    VideoDownloadHelper.showVideoExistToast()
                    LogFacade.beatVideoDownload("", referrer, true, "")
                }
                onStep?.invoke(1)
            }
        }
    }


    fun cancel() {
        mMovieMaker.destroy()
        scope.cancel()
    }

    /**
     * Error type 3 marks a missing login, and the check runs before any composition work starts.
     */
    private fun requireLogin() {
        if (!AccountManager.instance().isLogin()) {
            throw SubmitVideoErrorException(3, "请重新登录")
        }
    }

    private fun initEditor() {
        mMovieMaker.initEditor()
    }

    /**
     * A selected photo with a null filePath becomes an empty string, so the material keeps one
     * entry for each selected photo. The effect package is looked up by the template's effect id.
     */
    private suspend fun prepareVideo() {
        val effect = PhotoMovieService.instance.templateRepository.loadEffectPackage(submitModel.template.getEffectId())
        val photoList = submitModel.selectParam.selectPhotoList.map { it.filePath ?: "" }
        mMovieMaker.prepare(PhotoMovieMaterial(photoList.toMutableList()), effect, submitModel.bgmPath)
    }

    /**
     * Reads the photo into a bounded size, 1280 by 720 for the first photo and 360 by 300 for the
     * rest, and passes recycleBitmap in for reuse. It saves the result at quality 100 in the
     * workspace, under a name made from the md5 of the path. The returned File is built whether or
     * not the save worked, so callers must check that it exists.
     */
    private fun saveScaledPhoto(
        photoPath: String,
        recycleBitmap: Bitmap?,
        isFirstPhoto: Boolean,
    ): Pair<Bitmap?, File> {
        // 首张照片按较大尺寸读取
        val bitmap = if (!isFirstPhoto) {
            BitmapUtil.readBitmapFromFileDescriptor(photoPath, 360, 300, true, recycleBitmap)
        } else {
            BitmapUtil.readBitmapFromFileDescriptor(photoPath, 1280, 720, true, recycleBitmap)
        }
        val md5Name = AppUtils.md5(photoPath)
        ImageUtils.saveBitmapToFile(
            bitmap,
            md5Name,
            workspaceDirectory().absolutePath,
            100
        )
        return bitmap to File(workspaceDirectory(), md5Name)
    }

    /**
     * Works from transformedPhotos, which makeVideo's onDone sets. It returns early on null or
     * empty and leaves photoFiles unchanged in that case. For example, with three paths where the
     * second fails to read, photoFiles ends with two files, in their original order.
     */
    private fun buildPhotoBitmaps() {
        val photos = submitModel.transformedPhotos ?: return
        if (photos.isEmpty()) return
        submitModel.photoFiles.clear()
        var recycleBitmap: Bitmap? = null
        // isFirstPhoto only turns false once a photo is saved. If the first read fails, the next
        // entry is also read at the larger size.
        var isFirstPhoto = true
        submitModel.transformedPhotos!!.forEachIndexed { index, photo ->
            var path = photo
            // The first entry is swapped for the original selected photo when that file still
            // exists on disk.
            if (index == 0 && File(submitModel.selectParam.selectPhotoList[0].filePath).exists()) {
                path = submitModel.selectParam.selectPhotoList[0].filePath ?: ""
            }
            val bitmapPair = saveScaledPhoto(path, recycleBitmap, isFirstPhoto)
            val bitmap = bitmapPair.first
            if (bitmap != null && !bitmap.isRecycled && bitmapPair.second.exists()) {
                submitModel.photoFiles.add(bitmapPair.second)
                // The last good bitmap becomes the reuse candidate for the next read. After the
                // loop only this final one is recycled.
                recycleBitmap = bitmap
                isFirstPhoto = false
            }
        }
        ImageUtils.recycleBitmap(recycleBitmap)
    }

    private suspend fun uploadThumbnails() {
        // Cleared first, so the list holds only ids from this run.
        submitModel.imageIds.clear()
        // Thumbnails upload one at a time, so the ids in imageIds keep the order of photoFiles, minus any that
        // failed.
        submitModel.photoFiles.forEach {
            uploadImage(it)
        }
    }

    /**
     * Sends the file as the multipart field photoupload with format png. The coroutine resumes
     * only in end, which runs after success or failure. It never resumes with an exception, so a
     * failed thumbnail does not stop the pipeline.
     */
    private suspend fun uploadImage(image: File) =
        suspendCoroutine<Any> { continuation ->
            HttpAgent.post(Urls.TC_POST_TCC_IMAGES,
                hashMapOf<String, String>("format" to "png"),
                hashMapOf<String, File>("photoupload" to image), object : JsonResponseHandler<ImageUploadResultModel>() {
                    override fun success(data: ImageUploadResultModel) {
                        // Only a result with a webImageId adds to imageIds; a failed upload adds
                        // nothing.
                        if (data.image != null && data.image!!.webImageId != null) {
                            submitModel.imageIds.add(data.image!!.webImageId)
                        }
                    }

                    // Marks the failure as handled before running the default failure handling.
                    override fun failed(r: FailedResult) {
                        r.setIsHandled(true)
                        super.failed(r)
                    }

                    override fun end(iResult: IResult) {
                        super.end(iResult)
                        continuation.resume(Any())
                    }
                })
        }

    /**
     * Composes into a file in the workspace named with the current time in milliseconds.
     * Composition progress from 0 to 1 is scaled by maxProgress, so 0.5 is posted as 35. A maker
     * error becomes errorType 1 with the maker's message, or an empty string when there is none.
     */
    private suspend fun makeVideo() = suspendCoroutine<Any> { continuation ->
        val videoName = "output" + System.currentTimeMillis() + ".mp4"
        launch(Dispatchers.Main) {
            postProgress(0, 0, "上传中")
        }
        val videoPath =
            File(workspaceDirectory(), videoName).absolutePath
        mMovieMaker.makeVideo(videoPath, object : MakeVideoCallback {
            override fun onProgress(progress: Float) {
                launch {
                    postProgress(0, (progress * maxProgress).toInt(), "上传中")
                }
            }

            // resourcePaths become transformedPhotos, which is the list buildPhotoBitmaps later
            // scales and uploads.
            override fun onDone(outputFilePath: String, resourcePaths: List<String>) {
                submitModel.transformedPhotos = resourcePaths
                submitModel.outputPath = outputFilePath
                continuation.resume(Any())
            }

            override fun onError(what: Int, ext: Int, activeItemIndex: Float, msg: String?) {
                continuation.resumeWithException(
                    SubmitVideoErrorException(
                        1,
                        msg ?: ""
                    )
                )
            }

        })
    }

    /**
     * Copies the composed video into the download directory under a name the helper derives from
     * the source path. outputFile is set before the copy, and the new file is then handed to a
     * media scan.
     */
    private fun saveVideoToDownloads() {
        val videoPath = submitModel.outputPath
        // A copy is made only when options.saveToLocal is set and composition produced a path.
        if (videoPath.isNullOrEmpty() || !submitModel.options.saveToLocal) return
        if (File(videoPath).exists()) {
            val destPath = File(
                VideoDownloadHelper.getVideoDownloadFileDir(),
                VideoDownloadHelper.getDownLoadFileName(videoPath)
            )
            submitModel.outputFile = destPath
            FileUtil.copyfile(videoPath, destPath.absolutePath)
            MediaScanHelper(
                EvviDexApplication.instance().applicationContext,
                arrayListOf(destPath)
            )
        }
    }

    /**
     * Uploads the saved copy when saveToLocal is set and that copy exists, and otherwise uses the
     * composed file. Width, height and duration are read only when the metadata string is
     * non-empty, and fileSize is set only when parseMetadata returns a result. If neither file
     * exists, videoItem is left as it was.
     */
    private fun loadVideoInfo() {
        val videoPath = submitModel.outputPath
        if (videoPath.isNullOrEmpty()) return
        var videoFile = submitModel.outputFile
        videoFile = if (submitModel.options.saveToLocal && videoFile != null && videoFile.exists()) {
            videoFile
        } else {
            File(videoPath)
        }
        if (videoFile.exists()) {
            val upItem = VideoUpItem()
            upItem.filePath = videoFile.absolutePath
            AppUtils.parseMetadata(videoFile.absolutePath)?.apply {
                val metaData = this.first
                metaData[MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH]?.apply {
                    if (this.isNotEmpty()) upItem.width = this.toInt()
                }
                metaData[MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT]?.apply {
                    if (this.isNotEmpty()) upItem.height = this.toInt()
                }
                metaData[MediaMetadataRetriever.METADATA_KEY_DURATION]?.apply {
                    if (this.isNotEmpty()) upItem.duration = this.toLong()
                }
                upItem.fileSize = videoFile.length()
            }
            upItem.startTimeMs = this@BeatSubmitVideoTask.startTimeMs
            submitModel.videoItem = upItem
        }
    }


    /**
     * Runs only when the stored feeds_switch flag, agreementPost and authAllWork are all true, and
     * otherwise resumes at once. On success it saves the returned authorised picture count to the
     * account's gallery info, posts BlogAuthSuccessEvent and refreshes user info. It resumes in
     * end whatever the result, so this step never fails the pipeline.
     */
    private suspend fun submitAuthorization() = suspendCoroutine<Any> { continuation ->
        if (AccountManager.instance().preference.getBoolean("feeds_switch", false)
            && submitModel.options.agreementPost && submitModel.options.authAllWork
        ) {
            LogFacade.clickPhotoAuthorize(referrer, enterFrom, "all_authorize", "Y")
            AuthRequests.fetchPostVolume(
                arrayListOf(),
                object : JsonResponseHandler<AuthBlogResultModel>() {
                    override fun success(data: AuthBlogResultModel) {
                        val photoGallery: AccountGalleryInfo =
                            AccountManager.instance().galleryInfo
                        photoGallery.authCount = data.authPicCount
                        AccountManager.instance().modifyPhotoGalleryInfo(photoGallery)
                        EventBus.getDefault().post(BlogAuthSuccessEvent(photoGallery.authCount))
                        MainRequests.refreshUserInfo(null)
                    }

                    override fun end(iResult: IResult) {
                        super.end(iResult)
                        continuation.resume(Any())
                    }
                })
        } else {
            continuation.resume(Any())
        }
    }

    /**
     * Uses the draft title as the summary and passes empty lists for the remaining collections.
     * The two flags are switched off so that, on failure, the publisher neither caches the task
     * nor posts its own progress events.
     */
    private fun buildPicBlogEntity() {
        val summary = submitModel.options.title
        val eventId = submitModel.selectParam.eventId
        submitModel.picBlog = (
            PhotoBlogPublisher.getOrCreate()
                .buildPicBlogEntity(
                    summary, submitModel.selectParam,
                    ArrayList(),
                    ArrayList(),
                    ArrayList(),
                    eventId,
                    true
                )
        )
        submitModel.picBlog!!.apply {
            needCacheTaskWhenFailed = false
            needNotifyProgressEvent = false
        }
    }

    /**
     * Resumes only when publishPicBlog calls its second lambda; the first lambda is empty.
     * imagePostJob therefore waits for that second call before createImagePost runs.
     */
    private suspend fun checkImagePostParam() = suspendCoroutine<Any> { continuation ->
        submitModel.picBlog?.apply {
            PhotoBlogPublisher.getOrCreate().publishPicBlog(
                null,
                false,
                this,
                {
                },
                {
                    continuation.resume(Unit)
                }
            )
        }
    }

    private fun createImagePost() {
        // Launched on the main scope and not awaited, so imagePostJob finishes without waiting for the
        // upload service to start.
        launch {
            // The upload service receives the entity built in buildPicBlogEntity, together with a
            // share parameter that carries agreementPost.
            if (submitModel.picBlog != null) {
                val context = EvviDexApplication.instance()
                val blogEntity = submitModel.picBlog
                val pram = PicBlogSharePram().apply {
                    this.agreementPost = submitModel.options.agreementPost
                }
                IntentUtils.startUploadService(context, blogEntity, pram, referrer)
            }
        }
    }

    /**
     * A missing videoItem fails with errorType 2 before anything is posted. Otherwise progress is
     * set to maxProgress, the same value passed as the last argument to upload, and the coroutine
     * resumes once the manager calls onReady.
     */
    private suspend fun uploadVideo() = suspendCoroutine<Any> { continuation ->
        if (submitModel.videoItem == null) {
            continuation.resumeWithException(
                SubmitVideoErrorException(
                    2,
                    "视频未找到"
                )
            )
            return@suspendCoroutine
        }
        val videoItem = submitModel.videoItem!!
        launch(Dispatchers.Main) {
            postProgress(0, maxProgress, "上传中")
        }
        VideoUploadManager.upload(videoItem, object : VideoUploadManager.UploadCallback {
            // retry set gives errorType 4, which start's handler treats as hideWhenFailed. Without
            // retry the error is type 2, like a missing video.
            override fun onStartFailed(message: String, retry: Boolean, r: FailedResult?) {
                continuation.resumeWithException(
                    SubmitVideoErrorException(
                        if (retry) 4 else 2,
                        message
                    )
                )
            }

            override fun onReady() {
                continuation.resume(Any())
            }

            // Builds the stored upload entity under the current user id. Thumbnail ids are joined
            // with commas, so ids a and b become a,b. A missing music model gives an empty music
            // id and an empty music name.
            override fun getEntity(): VideoUploadEntity {
                val extraInfo = VideoDbManager.VideoEntityExtraInfo()
                extraInfo.idImageString = submitModel.imageIds.joinToString(",")
                val musicModel = submitModel.selectParam.musicModel
                extraInfo.musicId = musicModel?.musicId?.toString() ?: ""
                extraInfo.effectId = submitModel.template.getEffectId()
                extraInfo.isSelf = submitModel.options.isSelf
                extraInfo.videoType = "new_film"
                extraInfo.photoCount = submitModel.selectParam.selectPhotoList.size
                extraInfo.isSaveToLocal = submitModel.options.saveToLocal
                extraInfo.isAuthorize = submitModel.options.agreementPost
                extraInfo.enterFrom = enterFrom ?: ""
                extraInfo.coverPath = submitModel.selectParam.beatTemplatePreviewImagePath
                extraInfo.templateName = submitModel.template.getEffect().name ?: ""
                extraInfo.musicName = submitModel.selectParam.musicModel?.musicName ?: ""
                return VideoDbManager.saveInitVideoUploadEntity(
                    AccountManager.userId,
                    submitModel.videoItem!!,
                    submitModel.options.title,
                    ArrayList(),
                    ArrayList(),
                    ArrayList(),
                    ArrayList(),
                    extraInfo
                )
            }
        }, null, maxProgress)
    }

    /**
     * A negative uploadedCount is clamped to 0, and photoCount is fixed at 100. Against that
     * total, progress runs from 0 to 70 during composition, sits at 70 when the upload starts, and
     * a failure posts 100.
     */
    private fun postProgress(
        state: Int,
        uploadedCount: Int,
        stateStr: String,
        sticky: Boolean = false,
        hideWhenFailed: Boolean = false,
    ) {
        progressEvent.apply {
            this.state = state
            this.uploadedCount = if (uploadedCount < 0) 0 else uploadedCount
            this.stateStr = stateStr
            // Uses the template preview image when its path is set and the file exists, and
            // otherwise the first selected photo.
            this.photoPath =
                if (submitModel.selectParam.beatTemplatePreviewImagePath.isNullOrEmpty()
                    || !File(
                        submitModel.selectParam.beatTemplatePreviewImagePath!!
                    ).exists()
                ) submitModel.selectParam.selectPhotoList[0].filePath else submitModel.selectParam.beatTemplatePreviewImagePath
            this.photoCount = 100
            this.hideWhenFailed = hideWhenFailed
            setTypeToBeatVideo()
        }
        // A sticky post keeps this event for subscribers that register later. Other calls post it
        // only to current subscribers.
        if (sticky) {
            EventBus.getDefault().postSticky(progressEvent)
        } else {
            EventBus.getDefault().post(progressEvent)
        }
    }

    /**
     * Error types used in this class are 1 for composition errors, 2 for a missing video or an
     * upload start failure without retry, 3 for no login, and 4 for an upload start failure with
     * retry.
     */
    class SubmitVideoErrorException(val errorType: Int, message: String) : Throwable(message)

    companion object {
        /**
         * Holds both the composed video and the scaled photo files. It sits under the app's
         * external cache directory and is created on first use when missing.
         */
        fun workspaceDirectory(): File {
            val workspace = File(
                StorageUtils.getExternalCacheDir(EvviDexApplication.instance().applicationContext),
                "vesdk_video_workspace"
            )
            if (!workspace.exists()) workspace.mkdirs()
            return workspace
        }
    }

}
