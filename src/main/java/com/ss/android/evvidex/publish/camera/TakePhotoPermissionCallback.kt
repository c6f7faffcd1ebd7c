/*
 * Runs with the result of a permission request made before saving a captured photo. In photo mode
 * the result is kept in takenPhotoItem, and otherwise in selectedPhotoItem. Each mode first drops
 * the other mode's item from the selection and reuses its own saved item if one exists. It saves
 * the preview bitmap only when no item exists yet. A save that reports a null item ends shooting
 * with false.
 */
package com.ss.android.evvidex.publish.camera

import com.bytedance.bdtracker.PhotoSaveTask
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.util.LogFacade
import platform.android.util.ToastUtils

internal class TakePhotoPermissionCallback(private val fragment: CameraFragment): Function1<Boolean, Unit>{

    override fun invoke(result: Boolean) {
        if (result) {
            // Without a preview bitmap from the camera's picture callback, a granted result does
            // nothing.
            val previewBitmap = fragment.previewBitmap ?: return
            if (fragment.photoModeEnabled) {
                LogFacade.cameraPoseClickAction(fragment.userId, "other", "abnormal_next")
                fragment.removeSelectedPhoto(fragment.selectedPhotoItem)
                if (fragment.takenPhotoItem != null) {
                    fragment.addSelectedPhoto(fragment.takenPhotoItem!!)
                    fragment.finishShooting(true)
                } else {
                    val photoSaveTask = PhotoSaveTask { item ->
                        if (item == null) {
                            fragment.finishShooting(false)
                        } else {
                            fragment.takenPhotoItem = item
                            fragment.addSelectedPhoto(item)
                            fragment.finishShooting(true)
                        }
                    }
                    // Passes both pose bitmaps and the cover region, any of which may be null
                    // after PoseNoneClickAction or a failed portrait-box load.
                    photoSaveTask.execute(PhotoSaveTask.Params(previewBitmap, fragment.captureOrientation, fragment.cachedBitmap, fragment.latestBitmap, fragment.stateCallback))
                }
            } else {
                LogFacade.cameraPoseClickAction(fragment.userId, "other", "normal_next")
                fragment.removeSelectedPhoto(fragment.takenPhotoItem)
                if (fragment.selectedPhotoItem != null) {
                    fragment.addSelectedPhoto(fragment.selectedPhotoItem!!)
                    fragment.finishShooting(true)
                } else {
                    val photoSaveTask = PhotoSaveTask { item ->
                        if (item == null) {
                            fragment.finishShooting(false)
                        } else {
                            fragment.selectedPhotoItem = item
                            fragment.addSelectedPhoto(item)
                            fragment.finishShooting(true)
                        }
                    }
                    // Saves only the preview bitmap and capture orientation, with no pose data.
                    photoSaveTask.execute(PhotoSaveTask.Params(previewBitmap, fragment.captureOrientation))
                }
            }
        } else {
            ToastUtils.show(fragment.getString(R.string.default_permission_request_toast_hint_text,
                    "存储"))
        }
    }
}
