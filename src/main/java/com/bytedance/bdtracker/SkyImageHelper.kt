/*
 * Runs sky and portrait segmentation on images through NativeHelper and returns the results to
 * callers. Each public entry point resolves the model paths through SkySmashResManager and checks
 * that the needed files exist. If a check fails, it returns early through its callback or with
 * false. For loadSkyAnimation, detectPersonInImage and requestSkyVideoUrl, a Func1 does the native
 * or disk work on the io scheduler, then an Action1 calls back on the Android main thread. The
 * result actions read an extra flag from NativeHelper only after the bitmap step has finished, so
 * each chain fixes the order of the two native calls.
 */
package com.bytedance.bdtracker

import android.graphics.Bitmap
import com.bytedance.common.utility.UIUtils
import com.ss.android.evvidex.common.app.AppStorageManager
import com.ss.android.evvidex.common.app.EvviDexAppContext
import com.ss.android.evvidex.common.applog.LogUtil
import com.ss.android.evvidex.common.base.BaseFragment
import com.ss.android.evvidex.common.util.ImageUtils
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.smash.model.SkyAnimationModel
import com.ss.android.evvidex.smash.model.SkyVideoUrlResultModel
import com.evvidex.jnimodule.ndk.NativeHelper
import java.io.File
import platform.android.util.ToastUtils
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers

class SkyImageHelper {

    /**
     * Returns true only when the native sky check returns 1. A null sourcePath falls back to the
     * sample image copied out of assets. An empty template list shows a toast and returns false
     * before any file is touched. A missing model or image file is logged and returns false.
     */
    fun hasSkyInImage(sourcePath: String? = null): Boolean {
        if (SkyAnimationResManager.instance.getFilteredList().isEmpty()) {
            ToastUtils.showCenter("未获取到模版数据")
            return false
        }

        val path: String = sourcePath ?: SkySmashResManager.copyAssetDir(SkySmashResManager.sampleName, SkyAnimationResManager.instance.getExampleImage())
        val modelSkySegFile = SkySmashResManager.resolvePath(SkyAnimationResManager.instance.skyModelPath)
        if (!File(modelSkySegFile).exists()) {
            LogUtil.d("######## modelSkySegFile=$modelSkySegFile 不存在")
            return false
        }
        if (!File(path).exists()){
            LogUtil.d("######## sourceFile=$path 不存在")
            return false
        }

        if (modelSkySegFile.isBlank()) {
            return false
        }
        if (path.isBlank()) {
            return false
        }

        return NativeHelper.instance.checkImageHasSky(modelSkySegFile, path) == 1
    }

