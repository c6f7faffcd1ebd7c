/*
 * Holds one process-wide ExoPlayer SimpleCache in exo_cache_media under the app's external cache
 * directory. It is built on first access and kept at about 100 MB by evicting least recently used
 * content.
 */
package com.bytedance.bdtracker

import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.ss.android.evvidex.application.EvviDexApplication

import java.io.File

object MediaCacheHolder {
    val simpleCache: SimpleCache by lazy {
        val directory = File(EvviDexApplication.instance().externalCacheDir, "exo_cache_media")
        if (!directory.exists()) {
            directory.mkdirs()
        }
        /*
         * The cache evictor.
         * LRUCacheEvictor：默认文件夹的大小超过 maxBytes 的话，就按照最旧优先的规则来逐一删除。

         * Note:
         * LRUCacheEvictor: 需要清理空间情况下的最大值
         */
        val evictor = LeastRecentlyUsedCacheEvictor(1024L * 1024 * 100) // 100M 缓存空间
        SimpleCache(directory, evictor)
    }


}
