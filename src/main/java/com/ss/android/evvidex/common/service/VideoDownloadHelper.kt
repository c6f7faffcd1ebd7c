/*
 * Runs one video download at a time through a shared singleton, using DownLoadAsyncTask and a
 * listener built fresh for each call to startDownloadFile. The listener's callbacks update the
 * shared isLoading and mContentId fields and post progress and outcome events on EventBus.
 * Progress byte counts also go into an Rx subject whose subscription writes a log entry at most
 * once per second. On success the file's metadata is read asynchronously, and that check decides
 * whether the file is kept and media-scanned or deleted. cancelDownloadFile asks the current task
 * to cancel.
 */
package com.ss.android.evvidex.common.service

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import android.widget.Toast
import com.bytedance.bdtracker.AppUtils
import com.bytedance.bdtracker.MediaScanHelper
import com.bytedance.bdtracker.VideoDownloadLogger
import com.bytedance.bdtracker.VideoDownloadResult
import com.bytedance.bdtracker.VideoSaveOutcome
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.app.EvviDexAppContext
import com.ss.android.evvidex.common.eventbus.ProgressChangeEvent
import com.ss.android.evvidex.common.share.model.DownloadVideoEntry
import com.ss.android.evvidex.common.util.FileUtil
import de.greenrobot.event.EventBus
import platform.android.util.ToastUtils
import rx.Subscription
import rx.functions.Action1
import rx.subjects.PublishSubject
import java.io.File
import java.util.concurrent.TimeUnit

class VideoDownloadHelper private constructor() {

    /**
     * Replaced by a new task on every accepted start, so cancelDownloadFile only reaches the most
     * recent download.
     */
    private var mDownLoadAsyncTask: DownLoadAsyncTask? = null

    /**
     * The progress-log subscription for the current download; it is unsubscribed before a new
     * download starts and in the failure, cancel and rejected-metadata paths.
     */
    private var mSubscription: Subscription? = null

    /**
     * Receives the running byte total from onProgressUpdate; throttleFirst turns these values into
     * log entries.
     */
    private val mLogSubject = PublishSubject.create<Int>()

    /**
     * Starts as an empty string, so before the first download checkContentId("") returns true.
     */
    private var mContentId: String? = ""

    /**
     * Blocks any new start while it is true; it is cleared only in onSuccess, onFailed and
     * onCanceled.
     */
    var isLoading = false

    /**
     * Matches only the id of the latest accepted start, and nothing at all after onSuccess sets
     * the field to null.
     */
    fun checkContentId(contentId: String): Boolean {
        return mContentId == contentId
    }

