/*
 * Keeps the watercolor item list from the server, stored locally as a WaterColorResult, and makes
 * sure each item's preview file exists on disk. checkRemoteUpdate fetches the items and starts
 * EvviDexService when any file is missing. downloadMissingFiles then requests each missing preview
 * and reports once all requests have ended. getItems serves only items whose file exists, and the
 * cleanup methods delete unreferenced folders and the generated images.
 */
package com.bytedance.bdtracker

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.collection.ArrayMap
import com.google.gson.JsonSyntaxException
import com.ss.android.evvidex.common.app.EvviDexAppContext
import com.ss.android.evvidex.common.service.EvviDexService
import com.ss.android.evvidex.common.util.FileUtil
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.smash.model.WaterColorItemModel
import com.ss.android.evvidex.smash.model.WaterColorResult
import java.io.File
import platform.http.HttpAgent
import platform.http.responsehandler.FileResponseHandler
import platform.http.result.FailedResult
import platform.http.result.IResult
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers

class WaterColorConfig: SmashDataStore<WaterColorResult>() {

    //水彩画结果数据缓存
    private var cachedItems = ArrayList<WaterColorItemModel>()

    init {
        // A flag of 0 means the assets were never copied or the last copy failed, so building the
        // config starts a copy.
        if (SkyAnimationVersion.cacheVersion == 0) {
            WaterColorResManager.copySmashAssets()
        }
    }


    val saliencyWeightsPath = "watercolor_models/saliency_weights.bin"
    val watercolorWeightsPath = "watercolor_models/watercolor_weights.bin"

    val faceModelPath = "face/tt_face_v5.0.model"

    val brushesDir = "watercolor_brushes"



    /**
     * 本地持久化,远程配置数据
     */
    fun saveRemoteData(model: WaterColorResult) {
        putValue("water_color_remote_data", model)
    }

    /**
     * 恢复远程配置数据
     */
    fun loadRemoteData(): WaterColorResult = try {
        // A missing value or malformed JSON gives an empty WaterColorResult, so callers never get
        // null.
        getValue("water_color_remote_data", WaterColorResult::class.java)?:WaterColorResult()
    } catch (e: JsonSyntaxException) {
        WaterColorResult()
    }

    /**
     * 请求远程是否有没加载好的资源
     */
    fun checkRemoteUpdate() {
        requestItems { items->
            if (items != null) {
                // Keeps only the items whose file is absent, and starts the service only if at
                // least one is absent.
                val list = instance.filterByFileExistence(items, false)
                if (!list.isNullOrEmpty()) startDownloadService()
            }
        }
    }

    /**
     * 请求水彩数据
     */
    private fun requestItems(callBack: (ArrayList<WaterColorItemModel>?)->Unit) {
        WaterColorApi.fetchWaterColorInfo {
            callBack(it)
        }
    }

    /**
     * 获取可用数据,缓存过滤数据
     */
    fun getItems() : ArrayList<WaterColorItemModel> {
        // The cache is filled only while it is empty, so a list with no existing files is read
        // again from storage on every call.
        if (cachedItems.isEmpty()) {
            cachedItems.clear()
            loadRemoteData().dataList?.let {
                cachedItems.addAll(filterByFileExistence(it, true))
            }
        }
        return cachedItems
    }

    /**
     * 根据[exist]过滤数据(区分文件和数据是否存在)
     */
    private fun filterByFileExistence(list: ArrayList<WaterColorItemModel>, exist: Boolean) = mutableListOf<WaterColorItemModel>().apply {
        list.forEach { item ->
            val contains = if (item.preview.isNotEmpty()) {
                val filePath =
                    WaterColorResManager.copyAssetDir(item.id.toString(), item.preview)
                (filePath.isNotEmpty()) && (File(filePath).exists())
            } else false
            // For items A (file on disk) and B (no file), exist=true gives [A] and false gives
            // [B].
            if (exist == contains) this.add(item)
        }
    }


    /**
     * 启动下载的服务
     */
    private fun startDownloadService() {
        val intent = Intent(EvviDexAppContext.context, EvviDexService::class.java)
        intent.action = "android.intent.action.DOWNLOAD_FILTER_WATER_COLOR"
        intent.putExtras(Bundle())
        EvviDexAppContext.context.startService(intent)
    }

