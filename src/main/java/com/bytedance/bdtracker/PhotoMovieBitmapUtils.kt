package com.bytedance.bdtracker

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.media.ExifInterface
import java.io.File
import java.io.FileOutputStream

/**
 * Bitmap helpers of the photo movie maker: reading a photo at a target size and turning it, the
 * EXIF rotation of a photo, and writing a bitmap to a file.
 */
object PhotoMovieBitmapUtils {

    /** Fills the target, cropping what sticks out (the template's "AspectFill"). */
    const val SCALE_FILL = 1

    /** Fits the whole photo inside the target, on black. */
    const val SCALE_FIT = 3

    fun getExifRotation(path: String): Int {
        return try {
            when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
        } catch (e: Exception) {
            0
        }
    }

    /**
     * Reads the photo, turns it by rotation and brings it to dstWidth x dstHeight with scaleType
     * (SCALE_FILL or SCALE_FIT). Throws when the file can't be read.
     */
    fun loadScaledBitmap(filePath: String, dstWidth: Int, dstHeight: Int, rotation: Int, scaleType: Int): Bitmap {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(filePath, bounds)
        var sample = 1
        while (bounds.outWidth / (sample * 2) >= dstWidth && bounds.outHeight / (sample * 2) >= dstHeight) {
            sample *= 2
        }
        var source = BitmapFactory.decodeFile(filePath, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: throw IllegalArgumentException("cannot decode $filePath")
        if (rotation % 360 != 0) {
            val matrix = Matrix().apply { postRotate(rotation.toFloat()) }
            source = Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
        }
        val scaleX = dstWidth.toFloat() / source.width
        val scaleY = dstHeight.toFloat() / source.height
        val scale = if (scaleType == SCALE_FILL) maxOf(scaleX, scaleY) else minOf(scaleX, scaleY)
        val matrix = Matrix().apply {
            postScale(scale, scale)
            postTranslate((dstWidth - source.width * scale) / 2, (dstHeight - source.height * scale) / 2)
        }
        val target = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(target)
        canvas.drawColor(Color.BLACK)
        canvas.drawBitmap(source, matrix, Paint(Paint.FILTER_BITMAP_FLAG))
        return target
    }

    fun saveBitmap(bitmap: Bitmap, file: File, quality: Int, format: Bitmap.CompressFormat): Boolean {
        file.parentFile?.mkdirs()
        return try {
            FileOutputStream(file).use { bitmap.compress(format, quality, it) }
        } catch (e: Exception) {
            false
        }
    }
}
