/*
 * Turns drawables and image files into Bitmap objects. A drawable either hands back its own bitmap
 * or is drawn onto a new ARGB_8888 canvas. The sized file reader first measures the image, then
 * picks a sample size and decodes, optionally into a caller-supplied reusable bitmap, and finally
 * applies the EXIF rotation and a width cap. The plain overload decodes at full size. Every path
 * logs failures through LogcatUtils and returns null rather than throwing.
 */
package com.ss.android.evvidex.common.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build

import androidx.exifinterface.media.ExifInterface

import com.bytedance.common.utility.io.IOUtils

import java.io.FileInputStream
import java.io.IOException

object BitmapUtil{

    /**
     * Side length for bitmaps drawn from a ColorDrawable; a solid colour needs one pixel, so the
     * value 1 gives a 1x1 bitmap.
     */
    private var COLORDRAWABLE_DIMENSION = 1

    /**
     * Returns null for a null drawable; a BitmapDrawable returns its own bitmap object rather than
     * a newly drawn one.
     */
    @JvmStatic
    fun getBitmapFromDrawable(drawable: Drawable?): Bitmap? {
        if (drawable == null) {
            return null
        }

        if (drawable is BitmapDrawable) {
            return drawable.bitmap
        }

        try {
            // Create empty bitmap in which the drawable will be drawn
            var bitmap: Bitmap? = null

            bitmap = if (drawable is ColorDrawable) {
                Bitmap.createBitmap(COLORDRAWABLE_DIMENSION, COLORDRAWABLE_DIMENSION, Bitmap.Config.ARGB_8888)
            } else {
                // Drawables without an intrinsic size report -1, so each side is clamped to at
                // least 2; e.g. a -1 x 40 drawable becomes a 2x40 bitmap.
                Bitmap.createBitmap(Math.max(drawable.intrinsicWidth, 2),
                        Math.max(drawable.intrinsicHeight, 2), Bitmap.Config.ARGB_8888)
            }

            if (bitmap != null) {
                var canvas: Canvas = Canvas(bitmap)
                // Bounds must match the canvas before draw, otherwise the drawable paints at
                // whatever bounds it had before.
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                drawable.draw(canvas)
            }
            return bitmap

        } catch (e: OutOfMemoryError) {
            LogcatUtils.logException(e)
        } catch (e: Throwable) {
            LogcatUtils.logException(e)
        }
        return null
    }

    /**
     * Decodes the file scaled toward reqWidth x reqHeight and turns it upright from its EXIF
     * orientation. A null path, an unopenable file or a decode error gives null; an EXIF failure
     * gives the decoded bitmap unrotated.
     */
    @JvmStatic
        /**
     * 根据路径和传入的bitmap来得到bitmap对象，
     * @param filePath
     */
    fun readBitmapFromFileDescriptor(filePath: String?, reqWidth: Int, reqHeight: Int, useMoreScale: Boolean = false, inBitmap: Bitmap? = null): Bitmap? {
        if (filePath == null) return null

        val inputStream: FileInputStream = try {
            FileInputStream(filePath)
        } catch (e: Throwable) {
            LogcatUtils.logException(e)
            return null
        }

        try {
            var bitmap: Bitmap? = null
            try {
                val options = BitmapFactory.Options()
                // This first pass fills only outWidth and outHeight; no pixels are allocated.
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFileDescriptor(inputStream.getFD(), null, options)
                var width = options.outWidth
                var height = options.outHeight

                var sampleSize = 1
                // Reuse through inBitmap is only tried on API 19 and later, and never with a
                // recycled bitmap.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (inBitmap != null && !inBitmap.isRecycled()) {
                        options.inBitmap = inBitmap
                    }
                }

                // The ratio is taken on the shorter side. E.g. 4000x3000 with req 1000x1000 takes
                // the height branch: round(3000/1000) = 3, and useMoreScale makes it 6.
                if (height > reqHeight || width > reqWidth) {
                    if (width > height) {
                        sampleSize = Math.round(height.toFloat() / reqHeight.toFloat())
                    } else {
                        sampleSize = Math.round(width.toFloat() / reqWidth.toFloat())
                    }
                }

                options.inJustDecodeBounds = false

                if (useMoreScale) {
                    options.inSampleSize = sampleSize * 2  //继续采样
                } else {
                    options.inSampleSize = sampleSize
                }

                // With a reusable bitmap the decode asks for that bitmap's config; otherwise it
                // asks for ARGB_8888.
                var inbitmapConfig = if (options.inBitmap != null && !options.inBitmap.isRecycled()) options.inBitmap?.getConfig() else Bitmap.Config.ARGB_8888
                options.inPreferredConfig = inbitmapConfig
                bitmap = if (options.inBitmap != null) {
                    try {
                        BitmapFactory.decodeFileDescriptor(inputStream.getFD(), null, options)
                    } catch (e: IllegalArgumentException) {
                        options.inBitmap = null
                        BitmapFactory.decodeFileDescriptor(inputStream.getFD(), null, options)
                    }
                } else {
                    BitmapFactory.decodeFileDescriptor(inputStream.getFD(), null, options)
                }
            } catch (e: Throwable) {
                LogcatUtils.logException(e)
                return null
            }

