/*
 * Manages the sky animation resources: it fetches a remote config from the URL stored in shared
 * preferences, saves the parsed result there as JSON, and checks which entries have all their
 * files on disk. refreshSkyAnimation runs fetchRemoteConfig, then filterModels with isExist false
 * to find incomplete entries, and starts the download service if any are found or the sample image
 * is absent. downloadResources rereads the saved config, maps each missing file URL to its target
 * folder, and reports through a callback once every request has ended. getFilteredList caches the
 * complete entries, and cleanUnusedFiles deletes sky folders that no saved or cached entry names.
 */
package com.bytedance.bdtracker

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import androidx.collection.ArrayMap
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.ss.android.evvidex.common.app.EvviDexAppContext
import com.ss.android.evvidex.common.service.EvviDexService
import com.ss.android.evvidex.common.util.FileUtil
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.common.util.sharedpref.SharedPrefHelper
import com.ss.android.evvidex.smash.model.FilterSkyAnimationResultModel
import com.ss.android.evvidex.smash.model.SkyAnimationModel
import java.io.File
import kotlin.LazyThreadSafetyMode
import platform.http.HttpAgent
import platform.http.responsehandler.FileResponseHandler
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.FailedResult
import platform.http.result.IResult
import platform.nanoinject.NanoInject
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Reached only through the companion's instance, so the saved config, exampleImage and
 * filteredList are shared state for all callers.
 */
class SkyAnimationResManager private constructor() {

    val skyModelPath = "skyseg/tt_skyseg_v4.0.model"
    val portraitModelPath = "portrait_matting/tt_matting_v7.0.model"

    private val prefs: SharedPreferences =
        SharedPrefHelper.getInstance().getSp("main_app_settings")

    private var filterConfigUrl: String = ""

    /**
     * Runs once per process because instance is lazy; the asset copy happens only while
     * cacheVersion still holds 0, and nothing in this class changes it.
     */
    init {
        if (SkyAnimationVersion.cacheVersion == 0) {
            SkySmashResManager.copySmashAssets()
        }
    }

    /**
     * Caches the stored URL, but an empty result is read again on every call, so a URL saved later
     * is still picked up.
     */
    fun getFilterConfigUrl(): String {
        if (TextUtils.isEmpty(filterConfigUrl)) {
            filterConfigUrl = prefs.getString(FILTER_CONFIG_URL, "") ?: ""
        }
        return filterConfigUrl
    }

    /**
     * JSON 和 实体类的解析
     */
    fun loadRemoteData(): FilterSkyAnimationResultModel {
        // A missing key yields "", for which Gson returns null; that case and malformed JSON both
        // fall back to an empty model, so callers never get null.
        val json = prefs.getString(SKY_ANIMATION_REMOTE_DATA, "")
        val gson: Gson = NanoInject.instance().get(Gson::class.java)
        return try {
            gson.fromJson(json, FilterSkyAnimationResultModel::class.java)
                ?: FilterSkyAnimationResultModel()
        } catch (e: JsonSyntaxException) {
            FilterSkyAnimationResultModel()
        }
    }

    /**
     * Holds the complete entries, filled by getFilteredList and also read by cleanUnusedFiles to
     * decide which folders to keep.
     */
    private var filteredList: ArrayList<SkyAnimationModel> = ArrayList()

    /**
     * Kept only in memory and set from the last successful fetch, so it stays empty until a fetch
     * succeeds in this process.
     */
    private var exampleImage = ""

    fun setExampleImage(exampleImage: String) {
        this.exampleImage = exampleImage
    }

    fun getExampleImage(): String {
        return exampleImage
    }

    /**
     * 刷新天空动画
     * 检测远程配置，如果没有缓存，则触发下载
     */
    fun refreshSkyAnimation() {
        // Runs only after a fetch returns a non-null list; for example, three entries with one
        // missing mask file give a list of size one, and the service is started.
        fetchRemoteConfig { sickyModels ->
            val list = instance.filterModels(sickyModels, false)
            // 检查示例图是否已经下载
            val targetDir= SkySmashResManager.copyAssetDir(SkySmashResManager.sampleName, getExampleImage())
            val file = File(targetDir)
            if (list.isNotEmpty() || !file.exists()) {
                startDownloadService()
            }
        }
    }

