/*
 * Picks directories for the app's cache and files on shared external storage and on internal
 * storage. The external getters first check that storage is mounted and that write permission is
 * granted. If both hold, a private helper creates the folder under Android/data/<package> on the
 * shared root and drops a .nomedia marker in it. The File they hand back then comes from the
 * platform Context, and the files getter falls back to a fixed internal path when the platform
 * gives none. The internal getters read Context.cacheDir or filesDir with the same kind of
 * fixed-path fallback, and the object holds no mutable state.
 */
package com.ss.android.evvidex.common.app

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Environment

import com.ss.android.evvidex.common.applog.LogUtil

import java.io.File
import java.io.IOException

object AppStorageHelper {
    private const val TAG = "AppStorageHelper"

    private const val EXTERNAL_ANDROID_DIR = "Android"

    private const val EXTERNAL_CACHE_DIR = "cache"

    private const val EXTERNAL_FILE_DIR = "files"

    private const val EXTERNAL_DATA_DIR = "data"

    private const val EXTERNAL_NOMEDIA_FILE = ".nomedia"
    fun getAppExternalStorageDirectory(): File {
        return Environment.getExternalStorageDirectory()
    }

    @SuppressLint("SdCardPath")
    fun getAppExternalCacheDir(context: Context): File? {
        // The app folder is built only when storage is mounted and WRITE_EXTERNAL_STORAGE is
        // granted; otherwise the method goes straight to the platform value.
        if (isExternalStorageWritable(context)) {
            val dir = getAppExternalCacheDirForPath(context)
            if (null != dir && !dir.exists() && !dir.mkdirs()) {
                return dir
            }
        }
        // Context.externalCacheDir is null when shared storage is unavailable, and
        // AppStorageManager.getCacheDir then switches to the internal cache directory.
        return context.externalCacheDir
    }

    // Creates the external cache directory as a side effect; the returned value is always null
    private fun getAppExternalCacheDirForPath(context: Context): File? {
        val dir: File? = null

        var baseExternalDir = getAppExternalStorageDirectory()

        // Appends Android, data and the package name, so the path ends up as <shared
        // root>/Android/data/<package>/cache.
        baseExternalDir = File(baseExternalDir, EXTERNAL_ANDROID_DIR)
        baseExternalDir = File(baseExternalDir, EXTERNAL_DATA_DIR)
        baseExternalDir = File(baseExternalDir, context.packageName)

        val cacheDir = File(baseExternalDir, EXTERNAL_CACHE_DIR)

        // The marker is written only when the folder was missing; if mkdirs fails, the code still
        // tries createNewFile, whose IOException is caught and logged.
        if (!cacheDir.exists()) {
            if (!cacheDir.mkdirs()) {
                LogUtil.e(TAG, "Unable to create external cache directory")
            }
            try {
                // A .nomedia file keeps the media scanner from indexing the folder's contents.
                File(cacheDir, EXTERNAL_NOMEDIA_FILE).createNewFile()
            } catch (e: IOException) {
                LogUtil.e(
                    TAG,
                    "Can't create '.nomedia' file in application external cache directory"
                )
            }

        }
        return dir
    }


    @SuppressLint("SdCardPath")
    fun getAppExternalFileDir(context: Context): File? {
        if(isExternalStorageWritable(context)){
            val dir = getAppExternalFileDirForPath(context)
            if(null != dir && !dir.exists() && !dir.mkdirs()){
                return dir
            }
        }
        // getExternalFilesDir(null) is null when shared storage is unavailable; the fixed
        // /data/data path then takes its place, so every branch returns a File.
        var appCacheDir: File? = context.getExternalFilesDir(null)
        if (appCacheDir == null) {
            val cacheDirPath = "/data/data/" + context.packageName + "/files/"
            LogUtil.e(
                String.format("Can't define system cache directory! '%s' will be used.", cacheDirPath)
            )
            appCacheDir = File(cacheDirPath)
        }
        return appCacheDir
    }

