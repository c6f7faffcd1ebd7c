/*
 * Keeps app-wide helpers in one singleton: switches that other code sets and reads, a hand-kept
 * list of open activities, memory checks, storage paths, clipboard access, media metadata reading
 * and Android version checks. Activities enter the list through pushActivity and leave through
 * removeActivity. The lookup, count, top-page and finishing methods all walk that same list, which
 * is ordered by push time, so the last element is the newest page. getMemoryInfo measures the heap
 * against the device's memory classes, and freeMemoryIfExceed uses its needsFree result to finish
 * one older page from the list. loadMetadataAsync runs parseMetadata on a background task and
 * hands the result back through a callback.
 */
package com.bytedance.bdtracker

import android.app.Activity
import android.app.ActivityManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.wifi.WifiManager
import android.os.AsyncTask
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import android.util.SparseArray

import androidx.fragment.app.Fragment

import com.kedian.wei.R
import com.ss.android.pushmanager.client.MessageLogClientManager
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.app.AppSettingManager
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.app.SpipeData
import com.ss.android.evvidex.common.app.EvviDexAppContext
import com.ss.android.evvidex.common.applog.monitor.MonitorHelper
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.common.base.BaseFragment
import com.ss.android.evvidex.common.dialog.controller.BaseDialogFragment
import com.ss.android.evvidex.common.model.bean.Verification
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.common.util.glide.StorageUtils
import com.ss.android.evvidex.detail.controller.PicDetailActivity
import com.ss.android.evvidex.main.controller.MainActivity
import com.ss.android.evvidex.photomovie.controller.MusicSameAlbumListActivity
import com.ss.android.evvidex.publish.controller.FilterPhotoPagerActivity
import com.ss.android.evvidex.publish.controller.PhotoCreatePublishActivity
import com.ss.android.evvidex.publish.controller.PhotoEditActivity
import com.ss.android.evvidex.publish.controller.PhotoPublishStartActivity
import com.ss.android.evvidex.publish.view.manager.SelectMusicActivity
import com.ss.android.evvidex.splash.controller.SplashActivity
import com.umeng.analytics.MobclickAgent

import java.io.File
import java.security.MessageDigest
import java.util.Locale
import java.util.Random

import platform.android.util.ToastUtils
import platform.http.PageLifecycle

object AppUtils {

    /**
     * Set only by markMemoryWarning and never cleared in this object, so once true it stays true
     * for the life of the process.
     */
    private var memoryWarning: Boolean = false

    fun isMemoryWarning(): Boolean {
        return memoryWarning
    }

    /**
     * This switch and debugEnabled below have no effect inside this object; other code sets and
     * reads them.
     */
    private var loggingEnabled = false

    fun setLoggingEnabled(enabled: Boolean) {
        loggingEnabled = enabled
    }

    fun isLoggingEnabled(): Boolean {
        return loggingEnabled
    }

    private var debugEnabled = false

    fun setDebugEnabled(enabled: Boolean) {
        debugEnabled = enabled
    }

    fun isDebugEnabled(): Boolean {
        return debugEnabled
    }

    /**
     * Called when the system asks the app to trim memory; isMemoryWarning reads the flag.
     */
    @JvmStatic
    fun markMemoryWarning() {
        memoryWarning = true
    }

    @JvmStatic
    fun isBeforeOreo(): Boolean {
        // True below API 26.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O
    }

    @JvmStatic
    fun isOreoOrLater(): Boolean {
        return !isBeforeOreo()
    }

    /**
     * The notification's small icon, statusIconRes asked for as a function. Its JVM name differs
     * from the property's getter, which already takes getStatusIconRes.
     */
    @JvmStatic
    @JvmName("statusIconResOf")
    fun getStatusIconRes(): Int = statusIconRes

    /**
     * 内存信息
     */
    class MemoryInfo {
        /**
         * 是否需要释放内存
         */
        var needsFree: Boolean = false
        /**
         * Application 可用内存 (M)
         */
        var largeMemoryClass: Int = 0
        /**
         * Application 默认可用内存 (M)
         */
        var memoryClass: Long = 0
        /**
         * Application 剩余内存 (M)
         */
        var freeMemoryMb: Long = 0
    }

