/*
 * Downloads a video card's file to local storage, or shares it to Douyin, on the main dispatcher.
 * Both public entry points reset a shared ShareState, then run one coroutine in order: an optional
 * Douyin install check, a storage permission request, and resolution of a local file path. If the
 * file is missing, a download-URL request starts a download tagged with an entry position. Its
 * result returns through the EventBus onEventMainThread handlers, which either share, toast or
 * fail. Every failure is rethrown as StateException inside a coroutine so that mErrorHandler
 * reports it through the current callback.
 */
package com.ss.android.evvidex.publish.func

import android.Manifest
import android.widget.RelativeLayout
import com.bytedance.bdtracker.SkyVideoDownloadController
import com.bytedance.bdtracker.VideoDownloadResult
import com.bytedance.bdtracker.VideoSaveOutcome
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.model.bean.VideoCard
import com.ss.android.evvidex.common.service.VideoDownloadHelper
import com.ss.android.evvidex.common.share.ShareUtils
import com.ss.android.evvidex.common.share.model.DownloadVideoEntry
import com.ss.android.evvidex.common.util.toActivity
import com.ss.android.evvidex.common.util.toPageRefer
import com.ss.android.evvidex.common.util.toPermissionDelegate
import de.greenrobot.event.EventBus
import java.io.File
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import platform.android.util.ToastUtils
import platform.http.HttpAgent
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.FailedResult

class VideoDownloadAndDouyinShareHelper : CoroutineScope {

    /**
     * Keeps register from running twice across repeated calls; release clears it so a later call
     * registers again.
     */
    private var eventRegistered: Boolean = false

    /**
     * Created on the first download and then reused, so it keeps the lifecycle, page name and
     * container from that first call.
     */
    private var shareTask : SkyVideoDownloadController? = null

    /**
     * Replaced at the start of every download or share call. The event handlers and mErrorHandler
     * read whichever state is current, so results of an earlier download reach the latest
     * callback.
     */
    private var shareState : ShareState = ShareState()

    private inner class ShareState {
        var lifecycle: PageLifecycle? = null

        var callback: ((Boolean, String) -> Unit)? = null

        // Set only by prepareDownloadFile; true means the download step is skipped.
        var fileExists: Boolean = false

        // Joined with fileDir both to build the shared path and to tell the controller where to
        // save the download.
        var fileName: String = ""

        var fileDir: String = ""

        // The endpoint queried for the real video URLs, not the video file itself.
        var downloadUrl: String = ""

        var hashTag: String = ""
    }

