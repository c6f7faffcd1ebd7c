/*
 * Wraps a lazily built SDK client and API for people recognition, asset browsing, tag and asset
 * requests, deletion and authenticated image loading, with all background work on one cached
 * thread pool. Reactive streams from the client's people API are subscribed on the IO scheduler
 * and delivered on the main thread by ObserverAdapter, which drops results for pages that are gone
 * or destroyed. Blocking API calls go through runInBackground, which first calls
 * runIfAccountChanged: if the logged-in user differs from the saved token owner,
 * TokenRefreshCallable records the new owner before the real work is queued. AssetLoadTask turns
 * each call's outcome into a Pair of value and IResult via toFailedResult, toasts failures, and
 * calls back only for live pages.
 */
package com.bytedance.bdtracker

import android.content.Context
import android.os.AsyncTask
import android.text.TextUtils
import androidx.fragment.app.Fragment
import cn.lorriren.cv.domain.people.entity.CvProgress
import cn.lorriren.cv.domain.people.entity.PeopleQuery
import cn.lorriren.domain.core.entity.AssetEntry
import cn.lorriren.domain.core.entity.AssetQuery
import cn.lorriren.network.data.NAssetDeleted
import cn.lorriren.network.response.NAssetsResponse
import cn.lorriren.network.response.NDeleteAssetsResponse
import cn.lorriren.network.response.NResponse
import cn.lorriren.network.response.NTagsResponse
import cn.lorriren.sdkapi.LorrirenApi
import cn.lorriren.sdkcv.LorrirenClient
import cn.lorriren.sdkcv.LorrirenClientConfig
import cn.lorriren.sdkcv.people.EpPeople
import cn.lorriren.sdkdepend.LorriRenDependManager
import cn.lorriren.sdkdepend.LorrirenHttpHeaders
import cn.lorriren.utils.exception.ClientError
import cn.lorriren.utils.exception.EPError
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.kedian.wei.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.common.util.sharedpref.SharedPrefHelper
import com.ss.android.evvidex.lorriren.agent.LorrirenToken
import com.ss.android.evvidex.lorriren.sdk.exception.IOCommonHttpException
import com.ss.android.evvidex.lorriren.sdk.exception.NetworkErrorCommonHttpException
import com.ss.android.evvidex.lorriren.sdk.exception.StatusCommonHttpException
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import platform.android.util.ToastUtils
import platform.http.HttpAgent
import platform.http.HttpMethod
import platform.http.PageLifecycle
import platform.http.RequestParams
import platform.http.directhandler.JsonResponseDirectHandler
import platform.http.result.FailedResult
import platform.http.result.IResult
import platform.http.result.LocalIoFailedResult
import platform.http.result.NetworkFailedResult
import platform.http.result.StatusCodeFailedResult
import platform.http.result.SucceedResult

object LorrirenManager {

    /**
     * Built on first use by getOrCreateApi and kept for the process lifetime; its callers are the
     * Callables running on the executor.
     */
    private var api: LorrirenApi? = null
    /**
     * Built only inside getOrCreateClient, under the object lock.
     */
    private var client: LorrirenClient? = null

    /**
     * Cached pool: it creates threads on demand and reuses idle ones. Recognition, AssetLoadTask
     * and token refresh all share it, so AsyncTasks here run in parallel instead of on AsyncTask's
     * default serial executor.
     */
    private val executor: ExecutorService = Executors.newCachedThreadPool()

    private fun getOrCreateApi(): LorrirenApi? {
        if (api == null) {
            api = LorrirenApi.create()
        }
        return api
    }

    @Synchronized
    private fun getOrCreateClient(): LorrirenClient? {
        if (client == null) {
            val app = EvviDexApplication.instance()
            client = LorrirenClient.create(
                app,
                LorrirenClientConfig.Builder()
                    .setFileDir(getStorageDir(app))
                    .build()
            )
        }
        return client
    }

