/*
 * Keeps filter lookup-table files on local storage in step with a filter list fetched over HTTP.
 * refreshFilters fetches the list; the response handler drops one type, stamps each case with its
 * type name and saves the result through FilterSettingsStore, then a download service is started
 * if any case's file is missing. hasUsableFilters checks each stored case against the files on
 * disk and saves the pruned copy as the local usable list, which getUsableCases,
 * getUsableFilterKinds and getJointCases read. deleteUnusedLookupTables removes files named in
 * neither stored list.
 */
package com.bytedance.bdtracker

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.collection.ArrayMap
import com.ss.android.evvidex.common.app.AppStorageManager
import com.ss.android.evvidex.common.app.EvviDexAppContext
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.service.EvviDexService
import com.ss.android.evvidex.common.util.FileUtil
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.filter.FilterBaseCaseModel
import com.ss.android.evvidex.filter.FilterCaseModel
import com.ss.android.evvidex.filter.FilterTypeRemoteModel
import com.ss.android.evvidex.filter.FilterTypeRemoteResultModel
import com.ss.android.evvidex.publish.model.FilterKindModel
import java.io.File
import platform.http.HttpAgent
import platform.http.responsehandler.FileResponseHandler
import platform.http.responsehandler.JsonResponseHandler
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

class FilterLookupManager private constructor() {

    /**
     * Cached absolute path of the lookup-table directory; it stays empty until getLookupTableDir
     * first resolves it.
     */
    private var lookupTableDir: String = ""

    fun getLookupTableDir(): String {
        // The directory is resolved on the first call, and later calls reuse the cached path.
        if (TextUtils.isEmpty(lookupTableDir)) {
            lookupTableDir = AppStorageManager.getFilterLookupTableFileDir().absolutePath
        }
        return lookupTableDir
    }

    fun toFileName(imageUrl: String): String {
        // The file name is the absolute value of the URL's hash code in decimal, so the same URL
        // always maps to the same file; e.g. a hash of -123 gives "123".
        return Math.abs(imageUrl.hashCode()).toString()
    }

    fun hasUsableFilters(): Boolean {
        // Works on a freshly deserialized copy of the remote list, so the pruning below changes
        // only what is saved as the local usable list, not the stored remote list.
        val remoteResult = FilterSettingsStore.getInstance().loadRemoteFilters()
        val remoteList = remoteResult.filterTypeRemoteList
        remoteList?.forEach {
            // useable collects the cases whose file is missing; removing them after the loop
            // avoids changing filterCaseList while iterating it.
            val useable = ArrayList<FilterCaseModel>()
            val filterCaseList = it.filterCaseList
            filterCaseList.forEach { filterCaseModel ->
                val fileName = toFileName(filterCaseModel.lookupTableUrl)
                // A case counts as usable only when a file named by toFileName of its URL exists
                // in the lookup-table directory.
                filterCaseModel.useAble = File(getLookupTableDir() + File.separator + fileName).exists()
                if (!filterCaseModel.useAble) {
                    useable.add(filterCaseModel)
                }
            }
            filterCaseList.removeAll(useable)
        }

        // The saved local list holds only cases whose files exist, each with useAble true; types
        // whose cases were all removed stay with empty lists.
        FilterSettingsStore.getInstance().saveLocalAbleFilters(remoteResult)
        // Returns true only if at least one type kept a case; a null type list gives false.
        val ableList = remoteResult.filterTypeRemoteList?.filter {
            it.filterCaseList.size > 0
        }
        return ableList != null && ableList.isNotEmpty()
    }

    /**
     * Names follow the stored remote order, and withDefault puts "原图" first; e.g. types [A, B]
     * give ["原图", A, B].
     */
    fun getFilterTypeNames(withDefault: Boolean = true): List<String> {
        val result = FilterSettingsStore.getInstance().loadRemoteFilters()
        val filters = ArrayList<String>()
        filters.addAll(result.filterTypeRemoteList?.map { it.filterType } ?: listOf())
        if (withDefault) {
            filters.add(0, "原图")
        }
        return filters
    }

    fun refreshFilters() {
        // The callback runs only after a successful response that carried a type list, and the
        // handler has already saved that list.
        requestFilterList { filterTypeRemoteModelList ->
            copyCases(filterTypeRemoteModelList).also {
                // The download service starts only when at least one case has no file yet;
                // otherwise nothing happens.
                if (getNotDownloadedCases(it).isNotEmpty()) {
                    startDownloadService()
                }
            }
        }
    }

