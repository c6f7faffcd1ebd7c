/*
 * Supplies what the download helper needs to install an update: the versioned APK path, the
 * install intent and the two notification builders. checkDownloadApkFile decides whether a file on
 * disk may be installed. It reads the file as a package archive and compares it with the running
 * app: the package name must match, the versionCode must be strictly higher and the set of
 * signatures must match. A missing file, an unreadable archive or a failed lookup makes it return
 * false.
 */
package com.ss.android.evvidex.common.service

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider
import com.bytedance.bdtracker.AppUtils
import com.ss.android.evvidex.common.app.AppStorageManager
import com.ss.android.evvidex.common.app.EvviDexAppContext
import com.ss.android.evvidex.push.model.PushHandler
import java.io.File

object APKUpdateHelper {

    @JvmStatic
    fun getApkDownloadPath(versionName: String): String {
        // For example, "5.2.0" gives <apk dir>/evvidex_5.2.0.apk.
        return AppStorageManager.getApkDownloadDir().absolutePath + File.separator + "evvidex_${versionName}.apk"
    }

    @JvmStatic
    fun installApk(apkPath: String) {
        // The intent carries FLAG_ACTIVITY_NEW_TASK, which lets it start from the application
        // context rather than from an activity.
        val i = getInstallAPKIntent(apkPath)
        EvviDexAppContext.getContext().startActivity(i)
    }

    @JvmStatic
    fun getInstallAPKIntent(apkPath: String): Intent {
        val apkFile = File(apkPath)

        val intent = Intent(Intent.ACTION_VIEW)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val uri = FileProvider.getUriForFile(EvviDexAppContext.getContext(),
                    "com.ss.android.evvidex.fileProvider", apkFile)
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive")
        }

        return intent
    }

    @JvmStatic
    fun checkDownloadApkFile(context: Context, path: String): Boolean {
        return compare(getApkInfo(context, path.replace("file://", "")), context)
    }

    @JvmStatic
    fun createNotification(context: Context): NotificationCompat.Builder {

        PushHandler.createChannelIfNotExist(context, "tcpush", "消息通知")

        // Channel IDs apply only from Android 8.0; older versions use the constructor without one.
        val mBuilder: NotificationCompat.Builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationCompat.Builder(context, "tcpush")
        } else {
            NotificationCompat.Builder(context)
        }

        mBuilder.setSmallIcon(AppUtils.statusIconRes)
        mBuilder.setTicker("开始下载")
        mBuilder.setContentTitle(" 图虫下载中")
        mBuilder.setContentInfo("0%")
        mBuilder.setProgress(100, 0, false)
        mBuilder.priority = NotificationCompat.PRIORITY_LOW
        // Progress updates call notify again and again; alerting only once keeps them from
        // sounding or showing the ticker each time.
        mBuilder.setOnlyAlertOnce(true)
        mBuilder.setAutoCancel(false)
        mBuilder.setOngoing(false)

        val intent = Intent()
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, 0)
        mBuilder.setContentIntent(pendingIntent)

        return mBuilder
    }

    @JvmStatic
    fun createFinishNotification(context: Context): NotificationCompat.Builder {

        PushHandler.createChannelIfNotExist(context, "tcpush", "消息通知")
        // Always uses the channel constructor; NotificationCompat ignores the channel ID below
        // Android 8.0.
        val mBuilder = NotificationCompat.Builder(context, "tcpush")
        mBuilder.setSmallIcon(AppUtils.statusIconRes)
        mBuilder.setTicker("下载完成")
        mBuilder.setContentTitle("图虫新版本")
        mBuilder.setContentText("下载完成，点击安装")
        mBuilder.priority = NotificationCompat.PRIORITY_LOW
        mBuilder.setOnlyAlertOnce(true)
        // Tapping the notification dismisses it.
        mBuilder.setAutoCancel(true)
        mBuilder.setOngoing(false)

        return mBuilder
    }

    private fun getApkInfo(context: Context, path: String): PackageInfo? {
        // GET_SIGNATURES makes the returned info carry signatures for hasSameSignatures; the
        // result is null when the file is missing or is not a readable archive.
        return context.packageManager.getPackageArchiveInfo(path,
                PackageManager.GET_ACTIVITIES or PackageManager.GET_SIGNATURES)
    }

    private fun hasSameSignatures(apkInfo: PackageInfo, packageInfo: PackageInfo): Boolean {
        val apkSignatures = apkInfo.signatures ?: return false
        val installedSignatures = packageInfo.signatures ?: return false
        // An archive with no signatures never matches. Comparing as sets ignores order, so both
        // sides must hold the same distinct signatures.
        if (apkSignatures.isEmpty()) return false
        return apkSignatures.toSet() == installedSignatures.toSet()
    }

    private fun compare(apkInfo: PackageInfo?, context: Context): Boolean {
        if (apkInfo != null) {
            val packageName = context.packageName
            // 首先判断包名是否相同
            if (apkInfo.packageName == packageName) {
                try {
                    val packageInfo = context.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
                    // 不允许更新低版本
                    if (apkInfo.versionCode <= packageInfo.versionCode) {
                        return false
                    } else {
                        // 签名必须与当前安装的应用一致
                        return hasSameSignatures(apkInfo, packageInfo)
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }

            }
        }
        return false
    }

}
