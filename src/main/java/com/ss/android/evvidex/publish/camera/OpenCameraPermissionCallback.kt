/*
 * Receives a permission result: when granted it starts the fragment's camera view if one exists,
 * and otherwise shows the permission hint toast.
 */
package com.ss.android.evvidex.publish.camera

import com.ss.android.evvidex.R
import platform.android.util.ToastUtils

internal class OpenCameraPermissionCallback(private val fragment: CameraFragment): Function1<Boolean, Unit>{

    override fun invoke(result: Boolean) {
        if (result) {
            fragment.cameraView?.start()
        } else {
            ToastUtils.show(fragment.getString(R.string.default_permission_request_toast_hint_text, "相机"))
        }
    }
}
