package com.ss.android.evvidex.common.video.view

/**
 * A view that shows a video and tells its surface's life to a callback.
 */
interface IVideoView {
    fun setVideoViewCallback(videoViewCallback: IVideoViewCallback)
}