    /**
     * 对比内存使用情况
     */
    @JvmStatic
    fun getMemoryInfo(expectThreshold: Float): MemoryInfo {
        // A fresh MemoryInfo has needsFree false and every size at zero, so each early return
        // below tells the caller there is nothing to free.
        val info = MemoryInfo()

        val am = EvviDexApplication.instance().getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return info
        val largeMemoryClass = am.largeMemoryClass
        if (largeMemoryClass <= 0) return info
        var memoryClass = am.memoryClass.toLong()
        if (memoryClass <= 0L) return info

        val runtime = Runtime.getRuntime() ?: return info
        // totalMemory is the heap the process has claimed so far, in bytes, not the part of it in
        // use.
        val total = runtime.totalMemory()
        // Whenever the default class is not above the large class, the budget becomes 75% of the
        // large class. For example, memoryClass 192 with largeMemoryClass 512 gives a budget of
        // 384.
        if (memoryClass == largeMemoryClass.toLong() || memoryClass < largeMemoryClass) {
            val result: Double = largeMemoryClass * 0.75
            memoryClass = result.toLong()
        }
        // Bytes in one megabyte, used to scale the memory classes, which are given in megabytes.
        val c = 1024L * 1024
        // Room left below the large class, in bytes. For example, a large class of 512 MB with 300
        // MB claimed leaves 212 MB.
        val remainMemory = largeMemoryClass * c - total
        // Both parts must hold. With a budget of 384 and a threshold of 0.8 the limit is 307.2 MB,
        // so 320 MB claimed gives true. A budget of 100 MB or less never asks for memory to be
        // freed.
        val needsFree = total > memoryClass * c * expectThreshold && memoryClass > 100

        if (needsFree) {
            // doNothing has an empty body, so this branch has no effect.
            doNothing()
        }

        info.needsFree = needsFree
        info.largeMemoryClass = largeMemoryClass
        info.memoryClass = memoryClass
        // Integer division drops any partial megabyte.
        info.freeMemoryMb = remainMemory / c

        return info
    }

    /**
     * 检测到内存超过预设值时主动结束一个页面以释放内存
     *
     * @param expectThreshold 期望内存使用量上限
     */
    @JvmStatic
    fun freeMemoryIfExceed(expectThreshold: Float) {
        val memoryInfo = getMemoryInfo(expectThreshold)
        if (!memoryInfo.needsFree) {
            return
        }
        // Stopping two short of the end keeps the top page and the page under it. With two or
        // fewer activities the count is zero or negative, and the loop does not run.
        val length = activityStack.size - 2
        // Scans from the oldest page up. At most one page is finished: the oldest one that is not
        // a protected type. The finished page stays in the list until removeActivity is called for
        // it.
        for (i in 0 until length) {
            val ac = activityStack[i]
            when (ac) {
                is MainActivity, is PhotoPublishStartActivity, is PhotoCreatePublishActivity,
                is PhotoEditActivity, is FilterPhotoPagerActivity, is SelectMusicActivity -> {
                    // 保留不销毁
                }
                else -> {
                    ac.finish()
                    LogcatUtils.e("freeMemoryIfExceed " + ac.javaClass.simpleName)
                    break
                }
            }
        }
    }

    /**
     * Returns the MD5 of the UTF-8 bytes as 32 lowercase hex characters. Returns "" for null or
     * empty input, or if anything throws.
     */
    fun md5(string: String): String {
        if (TextUtils.isEmpty(string)) {
            return ""
        }
        try {
            val md5 = MessageDigest.getInstance("MD5")
            val bs = md5.digest(string.toByteArray(Charsets.UTF_8))
            var result = ""
            val len = bs.size
            for (i in 0 until len) {
                // Masking turns the signed byte into 0..255, so byte -1 becomes "ff". A byte of 10
                // gives "a", which is padded to "0a" so that every byte takes two characters.
                var tmp = Integer.toHexString(0xFF and bs[i].toInt())
                if (tmp.length == 1) {
                    tmp = "0$tmp"
                }
                result += tmp
            }
            return result
        } catch (e: Throwable) {
            e.printStackTrace()
            return ""
        }
    }