    /* 开始下载视频 */
    fun startDownloadFile(
        url: String,
        saveName: String,
        contentId: String,
        saveDirName: String,
        shareEntryPosition: DownloadVideoEntry? = null
    ) {
        // An empty url or a running download returns without starting anything; only the busy case
        // shows a toast.
        if (TextUtils.isEmpty(url) || isLoading) {
            if (isLoading) {
                ToastUtils.show("视频正在下载中，请稍后再次下载～")
            }
            return
        }
        // The id is recorded before the save-path check, so a start rejected for a blank path
        // still replaces mContentId.
        mContentId = contentId
        // A blank saveDirName falls back to the camera or album path; if that path is null the
        // result is "", which the check below rejects.
        var saveDir = if (saveDirName.isBlank()) AppUtils.getCameraOrAlbumPath() ?: "" else saveDirName
        val file = File(saveDir, saveName)
        if (saveDir.isBlank()) {
            showToastDownPathIsNULL()
            return
        }

        // These locals are captured by the listener for this download: the size reported by
        // onStart, the running byte total, and the last percent posted. The last percent starts at
        // -1 so that 0% is still posted.
        var fileSize = 0
        var totalFileLength = 0
        var oldPercent = -1
        mDownLoadAsyncTask = DownLoadAsyncTask()
        // Dropping the previous subscription keeps log entries from earlier downloads out of this
        // one.
        mSubscription?.let {
            if (!it.isUnsubscribed) {
                it.unsubscribe()
            }
        }

        // throttleFirst forwards the first value in each one-second window. With updates at 0.1 s,
        // 0.5 s and 1.2 s, only the values at 0.1 s and 1.2 s are logged.
        mSubscription = mLogSubject.throttleFirst(1, TimeUnit.SECONDS)
            .subscribe(object : Action1<Int> {
                override fun call(integer: Int) {
                    VideoDownloadLogger.logDownloadStep(
                        "download_video_progress",
                        url,
                        file.absolutePath,
                        contentId = contentId,
                        filename = saveName,
                        fileDir = saveDirName,
                        fileSize = integer.toString()
                    )
                }
            })

        mDownLoadAsyncTask?.setFileDownLoadListener(object : DownLoadAsyncTask.FileDownLoadListener {
            override fun onStart(pFileSize: Int) {
                isLoading = true
                fileSize = pFileSize
                VideoDownloadLogger.logDownloadStep(
                    "download_video_start",
                    url,
                    file.absolutePath,
                    contentId = contentId,
                    filename = saveName,
                    fileDir = saveDirName,
                    fileSize = fileSize.toString()
                )
            }

            // Example with fileSize 2000: chunks of 500 and 30 give a total of 530 and post 26%. A
            // further chunk of 5 gives 535, still 26%, so the method returns early and that value
            // is never logged. A percent of 100 is not posted here, because onSuccess posts it.
            // When fileSize is 0 or less, no percent is posted and only the log value is pushed.
            override fun onProgressUpdate(incrementFileLength: Int) {
                totalFileLength += incrementFileLength
                if (fileSize > 0) {
                    // The multiply is done in Long because an Int product overflows. For example,
                    // 30,000,000 × 100 exceeds 2,147,483,647.
                    val percent = (totalFileLength.toLong() * 100 / fileSize).toInt()
                    if (percent <= oldPercent) {
                        return
                    }
                    oldPercent = percent
                    if (oldPercent < 100) {
                        EventBus.getDefault().post(ProgressChangeEvent(oldPercent, contentId, false))
                    }
                }
                mLogSubject.onNext(totalFileLength)
            }

            // Progress 100 is posted before the metadata check, so the UI can show completion even
            // when the file is later rejected and deleted.
            override fun onSuccess() {
                oldPercent = -1
                isLoading = false
                EventBus.getDefault().post(ProgressChangeEvent(100, contentId, false))
                VideoDownloadLogger.logDownloadStep(
                    "download_video_success",
                    url,
                    file.absolutePath,
                    contentId = contentId,
                    filename = saveName,
                    fileDir = saveDirName,
                    fileSize = totalFileLength.toString()
                )
                // A null metadata result deletes the file and reports failure, and it skips the
                // read_meta log entry below.
                AppUtils.loadMetadataAsync(file.absolutePath) {
                    if (it == null) {
                        file.delete()
                        ToastUtils.show("下载失败，请稍后重试")
                        if (shareEntryPosition != null) {
                            EventBus.getDefault().post(VideoSaveOutcome(shareEntryPosition, false, "下载失败"))
                        }
                        return@loadMetadataAsync
                    }
                    // The file is kept only when element 17 of the first component is "yes";
                    // otherwise it is deleted as a failed download.
                    if (it.first[17] == "yes") {
                        // The "already saved" toast appears only for downloads that are not tied
                        // to a share entry and whose path contains one of these gallery folder
                        // markers.
                        if (shareEntryPosition == null && (
                                    file.absolutePath.contains(Environment.DIRECTORY_DCIM) || file.absolutePath.contains("相册") ||
                                            file.absolutePath.contains("Camera") || file.absolutePath.contains("camera")
                                    )
                        ) {
                            showVideoExistToast()
                        }
                        // On versions before Android 10, a scan-file broadcast for the file's Uri
                        // is also sent, in addition to MediaScanHelper.
                        if (AppUtils.isBeforeAndroid10()) {
                            val scanIntent =
                                Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                            val contentUri =
                                Uri.fromFile(file)
                            scanIntent.data = contentUri
                            EvviDexApplication.instance().sendBroadcast(scanIntent)
                        }
                        MediaScanHelper(EvviDexAppContext.getContext(), arrayListOf(file))
                        if(shareEntryPosition != null) {
                            EventBus.getDefault().post(VideoDownloadResult(shareEntryPosition, file.absolutePath, true))
                        }
                    } else {
                        file.delete()
                        ToastUtils.show("下载失败，请稍后重试")
                        if (shareEntryPosition != null) {
                            EventBus.getDefault().post(VideoSaveOutcome(shareEntryPosition, false, "下载失败"))
                        }
                        cancelLogSubscription()
                    }
                    // Logged in both the kept and deleted branches, and includes the second
                    // metadata component.
                    VideoDownloadLogger.logDownloadStep(
                        "download_video_read_meta",
                        url,
                        file.absolutePath,
                        contentId = contentId,
                        filename = saveName,
                        fileDir = saveDirName,
                        fileSize = totalFileLength.toString(),
                        metadata = it.second.toString()
                    )
                }
                // Runs as soon as onSuccess returns, without waiting for the metadata callback.
                mContentId = null
            }

            // Progress 0 is posted so that listeners reset this content's progress display.
            override fun onFailed() {
                oldPercent = -1
                isLoading = false
                ToastUtils.showLowerCenter("视频下载失败，稍等再试试")
                if (shareEntryPosition != null) {
                    EventBus.getDefault().post(VideoSaveOutcome(shareEntryPosition, false, "下载失败"))
                }
                EventBus.getDefault().post(ProgressChangeEvent(0, contentId, false))
                VideoDownloadLogger.logDownloadStep(
                    "download_video_failed",
                    url,
                    file.absolutePath,
                    contentId = contentId,
                    filename = saveName,
                    fileDir = saveDirName,
                    fileSize = totalFileLength.toString()
                )
                cancelLogSubscription()

            }

            override fun onCanceled() {
                isLoading = false
                // The partial file is removed on cancel, whatever was already written.
                FileUtil.deleteFile(file.absolutePath)
                if (shareEntryPosition != null) {
                    EventBus.getDefault().post(VideoSaveOutcome(shareEntryPosition, false, "取消下载"))
                }
                VideoDownloadLogger.logDownloadStep(
                    "download_video_cancel",
                    url,
                    file.absolutePath,
                    contentId = contentId,
                    filename = saveName,
                    fileDir = saveDirName,
                    fileSize = totalFileLength.toString()
                )
                cancelLogSubscription()

            }
        })

        // isLoading is set here, before the task runs, so a second start made before onStart is
        // rejected.
        isLoading = true
        // The task receives the url and the target absolute path as its two parameters.
        mDownLoadAsyncTask?.execute(url, file.absolutePath)
    }

