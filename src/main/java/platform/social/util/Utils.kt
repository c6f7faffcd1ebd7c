package platform.social.util

import android.content.Context
import java.io.File

object Utils {
    /**
     * Copies a resource (an image) to a file in the cache, for apps that take only files; its path,
     * or "" when the copy fails.
     */
    @JvmStatic
    fun copyResourceToTmpFile(context: Context, resId: Int): String {
        return try {
            val file = File(context.externalCacheDir ?: context.cacheDir, "share_res_$resId")
            context.resources.openRawResource(resId).use { input ->
                file.outputStream().use { input.copyTo(it) }
            }
            file.absolutePath
        } catch (e: Exception) {
            ""
        }
    }
}
