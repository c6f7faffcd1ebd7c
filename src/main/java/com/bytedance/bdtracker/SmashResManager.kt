/*
 * Copies the bundled "smash" asset tree out of the app package into the app's smash folder once,
 * and builds paths inside that folder. copySmashAssets checks SkyAnimationVersion.cacheVersion and
 * sets it to 2 while a copy runs. It then copies the assets recursively through copyAssetDir on
 * the io scheduler. The success and error actions set the flag to 1 when every file was copied and
 * to 0 otherwise.
 */
package com.bytedance.bdtracker

import android.text.TextUtils
import com.ss.android.evvidex.common.app.AppStorageManager
import com.ss.android.evvidex.common.app.EvviDexAppContext
import com.ss.android.evvidex.common.applog.LogUtil
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlin.math.abs
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.schedulers.Schedulers

open class SmashResManager {
    val sampleName = "example"
    /**
     * Holds the resolved folder path and stays empty until smashDir is first read.
     */
    private var smashDirCache: String = ""

    val moduleName = "smash"

    //smash资源文件夹路径
    val smashDir: String
        get() {
            // AppStorageManager is asked only while the cache is empty, so later reads reuse the
            // stored path.
            if (TextUtils.isEmpty(smashDirCache)) {
                smashDirCache = AppStorageManager.getSmashFileDir().absolutePath
            }
            return smashDirCache
        }


    /** Where a module keeps its downloaded animation files; the smash folder unless a module has its own. */
    open fun getAnimationDirPath(): String = smashDir

    /** Where a module writes the images it makes; the smash folder unless a module has its own. */
    open fun getOutImagesDirPath(): String = smashDir

    /**
     * 对文件名进行hash
     */
    fun hashName(filePath: String?): String = abs(filePath.hashCode()).toString()

    /**
     * 复制smash资源文件
     */
    fun copySmashAssets() {
        // A finished copy (1) with the folder present, or a copy already running (2), skips the
        // work. Setting 2 below before subscribing keeps a second call from starting another copy.
        // A flag of 0, or a missing folder with flag 1, runs the copy.
        if ((File(smashDir).exists() && SkyAnimationVersion.cacheVersion == 1) || SkyAnimationVersion.cacheVersion == 2) {
            return
        }
        SkyAnimationVersion.cacheVersion = 2
        Observable
            .just(smashDir)
            .map {
                copyAssetDir(moduleName, smashDir)
            }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(CopySuccessAction, CopyErrorAction, EmptyAction)
    }

    /**
     * Joins smashDir with a relative path, e.g. "face/tt_face_v5.0.model" becomes
     * "<smashDir>/face/tt_face_v5.0.model". The result is empty when smashDir is empty.
     */
    fun resolvePath(filePath: String): String {
        return if (!TextUtils.isEmpty(smashDir)) {
            "${smashDir}${File.separator}$filePath"
        } else ""
    }

    private fun copyAssetDir(srcPath: String, outPath: String): Boolean {
        try {
            // A non-empty listing means srcPath is an asset folder. An asset file lists nothing
            // and falls through to the byte copy below.
            val assetList: Array<String>? = EvviDexAppContext.context.assets.list(srcPath)
            if (assetList != null && assetList.isNotEmpty()) {
                val file = File(outPath)
                if (!file.exists()) {
                    file.mkdirs();
                }
                var allCopied = true
                // Recurses into each child and keeps going after a failure, so one bad file gives
                // false but the rest are still copied.
                for (assetFilePath: String? in assetList) {
                    if (srcPath.isNotEmpty()) {
                        if (!copyAssetDir("$srcPath${File.separator}$assetFilePath", "$outPath${File.separator}$assetFilePath")) allCopied = false
                    } else {
                        // At the asset root, children are named "a" rather than "/a".
                        if (!copyAssetDir("$assetFilePath", "$outPath${File.separator}$assetFilePath")) allCopied = false
                    }
                }
                return allCopied
            }
            val outFile = File(outPath)
            val inputStream: InputStream = EvviDexAppContext.context.assets.open(srcPath)
            // The input stream is closed if the output file cannot be opened, and the exception
            // goes on to the outer catch, which returns false.
            val outputStream: OutputStream = try {
                FileOutputStream(outFile)
            } catch (e: Exception) {
                inputStream.close()
                throw e
            }
            var copySuccess = true
            try {
                val buffer = ByteArray(1024)
                var length = inputStream.read(buffer)
                while (length != -1) {
                    outputStream.write(buffer, 0, length)
                    length = inputStream.read(buffer)
                }
                outputStream.flush()
            } catch (e: IOException) {
                copySuccess = false
            } finally {
                inputStream.close()
                outputStream.close()
            }
            LogUtil.d("######## 复制成功 srcPath=$srcPath,outFile=$outFile ")
            return copySuccess
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }


    private object CopySuccessAction : Action1<Boolean?> {
        override fun call(copySuccess: Boolean?) {
            // Receives the combined result of copyAssetDir. Setting 0 lets the next
            // copySmashAssets call try again.
            if (copySuccess!!) {
                SkyAnimationVersion.cacheVersion = 1
            } else {
                SkyAnimationVersion.cacheVersion = 0
            }
            LogUtil.d("#### Smash mSmashCopySuccess = $copySuccess")
        }
    }

    private object CopyErrorAction : Action1<Throwable?> {
        override fun call(throwable: Throwable?) {
            SkyAnimationVersion.cacheVersion = 0
        }
    }

    private object EmptyAction : Action0 {
        override fun call() {}
    }
}
