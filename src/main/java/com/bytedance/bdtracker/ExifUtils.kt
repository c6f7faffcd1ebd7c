package com.bytedance.bdtracker

import android.media.ExifInterface

import java.io.ByteArrayInputStream
import java.io.IOException

/**
 * Reads the EXIF orientation of a JPEG held in memory.
 */
object ExifUtils {

    /** The clockwise rotation in degrees (0, 90, 180 or 270) that shows the picture upright. */
    @JvmStatic
    fun getRotation(jpeg: ByteArray): Int {
        val orientation = try {
            ExifInterface(ByteArrayInputStream(jpeg)).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        } catch (e: IOException) {
            ExifInterface.ORIENTATION_NORMAL
        }
        return when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    }
}
