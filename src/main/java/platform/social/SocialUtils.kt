package platform.social

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

object SocialUtils {
    /**
     * The bitmap as JPEG bytes, as WeChat takes thumbnails; the bitmap is recycled when asked.
     */
    @JvmStatic
    fun bmpToByteArray(bitmap: Bitmap, needRecycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, output)
        if (needRecycle) {
            bitmap.recycle()
        }
        return output.toByteArray()
    }
}
