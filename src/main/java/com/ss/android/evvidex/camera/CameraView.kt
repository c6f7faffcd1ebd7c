/*
 * Shows the preview of one opened camera, chosen by facing, in a full-size SurfaceView. start()
 * fills the size maps, keeps only preview ratios that pictures share, then applies the settings
 * and starts the preview; stop() releases the camera. The preview needs both an open camera and a
 * live surface, so restartPreview runs from start() and from the surface callbacks, whichever
 * comes last. Changing a setting reapplies parameters to an open camera.
 */
package com.ss.android.evvidex.camera

import android.content.Context
import android.hardware.Camera
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.FrameLayout
import com.bytedance.bdtracker.RatioSizeMap
import com.bytedance.bdtracker.Size

/**
 * The camera preview of the publish camera, on the framework's android.hardware.Camera.
 * facing: 0 back, 1 front. flash: 0 off, 1 on, 2 torch, 3 auto, 4 red-eye. A taken picture comes
 * to the listeners as JPEG bytes, its EXIF rotation set for the way the device is held in portrait.
 */
@Suppress("DEPRECATION")
class CameraView(context: Context) : FrameLayout(context), SurfaceHolder.Callback {

    /**
     * The empty defaults let a listener override only the events it needs.
     */
    abstract class CameraEventListener {
        open fun onCameraOpened(cameraView: CameraView) {}

        open fun onCameraClosed(cameraView: CameraView) {}

        open fun onPictureTaken(cameraView: CameraView, data: ByteArray) {}
    }

    private val surfaceView = SurfaceView(context)
    private val listeners = ArrayList<CameraEventListener>()
    private val previewSizes = RatioSizeMap()
    private val pictureSizes = RatioSizeMap()
    private var camera: Camera? = null
    private var cameraInfo = Camera.CameraInfo()
    private var surfaceReady = false
    private var previewing = false
    private var autoFocus = false
    /**
     * Starts at 4:3. For a ratio with no sizes in a map, applyParameters leaves that size
     * unchanged.
     */
    private var aspectRatio = AspectRatio(4, 3)

    var facing = 0
        set(value) {
            if (field == value) return
            field = value
            // A change while the camera is open reopens it with the new facing; while closed, the
            // value waits for the next start().
            if (camera != null) {
                stop()
                start()
            }
        }

    var flash = 3
        set(value) {
            field = value
            applyParameters()
        }

    /** The ratios the opened camera offers both for preview and pictures; empty while closed. */
    val supportedAspectRatios: Set<AspectRatio>
        get() = previewSizes.ratios

    init {
        addView(surfaceView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        surfaceView.holder.addCallback(this)
    }

    fun addCallback(listener: CameraEventListener) {
        listeners.add(listener)
    }

    fun setAutoFocus(autoFocus: Boolean) {
        this.autoFocus = autoFocus
        applyParameters()
    }

    fun setAspectRatio(ratio: AspectRatio) {
        aspectRatio = ratio
        if (camera != null) {
            if (previewing) {
                camera?.stopPreview()
                previewing = false
            }
            applyParameters()
            restartPreview()
        }
    }

    /** Opens the camera of the chosen facing; does nothing when the device has none. */
    fun start() {
        if (camera != null) return
        // The first camera whose facing matches is chosen. cameraInfo keeps that camera's data,
        // which displayOrientation and applyParameters read later.
        val cameraId = (0 until Camera.getNumberOfCameras()).firstOrNull {
            Camera.getCameraInfo(it, cameraInfo)
            cameraInfo.facing == facing
        } ?: return
        val opened = Camera.open(cameraId) ?: return
        camera = opened
        previewSizes.clear()
        pictureSizes.clear()
        val parameters = opened.parameters
        parameters.supportedPreviewSizes.forEach { previewSizes.addSize(Size(it.width, it.height)) }
        parameters.supportedPictureSizes.forEach { pictureSizes.addSize(Size(it.width, it.height)) }
        // Preview ratios are trimmed to the picture ratios, so any ratio in supportedAspectRatios
        // yields both sizes.
        previewSizes.retainRatios(pictureSizes.ratios)
        opened.setDisplayOrientation(displayOrientation())
        applyParameters()
        restartPreview()
        listeners.forEach { it.onCameraOpened(this) }
    }

    fun stop() {
        val opened = camera ?: return
        opened.stopPreview()
        opened.release()
        camera = null
        previewing = false
        listeners.forEach { it.onCameraClosed(this) }
    }

    /** Takes a picture when the preview runs; the listeners get it, then the preview goes on. */
    fun takePicture() {
        val opened = camera ?: return
        if (!previewing) return
        // Cleared because the camera halts its preview while taking a picture; this also blocks a
        // second takePicture until the JPEG arrives.
        previewing = false
        opened.takePicture(null, null) { data, cam ->
            listeners.forEach { it.onPictureTaken(this, data) }
            // If the camera was stopped or swapped before the JPEG arrived, the preview is not
            // restarted on the released one.
            if (camera !== opened) return@takePicture
            cam.startPreview()
            previewing = true
        }
    }

    private fun displayOrientation(): Int {
        // A front camera is mirrored, so its angle is counted the other way: front 270 gives 90,
        // and back 90 gives 90.
        return if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            (360 - cameraInfo.orientation % 360) % 360
        } else {
            cameraInfo.orientation % 360
        }
    }

    private fun applyParameters() {
        val opened = camera ?: return
        val parameters = opened.parameters
        previewSizes.getSizes(aspectRatio)?.last()?.let { parameters.setPreviewSize(it.width, it.height) }
        pictureSizes.getSizes(aspectRatio)?.last()?.let { parameters.setPictureSize(it.width, it.height) }
        // Sets the JPEG's EXIF rotation to the sensor's orientation, which matches a portrait
        // hold.
        parameters.setRotation(cameraInfo.orientation)
        val focusMode = if (autoFocus) Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE else Camera.Parameters.FOCUS_MODE_FIXED
        // A mode is set only when the camera lists it; otherwise the current mode stays.
        if (parameters.supportedFocusModes?.contains(focusMode) == true) {
            parameters.focusMode = focusMode
        }
        // Any unknown value, like 3, falls back to auto.
        val flashMode = when (flash) {
            0 -> Camera.Parameters.FLASH_MODE_OFF
            1 -> Camera.Parameters.FLASH_MODE_ON
            2 -> Camera.Parameters.FLASH_MODE_TORCH
            4 -> Camera.Parameters.FLASH_MODE_RED_EYE
            else -> Camera.Parameters.FLASH_MODE_AUTO
        }
        if (parameters.supportedFlashModes?.contains(flashMode) == true) {
            parameters.flashMode = flashMode
        }
        // Changes take effect only when the edited copy is written back.
        opened.parameters = parameters
    }

    private fun restartPreview() {
        val opened = camera ?: return
        // Without a surface, the preview waits for surfaceCreated.
        if (!surfaceReady) return
        if (previewing) opened.stopPreview()
        // The holder is set on each restart because the surface may have been recreated.
        opened.setPreviewDisplay(surfaceView.holder)
        opened.startPreview()
        previewing = true
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceReady = true
        restartPreview()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        restartPreview()
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // Cleared before stopping so that no restart reaches a surface that is going away.
        surfaceReady = false
        camera?.stopPreview()
        previewing = false
    }
}
