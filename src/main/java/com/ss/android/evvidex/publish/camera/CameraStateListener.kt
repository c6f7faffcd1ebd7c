/*
 * Listens to camera view events: opening and closing are only logged, while a captured picture is
 * decoded into a bitmap that becomes the fragment's preview. After decoding, the fragment switches
 * to its camera-taken state, refreshes its views and closes the progress dialog.
 */
package com.ss.android.evvidex.publish.camera

import android.util.Log
import com.bytedance.bdtracker.ImageDecodeTask
import com.ss.android.evvidex.camera.CameraView

internal class CameraStateListener(private val fragment: CameraFragment): CameraView.CameraEventListener() {
    override fun onCameraOpened(cameraView: CameraView) {
        Log.d("TCCamera", "onCameraOpened")
    }

    override fun onCameraClosed(cameraView: CameraView) {
        Log.d("TCCamera", "onCameraClosed")
    }

    override fun onPictureTaken(cameraView: CameraView, data: ByteArray) {
        Log.d("TCCamera", "onPictureTaken ${data.size}")
        // The callback writes previewBitmap before showing it, because TakePhotoPermissionCallback
        // later reads that same field and does nothing while it is null.
        val imageDecodeTask = ImageDecodeTask { bmp ->
            fragment.previewBitmap = bmp
            fragment.showPreviewBitmap(fragment.previewBitmap)
            fragment.setUseCamera(true)
            fragment.updateViewVisibility()
            fragment.mDialogFactory.dissProgressDialog()
        }
        // facing 1 is the front camera, whose picture gets mirrored
        imageDecodeTask.execute(ImageDecodeTask.Params(data, fragment.cameraView!!.facing == 1))
    }
}