    /**
     * Each read builds a new SupervisorJob, so coroutines launched here share no parent job and
     * release cancels none of them.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + SupervisorJob() + mErrorHandler

    private val mErrorHandler: CoroutineExceptionHandler by lazy {
        object : CoroutineExceptionHandler,
            AbstractCoroutineContextElement(CoroutineExceptionHandler.Key) {
            /**
             * Receives every StateException thrown in this helper's coroutines, including the
             * deliberate throws used for reporting failures.
             */
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                val msg = exception.message ?: ""
                if (msg.isNotEmpty()) {
                    ToastUtils.show(msg)
                }
                // Invoked even when the message is empty, so callers can get (false, "").
                shareState.callback?.invoke(false, msg)
            }
        }
    }

    /**
     * Returns without doing anything, and without calling the callback, when the lifecycle has no
     * activity or page refer.
     */
    fun downloadVideo(lifecycle : PageLifecycle, video : VideoCard, downloadStateViewContainer: RelativeLayout, callback: ((Boolean, String) -> Unit)?) {
        lifecycle.toActivity()?.let {
            val refer = lifecycle.toPageRefer() ?: return
            if (!eventRegistered) {
                EventBus.getDefault().register(this)
                eventRegistered = true
            }
            shareState = ShareState()
            shareState.lifecycle = lifecycle
            shareState.callback = callback
            // Steps run in order; a StateException from prepareDownloadFile ends the coroutine
            // before any request is made.
            launch {
                checkPermission(lifecycle)
                prepareDownloadFile(video)
                if (!shareState.fileExists) {
                    // This entry position is what onEventMainThread matches to tell a plain
                    // download from a share.
                    requestDownloadUrl(lifecycle, refer.pageName, downloadStateViewContainer, video, "video_download_new_film")
                } else {
                    VideoDownloadHelper.showVideoExistToast()
                    callback?.invoke(true, "")
                }
            }
        }
    }


    fun shareVideo(lifecycle: PageLifecycle, video : VideoCard, downloadStateViewContainer: RelativeLayout?, hashTag : String, callback: ((Boolean, String) -> Unit)?) {
        lifecycle.toActivity()?.let { activity ->
            val refer = lifecycle.toPageRefer() ?: return
            if (!eventRegistered) {
                EventBus.getDefault().register(this)
                eventRegistered = true
            }
            shareState = ShareState()
            shareState.lifecycle = lifecycle
            shareState.hashTag = hashTag
            shareState.callback = callback
            launch {
                // Runs before the permission prompt, so a missing or outdated Douyin app fails
                // without asking for storage access.
                checkDouyinInstall(activity)
                checkPermission(lifecycle)
                prepareDownloadFile(video)
                if (!shareState.fileExists) {
                    requestDownloadUrl(lifecycle, refer.pageName, downloadStateViewContainer, video, "video_share_dy")
                } else {
                    // A file already on disk is shared at once, with no download or event
                    // round-trip.
                    shareDouyinVideo(activity, hashTag)
                }
            }
        }
    }

    /**
     * Results from any other entry position are ignored, so downloads started elsewhere in the app
     * never trigger this helper's callback.
     */
    fun onEventMainThread(result : VideoDownloadResult) {
        if (result.entry.entryPosition != "video_share_dy"
                && result.entry.entryPosition != "video_download_new_film") {
            return
        }
        if (result.isSuccess) {
            // After release clears the lifecycle, a success result does nothing.
            shareState.lifecycle?.toActivity()?.let { activity ->
                if (result.entry.entryPosition == "video_share_dy") {
                    shareDouyinVideo(activity, shareState.hashTag)
                } else {
                    VideoDownloadHelper.showVideoExistToast()
                    shareState.callback?.invoke(true, "")
                }

            }
        } else {
            // Throwing inside a launched coroutine routes the failure message to mErrorHandler and
            // then to the callback.
            launch(coroutineContext) {
                throw StateException("下载失败")
            }
        }
    }

    /**
     * Only failures are acted on here; the success path is handled by the VideoDownloadResult
     * handler.
     */
    fun onEventMainThread(result: VideoSaveOutcome) {
        if (result.entry.entryPosition != "video_share_dy"
                && result.entry.entryPosition != "video_download_new_film") {
            return
        }
        if (!result.isSuccess) {
            launch(coroutineContext) {
                throw StateException(result.reason)
            }
        }
    }

    private class StateException(reason: String): Throwable(reason)

    /**
     * Rebuilds the path from shareState rather than taking a file, so it must run after
     * prepareDownloadFile.
     */
    private fun shareDouyinVideo(activity : BaseActivity, hashTag: String) {
        val videoFile = File(shareState.fileDir, shareState.fileName)
        val videoPath = videoFile.absolutePath
        /**
         * The msg from a failed share is dropped; the callback gets the fixed failure text
         * instead.
         */
        ShareUtils.shareDouyinVideoAndCheck(activity, videoPath, hashTag) { success, msg ->
            if (success) {
                shareState.callback?.invoke(true, "")
            } else {
                launch(coroutineContext) {
                    throw StateException("分享失败")
                }
            }
        }
    }

    // Resumes once the permission request has been answered
    private suspend fun checkPermission(lifecycle: PageLifecycle) = suspendCoroutine<Any?> { continuation ->
        lifecycle.toPermissionDelegate()
                ?.doubleRequestPermission(lifecycle,
                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Resumes with whatever the delegate passes back; the value is not checked, so
                    // the flow continues after the answer either way.
                    continuation.resume(it)
                }
    }

    private fun checkDouyinInstall(activity: BaseActivity) {
        // The returned message becomes the error text shown by mErrorHandler.
        val (success, msg) = ShareUtils.checkDouyinInstallVersion(activity)
        if (!success) {
            throw StateException(msg)
        }
    }

    /**
     * For example, an existing card.localPath sets fileExists to true with that file's parent and
     * name. Otherwise the name comes from the download URL inside the helper's download directory,
     * and fileExists reflects whether that file is already there.
     */
    private fun prepareDownloadFile(card : VideoCard) {
        val downloadUrl = String.format(Urls.TC_NEW_FILM_VIDEO_DOWN_URL, card.author?.siteId, card.vid)
        shareState.downloadUrl = downloadUrl

        val localPath = card.localPath
        if (!localPath.isNullOrEmpty()) {
            val videoFile = File(localPath)
            if (videoFile.exists()) {
                shareState.fileExists = true
                shareState.fileDir = videoFile.parentFile.absolutePath
                shareState.fileName = videoFile.name
                return
            }
        }
        val downloadDir = VideoDownloadHelper.getVideoDownloadFileDir()
        // Thrown inside the launch block, so it ends the flow through mErrorHandler.
        if (downloadDir.isNullOrEmpty()) {
            throw StateException("未获取到下载位置")
        }
        val fileDirFile = File(downloadDir)
        if (!fileDirFile.exists()) {
            // Creates the directory so the controller can write the download into it.
            fileDirFile.mkdirs()
        }
        val fileName = VideoDownloadHelper.getDownLoadFileName(downloadUrl)
        val videoFile = File(downloadDir, fileName)
        shareState.fileExists = videoFile.exists()
        shareState.fileName = fileName
        shareState.fileDir = downloadDir
    }

    // Not resumed here; the download result arrives through onEventMainThread
    private suspend fun requestDownloadUrl(lifecycle: PageLifecycle, pageName : String, container: RelativeLayout?, card: VideoCard, entryPosition : String) = suspendCoroutine<Any?> {
        // Reused afterwards, so a later container argument is not applied.
        if (shareTask == null) {
            shareTask = SkyVideoDownloadController(lifecycle, pageName, container)
        }
        val controller = shareTask!!
        HttpAgent.get(shareState.downloadUrl, HashMap(), object : JsonResponseHandler<NewFilmDownloadUrlResult>() {
            override fun success(data: NewFilmDownloadUrlResult) {
                val entry = DownloadVideoEntry(entryPosition)
                // Prefers mainUrl and falls back to backupUrl only when mainUrl is null or empty.
                val downloadUrl = if (!data.mainUrl.isNullOrEmpty()) {
                    data.mainUrl
                } else {
                    data.backupUrl
                }
                // When both URLs are empty, startDownload is not called.
                if (!downloadUrl.isNullOrEmpty()) {
                    controller.startDownload(true, shareState.fileName, -1, downloadUrl, shareState.fileDir, entry)
                }
            }

            // A network or server error reaches mErrorHandler the same way as a failed download.
            override fun failed(r: FailedResult) {
                // A network or server error is reported with the same message as a failed
                // download.
                launch(coroutineContext) {
                    throw StateException("下载失败")
                }
            }

            // Binds the HTTP request to the lifecycle passed into this call.
            override fun lifecycle(): PageLifecycle? {
                return lifecycle
            }
        })
    }

    /**
     * Unregisters from EventBus and drops the page reference; shareTask and the callback stay in
     * place.
     */
    fun release() {
        EventBus.getDefault().unregister(this)
        eventRegistered = false
        shareState.lifecycle = null
    }
}