    private fun cancelLogSubscription() {
        mSubscription?.let {
            if (!it.isUnsubscribed) {
                it.unsubscribe()
            }
        }
    }

    /**
     * 停止下载
     */
    fun cancelDownloadFile() {
        // Does nothing if no download has been started yet.
        mDownLoadAsyncTask?.cancel(true)
    }

    companion object {

        /**
         * The only instance, because the constructor is private.
         */
        val instance = VideoDownloadHelper()

        @JvmStatic
        fun getDownLoadFileName(url: String): String {
            // The fallback name adds the current time, so the same url can produce different names
            // on different calls.
            var md5Name = AppUtils.md5(url)
            if (md5Name.isEmpty()) {
                md5Name = url.hashCode().toString() + System.currentTimeMillis().toString()
            }
            return "$md5Name.mp4"
        }


        @JvmStatic
        fun getVideoDownloadFileDir(): String? {
            // The camera directory is preferred; the image save directory is used only when the
            // camera directory is null.
            return AppUtils.getCameraDirPath() ?: AppUtils.getImageSaveDirPath(true)
        }

        @JvmStatic
        fun showToastDownloadPath(path: String) {
            // The first match wins. A vivo path containing both markers is reported as
            // "DCIM/Camera".
            val systemPath = when {
                path.contains("Camera") -> {
                    "DCIM/Camera"
                }
                Build.MANUFACTURER == "vivo" && path.contains("相机") -> {
                    "相机"
                }
                path.contains("DCIM/ExampleApp") -> {
                    "DCIM/ExampleApp"
                }
                else -> {
                    ""
                }
            }
            // Paths that match none of the markers show no toast.
            if (systemPath.isNotEmpty()) {
                ToastUtils.showLowerCenter("视频已保存至 $systemPath 文件夹")
            }
        }

        /**
         * The folder named in the message depends only on the manufacturer, not on the actual save
         * path.
         */
        fun showVideoExistToast() {
            ToastUtils.show(
                "视频已保存在文件管理-内部存储-" +
                        (if (Build.MANUFACTURER == "vivo") "相机" else "DCIM") +
                        "目录下，也可以到相册、图库等应用中查看",
                Toast.LENGTH_LONG
            )
        }

        @JvmStatic
        fun showToastDownPathIsNULL() {
            // Shown when no save directory could be resolved.
            ToastUtils.showLowerCenter("视频下载失败，请查看应用是否存储权限是否关闭\n如关闭，请打开存储权限")
        }
    }
}
