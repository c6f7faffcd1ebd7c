/*
 * Exposes one shared entry point that forwards sky checks, segmentation and preview rendering to a
 * single SkyAnimation. Callers reach it only through instance, which is created lazily under a
 * lock the first time it is read. getImageHasPerson and getImageHasSky read state held on that
 * same SkyAnimation, so every caller of instance sees the same values.
 */
package com.evvidex.jnimodule.ndk

import android.graphics.Bitmap

/**
 * Ndk接口暴露类
 */
class NativeHelper private constructor(){

    /**
     * The constructor is private and instance is its only caller, so this one SkyAnimation is
     * shared by every user of NativeHelper.
     */
    val skyAnimation = SkyAnimation()

    fun checkImageHasSky(modelSkySegFilePath: String, sourceFilePath: String): Int {
        return skyAnimation.checkBitmapHasSky(modelSkySegFilePath, sourceFilePath)
    }

    fun getImageHasPerson(): Boolean {
        return skyAnimation.hasPerson
    }

    fun getImageHasSky(): Boolean {
        return skyAnimation.hasSky
    }

    fun getSkyReplaceSegmentBitmap(
        skySegModelPath: String?,
        faceModelPath: String?,
        imageSourcePath: String?
    ): Bitmap? {
        return skyAnimation.getSkyReplaceSegmentBitmap(
            skySegModelPath,
            faceModelPath,
            imageSourcePath
        )
    }

    fun getPreviewBitmap(
        skySegModelPath: String?,
        faceModelPath: String?,
        imageSourcePath: String?,
        skyPath: String?,
        videoRect: IntArray,
        foregroundRect: IntArray,
        outWidth: Int,
        outHeight: Int,
        maskPath: String,
        maskRect: IntArray,
        maskColor: String,
        intensity: Float
    ): Bitmap? {
        return skyAnimation.getPreviewBitmap(
            skySegModelPath,
            faceModelPath,
            imageSourcePath,
            skyPath,
            videoRect,
            foregroundRect,
            outWidth,
            outHeight,
            maskPath,
            maskRect,
            maskColor,
            intensity
        )
    }


    companion object {

        /**
         * SYNCHRONIZED makes concurrent first reads build exactly one NativeHelper, and every
         * later read returns that same object.
         */
        val instance: NativeHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            NativeHelper()
        }
    }
}
