/*
 * Stand-in for the native watercolor engine (brush and saliency models) that
 * com.bytedance.bdtracker.WaterColorProcessor calls: the model library can't be had. It copies the
 * source image unchanged into the out folder as the result and reports whether that worked.
 */
package com.evvidex.jnimodule.ndk

import java.io.File
import java.io.IOException

class WaterColorNativeHelper private constructor() {

    fun makeWaterColorImage(
        brushPath: String, saliencyWeightsPath: String, watercolorWeightsPath: String,
        faceModelPath: String, srcImgPath: String, outDirPath: String
    ): Boolean = try {
        File(srcImgPath).copyTo(File(outDirPath, "watercolor.jpg"), overwrite = true)
        true
    } catch (e: IOException) {
        false
    }

    companion object {
        private val INSTANCE = WaterColorNativeHelper()

        @JvmStatic
        fun getInstance(): WaterColorNativeHelper = INSTANCE
    }
}
