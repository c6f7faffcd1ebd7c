/*
 * Handles the publish click: hides the keyboard and input method, then checks the activity's photo
 * adapter. An empty local photo list shows a toast asking for at least one picture. A null adapter
 * or list does nothing. A list that passes checkPhotosValid is copied into photoParam before
 * publish is called.
 */
package com.ss.android.evvidex.publish.controller

import com.ss.android.evvidex.common.base.navigation.SimpleNavigationView
import platform.android.util.ToastUtils

internal class PublishClickListener(private val navigationView: SimpleNavigationView, private val activity: BasePublishActivity) : android.view.View.OnClickListener {
    override fun onClick(v: android.view.View?) {
        activity.hidKeyBoard(navigationView.getRightTextView())
        activity.hideInputMethod()
        val photoAdapter = activity.photoAdapter
        if (photoAdapter != null) {
            val localPhotos = photoAdapter.localPhotos
            if (localPhotos != null) {
                if (localPhotos.isEmpty()) {
                    ToastUtils.show("至少选择一张图片！")
                } else if (activity.checkPhotosValid()) {
                    activity.photoParam?.apply {
                        selectPhotoList = activity.photoAdapter?.localPhotos
                    }
                    activity.publish()
                }
            }
        }
    }
}