    /**
     * A null argument falls back to the cases of the stored remote list. As a side effect, useAble
     * is set on every case checked, and only the missing cases are returned.
     */
    fun getNotDownloadedCases(cases: java.util.ArrayList<FilterCaseModel>?): List<FilterBaseCaseModel> {
        val usageCases = cases ?: FilterSettingsStore.getInstance().loadRemoteFilters().filterTypeRemoteList?.let {
            copyCases(it)
        }
        val result = ArrayList<FilterCaseModel>()
        usageCases?.forEach {
            val fileName = toFileName(it.lookupTableUrl)
            val fileAvailable = File(getLookupTableDir() + File.separator + fileName).exists()
            it.useAble = fileAvailable
            if (!fileAvailable) {
                result.add(it)
            }
        }

        return result
    }

    /**
     * Flattens all types into one list of new FilterCaseModel objects carrying id, name, URL and
     * author fields. filterType and useAble are not copied, so setting useAble on the copies
     * leaves the source models untouched.
     */
    private fun copyCases(cases: List<FilterTypeRemoteModel>): ArrayList<FilterCaseModel> {
        val result = ArrayList<FilterCaseModel>()
        cases.forEach {
            it.filterCaseList.forEach { case ->
                result.add(
                        FilterCaseModel().apply {
                            filterId = case.filterId
                            filterName = case.filterName
                            lookupTableUrl = case.lookupTableUrl
                            filterAuthorId = case.filterAuthorId
                            filterAuthorAvatar = case.filterAuthorAvatar
                        })
            }
        }
        return result
    }

    fun getUsableCases(): java.util.ArrayList<FilterCaseModel> {
        // Reads the list saved by hasUsableFilters, so the result reflects the file checks made
        // then, not the files present now.
        val result = FilterSettingsStore.getInstance().loadLocalAbleFilters()
        val ableCases = java.util.ArrayList<FilterCaseModel>()
        result.filterTypeRemoteList?.forEach {
            it.filterCaseList.forEach { case ->
                if (case.useAble) {
                    ableCases.add(case)
                }
            }
        }
        return ableCases
    }

    fun getUsableFilterKinds(): java.util.ArrayList<FilterKindModel> {
        val result = FilterSettingsStore.getInstance().loadLocalAbleFilters()
        val ableCases = java.util.ArrayList<FilterKindModel>()
        result.filterTypeRemoteList?.forEach { type ->
            type.filterCaseList.forEach { case ->
                if (case.useAble) {
                    // The conversion gets the owning type's name alongside the case.
                    val filterKind = AdjustOptions.toFilterKind(case, type.filterType)
                    ableCases.add(filterKind)
                }
            }
        }
        return ableCases
    }

    fun getJointCases(): ArrayList<FilterCaseModel> {
        val result = FilterSettingsStore.getInstance().loadLocalAbleFilters()
        val ableCases = java.util.ArrayList<FilterCaseModel>()
        result.filterTypeRemoteList?.forEach {
            // Only cases from the type named exactly "联名" are returned.
            if (it.filterType == "联名") {
                it.filterCaseList.forEach { case ->
                    if (case.useAble) {
                        ableCases.add(case)
                    }
                }
            }
        }
        return ableCases
    }

    private fun requestFilterList(callback: (filterTypes: List<FilterTypeRemoteModel>) -> Unit) {
        val params = ArrayMap<String, String>()
        // Sends an empty parameter map; the result arrives asynchronously through
        // FilterListResponseHandler.
        HttpAgent.get(Urls.TC_GET_FILTER_LIST, params, FilterListResponseHandler(callback))
    }

    private fun startDownloadService() {
        val intent = Intent(EvviDexAppContext.getContext(), EvviDexService::class.java)
        intent.action = "android.intent.action.DOWNLOAD_FILTER_LOOKUP_TABLE"
        intent.putExtras(Bundle())
        // If starting the service throws, the error is logged and swallowed.
        try {
            EvviDexAppContext.getContext().startService(intent)
        } catch (ex: Throwable) {
            LogFacade.customThrowableLog("startServiceFail", "startServiceForDownloadFilterFile fail", ex)
        }
    }

