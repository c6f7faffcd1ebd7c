/*
 * Supplies the watercolor animation and output-image directories to its SmashResManager base and
 * builds per-item paths under them. Each root path is looked up from AppStorageManager on first
 * use and cached in a field. An empty result is not cached, so the lookup repeats on the next
 * call.
 */
package com.bytedance.bdtracker

import android.text.TextUtils
import com.ss.android.evvidex.common.app.AppStorageManager
import java.io.File

object WaterColorResManager : SmashResManager() {

    private var animationDirPath: String = ""
    private var outImagesDirPath: String = ""

    override fun getAnimationDirPath(): String {
        if (TextUtils.isEmpty(animationDirPath)) {
            animationDirPath = AppStorageManager.getWaterColorAnimationFileDir().absolutePath
        }
        return animationDirPath
    }

    override fun getOutImagesDirPath(): String {
        if (TextUtils.isEmpty(outImagesDirPath)) {
            outImagesDirPath = AppStorageManager.getWaterColorOutImagesFileDir().absolutePath
        }
        return outImagesDirPath
    }

    fun copyAssetDir(id: String, assetDir: String?): String {
        //get a dir path
        if (TextUtils.isEmpty(assetDir)) {
            return ""
        }
        // Only the id directory is created here; the returned path ends in hashName(assetDir),
        // which is not created. With root /r and id 42, the result is /r/42/ followed by that
        // name. An empty assetDir or root, or a failed mkdirs, gives "".
        val saveDirName = hashName(assetDir!!)
        var file: File
        var outPath = ""
        if (!TextUtils.isEmpty(getAnimationDirPath())) {
            file = File(getAnimationDirPath(), id)
            if (!file.exists() && !file.mkdirs()) {
                return ""
            }
            outPath = file.absolutePath + File.separator + saveDirName
        }
        return outPath
    }

    fun getOutImagesSubDirPath(saveDirName: String): String {
        if (TextUtils.isEmpty(saveDirName)) {
            return ""
        }
        val outPath: String
        var file: File
        // Returns the existing or newly created subdirectory. It returns "" when the name or root
        // is empty or when mkdirs fails.
        outPath = if (!TextUtils.isEmpty(getOutImagesDirPath())) {
            file = File(getOutImagesDirPath(), saveDirName)
            if (!file.exists()) {
                if (file.mkdirs()) {
                    file.absolutePath
                } else {
                    ""
                }
            } else {
                file.absolutePath
            }
        } else {
            ""
        }
        return outPath
    }
}