    /**
     * 下载资源文件
     */
    fun downloadMissingFiles(callBack: (Boolean) -> Unit) {
        // The condition is true for a null list and for an empty list, so either case reports
        // false.
        if (loadRemoteData().dataList?.isEmpty() != false) {
            return callBack(false)
        }
        val downloadList = filterByFileExistence(loadRemoteData().dataList!!,false)
        // collect the files that still need to be downloaded
        val map: ArrayMap<String, String> = ArrayMap()
        for (watercolorModel: WaterColorItemModel in downloadList) {
            if (watercolorModel.preview.isNotEmpty()) {
                // The map is keyed by preview URL, so items that share a URL are downloaded once
                // and the later id wins.
                map[watercolorModel.preview] = watercolorModel.id.toString()
            }
        }
        // Three missing items where two share a URL give 2 entries, so the callback fires after
        // the second end().
        var fileTotal = map.size
        var completeIndex = 0
        for ((key, value) in map) {
            if (TextUtils.isEmpty(key)) {
                fileTotal--
                continue
            }
            val filePath = WaterColorResManager.copyAssetDir(value, key)
            val fileResponseHandler = object : FileResponseHandler(filePath) {
                override fun success() {}
                override fun failed(result: FailedResult) {
                    // Deleting the partial file keeps the item missing, so it is fetched again
                    // next time.
                    FileUtil.deleteFile(filePath)
                }

                override fun end(iResult: IResult) {
                    // end() runs after success and failure alike, so true means every request
                    // ended, not that every request succeeded.
                    completeIndex++
                    LogcatUtils.e("EvviDexService WaterColorFile file index=${completeIndex},type${iResult.type()}")
                    if (completeIndex == fileTotal) {
                        callBack(true)
                    }
                }
            }
            downloadFile(key, fileResponseHandler)
        }
        // When there is no URL to fetch, the loop starts no request, so the callback is called
        // here.
        if (fileTotal == 0) {
            callBack(true)
        }
    }


    /**
     * 下载
     */
    private fun downloadFile(url: String, handler: FileResponseHandler) {
        HttpAgent.get(url, ArrayMap(), handler)
    }


    //清理无效的资源文件
    fun cleanupStaleFiles(callBack: () -> Unit) {
        // Deletes, off the main thread, each entry in the animation folder whose name is not a
        // known item id. For ids 12 and 15 and folders 12, 15 and 9, only 9 is deleted.
        Observable.just(WaterColorResManager.getAnimationDirPath())
            .map { dirPath ->
                val exitDir = ArrayList<String>()
                loadRemoteData().dataList?.also {model ->
                    model.forEach {
                        exitDir.add(it.id.toString())
                    }
                }
                cachedItems.forEach {
                    exitDir.add(it.id.toString())
                }

                val file = File(dirPath)
                if (file.isDirectory) {
                    val files = file.listFiles()
                    files?.forEach {
                        if (!exitDir.contains(it.name)) {
                            FileUtil.deleteFolderFile(it.name.let {
                                "$dirPath${File.separator}$it"
                            },true)
                        }
                    }
                }

            }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
            },{
                // The callback runs on error and on completion, on the main thread.
                callBack()
            }, {
                callBack()
            })
    }

    /**
     * 清理生成的图片
     */
    fun clearCache() {
        // Deletes the generated images folder in the background and only logs errors.
        val dirPath = WaterColorResManager.getOutImagesDirPath()
        Observable.just(dirPath)
            .map(DeleteFolderAction)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(UnitConsumerAction, ErrorLogAction)
    }

    private object DeleteFolderAction : Func1<String, Unit> {
        override fun call(dirPath: String) {
            FileUtil.deleteFolderFile(dirPath, false)
            LogcatUtils.d(" WaterColorAnimationHelper " + " delete dirPath")
        }
    }

    private object UnitConsumerAction : Action1<Unit?> {
        override fun call(o: Unit?) {}
    }

    private object ErrorLogAction : Action1<Throwable?> {
        override fun call(throwable: Throwable?) {
            LogcatUtils.logException(throwable)
        }
    }

    companion object {
        /**
         * SYNCHRONIZED builds a single instance even if several threads read it first at the same
         * time.
         */
        val instance: WaterColorConfig by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { WaterColorConfig() }
    }
}