    /**
     * Candidates are tried in order: external files, external cache, then internal cache. The
     * first that already has an "lorriren" folder or can create one wins. Null candidates are
     * skipped, for example when external storage is unavailable. Returns null if every candidate
     * fails.
     */
    private fun getStorageDir(context: Context): String? {
        // List order is priority order.
        val candidates = ArrayList<File?>()
        candidates.add(context.getExternalFilesDir(null))
        candidates.add(context.externalCacheDir)
        candidates.add(context.cacheDir)

        for (candidate in candidates) {
            if (candidate != null) {
                // For example, a candidate ending in "/files" yields ".../files/lorriren".
                val storageDir = candidate.absolutePath + File.separator + "lorriren"
                try {
                    val file = File(storageDir)
                    // An existing entry is accepted as it is. Otherwise mkdir creates only the
                    // final folder, and a false result moves on to the next candidate.
                    val succ = if (!file.exists()) {
                        file.mkdir()
                    } else {
                        true
                    }
                    if (succ) {
                        return storageDir
                    }
                } catch (e: Throwable) {
                    // A failure on one candidate is logged and the loop continues with the next.
                    LogcatUtils.logException(e)
                }
            }
        }
        return null
    }

    fun startRecognitionAsync() {
        // Returns at once; each call queues its own run of the same Runnable on the pool.
        executor.execute(RecognitionRunnable)
    }