    /**
     * 远程获取ID 与 下载地址
     */
    private fun fetchRemoteConfig(callback: (ArrayList<SkyAnimationModel>) -> Unit) {
        val httpParams = ArrayMap<String, String>()
        // With no stored URL, nothing is requested and the callback never runs.
        if (getFilterConfigUrl().isEmpty()) {
            return
        }
        HttpAgent.get(
            getFilterConfigUrl(),
            httpParams,
            object : JsonResponseHandler<FilterSkyAnimationResultModel>() {
                override fun success(data: FilterSkyAnimationResultModel) {
                    // The example image is updated even when the response has no list.
                    setExampleImage(data.exampleImage)
                    val list = data.filterSkyRemoteList
                    if (list != null){
                        // Saving before the callback lets later loadRemoteData calls, such as in
                        // downloadResources, see this response.
                        saveRemoteData(data)
                        callback(list)
                    }
                }
            })
    }

    /**
     * 保存远程返回的数据
     */
    fun saveRemoteData(info: FilterSkyAnimationResultModel) {
        val sp = prefs.edit()
        val gson: Gson = NanoInject.instance().get(Gson::class.java)
        sp.putString(SKY_ANIMATION_REMOTE_DATA, gson.toJson(info))
        // apply updates the in-memory preferences at once and writes to disk in the background.
        sp.apply()
    }

    fun getFilteredList(): ArrayList<SkyAnimationModel> {
        // The list is built only while empty, so later calls return the same mutable list even
        // after the saved config changes.
        if (filteredList.isEmpty()) {
            filteredList.clear()
            val list = loadRemoteData().filterSkyRemoteList
            if (list != null) {
                filteredList.addAll(
                    filterModels(
                        list,
                        true
                    )
                )
            }
        }
        return filteredList
    }

    /**
     * 包含三个文件的校验
     */
    private fun filterModels(
        list: List<SkyAnimationModel>,
        isExist: Boolean
    ): List<SkyAnimationModel> {
        // Keeps the entries whose completeness equals isExist. An entry is complete when each
        // non-empty field among image, videoFrame and maskFrame resolves to an existing file,
        // checked in that order and stopping at the first miss; all three empty counts as
        // incomplete. Example: existing image, empty videoFrame, missing mask gives false, so the
        // entry is kept only when isExist is false.
        val filterModels = ArrayList<SkyAnimationModel>()
        list.forEach { data ->
            var isExistModel = false
            if (TextUtils.isEmpty(data.image) && TextUtils.isEmpty(data.videoFrame) && TextUtils.isEmpty(
                    data.maskFrame
                )
            ) {
                isExistModel = false
            } else {
                // 判断image文件
                if (!TextUtils.isEmpty(data.image)) {
                    val imagePath = SkySmashResManager.copyAssetDir(data.id.toString(), data.image)
                    // A null or empty path counts as a missing file.
                    isExistModel = if (imagePath.isNullOrEmpty()) false else File(imagePath).exists()
                } else {
                    isExistModel = true
                }
                // 判断视频 文件
                if (isExistModel && !TextUtils.isEmpty(data.videoFrame)) {
                    val videoPath = SkySmashResManager.copyAssetDir(data.id.toString(), data.videoFrame)
                    isExistModel = if (videoPath.isNullOrEmpty()) false else File(videoPath).exists()
                }
                // 判断mask文件
                if (isExistModel && !TextUtils.isEmpty(data.maskFrame)) {
                    val maskPath = SkySmashResManager.copyAssetDir(data.id.toString(), data.maskFrame)
                    isExistModel = if (maskPath.isNullOrEmpty()) false else File(maskPath).exists()
                }
            }
            if (isExist == isExistModel) {
                filterModels.add(data)
            }
        }
        return filterModels
    }

    /**
     * 启动服务下载天空动画资源
     */
    fun startDownloadService() {
        // The service is told which job to run by the action string; the bundle carries no extras.
        val intent = Intent(EvviDexAppContext.getContext(), EvviDexService::class.java)
        intent.action = "android.intent.action.DOWNLOAD_FILTER_SKY_ANIMATION"
        val bundle = Bundle()
        intent.putExtras(bundle)
        EvviDexAppContext.getContext().startService(intent)
    }


