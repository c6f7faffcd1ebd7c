/*
 * Turns a list of photos plus a template effect into a previewable, exportable video through a
 * VEEditor. initEditor sets up the folders, the process-wide VESDK and a fresh editor. prepare
 * then scales each photo to the template's size into the transformed cache, hands the photos to
 * the editor and can swap in a music track. play, pause and stop drive the preview, and makeVideo
 * encodes an MP4. Between calls the class keeps the editor, whether its MV is built, the added
 * audio track and the last transformed paths.
 */
package com.bytedance.bdtracker

import android.content.Context
import android.graphics.Bitmap
import android.view.SurfaceView

import com.ss.android.ttve.monitor.TEMonitor
import com.ss.android.vesdk.VEEditor
import com.ss.android.vesdk.VEListener
import com.ss.android.vesdk.VESDK
import com.ss.android.vesdk.VEVideoEncodeSettings

import java.io.File

class PhotoMovieMaker(
    private val context: Context,
    private val workspacePath: String,
    private val transformedPath: String,
    private val defaultOutPath: String
) {

    /**
     * Null before initEditor and after destroy; public calls use safe calls, so without an editor
     * they do nothing and prepare returns -1.
     */
    private var mVEEditor: VEEditor? = null
    private val noTrack = -1
    private var audioTrackIndex = noTrack

    /**
     * Tells prepare to build the MV with initMV or refresh it with updateMVResources; destroy
     * clears it so each new editor gets initMV.
     */
    private var mvInitialized = false
    /**
     * Transformed photo paths from the last prepare, passed to MakeVideoCallback.onDone after
     * export.
     */
    private var resourcePaths: List<String> = emptyList()

    private fun createEditor(previewView: SurfaceView?): VEEditor {
        // Editor files go in a VEEditor subfolder of the workspace, created if missing.
        val workspace = File(workspacePath + "/VEEditor").also { it.mkdirs() }
        return when (previewView) {
            null -> VEEditor(workspace.absolutePath)
            else -> VEEditor(workspace.absolutePath, previewView)
        }
    }

    @Synchronized
    private fun initSdk() {
        // sdkInited lives in the companion object, so VESDK.init runs once for all PhotoMovieMaker
        // instances in the process.
        if (sdkInited) return
        VESDK.init(context, "${workspacePath}/vesdk")
        VESDK.setLogLevel(0x07.toByte())
        sdkInited = true
        logDebug("PhotoMovieMaker.VESDK.inited")

        TEMonitor.setSDKMonitorEnable(false)
    }

    /**
     * Call before prepare; the old editor is destroyed before the new one is made, dropping its MV
     * and audio track.
     */
    fun initEditor(previewView: SurfaceView? = null) {
        ensureDirectory(workspacePath, isRecreate = true)
        ensureDirectory(transformedPath, isRecreate = true)
        initSdk()
        destroy()
        mVEEditor = createEditor(previewView)
        mVEEditor?.setDestroyVersion(false)
        mVEEditor?.setLoopPlay(true)//循环播放
        resourcePaths = emptyList()
    }

    /**
     * 用素材、模板包和可选的音乐准备编辑器，返回 prepare 的结果，编辑器不存在时返回 -1
     */
    @Throws(Exception::class)
    fun prepare(material: PhotoMovieMaterial, effectPackage: MVEffectPackage, music: String? = null): Int {
        logDebug("PhotoMovieMaker.prepare.paths:${material.getMediaPaths()}")
        logDebug("PhotoMovieMaker.prepare.music:$music")

        resourcePaths = preparePhotos(material, effectPackage)

        if (mvInitialized) {
            mVEEditor?.updateMVResources(
                effectPackage.getEffect().unzipPath,
                resourcePaths.toTypedArray(),
                Array(material.getMediaPaths().size) { "img" }
            ).also { logDebug("PhotoMovieMaker.prepare.updateMVResources?:$it") }
        } else {
            mVEEditor?.initMV(
                effectPackage.getEffect().unzipPath,
                resourcePaths.toTypedArray(),
                Array(material.getMediaPaths().size) { "img" }
            ).also { logDebug("PhotoMovieMaker.prepare.initMV?:$it") }.also { mvInitialized = true }
        }

        // Music is applied only when the file exists; otherwise the current audio, whether the
        // MV's own or a track added earlier, stays.
        if (music != null && File(music).exists()) {
            mVEEditor?.apply {
                val totalDuration = duration // the length of editor
                // Only one extra track is kept: a track added by an earlier prepare is removed,
                // and on the first music the template's background audio is removed instead.
                if (audioTrackIndex != noTrack) {// 删除已添加的音轨
                    deleteAudioTrack(audioTrackIndex)
                } else {
                    val mvAudioIndex = getMVBackgroundAudioTrackIndex()
                    if (mvAudioIndex != noTrack) {// 清除MV音频
                        deleteAudioTrack(mvAudioIndex)
                    }
                }
                // The track spans 0 to the editor's duration, read after the MV resources are set.
                audioTrackIndex = addAudioTrack(music, 0, totalDuration, true)
                logDebug("PhotoMovieMaker.prepare.addAudioTrack?:$audioTrackIndex")
            }
        }

        return mVEEditor?.prepare() ?: -1
    }

    @Throws(Exception::class)
    private fun preparePhotos(material: PhotoMovieMaterial, effectPackage: MVEffectPackage): List<String> {
        val extra = effectPackage.parseExtraInfo()
        logDebug("maker.preparePhotos.extra:$extra")
        // Non-positive template sizes fall back to 720x1280, e.g. input_width 0 and input_height
        // 960 give 720x960.
        val width = if (extra.input_width > 0) extra.input_width else 720
        val height = if (extra.input_height > 0) extra.input_height else 1280
        // pic_fill_mode is asserted non-null, so a template without it throws
        // NullPointerException.
        return material.getMediaPaths().map { path ->
            transformPhoto(path, width, height, extra.pic_fill_mode!!)
        }
    }

    /**
     * 把图片缩放到目标尺寸并保存为 JPEG，已存在的文件直接复用
     */
    @Throws(Exception::class)
    private fun transformPhoto(org_file_path: String, targetWidth: Int, targetHeight: Int, picFillMode: String): String {
        // The cache name joins the source path's hashCode, target size and fill mode, e.g.
        // <hash>_720x1280_AspectFill, so a repeat prepare reuses the file while a new size or mode
        // makes another.
        val newFilePath = buildTransformedPath(org_file_path, targetWidth, targetHeight, picFillMode)
        logDebug("maker.transfer.newFilePath:$newFilePath")
        if (File(newFilePath).exists()) {
            return newFilePath
        }

        val bitmap = PhotoMovieBitmapUtils.loadScaledBitmap(
            filePath = org_file_path,
            dstWidth = targetWidth,
            dstHeight = targetHeight,
            rotation = PhotoMovieBitmapUtils.getExifRotation(org_file_path),
            scaleType = fillModeCode(picFillMode)
        )

        logDebug("maker.transfer.bitmap:$bitmap")
        // A failed save throws, so prepare never passes a missing file to the editor.
        val saveBitmap = PhotoMovieBitmapUtils.saveBitmap(bitmap, File(newFilePath), 100, Bitmap.CompressFormat.JPEG)
        logDebug("maker.transfer.saveBitmap:$saveBitmap")
        if (saveBitmap) {
            return newFilePath
        } else {
            throw Exception("PhotoMovieMaker.transformPhoto.SaveBitmapFail")
        }
    }

    // AspectFill 0x01: 充满屏幕两边裁切 || 其他 0x03: 裁剪中间部分
    private fun fillModeCode(picFillMode: String) = when (picFillMode) {
        "AspectFill" -> PhotoMovieBitmapUtils.SCALE_FILL
        else -> PhotoMovieBitmapUtils.SCALE_FIT
    }

    private fun buildTransformedPath(org_file_path: String, targetWidth: Int, targetHeight: Int, picFillMode: String): String {
        return "$transformedPath/${org_file_path.hashCode()}_${targetWidth}x${targetHeight}_${picFillMode}"
    }

    fun play() {
        logDebug("PhotoMovieMaker.play")
        // Seeking to 0 first makes play restart from the beginning instead of resuming after
        // pause.
        mVEEditor?.seek(0, VEEditor.SEEK_MODE.EDITOR_SEEK_FLAG_LastSeek)
        mVEEditor?.play()
    }

    fun pause() {
        logDebug("PhotoMovieMaker.pause")
        mVEEditor?.pause()
    }

    fun stop() {
        logDebug("PhotoMovieMaker.stop")
        mVEEditor?.stop()
    }

    fun destroy() {
        logDebug("PhotoMovieMaker.destroy")
        // Also resets the MV flag and audio track so the next editor starts clean; a second call
        // only logs.
        mVEEditor?.destroy()
        mVEEditor = null
        mvInitialized = false
        audioTrackIndex = noTrack
    }

    // 删除缓存的转换后图片
    fun clearTransformedFiles() {
        // Throws NullPointerException if transformedPath is missing or not a directory.
        File(transformedPath).listFiles()!!.forEach {
            it.delete()
        }
    }

    /**
     * @param callback
     * 导出视频-举例按照时间来作为文件名,用户可以修改
     */
    fun makeVideo(callback: MakeVideoCallback? = null) {
        // The timestamp is appended with no separator, so defaultOutPath "/a/out/" gives
        // /a/out/<millis>.mp4.
        val outputFilePath = "${defaultOutPath}${System.currentTimeMillis()}.mp4"
        makeVideo(outputFilePath, callback)
    }

    fun getCurrentFrame(): Bitmap? {
        return mVEEditor?.getCurrDisplayImage()
    }

    /**
     * 把视频导出到 path，并把进度和结果通知 callback
     */
    fun makeVideo(path: String, callback: MakeVideoCallback?) {
        logDebug("PhotoMovieMaker.makeVideo.makeVideo:$path")
        // Without an editor, or with an invalid one, nothing is compiled and the callback is never
        // called.
        mVEEditor?.apply {
            if (!isValid) {
                logError("PhotoMovieMaker.makeVideo.makeVideo:mVEEditor?.isValid==false")
                return
            }

            // Export is fixed at 720x1280 and 24 fps with hardware encoding off, whatever the
            // template's input size.
            val encodeSettings = VEVideoEncodeSettings.Builder(2)
                .setSupportHwEnc(false)
                .setVideoRes(720, 1280)
                .setFps(24)
                .build()
            compile(path, null, encodeSettings, object : VEListener.VEEditorCompileListener {
                override fun onCompileProgress(progress: Float) {
                    logDebug("PhotoMovieMaker.makeVideo.onCompileProgress:$progress")
                    callback?.onProgress(progress)
                }

                override fun onCompileDone() {
                    logDebug("PhotoMovieMaker.makeVideo.onCompileDone:$path")
                    callback?.onDone(path, resourcePaths)
                }

                override fun onCompileError(what: Int, ext: Int, activeItemIndex: Float, msg: String?) {
                    logDebug("PhotoMovieMaker.makeVideo.onCompileError:$msg")
                    callback?.onError(what, ext, activeItemIndex, msg)
                }
            })
        }
    }

    /**
     * Makes sure path is a directory. With isRecreate, a plain file standing in its place is
     * removed so the directory can be made.
     */
    private fun ensureDirectory(path: String, isRecreate: Boolean = false) {
        val dir = File(path)
        if (isRecreate && dir.exists() && !dir.isDirectory) {
            dir.delete()
        }
        if (!dir.exists()) {
            dir.mkdirs()
        }
    }

    companion object {
        private var sdkInited = false
    }
}