    // Creates the external files directory as a side effect; the returned value is always null
    private fun getAppExternalFileDirForPath(context: Context): File? {
        val dir: File? = null

        var baseExternalDir = getAppExternalStorageDirectory()

        baseExternalDir = File(baseExternalDir, EXTERNAL_ANDROID_DIR)
        baseExternalDir = File(baseExternalDir, EXTERNAL_DATA_DIR)
        baseExternalDir = File(baseExternalDir, context.packageName)

        // Same layout and marker steps as the cache helper, ending in files instead of cache.
        val filesDir = File(baseExternalDir, EXTERNAL_FILE_DIR)

        if (!filesDir.exists()) {
            if (!filesDir.mkdirs()) {
                LogUtil.e(TAG, "Unable to create external cache directory")
            }
            try {
                File(filesDir, EXTERNAL_NOMEDIA_FILE).createNewFile()
            } catch (e: IOException) {
                LogUtil.e(
                    TAG,
                    "Can't create '.nomedia' file in application external cache directory"
                )
            }

        }
        return dir
    }

    private fun isExternalStorageWritable(context: Context): Boolean {
        var state: String
        // Both errors are logged and the query is treated as failed, so the method returns false
        // instead of crashing the caller.
        try {
            state = Environment.getExternalStorageState()
        } catch (e: NullPointerException) {
            LogUtil.e(TAG, "getExternalStorageState throw NullPointerException")
            state = ""
        } catch (e: IncompatibleClassChangeError) {
            LogUtil.e(TAG, "getExternalStorageState throw IncompatibleClassChangeError")
            state = ""
        }

        // A mounted volume alone is not enough: without the write permission this still returns
        // false.
        return Environment.MEDIA_MOUNTED == state && hasExternalStoragePermission(context)
    }

    fun isExternalStorageReadable(): Boolean {
        var state: String
        try {
            state = Environment.getExternalStorageState()
        } catch (e: NullPointerException) {
            LogUtil.e(TAG, "getExternalStorageState throw NullPointerException")
            state = ""
        } catch (e: IncompatibleClassChangeError) {
            LogUtil.e(TAG, "getExternalStorageState throw IncompatibleClassChangeError")
            state = ""
        }

        // A read-only mount counts as readable, and this check consults no permission.
        return Environment.MEDIA_MOUNTED == state || Environment.MEDIA_MOUNTED_READ_ONLY == state
    }


    private fun hasExternalStoragePermission(context: Context): Boolean {
        // checkCallingOrSelfPermission checks the process of an incoming IPC call when there is
        // one, and otherwise the app itself.
        val perm = context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE")
        return perm == PackageManager.PERMISSION_GRANTED
    }


    @SuppressLint("SdCardPath")
    fun getAppInternalCacheDir(context: Context): File {
        // Context.cacheDir is used when present, otherwise the fixed /data/data/<package>/cache/
        // path, so the result is never null.
        var appCacheDir: File? = context.cacheDir
        if (appCacheDir == null) {
            val cacheDirPath = "/data/data/" + context.packageName + "/cache/"
            LogUtil.e("Can't define system cache directory! '" + cacheDirPath + "' will be used.", cacheDirPath)
            appCacheDir = File(cacheDirPath)
        }
        return appCacheDir
    }

    @SuppressLint("SdCardPath")
    fun getAppInternalFileDir(context: Context): File {
        // Same fallback as the cache getter, using filesDir and /data/data/<package>/files/.
        var appCacheDir: File? = context.filesDir
        if (appCacheDir == null) {
            val cacheDirPath = "/data/data/" + context.packageName + "/files/"
            LogUtil.e("Can't define system cache directory! '" + cacheDirPath + "' will be used.", cacheDirPath)
            appCacheDir = File(cacheDirPath)
        }
        return appCacheDir
    }
}
