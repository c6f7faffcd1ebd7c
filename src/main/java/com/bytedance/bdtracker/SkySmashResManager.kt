/*
 * Resolves file paths inside the sky animation folder, one subfolder per id. The folder path is
 * looked up again on each access until a lookup returns a non-empty path, which is then cached.
 */
package com.bytedance.bdtracker

import android.text.TextUtils
import com.ss.android.evvidex.common.app.AppStorageManager
import java.io.File

object SkySmashResManager : SmashResManager() {

    private var skyDirCache: String = ""
    val skyDir: String
        get() {
            if (TextUtils.isEmpty(skyDirCache)) {
                skyDirCache = AppStorageManager.getSkyAnimationFileDir().absolutePath
            }
            return skyDirCache
        }

    /**
     * id为目录,fileName为固定的文件名
     *
     * @return fileName对应的绝对路径
     */
    fun copyAssetDir(id: String, fileName: String?): String {
        if (TextUtils.isEmpty(fileName)) {
            return ""
        }
        // The same fileName always maps to the same hashed name inside its id directory.
        val hashFileName = hashName(fileName)
        var filePath = ""
        if (!TextUtils.isEmpty(skyDir)) {
            val dir = File(skyDir, id)
            if (!dir.exists()) {
                // A folder that can't be created gives an empty string, the same result as an
                // empty fileName or an empty sky folder.
                if (!dir.mkdirs()) return ""
            }
            filePath = dir.absolutePath + File.separator + hashFileName
        }
        return filePath
    }
}
