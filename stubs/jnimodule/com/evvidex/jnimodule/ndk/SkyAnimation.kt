/*
 * Stand-in for the native sky segmentation engine behind com.evvidex.jnimodule.ndk.NativeHelper:
 * the model library can't be had. It finds no sky and no person and hands the source image back
 * unchanged as segment and preview. (Kotlin, so that Kotlin callers find it outside a package
 * folder.)
 */
package com.evvidex.jnimodule.ndk

import android.graphics.Bitmap
import android.graphics.BitmapFactory

class SkyAnimation {
    var hasSky = false
    var hasPerson = false

    /** 1 when the image has sky, 0 when not, -1 when the image can't be read. */
    fun checkBitmapHasSky(modelSkySegFilePath: String, sourceFilePath: String): Int {
        hasSky = false
        return if (BitmapFactory.decodeFile(sourceFilePath) == null) -1 else 0
    }

    fun getSkyReplaceSegmentBitmap(skySegModelPath: String?, faceModelPath: String?, imageSourcePath: String?): Bitmap? {
        hasSky = false
        hasPerson = false
        return imageSourcePath?.let { BitmapFactory.decodeFile(it) }
    }

    fun getPreviewBitmap(
        skySegModelPath: String?, faceModelPath: String?, imageSourcePath: String?, skyPath: String?,
        videoRect: IntArray, foregroundRect: IntArray, outWidth: Int, outHeight: Int,
        maskPath: String, maskRect: IntArray, maskColor: String, intensity: Float
    ): Bitmap? {
        val source = getSkyReplaceSegmentBitmap(skySegModelPath, faceModelPath, imageSourcePath)
        if (source == null || outWidth <= 0 || outHeight <= 0) return source
        return Bitmap.createScaledBitmap(source, outWidth, outHeight, true)
    }
}
