package com.ss.android.evvidex.publish.view

import android.view.View
import com.ss.android.videoshop.layer.stub.BaseVideoLayer

/**
 * Puts the preview toolbar (back, next step) over the video, above the player's own layers.
 */
class VideoPreviewToolbarLayer(val toolbarView: BaseVideoPreviewToolbarView) : BaseVideoLayer() {
    override fun getZIndex(): Int = Z_INDEX

    override fun getLayerView(): View = toolbarView

    companion object {
        const val Z_INDEX = 600
    }
}