    private object RecognitionRunnable : Runnable {
        override fun run() {
            try {
                // A null client throws here and, like any SDK failure, is only printed, so callers
                // of startRecognitionAsync never learn of it.
                val client = getOrCreateClient()!!
                client.startRecognition()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    fun getAssetEntry(path: String): AssetEntry? {
        // Runs on the caller's thread; the first call anywhere also pays for client creation and
        // storage folder setup.
        val client = getOrCreateClient()!!
        val assetStoreApi = client.assetStoreApi()
        return assetStoreApi.getAssetEntry(path)
    }

    fun observePeopleProgress(
        lifecycle: PageLifecycle,
        disposeCallback: (Disposable) -> Unit,
        resultCallback: (CvProgress?, IResult) -> Unit
    ) {
        val client = getOrCreateClient()!!
        // Progress updates arrive through subscribeOnMain, one callback per emission.
        val progressInfo = client.peopleApi().progressInfo
        subscribeOnMain(lifecycle, progressInfo, disposeCallback, resultCallback)
    }

    /**
     * 监听所有人物
     */
    fun observePeoples(
        lifecycle: PageLifecycle,
        disposeCallback: (Disposable) -> Unit,
        minCount: Int,
        callback: (List<EpPeople>?, IResult) -> Unit
    ) {
        // minCount goes straight into the query; videos are excluded and duplicate assets
        // collapsed.
        val query = PeopleQuery()
            .minCount(minCount)
            .assetQuery(AssetQuery.create().excludeVideo().distinct())

        val client = getOrCreateClient()!!
        val peoples = client.peopleApi().getPeoples(query)
        subscribeOnMain(lifecycle, peoples, disposeCallback, callback)
    }


    fun observeAssetsByPeople(
        lifecycle: PageLifecycle,
        disposeCallback: (Disposable) -> Unit,
        peopleId: Long,
        callback: (List<AssetEntry>?, IResult) -> Unit
    ) {
        val client = getOrCreateClient()!!
        // Uses the same video exclusion and distinct filter as observePeoples.
        val assets = client.peopleApi().getAssetsByPeople(
            AssetQuery().peopleId(peopleId).excludeVideo().distinct()
        )
        subscribeOnMain(lifecycle, assets, disposeCallback, callback)
    }

    /**
     * The subscription is not stored here: the caller receives it through disposeCallback and must
     * dispose it. A destroyed page only stops delivery, not the stream.
     */
    private fun <T> subscribeOnMain(
        lifecycle: PageLifecycle,
        observable: Observable<T>,
        disposeCallback: ((Disposable) -> Unit)?,
        resultCallback: ((T?, IResult) -> Unit)?
    ) {
        // The page is held weakly, so a running subscription does not keep it alive. The callbacks
        // are held strongly: a lambda passed inline has no other reference and would be collected.
        val lifecycleRef = WeakReference(lifecycle)
        // subscribeOn affects upstream wherever it sits, so production runs on IO while observeOn
        // moves delivery to the main thread.
        observable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                ObserverAdapter(
                    disposeCallback,
                    lifecycleRef,
                    resultCallback
                )
            )
    }

    private class ObserverAdapter<T>(
        private val disposeCallback: ((Disposable) -> Unit)?,
        private val lifecycleRef: WeakReference<PageLifecycle>,
        private val resultCallback: ((T?, IResult) -> Unit)?
    ) : Observer<T> {

        override fun onSubscribe(d: Disposable) {
            // Invoked at subscribe time, before any item or error.
            disposeCallback?.invoke(d)
        }

        /**
         * Each item reaches the callback with SucceedResult; items arriving after the page is
         * collected or destroyed are dropped silently.
         */
        override fun onNext(t: T & Any) {
            val lifecycle = lifecycleRef.get()
            if (lifecycle != null && !lifecycle.isDestroyed) {
                resultCallback?.invoke(t, SucceedResult())
            }
        }

        /**
         * An error ends the stream, so the callback gets null and the mapped failure at most once.
         */
        override fun onError(e: Throwable) {
            val lifecycle = lifecycleRef.get()
            if (lifecycle != null && !lifecycle.isDestroyed) {
                resultCallback?.invoke(null, toFailedResult(e))
            }
        }

        /**
         * Completion is not reported; callers cannot tell a finished stream from a quiet one.
         */
        override fun onComplete() {

        }
    }

    /**
     * The HTTP wrapper exceptions are checked first, then SDK errors. For example,
     * ClientError.CLIENT_NO_NETWORK becomes NetworkFailedResult, another EPError carries its
     * message, and any other Throwable gives an ErrorFailedResult with no message, which
     * AssetLoadTask does not toast.
     */
    private fun toFailedResult(e: Throwable): FailedResult {
        return when {
            e is NetworkErrorCommonHttpException -> {
                NetworkFailedResult()
            }
            e is IOCommonHttpException -> {
                LocalIoFailedResult()
            }
            e is StatusCommonHttpException -> {
                StatusCodeFailedResult()
            }
            e is EPError -> {
                // The two ClientError values are matched by equality and treated like a transport
                // network error.
                if (e is ClientError && (e == ClientError.CLIENT_NETWORK_UNKNOWN || e == ClientError.CLIENT_NO_NETWORK)) {
                    NetworkFailedResult()
                } else {
                    ErrorFailedResult().apply {
                        errorMessage = e.message ?: ""
                    }
                }
            }
            else -> ErrorFailedResult()
        }
    }

    fun fetchImageFile(
        lifecycle: PageLifecycle,
        url: String?,
        callback: (File?) -> Unit
    ) {
        // Null or empty url returns without ever invoking the callback, unlike fetchImageUrl.
        if (TextUtils.isEmpty(url)) {
            return
        }

        runIfAccountChanged(lifecycle) {
            // lifecycle must be a BaseActivity or a Fragment; any other type fails this cast.
            val activity = if (lifecycle is BaseActivity) {
                lifecycle
            } else {
                (lifecycle as Fragment).activity
            }
            // A detached fragment has no activity, so the callback is skipped.
            if (activity == null) {
                return@runIfAccountChanged
            }

            // Duplicate header keys keep the last value seen.
            val headerMap = LinkedHashMap<String, String>()
            for (httpHeader in LorrirenHttpHeaders.forResourceFetch()) {
                headerMap[httpHeader.key] = httpHeader.value
            }
            
            ImageLoaderUtils.getImageFromCacheOrRemote(activity, url, headerMap, object : ImageLoaderUtils.DownloadImageLoaderListener {
                override fun onDownloadComplete(result: File?) {
                    callback(result)
                }

                override fun onDownloadFailed(throwable: Throwable?) {
                    callback(null)
                }
            })
        }
    }

    /**
     * After any account refresh, an empty url is reported as a null GlideUrl rather than skipped.
     */
    fun fetchImageUrl(
        lifecycle: PageLifecycle,
        url: String?,
        callback: (GlideUrl?) -> Unit
    ) {
        runIfAccountChanged(lifecycle) {
            val glideUrl = if (TextUtils.isEmpty(url)) {
                null
            } else {
                val builder = LazyHeaders.Builder()
                for (httpHeader in LorrirenHttpHeaders.forResourceFetch()) {
                    builder.addHeader(httpHeader.key, httpHeader.value)
                }
                // Header values are read from forResourceFetch now and fixed in this GlideUrl, so
                // a later header change needs a new call.
                GlideUrl(url, builder.build())
            }
            callback(glideUrl)
        }
    }

    /**
     * The IResult is discarded: the callback gets the response data even when the response code
     * marks a failure, and null when the call threw. Failures are still toasted because
     * toastMessage defaults to true.
     */
    fun deleteAssets(
        lifecycle: PageLifecycle,
        ids: LongArray,
        callback: (List<NAssetDeleted>?) -> Unit
    ) {
        runInBackground(
            lifecycle,
            DeleteAssetsCallable(ids)
        ) { callback(it.first?.data) }
    }

    private class DeleteAssetsCallable(private val assetIds: LongArray) : Callable<NDeleteAssetsResponse> {
        /**
         * Runs on a pool thread inside AssetLoadTask; exceptions are mapped there.
         */
        override fun call(): NDeleteAssetsResponse {
            val api = getOrCreateApi()!!
            return api.deleteAssets(assetIds)
        }
    }

    /**
     * Both the response and its IResult reach the callback, so a non-zero code arrives with the
     * response still set.
     */
    fun fetchTags(lifecycle: PageLifecycle, callback: (NTagsResponse?, IResult) -> Unit) {
        return runInBackground(
            lifecycle, TagsCallable
        ) { callback(it.first, it.second) }
    }

    private object TagsCallable : Callable<NTagsResponse> {
        override fun call(): NTagsResponse {
            val api = getOrCreateApi()!!
            return api.tags
        }
    }

    fun fetchAssets(
        lifecycle: PageLifecycle,
        id: Long,
        cursor: String?,
        callback: (NAssetsResponse?, IResult) -> Unit
    ) {
        runInBackground(
            lifecycle,
            AssetsCallable(id, cursor)
        ) { callback(it.first, it.second) }
    }

    private class AssetsCallable(
        private val id: Long,
        private val cursor: String?
    ) : Callable<NAssetsResponse> {
        override fun call(): NAssetsResponse {
            val api = getOrCreateApi()!!
            // Each request asks for 20 items starting at cursor, which is passed through
            // unchanged, null included.
            return api.getAssets(id, cursor, 20)
        }
    }

    /**
     * 后台异步执行callable操作，并在回调中返回执行结果
     */
    private fun <T> runInBackground(
        lifecycle: PageLifecycle,
        callable: Callable<T>,
        toastMessage: Boolean = true,
        callback: (Pair<T?, IResult>) -> Unit
    ) {
        // When the account changed, two tasks run in sequence: the load starts from the refresh
        // task's onPostExecute, so if the page is destroyed in between, the load never starts.
        runIfAccountChanged(lifecycle) {
            AssetLoadTask(lifecycle, callable, toastMessage) {
                callback(it)
            }.executeOnExecutor(executor)
        }
    }

    /**
     * Holds the page strongly for the task's lifetime, unlike the weak reference used for streams.
     * doInBackground runs on the executor and onPostExecute on the main thread.
     */
    class AssetLoadTask<T>(
        private val lifecycle: PageLifecycle?,
        private val callable: Callable<T>,
        private val showToast: Boolean,
        private val callback: ((Pair<T?, IResult>) -> Unit)?
    ) : AsyncTask<Void, Void, Pair<T?, IResult>>() {
        override fun doInBackground(vararg params: Void?): Pair<T?, IResult> {
            return loadInBackground(*params)
        }

        override fun onPostExecute(result: Pair<T?, IResult>) {
            onResult(result)
        }

        private fun loadInBackground(vararg params: Void?): Pair<T?, IResult> {
            return try {
                // For example, an NResponse with code 5 and a message yields Pair(response,
                // ErrorFailedResult) carrying that code and message; callers that read only the
                // first element still see the response.
                when (val result = callable.call()) {
                    null -> {
                        Pair(null, ErrorFailedResult())
                    }
                    is NResponse -> {
                        // Only code 0 counts as success for NResponse results; any other type that
                        // returns non-null is a success.
                        if (result.code != 0) {
                            Pair(
                                result,
                                ErrorFailedResult().apply {
                                    code = result.code
                                    errorMessage = result.message
                                }
                            )
                        } else {
                            Pair(result, SucceedResult())
                        }
                    }
                    else -> {
                        Pair(result, SucceedResult())
                    }
                }
            } catch (e: Throwable) {
                // Every Throwable, including the NullPointerException from a missing API, becomes
                // a failed pair with a null value.
                Pair(null, toFailedResult(e))
            }
        }

        private fun onResult(result: Pair<T?, IResult>) {
            super.onPostExecute(result)
            // The toast comes before the lifecycle check, so failures are shown even for a
            // destroyed page.
            if (showToast) {
                val failedResult = result.second
                if (failedResult is FailedResult) {
                    // Network failures show the network string; ErrorFailedResult shows its
                    // message or nothing if empty; local IO and status code failures show the data
                    // exception string.
                    when (failedResult) {
                        is NetworkFailedResult -> ToastUtils.show(R.string.ss_error_network_error)
                        is ErrorFailedResult -> {
                            val errorMessage = failedResult.errorMessage
                            if (!TextUtils.isEmpty(errorMessage)) {
                                ToastUtils.show(errorMessage)
                            }
                        }
                        else -> ToastUtils.show(R.string.ss_data_exception)
                    }
                }
            }

            // A null lifecycle also suppresses the callback, so a task built without a page never
            // reports back.
            if (lifecycle == null || lifecycle.isDestroyed) {
                return
            }

            callback?.invoke(result)
        }
    }


    /**
     * 必须在异步线程运行
     */
    fun fetchToken(): String? {
        // Blocks on HttpAgent.executeDirectly. Any failure, and a response without a token, both
        // give null.
        return try {
            val url = Urls.TC_LORRIREN_GET_TOKEN
            val param = RequestParams.Builder()
                .url(url)
                .method(HttpMethod.GET)
                .urlQuery(null)
                .build()
            val responseHandler = TokenResponseHandler()
            val result = HttpAgent.executeDirectly(param, responseHandler)
            result.first?.lorrirenToken
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * Parses the JSON body into LorrirenToken, which comes back as result.first.
     */
    private class TokenResponseHandler : JsonResponseDirectHandler<LorrirenToken>()

    /**
     * Returns Unit, which is non-null and not an NResponse, so success maps to SucceedResult. A
     * throw is not toasted (showToast is false), yet runIfAccountChanged's callback still runs,
     * because AssetLoadTask calls back whatever the result.
     */
    private object TokenRefreshCallable : Callable<Unit> {
        override fun call() {
            TokenPrefs.refreshTokenOwner()
        }
    }

    /**
     * force skips the owner check. Without a refresh, the callback runs synchronously on the
     * caller's thread; with one, it runs later on the main thread and only if the page is still
     * alive.
     */
    fun runIfAccountChanged(lifecycle: PageLifecycle, force: Boolean = false, callback: (() -> Unit)? = null) {
        if (force || TokenPrefs.isUserChanged()) {
            AssetLoadTask(
                lifecycle,
                TokenRefreshCallable,
                false
            ) { callback?.invoke() }.executeOnExecutor(executor)
        } else {
            callback?.invoke()
        }
    }

    private object TokenPrefs {

        fun isUserChanged(): Boolean {
            // Logged out always gives false. Logged in with saved id "42" and current id "43"
            // gives true; equal ids give false.
            return AccountManager.instance().isLogin
                    && !TextUtils.equals(
                AccountManager.instance().userId, getSavedUserId()
            )
        }

        fun refreshTokenOwner() {
            // While logged out, the saved owner is left unchanged.
            if (AccountManager.instance().isLogin) {
                saveTokenOwner(AccountManager.instance().userId)
            }
        }

        private fun getSavedUserId(): String? {
            // File name and key must match saveTokenOwner, or every check would report a changed
            // user.
            return SharedPrefHelper.getInstance().getSp("lorriren_token_sp")
                .getString("has_token_user_id", "")
        }

        /**
         * A new LorriRenDependImpl is registered with the SDK after every owner change.
         */
        private fun saveTokenOwner(userId: String?) {
            val preferences =
                SharedPrefHelper.getInstance().getSp("lorriren_token_sp").edit()
            preferences.putString("has_token_user_id", userId)
            // apply writes to disk asynchronously but updates memory at once, so the next
            // isUserChanged already sees the new id.
            preferences.apply()
            LorriRenDependManager.inst().setLorriRenDependImpl(LorriRenDependImpl())
        }
    }
}
