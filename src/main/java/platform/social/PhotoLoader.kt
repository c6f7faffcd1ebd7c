/*
 * Turns a BaseImage, which may carry a network URL, a local file path or a resource id, into a
 * local File or a small Bitmap, and writes bitmaps out as JPEG files. toLocalFile and
 * toBitmapThumb both create the shared Handler first, so work done through loadAsync is posted
 * back to the thread that made the first call. File lookups run on a new thread, while thumbnails
 * go through Glide into a BitmapThumbTarget. When the image is absent or has no source set, both
 * loaders call back at once with two nulls.
 */
package platform.social

import android.app.Application
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Handler
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.ss.android.glide.GlideApp
import com.ss.android.glide.GlideRequest
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.nio.charset.Charset
import java.security.MessageDigest
import platform.nanoinject.NanoInject
import platform.social.share.model.BaseImage
import platform.social.util.Utils

object PhotoLoader {

    /**
     * Creates the Handler only once, bound to the Looper of the calling thread, so that thread
     * must have a Looper. Later calls from other threads keep delivering results to that first
     * thread.
     */
    private fun initHandler(): Handler {
        if (null == handler) {
            handler = Handler()
        }
        return handler!!
    }

    // Runs the task on a worker thread and delivers the result through the handler
    private fun <T> loadAsync(callback: (T?, Exception?) -> Unit, runnable: () -> T) {
        // Any Exception from the task is caught and passed as the second callback argument. If
        // handler were still null, neither result nor error would be delivered.
        Thread {
            try {
                val result = runnable()
                handler?.post { callback(result, null) }
            } catch (e: Exception) {
                handler?.post { callback(null, e) }
            }
        }.start()
    }

    fun toLocalFile(image: BaseImage?, callback: (File?, Exception?) -> Unit) {
        initHandler()

        if (image == null) {
            callback(null, null)
            return
        }

        val appContext = NanoInject.instance().get(Application::class.java) as Application
        // Source order here is localPath, then url, then localResId. A local path is returned
        // synchronously on the caller's thread. The other two block a worker thread, either on
        // Glide's download future or on the resource copy.
        if (image.localPath != "") {
            callback(File(image.localPath), null)
        } else if (image.url != "") {
            loadAsync(callback) {
                GlideApp.with(appContext).asFile().load(image.url).submit().get()
            }
        } else if (image.localResId != 0) {
            loadAsync(callback) {
                File(Utils.copyResourceToTmpFile(appContext, image.localResId))
            }
        } else {
            callback(null, null)
        }
    }

    /**
     * Source order is url, then localPath, then localResId, which differs from toLocalFile. The
     * result arrives through Glide's target callbacks, not through the Handler.
     */
    fun toBitmapThumb(image: BaseImage?, isTransform: Boolean = true, callback: (Bitmap?, Exception?) -> Unit) {
        initHandler()

        if (image == null) {
            callback(null, null)
            return
        }

        val appContext = NanoInject.instance().get(Application::class.java) as Application
        val transformer = ThumbTransform()
        val bitmapThumbTarget = BitmapThumbTarget(callback)
        if (image.url != "") {
            val builder: GlideRequest<Bitmap> = GlideApp.with(appContext).asBitmap().load(image.url)
            // With isTransform false, Glide delivers the bitmap without the fixed-size crop.
            if (isTransform) builder.transform(transformer)
            builder.into(bitmapThumbTarget)
        } else if (image.localPath != "") {
            val builder: GlideRequest<Bitmap> = GlideApp.with(appContext).asBitmap().load(image.localPath)
            if (isTransform) builder.transform(transformer)
            builder.into(bitmapThumbTarget)
        } else if (image.localResId != 0) {
            val builder: GlideRequest<Bitmap> = GlideApp.with(appContext).asBitmap().load(image.localResId)
            if (isTransform) builder.transform(transformer)
            builder.into(bitmapThumbTarget)
        } else {
            callback(null, null)
        }
    }

    /**
     * Returns false only when opening or writing the stream throws FileNotFoundException or
     * IOException. Otherwise it returns true. The stream is closed in every case, and errors from
     * closing are ignored.
     */
    fun saveBitmapToFile(bitmap: Bitmap, desPath: String, quality: Int): Boolean {
        var quit = true
        var outStream: FileOutputStream? = null
        try {

            // 首先保存路径
            val file = File(desPath)
            // An existing file at desPath is deleted before it is rewritten. A missing parent
            // directory is created instead.
            if (file.parentFile.exists()) {
                file.delete()
            } else {
                file.parentFile.mkdirs()
            }

            outStream = FileOutputStream(desPath)
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outStream)
            outStream.flush()
            quit = true
        } catch (e: FileNotFoundException) {
            return false
        } catch (e: IOException) {
            return false
        } finally {
            try {
                outStream?.close()
            } catch (e: IOException) {
            }
        }
        return quit
    }

    /**
     * Shared by both loaders and set only by initHandler.
     */
    private var handler: Handler? = null

    /**
     * Crops to a fixed kTargetSize square and ignores the size Glide requests. For example, a
     * 400x300 bitmap is scaled by max(100/400, 100/300) to about 133x100, and its centre 100x100
     * is kept.
     */
    class ThumbTransform : BitmapTransformation() {
        private val ID = "platform.social.PhotoLoader.ThumbTransform"
        private val ID_BYTES = ID.toByteArray(Charset.forName("UTF-8"))

        override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
            return TransformationUtils.centerCrop(pool, toTransform, kTargetSize, kTargetSize)
        }

        /**
         * Only the constant ID bytes go into the disk cache key, so Glide keeps cached results of
         * this crop apart from untransformed ones.
         */
        override fun updateDiskCacheKey(messageDigest: MessageDigest) {
            messageDigest.update(ID_BYTES)
        }

        val kTargetSize = 100
    }

    class BitmapThumbTarget(val callback: (Bitmap?, Exception?) -> Unit) : SimpleTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            callback(resource, null)
        }

        /**
         * Failures reach the caller as a RuntimeException with a fixed message, because Glide
         * passes only an optional drawable here.
         */
        override fun onLoadFailed(errorDrawable: Drawable?) {
            callback(null, RuntimeException("加载图片失败"))
        }
    }
}
