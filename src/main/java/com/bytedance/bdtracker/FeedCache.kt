/*
 * Saves and restores the follow and recommend feed lists as one JSON file per user and key. File
 * work runs on the RxJava io scheduler, and results arrive on the Android main thread. Each save
 * or load wraps its key in a one-shot Observable. FeedCacheWriter or CacheReadFunc then builds the
 * per-user directory from the current user id and converts to or from JSON with the Gson that
 * NanoInject provides. Reads pass through NonEmptyListFilter, so the caller's action runs only for
 * a decoded non-empty list. Write and read errors are only logged.
 */
package com.bytedance.bdtracker

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.common.util.FileUtil
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.common.util.glide.StorageUtils
import platform.nanoinject.NanoInject
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers
import java.io.File

object FeedCache {

    /**
     * Returns the object itself, so Java callers using getInstance() share the one Kotlin
     * singleton.
     */
    @JvmStatic
    fun getInstance(): FeedCache {
        return this
    }

    fun saveFollowCache(list: List<FeedCard>) {
        writeCache("follow", list)
    }

    fun saveRecommendCache(list: List<FeedCard>) {
        writeCache("recommend", list)
    }

    fun loadRecommendCache(cacheRetrievedAction: Action1<List<FeedCard>>) {
        readCache("recommend", cacheRetrievedAction)
    }

    fun loadFollowCache(cacheRetrievedAction: Action1<List<FeedCard>>) {
        readCache("follow", cacheRetrievedAction)
    }

    /**
     * The subscription starts at once and no handle is kept, so a write cannot be cancelled. The
     * list is captured by FeedCacheWriter now, but it is serialized later on the io thread.
     */
    private fun writeCache(saveKey: String, list: List<FeedCard>) {
        Observable.just(saveKey)
                .map(FeedCacheWriter(list, saveKey))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(CacheWriteSuccessAction, CacheWriteErrorAction)
    }

    /**
     * If there is no file, the list is empty or decoding throws, the action is never called, so
     * callers get no empty-result callback.
     */
    private fun readCache(readKey: String, action: Action1<List<FeedCard>>) {
        Observable.just(readKey)
                .map(CacheReadFunc(readKey))
                .filter(NonEmptyListFilter)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(CacheReadCallback(action), CacheReadErrorAction)
    }

    class FeedCacheWriter(private val list: List<FeedCard>, private val cacheKey: String) : Func1<String, Unit> {
        override fun call(t: String?) {
            writeCache(t)
        }


        fun writeCache(param: String?) {
            // The user id is read on the io thread when the work runs, so an account switch
            // between save and load changes the directory used.
            val userId = AccountManager.userId
            val userIdStr = if (userId != "") userId else "unknow"
            val cacheFile = StorageUtils.getIndividualCacheDirectory(EvviDexApplication.instance(), "home")
            val userdir = cacheFile.absolutePath + File.separator + userIdStr + File.separator
            // An empty list writes nothing, which leaves any earlier file untouched, yet
            // CacheWriteSuccessAction still logs success.
            if (!list.isEmpty()) {
                val gson = NanoInject.instance().get(Gson::class.java)
                val json = gson.toJson(list)
                // The key names both a subfolder and the file. For "recommend" the path is
                // <userdir>recommend/recommend.cache, the same path CacheReadFunc reads.
                FileUtil.writeFile(userdir + cacheKey, "$cacheKey.cache", json)
            }
        }
    }

    object CacheWriteSuccessAction : Action1<Unit> {
        override fun call(t: Unit?) {
            onWriteSuccess(t)
        }

        fun onWriteSuccess(t: Unit?) {
            LogcatUtils.v("写入缓存成功")
        }
    }

    object CacheWriteErrorAction : Action1<Throwable> {
        override fun call(t: Throwable?) {
            onWriteError(t)
        }

        fun onWriteError(t: Throwable?) {
            LogcatUtils.logException(t)
        }
    }

    class CacheReadFunc(private val cacheKey: String) : Func1<String, List<FeedCard>?> {
        override fun call(t: String?): List<FeedCard>? {
            return readCache(t)
        }

        fun readCache(param: String?): List<FeedCard>? {
            val userId = AccountManager.userId
            val userIdStr = if (userId != "") userId else "unknow"
            val cacheFile = StorageUtils.getIndividualCacheDirectory(EvviDexApplication.instance(), "home")
            val userdir = cacheFile.absolutePath + File.separator + userIdStr + File.separator
            LogcatUtils.i(userdir + cacheKey + File.separator + "$cacheKey.cache")
            val json = FileUtil.readFile(userdir + cacheKey + File.separator + "$cacheKey.cache")
            // A null from readFile becomes a null list, which NonEmptyListFilter drops. A Gson
            // parse exception goes to CacheReadErrorAction instead.
            if (json != null) {
                val gson = NanoInject.instance().get(Gson::class.java)
                // The anonymous TypeToken subclass keeps the generic List<FeedCard> type, so Gson
                // builds FeedCard elements rather than maps.
                return gson.fromJson<List<FeedCard>>(json, object : TypeToken<List<FeedCard>>() {

                }.type)
            }
            return null
        }
    }

    object NonEmptyListFilter : Func1<List<FeedCard>?, Boolean> {
        override fun call(t: List<FeedCard>?): Boolean {
            return isNonEmpty(t)
        }

        fun isNonEmpty(t: List<FeedCard>?): Boolean {
            return t != null && t.isNotEmpty()
        }
    }

    class CacheReadCallback(private val action: Action1<List<FeedCard>>) : Action1<List<FeedCard>?> {
        override fun call(t: List<FeedCard>?) {
            onCacheLoaded(t)
        }

        fun onCacheLoaded(t: List<FeedCard>?) {
            LogcatUtils.v("读取cache成功")
            // Runs on the main thread, and only with a non-null, non-empty list.
            action.call(t)
        }
    }

    object CacheReadErrorAction : Action1<Throwable> {
        override fun call(t: Throwable?) {
            onReadError(t)
        }

        fun onReadError(t: Throwable?) {
            LogcatUtils.logException(t)
        }
    }
}