            if (bitmap != null) {
                try {
                    val exifInterface = ExifInterface(filePath)
                    val orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
                    var matrix = Matrix()

                    // Only the three pure rotations are handled; every other value, including
                    // undefined and the mirrored orientations, returns the decoded bitmap as is.
                    when (orientation) {
                        ExifInterface.ORIENTATION_ROTATE_180 -> {
                            matrix.postRotate(180f)
                            LogcatUtils.i("rotate 180")
                        }
                        ExifInterface.ORIENTATION_ROTATE_90 -> {
                            matrix.postRotate(90f)
                            LogcatUtils.i("rotate 90")
                        }
                        ExifInterface.ORIENTATION_ROTATE_270 -> {
                            matrix.postRotate(270f)
                            LogcatUtils.i("rotate 270")
                        }
                        else -> {
                            LogcatUtils.i("no rotate")
                            return bitmap
                        }
                    }

                    // The check uses the width before rotation; e.g. width 2000 with reqWidth 1000
                    // gives ratio 0.5, halving both sides.
                    if (!bitmap.isRecycled() && bitmap.getWidth() > reqWidth) {
                        val ratio = reqWidth.toFloat() / bitmap.getWidth()
                        matrix.postScale(ratio, ratio)
                        LogcatUtils.e("scale bitmap ratio:$ratio")
                    }

                    var rotateOrscaleBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true)
                    if (rotateOrscaleBitmap != null && !rotateOrscaleBitmap.isRecycled()) {
                        // A caller-supplied inBitmap may be the decoded bitmap itself, so the
                        // source is recycled only when none was given and createBitmap returned a
                        // different object.
                        if (inBitmap == null) {
                            LogcatUtils.e("inbitmap not null")
                            if (rotateOrscaleBitmap != bitmap) {
                                ImageUtils.recycleBitmap(bitmap)
                            }
                        }
                        return rotateOrscaleBitmap
                    }
                } catch (e: IOException) {
                    LogcatUtils.logException(e)
                } catch (e: Throwable) {
                    LogcatUtils.logException(e)
                }
                // Reached when EXIF reading or createBitmap throws, or the result is null or
                // recycled.
                return bitmap
            }
        } finally {
            IOUtils.close(inputStream)
        }
        return null
    }

    /**
     * Decodes the whole file at sample size 1 with no reuse, rotation or size cap; any error gives
     * null.
     */
    @JvmStatic
    fun readBitmapFromFileDescriptor(filePath: String?): Bitmap? {
        if (filePath == null) return null

        var inputStream: FileInputStream? = null
        try {

            inputStream = FileInputStream(filePath)
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = false
            options.inSampleSize = 1
            return BitmapFactory.decodeFileDescriptor(inputStream.getFD(), null, options)
        } catch (e: Throwable) {
            LogcatUtils.logException(e)
        } finally {
            IOUtils.close(inputStream)
        }

        return null
    }
}
