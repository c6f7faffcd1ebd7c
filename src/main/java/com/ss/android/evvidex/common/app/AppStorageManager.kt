/*
 * Hands out named subfolders for downloads, animations, lookup tables and image caches under two
 * roots, the files root and the cache root. Each root prefers the external directory from
 * AppStorageHelper and otherwise takes the internal one, using the context from EvviDexAppContext.
 * Every getter resolves its root again on each call and creates the subfolder if it is missing.
 * When mkdirs fails, the getter returns the root itself, so callers always get a directory path
 * but not always the named one.
 */
package com.ss.android.evvidex.common.app

import java.io.File

object AppStorageManager {
    private const val TAG = "AppStorageManager"

    private var FILE_DIR_FILTER_LOOKUP_TABLE_DISK = "filter_lookup_table_disk"

    private var FILE_DIR_SKY_ANIMATION_DISK = "filter_sky_animation"

    private var FILE_DIR_WATER_COLOR_DISK = "filter_water_color_animation"

    private var FILE_DIR_SMASH_DISK = "smash_disk"

    private var CACHE_DIR_APK = "app_apk"

    private var CACHE_DIR_LARGE_IMAGE = "large_image"
    private var CACHE_DIR_WATER_COLOR_OUT_IMAGES = "filter_water_color_out_images"
    private var cache_dir_home_cache = "home"


    /**
     * exists() is checked first so an existing folder is returned without a mkdirs call; the same
     * three-way pattern repeats in each getter below.
     */
    fun getApkDownloadDir(): File {
        val fileDir = getFileDir()
        val apkDir = File(fileDir, CACHE_DIR_APK)
        return if (apkDir.exists()) {
            apkDir
        } else if (apkDir.mkdirs()) {
            apkDir
        } else {
            fileDir
        }
    }


    fun getWaterColorAnimationFileDir(): File {
        val fileDir = getFileDir()
        var waterColorAnimationDir = File(fileDir, FILE_DIR_WATER_COLOR_DISK)
        if (waterColorAnimationDir.exists()) {
            return waterColorAnimationDir
        }
        return if (waterColorAnimationDir.mkdirs()) {
            waterColorAnimationDir
        } else {
            fileDir
        }
    }


    fun getWaterColorOutImagesFileDir(): File {
        // Example: with cache root C the target is C/large_image/filter_water_color_out_images; if
        // large_image cannot be created the target becomes C/filter_water_color_out_images, and a
        // failed final mkdirs returns whichever parent was used.
        val fileDir = getLargeImageCacheDir()
        var waterColorOutImagesDir = File(fileDir, CACHE_DIR_WATER_COLOR_OUT_IMAGES)
        if (waterColorOutImagesDir.exists()) {
            return waterColorOutImagesDir
        }
        return if (waterColorOutImagesDir.mkdirs()) {
            waterColorOutImagesDir
        } else {
            fileDir
        }
    }

    fun getSkyAnimationFileDir(): File {
        val fileDir = getFileDir()
        var skyAnimationDir = File(fileDir, FILE_DIR_SKY_ANIMATION_DISK)
        if (skyAnimationDir.exists()) {
            return skyAnimationDir
        }
        return if (skyAnimationDir.mkdirs()) {
            skyAnimationDir
        } else {
            fileDir
        }
    }

    fun getSmashFileDir(): File {
        val fileDir = getFileDir()
        val smashDir = File(fileDir, FILE_DIR_SMASH_DISK)
        if (smashDir.exists()) {
            return smashDir
        }
        return if (smashDir.mkdirs()) {
            smashDir
        } else {
            fileDir
        }
    }

    fun getFilterLookupTableFileDir(): File {
        val fileDir = getFileDir()
        val tableDir = File(fileDir, FILE_DIR_FILTER_LOOKUP_TABLE_DISK)
        if (tableDir.exists()) {
            return tableDir
        }
        return if (tableDir.mkdirs()) {
            tableDir
        } else {
            fileDir
        }
    }

    fun getLargeImageCacheDir(): File {
        val cacheDir = getCacheDir()
        val largeDir = File(cacheDir, CACHE_DIR_LARGE_IMAGE)
        if (largeDir.exists()) {
            return largeDir
        }
        return if (largeDir.mkdirs()) {
            largeDir
        } else {
            cacheDir
        }
    }

    /**
     * Lives under the cache root, so the system or the user may clear it along with other cache
     * contents.
     */
    fun getFeedHomeDataCacheDir(): File? {
        val cacheDir = getCacheDir()
        val largeDir = File(cacheDir, cache_dir_home_cache)
        if (largeDir.exists()) {
            return largeDir
        }
        return if (largeDir.mkdirs()) {
            largeDir
        } else {
            cacheDir
        }
    }

    private fun getCacheDir(): File {
        // The elvis fallback is taken when the platform reports no external cache directory.
        return AppStorageHelper.getAppExternalCacheDir(EvviDexAppContext.getContext())
            ?: AppStorageHelper.getAppInternalCacheDir(EvviDexAppContext.getContext())
    }

    private fun getFileDir(): File {
        return AppStorageHelper.getAppExternalFileDir(EvviDexAppContext.getContext())
            ?: AppStorageHelper.getAppInternalFileDir(EvviDexAppContext.getContext())
    }
}
