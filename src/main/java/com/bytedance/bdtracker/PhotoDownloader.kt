/*
 * Draws circular avatars and cropped thumbnails onto a canvas, and downloads photos into the app
 * cache directory. downloadPhotos sends each item to downloadPhoto on io threads, up to ten at
 * once, then gathers the results into one map keyed by item. downloadPhoto reuses an existing
 * cache file, or else fetches the URL, writes a .tmp file and renames it into place.
 */
package com.bytedance.bdtracker

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.media.ThumbnailUtils
import android.net.Uri
import androidx.collection.ArrayMap
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.jvm.JvmStatic
import okhttp3.Request
import okhttp3.Response
import platform.http.HttpClient
import platform.nanoinject.NanoInject
import rx.Observable
import rx.functions.Func1
import rx.schedulers.Schedulers

object PhotoDownloader {


    /**
     * Fills a circle in a 2*radius square bitmap, then draws the photo with SRC_IN so only pixels
     * inside the circle remain; the photo is stretched to the square and drawn with its top-left
     * at (x, y). If the file cannot be decoded, nothing is drawn.
     */
    @JvmStatic
    fun drawAvatarCircle(canvas: Canvas, x: Int, y: Int, radius: Int, avatarPhoto: File) {

        val avatar = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888)
        val avatarCanvas = Canvas(avatar)
        val circlePaint = Paint().apply {
            style = Paint.Style.FILL
            isAntiAlias = true
            isDither = true
        }
        val radiusInner: Float = radius.toFloat()
        avatarCanvas.drawCircle(
            radiusInner,
            radiusInner,
            radius.toFloat(),
            circlePaint
        )

        val options = BitmapFactory.Options()
        options.inPreferredConfig = Bitmap.Config.RGB_565
        val avatarBmp = BitmapFactory.decodeFile(avatarPhoto.absolutePath, options) ?: return
        circlePaint.xfermode =
            PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        avatarCanvas.drawBitmap(
            avatarBmp,
            Rect(0, 0, avatarBmp.width, avatarBmp.height),
            Rect(0, 0, avatar.width, avatar.height),
            circlePaint
        )
        avatarCanvas.save()
        avatarCanvas.restore()

        canvas.drawBitmap(avatar, x.toFloat(), y.toFloat(), null)
    }

    /**
     * size and edgeThreshold go to extractThumbnail as target width and height, which scales and
     * center-crops the bitmap; the thumbnail is recycled right after drawing.
     */
    @JvmStatic
    fun drawThumbnail(
        canvas: Canvas,
        bitmap: Bitmap,
        x: Int,
        y: Int,
        size: Int,
        edgeThreshold: Int,
        ovelayPaint: Paint? = null
    ) {
        val thumb = ThumbnailUtils.extractThumbnail(bitmap, size, edgeThreshold)
        canvas.drawBitmap(thumb, x.toFloat(), y.toFloat(), ovelayPaint)

        thumb.recycle()
    }

    /**
     * Downloads all photos in parallel and collects the cached files into a map keyed by photo.
     */
    @JvmStatic
    fun downloadPhotos(photos: List<PhotoItem>): Observable<MutableMap<PhotoItem, File>> {
        val size = photos.size
        // buffer needs a positive count, so an empty list gets an empty map at once.
        if (size == 0) return Observable.just<MutableMap<PhotoItem, File>>(ArrayMap<PhotoItem, File>())
        // buffer(size) emits one list after every result arrives; an exception from any download
        // becomes an error and no map is emitted. Equal items end up in one map entry.
        return Observable.from(photos)
            .onBackpressureBuffer()
            .flatMap(Func1 { photo: PhotoItem ->
                Observable.just(photo).map { photo2 -> downloadPhoto(photo2) }.subscribeOn(
                    Schedulers.io()
                )
            }, 10)
            .buffer(size)
            .flatMap(Func1 { pairs: List<Any?> ->
                val map = ArrayMap<PhotoItem, File>()
                for (pair in pairs) {
                    if (pair is Pair<*, *>) {
                        map[pair.first as PhotoItem] = pair.second as File
                    }
                }
                Observable.just<MutableMap<PhotoItem, File>>(
                    map
                )
            })
            .subscribeOn(Schedulers.io())
    }

    private fun downloadPhoto(photo: PhotoItem): Pair<PhotoItem, File> {
        val imageUrl = photo.url
        if (imageUrl == "") {
            throw IOException("request image url is empty")
        }
        val application: Application = NanoInject.instance().get(Application::class.java)
        // Cache file name: url hash plus at most 20 chars of the encoded last path segment
        val lastIndexOf = imageUrl.lastIndexOf('/')
        // Example: a URL ending in /a b.jpg gives a%20b.jpg, stripped to a20b.jpg, so the file is
        // hashCode-a20b.jpg; an empty segment becomes 0.
        var fileName = if (lastIndexOf != -1) Uri.encode(imageUrl.substring(lastIndexOf + 1)).replace("%", "") else ""
        if (fileName.length > 20) fileName = fileName.substring(0, 20)
        if (fileName == "") fileName = "0"
        fileName = "" + imageUrl.hashCode() + "-" + fileName
        val output = File(application.cacheDir, fileName)
        // An existing file counts as a finished download, since the body is only written under the
        // .tmp name.
        if (output.isFile) {
            return Pair(photo, output)
        }
        val httpClient = HttpClient.instance()
        val response: Response = httpClient.longTimeOkHttpClient.newCall(
            Request.Builder()
                .url(imageUrl).get().build()
        ).execute()
        if (!response.isSuccessful()) {
            response.close()
            throw IOException("request image with response code: " + response.code() + " " + imageUrl)
        } else {
            // Copying to a .tmp file first keeps a half-written download from passing the isFile
            // check; the copy runs in 1024-byte chunks until read returns 0 or less.
            val tmpFile = File(application.cacheDir, "$fileName.tmp")
            val fos = FileOutputStream(tmpFile)
            val `is` = response.body()!!.byteStream()
            fos.use {
                val b = ByteArray(1024)
                var len: Int
                while (`is`.read(b).also { len = it } > 0) {
                    fos.write(b, 0, len)
                }
            }
            if (tmpFile.renameTo(output)) {
                return Pair(photo, output)
            } else {
                throw IOException("rename " + tmpFile.absolutePath + " to " + output.absolutePath + " failed")
            }
        }
    }


    /**
     * Items serve as map keys, so their equals and hashCode decide whether two share an entry.
     */
    interface PhotoItem {

        val url: String
    }
}
