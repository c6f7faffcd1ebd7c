package com.ss.android.evvidex.publish.view

import com.ss.android.videoshop.layer.stub.BaseVideoLayer

/**
 * Puts the preview toolbar (back, next step) over the video, above the player's own layers.
 */
class VideoPreviewToolbarLayer(val toolbarView: BaseVideoPreviewToolbarView) : BaseVideoLayer() {
    override fun getZIndex(): Int = Z_INDEX

    companion object {
        const val Z_INDEX = 600
    }
}
