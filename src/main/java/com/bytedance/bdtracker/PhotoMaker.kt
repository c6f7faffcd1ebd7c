package com.bytedance.bdtracker

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader

import com.ss.android.evvidex.common.app.EvviDexAppContext

import java.io.File
import java.io.IOException

import okhttp3.OkHttpClient
import okhttp3.Request
import rx.Observable
import rx.schedulers.Schedulers

/**
 * Fetches the pictures a composed image needs and draws them into it.
 */
object PhotoMaker {

    /** A picture to fetch, named by its url. */
    interface PhotoItem {
        val url: String
    }

    private val client by lazy { OkHttpClient() }

    /**
     * Downloads every item into the cache folder (an item whose file is there already is not
     * fetched again) and emits the files by item, on an io thread. A failed download fails the
     * whole observable.
     */
    @JvmStatic
    fun downloadAll(items: List<PhotoItem>): Observable<Map<PhotoItem, File>> {
        return Observable.fromCallable {
            val dir = File(EvviDexAppContext.getContext().cacheDir, "photo_maker")
            dir.mkdirs()
            val files = LinkedHashMap<PhotoItem, File>()
            for (item in items) {
                files[item] = download(item.url, File(dir, Integer.toHexString(item.url.hashCode()) + "-" + item.url.length))
            }
            files as Map<PhotoItem, File>
        }.subscribeOn(Schedulers.io())
    }

    private fun download(url: String, file: File): File {
        if (file.exists() && file.length() > 0) {
            return file
        }
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            val body = response.body()
            if (!response.isSuccessful || body == null) {
                throw IOException("download failed: ${response.code()} $url")
            }
            val part = File(file.path + ".part")
            part.outputStream().use { out -> body.byteStream().copyTo(out) }
            if (!part.renameTo(file)) {
                throw IOException("cannot keep $file")
            }
        }
        return file
    }

    /** Draws the picture in the file as a circle of the given radius whose bounds start at (left, top). */
    @JvmStatic
    fun drawAvatarCircle(canvas: Canvas, left: Int, top: Int, radius: Int, file: File) {
        val bitmap = BitmapFactory.decodeFile(file.absolutePath) ?: return
        val size = radius * 2f
        val shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val scale = size / Math.min(bitmap.width, bitmap.height)
        val matrix = Matrix()
        matrix.setScale(scale, scale)
        matrix.postTranslate(left + (size - bitmap.width * scale) / 2f, top + (size - bitmap.height * scale) / 2f)
        shader.setLocalMatrix(matrix)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = shader
        canvas.drawCircle(left + radius.toFloat(), top + radius.toFloat(), radius.toFloat(), paint)
        bitmap.recycle()
    }

    /** Draws the whole bitmap scaled into the rectangle at (x, y); the bitmap is not kept. */
    @JvmStatic
    fun drawThumbnail(canvas: Canvas, bitmap: Bitmap, x: Int, y: Int, width: Int, height: Int) {
        canvas.drawBitmap(bitmap, null, Rect(x, y, x + width, y + height), Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG))
    }
}