    /**
     * Builds a preview bitmap of one template applied over the image, bounded by the screen width
     * and height, and reports it with the sky flag on the main thread. An empty imagePath uses the
     * copied sample image. The source image and both the sky and portrait model files must exist,
     * or the callback gets null and false at once.
     */
    fun loadSkyAnimation(imagePath: String, skyAnimationModel: SkyAnimationModel, callBack: (bitmap: Bitmap?, imageHasSky: Boolean) -> Unit) {
        if (SkyAnimationResManager.instance.getFilteredList().isEmpty()) {
            ToastUtils.showCenter("未获取到模版数据")
            callBack.invoke(null, false)
            return
        }

        val maxWidth = UIUtils.getScreenWidth(EvviDexAppContext.getContext())
        val maxHeight = UIUtils.getScreenHeight(EvviDexAppContext.getContext())
        val path = if (imagePath.isEmpty()) SkySmashResManager.copyAssetDir(SkySmashResManager.sampleName, SkyAnimationResManager.instance.getExampleImage()) else imagePath
        val sourceFile = File(path)
        // A template with a null or empty videoFrame uses its still image as the frame, so a frame
        // file is copied from assets in either case.
        val videoFrame = if (skyAnimationModel.videoFrame.isNullOrEmpty()) {
            skyAnimationModel.image
        } else {
            skyAnimationModel.videoFrame
        }
        val frameFile = SkySmashResManager.copyAssetDir(skyAnimationModel.id.toString(), videoFrame)
        val maskFrameFile = SkySmashResManager.copyAssetDir(skyAnimationModel.id.toString(), skyAnimationModel.maskFrame)
        val modelSkySegFile = SkySmashResManager.resolvePath(SkyAnimationResManager.instance.skyModelPath)
        val modelSkySegFileFile = File(modelSkySegFile)
        val modelBodySegFile = SkySmashResManager.resolvePath(SkyAnimationResManager.instance.portraitModelPath)
        val modelBodySegFileFile = File(modelBodySegFile)

        if (!sourceFile.exists() || !modelSkySegFileFile.exists() || !modelBodySegFileFile.exists()) {
            callBack.invoke(null, false)
            return
        }
        // When the native call throws, the callback gets a null bitmap and false on the main
        // thread.
        Observable
                .just(sourceFile.absolutePath)
                .map(PreviewBitmapFunc(skyAnimationModel,
                        modelSkySegFile,
                        modelBodySegFile,
                        frameFile,
                        maxWidth,
                        maxHeight,
                        maskFrameFile))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SkyResultAction(callBack), Action1<Throwable?> { callBack.invoke(null, false) }, EmptyCompletedAction)
    }

    //识别人像
    fun detectPersonInImage(sourceImagePath: String, callBack: (bitmap: Bitmap?, imageHasSky: Boolean) -> Unit){
        // Needs the same three files as loadSkyAnimation, including the sky model, even though
        // this path reports the person flag in the callback's second argument.
        val sourceFile = File(sourceImagePath)
        val modelSkySegFile = SkySmashResManager.resolvePath(SkyAnimationResManager.instance.skyModelPath)
        val modelSkySegFileFile = File(modelSkySegFile)
        val modelBodySegFile = SkySmashResManager.resolvePath(SkyAnimationResManager.instance.portraitModelPath)
        val modelBodySegFileFile = File(modelBodySegFile)

        if (!sourceFile.exists() || !modelSkySegFileFile.exists() || !modelBodySegFileFile.exists()) {
            callBack.invoke(null, false)
            return
        }

        // As in loadSkyAnimation, an error invokes the callback with a null bitmap and false.
        Observable.just(sourceFile.absolutePath)
            .map(SegmentBitmapFunc(modelSkySegFile, modelBodySegFile, sourceImagePath))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(PersonResultAction(callBack), Action1<Throwable?> { callBack.invoke(null, false) }, EmptyPersonCompletedAction)
    }

    /**
     * Saves the bitmap to a fixed file named segmentation_image in the large image cache dir on
     * the io thread, then asks SkyAnimationApi for a video. canGoNext is true only when the API
     * returns a non-null result. An error in the save step is only logged, and the callback is not
     * invoked.
     */
    fun requestSkyVideoUrl(activity: BaseFragment, bitmap: Bitmap?, srcImage: String, flag: Boolean, index: Int, callBack: (canGoNext: Boolean, result: SkyVideoUrlResultModel?) -> Unit) {
        val targetPath = AppStorageManager.getLargeImageCacheDir()?.absolutePath + File.separator + "segmentation_image"
        Observable.just(bitmap)
            .map(SaveBitmapFunc(bitmap, targetPath))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(VideoUrlResultAction(activity, srcImage, flag, index, callBack), LogErrorAction)
    }

    /**
     * Runs on the main thread after PreviewBitmapFunc, so the sky flag is read after
     * getPreviewBitmap has been called for this image.
     */
    private class SkyResultAction(private val callBack: (bitmap: Bitmap?, imageHasSky: Boolean) -> Unit) : Action1<Bitmap?> {
        override fun call(bitmap: Bitmap?) {
            callBack.invoke(bitmap, NativeHelper.instance.getImageHasSky())
        }
    }

    /**
     * Passes the template's rects, mask and intensity to the native preview renderer. skyRect
     * stays at zeros for a template without a videoFrame. For example, a still-image template
     * sends [0,0,0,0], while a video template sends model.skyRect.
     */
    private class PreviewBitmapFunc(val model: SkyAnimationModel, private val skyModelFile: String, private val portraitModelFile: String, private val frameFile: String, private val width: Int, private val height: Int, private val maskFile: String) : Func1<String, Bitmap?> {
        override fun call(sourceFile: String?): Bitmap? {
            var skyRect = intArrayOf(0, 0, 0, 0)
            if (!model.videoFrame.isNullOrEmpty()) {
                skyRect = model.skyRect
            }
            return NativeHelper.instance.getPreviewBitmap(skyModelFile, portraitModelFile, sourceFile, frameFile, skyRect, model.foregroundRect, width, height, maskFile, model.maskRect, model.maskColor, model.intensity)
        }
    }

    /**
     * Pairs the segmentation bitmap with the person flag, which is read after SegmentBitmapFunc
     * has run.
     */
    private class PersonResultAction(private val callBack: (bitmap: Bitmap?, imageHasSky: Boolean) -> Unit) : Action1<Bitmap?> {

        override fun call(t: Bitmap?) {
            callBack(t, NativeHelper.instance.getImageHasPerson())
        }
    }

    /**
     * Completion needs no work, because PersonResultAction has already called back.
     */
    private object EmptyPersonCompletedAction : Action0 {
        override fun call() {}
    }

    /**
     * Ignores the emitted path and segments sourcePath, which detectPersonInImage builds the
     * emitted value from, so both name the same file.
     */
    private class SegmentBitmapFunc(private val skyModelFile: String, private val portraitModelFile: String, private val sourcePath: String) : Func1<String, Bitmap?> {

        override fun call(t: String?): Bitmap? = NativeHelper.instance.getSkyReplaceSegmentBitmap(skyModelFile, portraitModelFile, sourcePath)
    }

    /**
     * Returns targetPath after a successful save at quality 100, an empty string after a failed
     * save, and null when the bitmap is null. sourceBitmap and the emitted value are the same
     * object passed in by requestSkyVideoUrl.
     */
    private class SaveBitmapFunc(private val sourceBitmap: Bitmap?, private val targetPath: String) : Func1<Bitmap?, String?> {
        override fun call(bitmap: Bitmap?): String? {
            if (bitmap != null) {
                return if (ImageUtils.saveBitmapToFile(sourceBitmap, targetPath, 100)) targetPath else ""
            }
            return null
        }
    }

    /**
     * Forwards the saved path, which may be null or empty, to generateSkyVideo and maps a null
     * result to false and a non-null one to true.
     */
    private class VideoUrlResultAction(private val fragment: BaseFragment, private val srcImage: String, private val flag: Boolean, private val index: Int, val callBack: (canGoNext: Boolean, result: SkyVideoUrlResultModel?) -> Unit) : Action1<String?> {
        override fun call(t: String?) {
            SkyAnimationApi.generateSkyVideo(fragment, t, srcImage, flag, index) {
                if (it != null) {
                    callBack.invoke(true, it)
                } else {
                    callBack.invoke(false, null)
                }
            }
        }
    }

    /**
     * Error handler for requestSkyVideoUrl. It logs the throwable's cause and leaves the caller's
     * callback uncalled.
     */
    private object LogErrorAction : Action1<Throwable?> {
        override fun call(t: Throwable?) {
            LogcatUtils.logException(t?.cause)
        }
    }

    /**
     * Completion handler for loadSkyAnimation. It does nothing, since SkyResultAction has already
     * delivered the result.
     */
    private object EmptyCompletedAction : Action0 {
        override fun call() {
        }
    }
}
