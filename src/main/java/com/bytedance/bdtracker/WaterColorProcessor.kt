/*
 * Turns a source image into a water-colour painting on disk through a native helper, and hands
 * video generation to WaterColorApi. processWaterColor first calls checkResources, which resolves
 * four resource paths into fields. processImage then checks its inputs and, on an IO thread, saves
 * a resized copy named original.jpg and runs the native painter on it with those paths. The result
 * comes back on the main thread through SuccessCallback or ErrorCallback. Both callbacks share a
 * Ref.ObjectRef holder that carries the failure reason set inside the mapping step.
 */
package com.bytedance.bdtracker

import com.ss.android.evvidex.common.applog.WaterColorLogHelper
import com.ss.android.evvidex.common.base.BaseFragment
import com.ss.android.evvidex.common.util.FileUtil
import com.ss.android.evvidex.common.util.ImageUtils
import com.ss.android.evvidex.smash.model.SkyVideoUrlResultModel
import com.ss.android.evvidex.smash.model.WaterColorItemModel
import com.evvidex.jnimodule.ndk.WaterColorNativeHelper
import java.io.File
import kotlin.jvm.internal.Ref
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * 本地水彩绘制，云模板动画生成
 */
class WaterColorProcessor {

    /**
     * These four fields are filled by checkResources and read by the native call on the IO thread;
     * each holds "" until it has been resolved.
     */
    private var brushPath = ""
    private var saliencyWeightsPath = ""
    private var watercolorWeightsPath = ""
    private var faceModelPath = ""

    /**
     * callBack receives only the flag. On failure the reason is logged with the model id instead,
     * and missing resources fail at once with nothing logged.
     */
    fun processWaterColor(sourceImagePath: String, waterColorModel: WaterColorItemModel, outDirPath: String, callBack: (isSuccess: Boolean) -> Unit) {
        if (checkResources()) {
            processImage(sourceImagePath, waterColorModel, outDirPath) { isSuccess, errorReason ->
                callBack(isSuccess)
                if (!isSuccess) WaterColorLogHelper.produceAction(waterColorModel.id, WaterColorLogHelper.CONTENT_TYPE_VIDEO, false, errorReason)
            }
        } else {
            callBack(false)
            return
        }
    }

    /**
     * 检查水彩iniModel，图片算法model数据
     */
    private fun checkResources(): Boolean {
        // Paths are resolved in order and the first missing one stops the check, so any later
        // fields keep the values from a previous call.
        brushPath = resolveSourcePath(WaterColorConfig.instance.brushesDir)
        if (brushPath.isBlank()) {
            return false
        }
        saliencyWeightsPath = resolveSourcePath(WaterColorConfig.instance.saliencyWeightsPath)
        if (saliencyWeightsPath.isBlank()) {
            return false
        }
        watercolorWeightsPath = resolveSourcePath(WaterColorConfig.instance.watercolorWeightsPath)
        if (watercolorWeightsPath.isBlank()) {
            return false
        }
        faceModelPath = resolveSourcePath(WaterColorConfig.instance.faceModelPath)
        return faceModelPath.isNotBlank()
    }

    /**
     * 生成图片
     */
    private fun processImage(s: String, waterColorModel: WaterColorItemModel, outDirPath: String, function: (Boolean, String) -> Unit) {
        // The holder is shared by reference with the mapping lambda and both callbacks, so a
        // reason set during processing reaches whichever callback runs.
        val errorReason: Ref.ObjectRef<String> = Ref.ObjectRef()
        errorReason.element = ""
        // These checks report failure synchronously on the caller's thread, before any work is
        // scheduled.
        if (s.isBlank()) {
            errorReason.element = WaterColorLogHelper.ERROR_REASON_SOURCE_IMAGE
            function(false, errorReason.element)
            return
        }
        var lOutDirPath = outDirPath
        if (lOutDirPath.isBlank()) {
            errorReason.element = WaterColorLogHelper.ERROR_REASON_OUT_PATH
            function(false, errorReason.element)
            return
        }
        val outDir = File(lOutDirPath)
        if (!outDir.exists() || !outDir.isDirectory) {
            errorReason.element = WaterColorLogHelper.ERROR_REASON_OUT_PATH
            function(false, errorReason.element)
            return
        }
        // The separator is needed because later paths are built by concatenation: for example,
        // "/out" becomes "/out/", so the copy lands at "/out/original.jpg".
        if (!lOutDirPath.endsWith(File.separator)) {
            lOutDirPath += File.separator
        }
        val startTime = System.currentTimeMillis()
        val sourceFile = File(s)
        if (!sourceFile.exists()) {
            errorReason.element = WaterColorLogHelper.ERROR_REASON_SOURCE_IMAGE
            function(false, errorReason.element)
            return
        }
        // The map runs on Schedulers.io and results are delivered on the Android main thread; an
        // exception thrown in the map goes to ErrorCallback instead.
        Observable.just(sourceFile.absolutePath)
                .map {
                    // This runs before the resized copy is written into the output directory.
                    FileUtil.deleteFolderFile(lOutDirPath, false)
                    var success = false
                    val maxWidth = 720f
                    val maxHeight = 1080f
                    // compressImage receives bounds of 720 by 1080, and the result is saved as
                    // original.jpg at quality 100.
                    val bitmap = ImageUtils.compressImage(it, maxWidth, maxHeight)
                    if (ImageUtils.saveBitmapToFile(bitmap, "original.jpg", lOutDirPath, 100)) {
                        val srcImgPath = lOutDirPath + "original.jpg"
                        // The native painter runs only if the saved file exists and the bitmap has
                        // a positive width and height; otherwise the source image is given as the
                        // reason.
                        if (File(srcImgPath).exists() && bitmap != null && bitmap.width > 0 && bitmap.height > 0) {
                            // The native call takes the four resolved resource paths, the saved
                            // copy and the output directory, and returns a success flag; false
                            // records the SDK reason.
                            success = WaterColorNativeHelper.getInstance().makeWaterColorImage(brushPath, saliencyWeightsPath, watercolorWeightsPath, faceModelPath, srcImgPath, lOutDirPath)
                            if (!success) {
                                errorReason.element = WaterColorLogHelper.ERROR_REASON_SKD
                            }
                        } else {
                            errorReason.element = WaterColorLogHelper.ERROR_REASON_SOURCE_IMAGE
                        }
                    } else {
                        errorReason.element = WaterColorLogHelper.ERROR_REASON_SOURCE_IMAGE
                    }
                    bitmap.recycle()
                    // This value becomes the flag passed to SuccessCallback; on success,
                    // errorReason is left as "".
                    success
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SuccessCallback(startTime, function, errorReason), ErrorCallback(errorReason, function), EmptyCallback)
    }

    /**
     * The method returns "" when the resolved file does not exist, and checkResources treats that
     * as a missing resource through isBlank.
     */
    private fun resolveSourcePath(path: String): String {
        val resolvedPath = WaterColorResManager.resolvePath(path)
        val resolved = File(resolvedPath)
        if (!resolved.exists()) {
            return ""
        }
        return resolvedPath
    }

    /**
     * 生成视频: the source image and its painting, in the style of the given id.
     */
    fun generateVideo(activity: BaseFragment, srcImage: String, paintImage: String?, id: Int, callBack: (isSuccess: Boolean, model: SkyVideoUrlResultModel?) -> Unit) {
        // A non-null model is reported as success and a null one as failure.
        WaterColorApi.generateVideo(activity, srcImage, paintImage, id) {
            if (it != null) {
                callBack(true, it)
            } else {
                callBack(false, null)
            }
        }
    }
}
