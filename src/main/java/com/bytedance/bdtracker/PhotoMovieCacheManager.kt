package com.bytedance.bdtracker

import java.io.File

/**
 * The photo movie service's cache: the photos scaled for the movie editor. Clearing it empties
 * the folder but keeps it, since the makers list and write into it.
 */
class PhotoMovieCacheManager(private val cacheDir: String) {

    /**
     * Deletes everything under the cache folder. Returns false when some file stays.
     */
    fun clearCache(): Boolean {
        val files = File(cacheDir).listFiles() ?: return true
        var cleared = true
        for (file in files) {
            if (!file.deleteRecursively()) {
                cleared = false
            }
        }
        return cleared
    }
}
