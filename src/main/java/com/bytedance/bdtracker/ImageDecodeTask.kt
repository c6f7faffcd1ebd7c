/*
 * Decodes captured image bytes off the main thread and hands the bitmap, possibly null, to the
 * callback on the main thread. The background step reads the EXIF rotation, mirrors front-camera
 * images horizontally and rotates by that angle.
 */
package com.bytedance.bdtracker

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.AsyncTask

class ImageDecodeTask(private val callback: (Bitmap?) -> Unit) : AsyncTask<ImageDecodeTask.Params, Void, Bitmap>() {

    class Params(val data: ByteArray, val front: Boolean)

    /**
     * Only the first Params is read; any further ones are ignored.
     */
    override fun doInBackground(vararg params: Params): Bitmap? {

        val srcArray = params[0].data
        val isFront = params[0].front

        val rotation = ExifUtils.getRotation(srcArray)
        if (rotation == 0) {
            if (isFront) {
                val bitmap = BitmapFactory.decodeByteArray(srcArray, 0, srcArray.size)
                val matrix = Matrix()
                matrix.preScale(-1.0f, 1.0f)
                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            } else
                return BitmapFactory.decodeByteArray(srcArray, 0, srcArray.size)
        }
        val bitmap = BitmapFactory.decodeByteArray(srcArray, 0, srcArray.size)
        val matrix = Matrix()
        /**
         * preScale puts the mirror before the rotation, so a front image with rotation 90 is
         * flipped first and then turned 90 degrees.
         */
        if (isFront) {
            matrix.preScale(-1.0f, 1.0f)
        }
        matrix.postRotate(rotation.toFloat())
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    override fun onPostExecute(bitmap: Bitmap?) {
        super.onPostExecute(bitmap)
        callback(bitmap)
    }
}
