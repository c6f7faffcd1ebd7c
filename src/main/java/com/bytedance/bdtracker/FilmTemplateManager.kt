/*
 * Caches a music model's template images and timer overlay icons in a local folder and writes each
 * local path back into the model object it came from. downloadTemplateImages builds one task per
 * image, gives any task without a path an md5-of-url path, and calls the callback at once when
 * there is nothing to fetch or every file already exists. Otherwise it queues the callback under
 * the model's musicId and downloads every URL through Glide on an IO thread, copying each result
 * into the cache folder. Queued callbacks run on the main thread after all tasks emit or on the
 * first error, and the list is then cleared.
 */
package com.bytedance.bdtracker

import android.content.Context
import android.util.SparseArray

import com.bumptech.glide.request.FutureTarget
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.model.bean.MusicModel
import com.ss.android.evvidex.common.model.bean.MusicTemplateImageItem
import com.ss.android.evvidex.common.util.FileUtil
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.glide.StorageUtils
import com.ss.android.evvidex.photomovie.model.TimerModel

import java.io.File

import platform.http.PageLifecycle

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class FilmTemplateManager private constructor() {

    // 按 musicId 记录等待下载完成的回调
    private val pendingCallbacks = SparseArray<ArrayList<() -> Unit>>()
    /**
     * Read once at construction. The templateCacheDir getter also creates the folder.
     */
    private val cacheDirPath: String = templateCacheDir.absolutePath

    /**
     *  从from中取出url进行缓存，并把缓存地址写回
     */
    fun downloadTemplateImages(
            lifecycle: PageLifecycle?,
            context: Context?,
            model: MusicModel,
            block: (() -> Unit)?) {

        // Counts per-task emissions in the subscriber on the main thread; the batch counts as done
        // when this reaches tasks.size.
        var finishedCount = 0
        val tasks = mutableListOf<DownloadItem>()
        for (item in model.templateImages) {
            val url: String? = item.url
            val localPath: String? = item.localPath
            tasks.add(DownloadItem(item, url, localPath))
        }
        // 如果存在浮层
        for (item: TimerModel in model.timerArray) {
            val iconUrl = item.getBgModel()?.getIconUrl()
            if(!iconUrl.isNullOrEmpty()){
                // An icon task starts from the background model's use-image value as its local
                // path.
                tasks.add(DownloadItem(item,item.getBgModel()?.getIconUrl(),item.getBgModel()?.getUseImage()))
            }
        }

        if (tasks.isEmpty()) {//没有图片则不需要下载
            block?.invoke()
            return
        }
        var allCached = true
        for (task in tasks) {
            // Tasks with no local path but a URL get the cache path md5(url) and write it back to
            // the model before the existence check, so the model points into the cache even if the
            // file is not there yet.
            if (task.localPath.isNullOrEmpty()) {
                val url = task.url
                if (!url.isNullOrEmpty()) {
                    task.localPath = File(cacheDirPath, AppUtils.md5(url)).absolutePath
                    when (task.from) {
                        is TimerModel ->{
                            task.from.getBgModel()?.setIconLocalPath(task.localPath!!) // 反写回去
                        }
                        is MusicTemplateImageItem ->{
                            task.from.setLocalPath(task.localPath!!) // 反写回去
                        }
                    }
                }
            }
            // Stops at the first path whose file is missing; a task with neither URL nor path
            // never counts as missing.
            if (!task.localPath.isNullOrEmpty() && !File(task.localPath!!).exists()) {
                allCached = false
                break
            }
        }

        if (allCached) { // 已经全部缓存
            block?.invoke()
            return
        }

        // One callback list per musicId is shared across calls, so a second call for the same
        // musicId during a download adds to the same list, and whichever batch finishes first runs
        // and clears all of them.
        if (pendingCallbacks.get(model.musicId) == null) {
            pendingCallbacks.put(model.musicId, ArrayList<() -> Unit>())
        }
        block?.also {
            val voidBlock = it
            pendingCallbacks[model.musicId].add(voidBlock)
        }

        // Every task is downloaded again here, including those whose files already exist.
        Observable.from(tasks)
                .map { task: DownloadItem ->
                    val requestManager = ImageLoaderUtils.genGlideRequests(lifecycle, context)
                    val future: FutureTarget<File>? = requestManager?.downloadOnly()?.load(task.url)?.submit()
                    // Blocks the IO thread until Glide finishes this download.
                    val cachedFile = future?.get()
                    cachedFile?.also { file: File ->
                        if (file.exists()) {
                            val url = task.url!!
                            // Takes the text after the last dot: for "a/b.gif?v=1" this is
                            // ".GIF?V=1", which gives ".gif"; for "a/b.png" the suffix is empty,
                            // so the path is the same md5 path set earlier.
                            val format = if (url.split(".").size > 1) {
                                val endStr = "." + url.split(".")[url.split(".").size - 1]
                                val formatEndStr = endStr.toUpperCase()
                                if (formatEndStr.startsWith(".GIF")) {
                                    ".gif"
                                } else {
                                    ""
                                }
                            } else { // 未获取到文件类型
                                ""
                            }
                            val newFilePath = File(cacheDirPath, AppUtils.md5(url) + format).absolutePath
                            FileUtil.copyfile(file.absolutePath, newFilePath)
                            task.localPath = newFilePath
                            when (task.from) {
                                is TimerModel ->{
                                    task.from.getBgModel()?.setIconLocalPath(task.localPath!!) // 反写回去
                                }
                                is MusicTemplateImageItem ->{
                                    task.from.setLocalPath(task.localPath) // 反写回去
                                }
                            }
                        }
                    }
                    // Emits even when no file came back, so the finished count still advances for
                    // failed downloads.
                    Unit
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ //next
                    finishedCount++
                    if (finishedCount == tasks.size) {// 全部下载完成
                        pendingCallbacks.get(model.musicId)?.also {
                            for (invoke in it) {
                                invoke()
                            }
                            it.clear()
                        }
                    }
                }, { it ->// error
                    it.printStackTrace()
                    pendingCallbacks.get(model.musicId)?.also {
                        for (invoke in it) {
                            invoke()
                        }
                        it.clear()
                    }
                })
    }

    /**
     * from holds the TimerModel or MusicTemplateImageItem whose path is written back, and
     * localPath is updated as the task resolves.
     */
    private class DownloadItem(
            val from: Any,
            val url: String?,
            localPath: String?
    ) {
        var localPath: String? = localPath
    }

    /**
     * Uses the app's external cache directory, falling back to the internal cacheDir when it is
     * null, and creates film_templates on each read if it is absent.
     */
    private val templateCacheDir: File
        get() {
            val appFilesDir = EvviDexApplication.instance()
            val cacheExternalDir = StorageUtils.getExternalCacheDir(appFilesDir)
            val file = File(cacheExternalDir ?: EvviDexApplication.instance().cacheDir, "film_templates")
            if (!file.exists()) file.mkdirs()
            return file
        }

    companion object {
        private var instance: FilmTemplateManager? = null

        /**
         * Creates the single instance on first call and returns it on later calls.
         */
        fun getInstance(): FilmTemplateManager {
            if (instance == null) {
                instance = FilmTemplateManager()
            }
            return instance!!
        }
    }


}