    @JvmStatic
    fun getMacAddress(context: Context): String {
        try {
            val service = context.applicationContext.getSystemService(Context.WIFI_SERVICE)
            (service as? WifiManager)?.let {
                val info = it.connectionInfo
                if (info != null) {
                    return info.macAddress ?: ""
                }
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
        return ""
    }

    private val appName = "evvidex"

    /**
     * Ordered oldest first and read and changed with no locking. Nothing in this object removes
     * finished pages; only removeActivity does.
     */
    private val activityStack = ArrayList<Activity>()

    @JvmStatic
    fun pushActivity(ac: Activity) {
        // Duplicates are allowed, so pushing the same activity twice adds two entries.
        activityStack.add(ac)
    }

    @JvmStatic
    fun <T> findActivity(activityClass: Class<T>): T? {
        activityStack.let {
            for (ac in it) {
                if (activityClass.isAssignableFrom(ac.javaClass)) {
                    return ac as? T
                }
            }
        }
        return null
    }

    /**
     * 获取 PageLifecycle 对应的 Activity 在堆栈中的下标
     */
    @JvmStatic
    fun getActivityIndex(pl: PageLifecycle): Int {
        // Returns -1 when the page's activity is not in the list, the fragment has no activity, or
        // the page is none of these three types.
        return if (pl is Activity) {
            activityStack.indexOf(pl)
        } else if (pl is BaseFragment) {
            val activity = pl.activity ?: return -1
            activityStack.indexOf(activity)
        } else if (pl is BaseDialogFragment) {
            val activity = pl.activity ?: return -1
            activityStack.indexOf(activity)
        } else {
            -1
        }
    }

    /**
     * Activity 堆长度
     */
    @JvmStatic
    fun getActivityCount(): Int {
        return activityStack.size
    }

    /**
     * PageLifecycle 对应的 Activity 是否位于栈顶的下一层
     */
    @JvmStatic
    fun isSecondToTop(pl: PageLifecycle): Boolean {
        // With five entries, index 3 gives true. The index >= 1 check rules out the bottom page of
        // a two-entry list.
        val index = getActivityIndex(pl)
        return index >= 1 && index == getActivityCount() - 2
    }

    @JvmStatic
    fun getTopActivity(): Activity? {
        val size = activityStack.size
        if (size > 0) {
            // The last element is the most recently pushed page.
            return activityStack[size - 1]
        }
        return null
    }

    @JvmStatic
    fun removeActivity(ac: Activity?) {
        ac?.let {
            // Removes only the first occurrence of a duplicated entry.
            activityStack.remove(it)
        }
    }

    @JvmStatic
    fun exitApp() {
        // Order: first read counts are sent, then every listed page is finished, then the message
        // log client is ended and analytics is told of the shutdown. Pages stay in the list, the
        // process is not ended here, and an exception skips all remaining steps.
        try {
            MonitorHelper.instance().sendPostReadCount()
            for (ac in activityStack) {
                ac.finish()
            }
            val context = EvviDexApplication.instance()
            MessageLogClientManager.end(context)
            // 统计
            MobclickAgent.onKillProcess(context)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 结束除启动页外的所有页面
     */
    @JvmStatic
    fun finishAllExceptSplash() {
        // Pages already finishing or destroyed are skipped. Splash pages are kept in every case.
        for (ac in activityStack) {
            when (ac) {
                is SplashActivity -> {
                }
                else -> {
                    if (!ac.isFinishing && !ac.isDestroyed) {
                        ac.finish()
                    }
                }
            }
        }
    }

    /**
     * 结束多余的图片详情页，只保留最近的两个
     */
    @JvmStatic
    fun clearRepeatPicDetails() {
        // Walks from the newest page down and counts only live detail pages. The two newest are
        // kept and every older one is finished; with four live detail pages, the two oldest are
        // finished.
        var count = 0
        for (i in activityStack.size - 1 downTo 0) {
            val ac = activityStack[i]
            if (ac is PicDetailActivity) {
                if (!ac.isFinishing && !ac.isDestroyed) {
                    if (++count > 2) {
                        ac.finish()
                        LogcatUtils.i("clearRepeatPicDetailActivity in EvvidexMethod")
                    }
                }
            }
        }
    }

    /**
     * 结束重复开启的页面
     */
    @JvmStatic
    fun finishExtraInstances(maxInstance : Int, rmActivity: Activity) {
        // Matches the exact class, so subclasses are not counted. A maxInstance of 0 finishes
        // every live instance, including rmActivity itself when it is live.
        var count = 0
        for (i in activityStack.size - 1 downTo 0) {
            val ac = activityStack[i]
            if (ac.javaClass == rmActivity.javaClass) {
                if (!ac.isFinishing && !ac.isDestroyed) {
                    if (++count > maxInstance) {
                        ac.finish()
                    }
                }
            }
        }
    }

    @JvmStatic
    fun getMemoryCategoryLevel() : Int {
        // Returns 5 on API 26 and later or in the high category, 4 for the mid or low category, 3
        // for the trim category, and 5 otherwise. A pre-Oreo device in the mid category gets 4.
        return if (isOreoOrLater() || AppSettingManager.isHighMemoryCategory()) {
            5
        } else if (AppSettingManager.isMidMemoryCategory() || AppSettingManager.isLowMemoryCategory()) {
            4
        } else if (AppSettingManager.isTrimMemoryCategory()) {
            3
        } else {
            5
        }
    }

    /**
     * 相同音乐的音乐图博列表缓存
     */
    @JvmStatic
    fun clearMusicAlbumCache() {
        // Any live MusicSameAlbumListActivity in the list returns early, so the cache is cleared
        // only when no such page remains open.
        for (ac in activityStack) {
            if (ac is MusicSameAlbumListActivity) {
                if (!ac.isFinishing && !ac.isDestroyed) {
                    return
                }
            }
        }
        SpipeData.instance().clearMusicAlbumData()
        LogcatUtils.i("删除相同音乐的音乐图博缓存")
    }

    /**
     * 获取缓存文件路径
     */
    @JvmStatic
    fun getIndividualCachePath(): String = StorageUtils.getIndividualCacheDirectory(EvviDexApplication.instance()).absolutePath

    /**
     * Makes the same call as getIndividualCachePath and returns the same path.
     */
    @JvmStatic
    fun getDefaultCachePath(): String = StorageUtils.getIndividualCacheDirectory(EvviDexApplication.instance()).absolutePath

    @JvmStatic
    fun getFilterCachePath(): String = StorageUtils.getIndividualCacheDirectory(EvviDexApplication.instance(), "filter").absolutePath

    @JvmStatic
    fun getUploadDirPath() : String {
        // Prefers the external cache folder and falls back to the app's internal cache folder when
        // StorageUtils returns null.
        var dir = StorageUtils.getExternalCacheDir(EvviDexApplication.instance())
        val app = EvviDexApplication.instance()
        val cacheDir : File
        val cachePath = dir

        if (cachePath == null) {
            cacheDir = app.cacheDir
        } else {
            cacheDir = cachePath
        }

        // 创建 upload 目录
        dir = File(cacheDir, "upload")
        // A plain file named upload that is in the way is deleted and a folder made in its place.
        // The mkdirs result is ignored, so the returned path may not exist.
        if (!dir.exists()) {
            dir.mkdirs()
        } else if (!dir.isDirectory) {
            dir.deleteRecursively()
            dir.mkdirs()
        }
        return dir.absolutePath
    }

    /**
     * 相机目录路径
     */
    @JvmStatic
    fun getCameraDirPath(): String? {
        // On vivo devices, a folder named 相机 at the storage root wins when it already exists.
        if (Build.MANUFACTURER == "vivo") {
            val dir = File(Environment.getExternalStorageDirectory(), "相机")
            if (dir.exists()) {
                return dir.absolutePath
            }
        }
        // The DCIM/Camera folder is only looked up here, never created.
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + "Camera")
        // True when the folder is missing, which makes the method return null.
        val exist = !dir.exists()
        return if (exist) {
            null
        } else dir.absolutePath
    }

    @JvmStatic
    fun getCameraOrAlbumPath(): String? {
        // Falls back to the app's DCIM folder with local set to true, so this can still return
        // null.
        var path = getCameraDirPath()
        if (path != null) {
            return path
        }
        path = getImageSaveDirPath(true)
        return path
    }

    /**
     * 图博 DCIM 目录路径
     *
     * @param local 为 true 时无法创建 DCIM 目录则返回 null，否则改用缓存目录
     */
    @JvmStatic
    fun getImageSaveDirPath(local: Boolean): String? {
        // mkdir creates only the last level, so it fails when DCIM itself is missing.
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + "图虫")
        if (!dir.exists() && !dir.mkdir()) {
            if (local) {
                return null
            } else {
                return StorageUtils.getIndividualCacheDirectory(EvviDexApplication.instance(),
                        "large_image_file").absolutePath
            }
        }
        return dir.absolutePath
    }

    /**
     * Builds the path by appending to the individual cache path, so it can differ from
     * getLargeImageCachePath, which asks StorageUtils for the subfolder.
     */
    @JvmStatic
    fun getLargeImageDirPath(): String = getIndividualCachePath() + File.separator + "large_image"

    @JvmStatic
    fun getLargeImageCachePath(): String = StorageUtils.getIndividualCacheDirectory(EvviDexApplication.instance(), "large_image").absolutePath

    @JvmStatic
    @JvmOverloads
    fun copyToClipboard(text: String?, toast: Boolean = true) {
        // Null text does nothing and shows no toast. An empty string is still copied.
        if (text == null) {
            return
        }

        (EvviDexApplication.instance().getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)?.let {
            it.setPrimaryClip(ClipData.newPlainText("text", text))
            if (toast) {
                ToastUtils.show("已复制")
            }
        }
    }

    /**
     * Returns the text of the first clip item. Returns "" when there is no clipboard service, no
     * clip, no items, an item without text, or an error, so every path here gives a non-null
     * value.
     */
    fun getClipboardText(): String? {
        val clipboard = EvviDexApplication.instance().getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        clipboard?.let {
            try {
                val clip = it.primaryClip
                if (clip != null && clip.itemCount > 0) {
                    return clip.getItemAt(0)?.text?.toString() ?: ""
                }
            } catch (e: Throwable) {
                LogcatUtils.logException(e)
            }
        }
        return ""
    }

    /**
     * The same as toBaseActivity(this), for callers that use it on the page.
     */
    @JvmName("pageToBaseActivity")
    fun PageLifecycle?.toBaseActivity(): BaseActivity? = toBaseActivity(this)

    /**
     * 转化为 BaseActivity
     */
    fun toBaseActivity(pl: PageLifecycle?): BaseActivity? {
        // Gives non-null only for a BaseActivity, or for a Fragment whose host is a BaseActivity.
        // Any other page gives null.
        var activity: BaseActivity? = null
        if (pl == null) {
            return null
        }
        when (pl) {
            is BaseActivity -> {
                activity = pl
            }
            is Fragment -> {
                if (pl.activity != null) {
                    if (pl.activity is BaseActivity) {
                        activity = pl.activity as BaseActivity
                    }
                }
            }
        }
        return activity
    }

    /**
     * 将 PageLifecycle 转化为 PageRefer
     */
    fun toPageRefer(pl: PageLifecycle?): PageRefer? {
        // Gives null when the page does not implement PageRefer.
        return pl as? PageRefer
    }

    /**
     * 获取 VIP 标识
     */
    fun getVerificationIcon(showIcon: Boolean, verificationList: ArrayList<Verification>) : Int {
        // Only the first verification entry decides. Types 0, 1 and 11 give the v icon; types 2,
        // 12, 13 and 14 give the p icon. Any other type, an empty list, or showIcon false returns
        // -1.
        if (showIcon && verificationList.size > 0) {
            when (verificationList[0].verification_type) {
                0 , 1 -> return R.drawable.vip_icon_v
                11 -> return R.drawable.vip_icon_v
                12 -> return R.drawable.vip_icon_p
                13 -> return R.drawable.vip_icon_p
                14 -> return R.drawable.vip_icon_p
                2 -> return R.drawable.vip_icon_p
            }
        }
        return -1
    }

    @JvmStatic
    fun showSavedToast(file: String) {
        // The folder named in the toast depends only on whether the path contains "Camera", which
        // matches the folders from getCameraDirPath and getImageSaveDirPath.
        ToastUtils.showLowerCenter("图片已保存至 " + (if (file.contains("Camera")) "DCIM/Camera" else "DCIM/图虫") + " 文件夹")
    }

    /**
     * True only on API 26 exactly, not on 27 or later.
     */
    @JvmStatic
    fun isOreoDevice(): Boolean = Build.VERSION.SDK_INT == Build.VERSION_CODES.O

    @JvmStatic
    fun getSlideAnimRes(self: Boolean) : Int {
        // Returns 0 instead of an animation resource on API 26.
        return if (isOreoDevice())
            0
        else
            if (self) R.anim.in_from_left else R.anim.in_from_right
    }

    /**
     * 读取应用列表，判断应用是否安装
     */
    @JvmStatic
    fun isPackageInstalled(packageID: String): Boolean {
        val packages = EvviDexAppContext.getContext().packageManager.getInstalledPackages(0)
        if (packages != null) {
            for (i in packages.indices) {
                val packageInfo = packages[i]
                // Only the installed name is lowercased, so a packageID containing capitals never
                // matches.
                if (packageInfo.packageName.toLowerCase(Locale.ENGLISH) == packageID) {
                    return true
                }
            }
        }
        return false
    }

    @JvmStatic
    fun isBeforeAndroid10(): Boolean {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
    }

    @JvmStatic
    fun isBeforeLollipop(): Boolean {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
    }

    @JvmStatic
    fun isLollipopToMarshmallow(): Boolean {
        // True for API 21, 22 and 23.
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.M
    }

    @JvmStatic
    fun isGoogleChannel() : Boolean {
        // A null channel gives false.
        return "google" == EvviDexAppContext.getChannel()
    }

    /**
     * The callback gets null when parsing fails.
     */
    fun loadMetadataAsync(filepath: String, callback: (Pair<SparseArray<String>, String>?) -> Unit) {
        MetadataLoader(filepath, callback).execute()
    }

    class MetadataLoader(private val filepath: String, private val callback: (Pair<SparseArray<String>, String>?) -> Unit) :
            AsyncTask<Void, Void, Pair<SparseArray<String>, String>>() {

        /**
         * Runs off the main thread. onPostExecute then delivers the result on the main thread.
         */
        override fun doInBackground(vararg voids: Void?): Pair<SparseArray<String>, String>? {
            return parseMetadata(filepath)
        }

        override fun onPostExecute(result: Pair<SparseArray<String>, String>?) {
            super.onPostExecute(result)
            callback.invoke(result)
        }
    }

    /**
     * 读取媒体文件的元数据
     */
    fun parseMetadata(filepath: String): Pair<SparseArray<String>, String>? {
        // Builds two results: a map from metadata key to value, and a text of "name: value"
        // entries, each ending in "%%".
        val tipBuffer = StringBuilder()
        var result: Pair<SparseArray<String>, String>? = null
        var metadataMap = SparseArray<String>().apply {
            put(MediaMetadataRetriever.METADATA_KEY_DATE, "date")
            put(MediaMetadataRetriever.METADATA_KEY_DURATION, "duration")
            put(MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS, "num_tracks")
            put(MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "mime_type")
            put(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "has_audio")
            put(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "has_video")
            put(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "video_width")
            put(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "video_height")
            put(MediaMetadataRetriever.METADATA_KEY_BITRATE, "bitrate")
            put(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "video_rotation")
        }
        val metadataMapResult = SparseArray<String>()
        val metadataRetriever = MediaMetadataRetriever()
        try {
            metadataRetriever.setDataSource(filepath)
            // Keys with no value are left out of both results. An audio-only file, for example,
            // has no video_width entry.
            for (i in 0 until metadataMap!!.size()) {
                val key = metadataMap.keyAt(i)
                val metadata = metadataRetriever.extractMetadata(key)
                if (metadata != null) {
                    tipBuffer.append("${metadataMap.get(key)}: $metadata%%")
                    metadataMapResult.put(key, metadata.toString())
                }
            }
            // result stays null if setDataSource or extraction throws. The retriever is released
            // in either case.
            result = Pair(metadataMapResult, tipBuffer.toString())
        } catch (e: Throwable) {
            e.printStackTrace()
        } finally {
            metadataRetriever.release()
        }

        return result
    }

    @JvmStatic
    fun getRandomTip(): String {
        val tips = arrayOf("说点什么吧…", "目测会火，先评为敬" ,
                "喜欢作者？留个言吧", "发个评论鼓励一下~", "千言万语就想拍砖~")
        // Each call makes a new Random and picks one of the five tips with equal chance.
        return tips[Random().nextInt(tips.size)]
    }

    @JvmStatic
    fun doNothing() {
    }

    /**
     * 状态栏图标
     */
    @JvmStatic
    val statusIconRes = if (AppUtils.isBeforeLollipop()) R.mipmap.status_icon else R.mipmap.status_icon_l

    /**
     * Computed once when the object is first loaded, like statusIconRes above.
     */
    @JvmStatic
    val isLollipopOrLater = !isBeforeLollipop()

    @JvmStatic
    fun isOppoR9() : Boolean {
        try {
            // Uppercases the model using the default locale. Anything thrown gives false.
            return Build.MODEL.toUpperCase().startsWith("OPPO R9")
        } catch (ignored: Throwable) {
        }
        return false
    }

    /**
     * 复制内容到剪贴板
     */
    @JvmStatic
    fun copyToClipboardSilently(text: String?) {
        copyToClipboard(text, false)
    }
}