    /**
     * Success is forwarded to handleResult, and the callback is invoked only from there.
     */
    private class FilterListResponseHandler internal constructor(private val callback: (filterTypes: List<FilterTypeRemoteModel>) -> Unit) : JsonResponseHandler<FilterTypeRemoteResultModel>() {

        override fun success(data: FilterTypeRemoteResultModel) {
            handleResult(data)
        }

        fun handleResult(result: FilterTypeRemoteResultModel) {
            // 过滤掉指定分类
            val filterTypeRemoteModelList = result.filterTypeRemoteList?.filter {
                // Drops the type whose filterTypeId is "25".
                return@filter it.filterTypeId != "25"
            }

            // A response without a type list is neither saved nor passed to the callback.
            if (filterTypeRemoteModelList != null) {
                result.filterTypeRemoteList = ArrayList(filterTypeRemoteModelList)
                val typeList = result.filterTypeRemoteList!!

                // 设置filter_type的Name
                typeList.forEach { typeModel ->
                    typeModel.filterCaseList.forEach {
                        // Copies the type name onto every case so each case still carries its type
                        // after copyCases flattens the list.
                        it.filterType = typeModel.filterType
                        it.filterName = it.filterName
                    }
                }

                // Saving happens before the callback, so getNotDownloadedCases(null) and
                // deleteUnusedLookupTables see the new list.
                FilterSettingsStore.getInstance().saveRemoteFilters(result)

                callback(typeList)
            }
        }
    }

    fun downloadLookupTable(imageUrl: String, handler: FileResponseHandler) {
        val params = ArrayMap<String, String>()
        // The URL is passed straight through; the caller's FileResponseHandler decides what
        // happens to the downloaded body.
        HttpAgent.get(imageUrl, params, handler)
    }

    fun deleteUnusedLookupTables(callBack: () -> Unit) {
        // The scan runs on the IO scheduler, and the callback is delivered on the main thread.
        Observable.just(getLookupTableDir())
                .map { s ->
                    val usedNames = ArrayList<String>()
                    // usedNames gathers the file names of cases in the local usable list.
                    usedNames.let {
                        FilterSettingsStore.getInstance().loadLocalAbleFilters().filterTypeRemoteList?.forEach { typeModel ->
                            typeModel.filterCaseList.forEach { case ->
                                it.add(toFileName(case.lookupTableUrl))
                            }
                        }
                    }

                    // remoteNames gathers the file names of every case in the stored remote list,
                    // so files for every listed case are kept even if they are not yet marked
                    // usable.
                    val remoteNames = ArrayList<String>()
                    remoteNames.let {
                        FilterSettingsStore.getInstance().loadRemoteFilters().filterTypeRemoteList?.forEach { typeModel ->
                            typeModel.filterCaseList.forEach { case ->
                                it.add(toFileName(case.lookupTableUrl))
                            }
                        }
                    }

                    val lookupTableDir = File(s)
                    if (lookupTableDir.isDirectory) {
                        // A file is deleted only if its name appears in neither list; e.g. a file
                        // named "123" survives while any stored URL maps to "123".
                        lookupTableDir.listFiles().forEach { file ->
                            if (!(remoteNames.contains(file.name) || usedNames.contains(file.name))) {
                                FileUtil.deleteFile(getLookupTableDir() + File.separator + file.name)
                            }
                        }
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CallbackOnNext(callBack), CallbackOnError(callBack))

    }
    /**
     * Adapts the no-argument callback to Action1 and ignores the Unit value.
     */
    private class CallbackOnNext constructor(private val callBack: () -> Unit) : Action1<Unit> {
        override fun call(result: Unit?) {
            onSuccess(result)
        }
        fun onSuccess(result: Unit?) {
            callBack.invoke()
        }
    }
    /**
     * Same adaptation for the error path; the throwable is ignored.
     */
    private class CallbackOnError constructor(private val callBack: () -> Unit) : Action1<Throwable> {
        override fun call(result: Throwable?) {
            onError(result)
        }
        fun onError(result: Throwable?) {
            callBack.invoke()
        }
    }


    companion object {

        /**
         * Created eagerly when the companion is initialized and shared by every caller.
         */
        private val instance = FilterLookupManager()

        fun getInstance(): FilterLookupManager {
            return instance
        }

        @JvmStatic
        fun obtain(): FilterLookupManager {
            return getInstance()
        }
    }
}
