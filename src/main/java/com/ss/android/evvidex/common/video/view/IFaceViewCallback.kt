package com.ss.android.evvidex.common.video.view

import com.ss.ttvideoengine.model.VideoModel

/**
 * Told of a list video's play state by its player view.
 */
interface IFaceViewCallback {
    fun onPlayCompletion() {}

    fun onPlayNoWifiShow(videoModel: VideoModel) {}

    fun onPlayable() {}

    fun onStalled() {}

    fun onPlayPause() {}

    fun onPlayStop() {}
}