    fun downloadResources(callBack: (Boolean) -> Unit) {
        val list: List<SkyAnimationModel>
        val skyAnimationFilesResult = loadRemoteData().filterSkyRemoteList
        // A null list reaches the elvis branch below and an empty list returns early, and both
        // report false.
        skyAnimationFilesResult?.let {
            if (it.isEmpty()) {
                callBack(false)
                return
            }
            list = loadRemoteData().filterSkyRemoteList!!
            val filterModels = filterModels(list, false)
            // Maps each file URL to the folder name it is stored under; a URL shared by two
            // entries keeps the folder of the last one.
            val skyFiles = ArrayMap<String, String>()
            val targetDir= SkySmashResManager.copyAssetDir(SkySmashResManager.sampleName,exampleImage)
            val file = File(targetDir)

            // The sample image is queued only when its name is known and its file is missing.
            if(!TextUtils.isEmpty(exampleImage) && !file.exists()){
                skyFiles[exampleImage] = SkySmashResManager.sampleName
            }

            filterModels.forEach { skyAnimError ->
                if (!TextUtils.isEmpty(skyAnimError.image)) {
                    skyFiles[skyAnimError.image] = skyAnimError.id.toString()
                }
                if (!TextUtils.isEmpty(skyAnimError.videoFrame)) {
                    skyFiles[skyAnimError.videoFrame] = skyAnimError.id.toString()
                }
                if (!TextUtils.isEmpty(skyAnimError.maskFrame)) {
                    skyFiles[skyAnimError.maskFrame] = skyAnimError.id.toString()
                }
            }

            var totalFiles = skyFiles.size
            var index = 0
            // Nothing is missing, so success is reported without any request.
            if (totalFiles == 0) {
                callBack(true)
                return
            }

            skyFiles.forEach { (url, dir) ->
                if (!TextUtils.isEmpty(url)) {
                    val targetDir= SkySmashResManager.copyAssetDir(dir, url)
                    // failed removes the partial target; end fires for every request, success or
                    // failure, so with three files of which one fails, the third end still calls
                    // callBack(true).
                    downloadFile(url, object : FileResponseHandler(targetDir) {
                        override fun success() {
                        }

                        override fun failed(r: FailedResult) {
                            FileUtil.deleteFile(targetDir)
                        }

                        override fun end(iResult: IResult) {
                            index++
                            LogcatUtils.e("EvviDexService SkyAnimationFile file index=$index,type${iResult.type()}")
                            if (index == totalFiles) {
                                callBack(true)
                            }
                        }
                    })
                } else {
                    // Lowers the count so that an entry never requested does not block the final
                    // callback.
                    totalFiles--
                }
            }
        }?: let {
            // Reached when the saved config has no list.
            callBack(false)
        }


    }

    private fun downloadFile(url: String, handler: FileResponseHandler) {
        HttpAgent.get(
            url,
            ArrayMap<String, String>(),
            handler
        )
    }

    fun cleanUnusedFiles(callBack: () -> Unit) {
        // The map step runs on the io thread: it keeps folders named after saved entry ids, cached
        // filteredList ids and the sample folder, and deletes every other child of skyDir.
        // callBack then runs on the main thread after either completion or an error.
        Observable.just(SkySmashResManager.skyDir)
            .map { skyRemoteData ->
                val dirs = ArrayList<String>()
                val list = loadRemoteData().filterSkyRemoteList
                list?.forEach {
                    dirs.add(it.id.toString())
                }
                filteredList.forEach {
                    dirs.add(it.id.toString())
                }
                dirs.add(SkySmashResManager.sampleName)
                val skyFile = File(skyRemoteData)
                if (skyFile.isDirectory) {
                    skyFile.listFiles()?.forEach {
                        if (!dirs.contains(it.name)) {
                            FileUtil.deleteFolderFile(
                                skyRemoteData + File.separator + it.name,
                                true
                            )
                        }
                    }
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
            }, {
                callBack()
            }, {
                callBack.invoke()
            })
    }

    companion object {
        /**
         * Preference keys for the config URL and for the saved JSON of the last response.
         */
        private const val FILTER_CONFIG_URL = "filter_config_url"
        private const val SKY_ANIMATION_REMOTE_DATA = "sky_animation_remote_data"

        /**
         * Synchronized lazy creation makes the constructor and its init block run once, even under
         * concurrent first access.
         */
        val instance: SkyAnimationResManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SkyAnimationResManager() }
    }
}
