/*
 * Downloads an update APK in the background, shows its progress in one status-bar notification,
 * then installs it. startDownloadAPK first reuses a file already saved under the version's name if
 * APKUpdateHelper accepts it. Otherwise it clears the APK directory off the main thread, and only
 * then starts a DownLoadAsyncTask that writes to a temporary file. The task's listener turns byte
 * counts into percent updates. On success it checks the file, renames it to the versioned name,
 * installs it and swaps in a finish notification. The single instance from get() holds isLoading,
 * the task and the notification builder, so every caller sees the same download state.
 */
package com.ss.android.evvidex.common.service

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.app.AppStorageManager
import com.ss.android.evvidex.common.app.EvviDexAppContext
import com.ss.android.evvidex.common.util.FileUtil
import com.ss.android.evvidex.common.util.LogcatUtils
import java.io.File
import rx.android.schedulers.AndroidSchedulers
import rx.Observable
import rx.schedulers.Schedulers

class APKDownloadHelper private constructor(){

    /**
     * One notification ID serves the start, progress and finish notifications, so each notify
     * replaces the last and one cancel clears whichever is showing.
     */
    private val TYPE_DOWNLOAD_APK_ID = 9999

    /**
     * Kept from createStartNotification so updateNotification can change the same builder's
     * progress; while it is null, updateNotification does nothing.
     */
    private var mBuilder: NotificationCompat.Builder? = null
    private var notificationManager: NotificationManager? = null
    /**
     * This becomes true as soon as a download is requested, so it also blocks a second call
     * made before the task reports onStart.
     */
    var isLoading = false

    //任务线程
    private var mDownLoadAsyncTask: DownLoadAsyncTask? = null

    fun createStartNotification() {
        // Fetches the manager again and cancels any earlier notification under the same ID before
        // posting a fresh one at 0%.
        notificationManager = EvviDexApplication.instance().getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        notificationManager?.cancel(TYPE_DOWNLOAD_APK_ID)
        mBuilder = APKUpdateHelper.createNotification(EvviDexAppContext.getContext())
        notificationManager?.notify(TYPE_DOWNLOAD_APK_ID, mBuilder?.build())
    }

    fun updateNotification(oldPercent: Int) {
        mBuilder?.let { builder ->
            builder.setProgress(100, oldPercent, false)
            builder.setContentInfo("$oldPercent%")
            notificationManager?.notify(TYPE_DOWNLOAD_APK_ID, builder.build())
        }
    }

    fun createFinishNotification(downloadApkPath: String) {

        notificationManager = EvviDexApplication.instance().getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        notificationManager?.cancel(TYPE_DOWNLOAD_APK_ID)
        mBuilder = APKUpdateHelper.createFinishNotification(EvviDexAppContext.getContext())

        val intent = APKUpdateHelper.getInstallAPKIntent(downloadApkPath)
        // Tapping the finished notification opens the installer for the renamed file;
        // FLAG_UPDATE_CURRENT puts this intent's data into any matching pending intent that
        // already exists.
        val pendingIntent = PendingIntent.getActivity(EvviDexAppContext.getContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT)
        mBuilder?.setContentIntent(pendingIntent)
        notificationManager?.notify(TYPE_DOWNLOAD_APK_ID, mBuilder?.build())
    }

    fun cancelNotification() {
        notificationManager?.cancel(TYPE_DOWNLOAD_APK_ID)
    }


    fun startDownloadAPK(url: String, versionName: String) {

        // A second request is ignored while a download or the directory clean-up is running.
        if (isLoading) return

        //若最新版本已经下载过，则直接安装
        val dowloadPath = APKUpdateHelper.getApkDownloadPath(versionName)

        // Installs right away when the versioned file already exists and passes the package-name,
        // version and signature checks.
        if (APKUpdateHelper.checkDownloadApkFile(EvviDexApplication.instance(), dowloadPath)) {
            APKUpdateHelper.installApk(dowloadPath)
        } else {

            isLoading = true
            //删除已下载的文件夹
            get().deleteDownloadApkFile { startDownloadApkFile(url, dowloadPath) }
        }
    }

