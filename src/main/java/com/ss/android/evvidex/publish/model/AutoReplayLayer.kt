package com.ss.android.evvidex.publish.model

import com.ss.android.videoshop.layer.stub.BaseVideoLayer

/**
 * The preview's replay layer: the video starts over when it ends, so it takes the place of the
 * player's own replay layer (LayerZIndexConstant.REPLAY_Z_INDEX), which the preview removes.
 */
class AutoReplayLayer : BaseVideoLayer() {
    override fun getZIndex(): Int = Z_INDEX

    companion object {
        const val Z_INDEX = 510
    }
}
