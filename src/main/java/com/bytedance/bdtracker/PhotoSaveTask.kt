package com.bytedance.bdtracker

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import android.media.MediaScannerConnection
import android.os.AsyncTask
import android.os.Environment
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.entity.PhotoUpImageItem
import com.ss.android.evvidex.common.util.ImageUtils
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

/**
 * Saves a photo taken by the publish camera to the gallery (DCIM/Camera) and hands the callback
 * the photo as a picked item, or null when it could not be written. In merge mode the pose cover
 * is drawn into its region of the photo first. The photo is turned by the orientation the device
 * was held in when it was taken.
 */
class PhotoSaveTask(private val callback: (PhotoUpImageItem?) -> Unit) :
    AsyncTask<PhotoSaveTask.Params, Void, PhotoUpImageItem?>() {

    class Params(
        val bitmap: Bitmap,
        val orientation: Int,
        val portraitBoxBitmap: Bitmap? = null,
        val coverBitmap: Bitmap? = null,
        val coverRegion: CoverRegion? = null,
    )

    /** Where the pose cover lies on the preview, each side as a fraction of its width or height. */
    class CoverRegion(val left: Float, val top: Float, val right: Float, val bottom: Float)

    override fun doInBackground(vararg params: Params): PhotoUpImageItem? {
        val param = params[0]
        var photo = param.bitmap
        val cover = param.coverBitmap ?: param.portraitBoxBitmap
        val region = param.coverRegion
        if (cover != null && !cover.isRecycled && region != null) {
            photo = photo.copy(Bitmap.Config.ARGB_8888, true)
            val w = photo.width
            val h = photo.height
            Canvas(photo).drawBitmap(cover, null,
                RectF(region.left * w, region.top * h, region.right * w, region.bottom * h), null)
        }
        if (param.orientation % 360 != 0) {
            val matrix = Matrix().apply { postRotate(param.orientation.toFloat()) }
            photo = Bitmap.createBitmap(photo, 0, 0, photo.width, photo.height, matrix, true)
        }
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera")
        if (!dir.exists()) dir.mkdirs()
        val fileName = "IMG_" + System.currentTimeMillis() + ".jpg"
        if (!ImageUtils.saveBitmapToFile(photo, fileName, dir.absolutePath, 100)) {
            return null
        }
        val path = File(dir, fileName).absolutePath
        // The gallery row gives the item its id; without one the file alone is handed on.
        val saveResult = Ref.ObjectRef<PhotoUpImageItem?>()
        val latch = CountDownLatch(1)
        val uriCallback = PhotoUriCallback(saveResult, latch)
        MediaScannerConnection.scanFile(EvviDexApplication.instance().applicationContext,
            arrayOf(path), arrayOf("image/jpeg")) { scannedPath, uri -> uriCallback.invoke(scannedPath, uri) }
        latch.await(3, TimeUnit.SECONDS)
        return saveResult.element ?: PhotoUpImageItem().apply {
            filePath = path
            fileSize = File(path).length()
        }
    }

    override fun onPostExecute(result: PhotoUpImageItem?) {
        callback(result)
    }
}