    private fun startDownloadApkFile(url: String, lastApkPath: String) {

        // The temporary name is built from the current time in milliseconds, so a partial file
        // never sits under the versioned name that startDownloadAPK checks.
        val apkDownloadPath = APKUpdateHelper.getApkDownloadPath(System.currentTimeMillis().toString())

        // The listener captures these locals, so each download call gets its own counters;
        // starting at -1 makes the first computed percent, even 0, count as progress.
        var oldPercent = -1
        var fileSize = 0
        var totalFileLength = 0
        val listener = object : DownLoadAsyncTask.FileDownLoadListener{
            override fun onStart(pFileSize: Int) {
                isLoading = true
                fileSize = pFileSize
                createStartNotification()
            }

            override fun onProgressUpdate(incrementFileLength: Int) {
                totalFileLength += incrementFileLength
                // When the reported size is 0 or less, no percent is computed and the notification
                // stays as posted.
                if (fileSize > 0) {
                    // With fileSize 2,000 and 1,500 bytes received so far, 1500*100/2000 = 75.
                    // Multiplying as Long keeps totals above about 21 million bytes from
                    // overflowing Int. Only rising percents below 100 reach the notification; at
                    // completion the finish notification takes over instead.
                    val newPercent = (totalFileLength.toLong() * 100 / fileSize).toInt()
                    if (newPercent > oldPercent) {
                        oldPercent = newPercent
                        if (oldPercent < 100) {
                            //没有下载完成，更新通知栏
                            updateNotification(oldPercent)
                        }
                    }
                }
            }

            override fun onSuccess() {
                oldPercent = -1
                isLoading = false
                // The downloaded file must pass the same checks as an earlier download before it
                // is moved to the versioned path.
                if (APKUpdateHelper.checkDownloadApkFile(EvviDexApplication.instance(), apkDownloadPath)) {
                    //apk文件下载完成
                    val apkFile = File(apkDownloadPath)
                    // Installs and posts the finish notification only after the rename succeeds,
                    // so a later startDownloadAPK call finds the file under its versioned name.
                    if (apkFile.exists() && apkFile.renameTo(File(lastApkPath))) {
                        //文件下载成功，重命名成功之后，安装apk
                        APKUpdateHelper.installApk(lastApkPath)

                        //下载完成创建一个下载完成的通知
                        createFinishNotification(lastApkPath)
                    }
                } else {
                    cancelNotification()
                }
            }

            override fun onFailed() {
                oldPercent = -1
                isLoading = false
                // The partial temporary file is removed so it cannot be mistaken for a finished
                // one.
                FileUtil.deleteFile(apkDownloadPath)
                cancelNotification()
            }

            override fun onCanceled() {
                isLoading = false
                FileUtil.deleteFile(apkDownloadPath)
                cancelNotification()
            }
        }

        mDownLoadAsyncTask = DownLoadAsyncTask()

        mDownLoadAsyncTask?.setFileDownLoadListener(listener)
        mDownLoadAsyncTask?.execute(url, apkDownloadPath)
    }

    /**
     * 取消下载任务
     */
    fun cancelDownloadFile() {
        // Asks the running task to stop and allows it to be interrupted; nothing is reset here, so
        // clean-up depends on the listener callbacks.
        mDownLoadAsyncTask?.cancel(true)
    }

    private fun deleteDownloadApkFile(callback: () -> Unit) {
        // Passes the APK directory to FileUtil.deleteFolderFile on an IO thread and runs the
        // callback on the main thread. An error skips the callback and clears isLoading, so a
        // later request is not blocked.
        Observable.just(AppStorageManager.getApkDownloadDir().absolutePath)
                .map{ FileUtil.deleteFolderFile(it, false)}
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            callback()
                        },
                        {
                            isLoading = false
                            LogcatUtils.logException(it)
                        },
                        {}) // empty completion callback
    }

    companion object {
        private var instance: APKDownloadHelper? = null

        fun get(): APKDownloadHelper {
            // Creates the single instance on first use; the private constructor leaves this the
            // only way to obtain one.
            if (instance == null) instance = APKDownloadHelper()
            return instance!!
        }
    }

}
