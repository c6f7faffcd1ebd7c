package com.ss.android.evvidex.common.video.view

import com.ss.ttvideoengine.TTVideoEngine
import com.ss.ttvideoengine.model.VideoModel

/**
 * The player engine's events, as the video controller hands them to the view that shows the
 * video.
 */
interface IMediaUICallback {
    /** Returns true when the view has handled the video info itself. */
    fun onFetchedVideoInfo(videoModel: VideoModel): Boolean

    fun onVideoSizeChanged(engine: TTVideoEngine?, width: Int, height: Int)

    fun onPrepared()

    fun onRenderStart()

    fun onPlayable()

    fun onStalled()

    fun onPlayPause()

    fun onPlayStop()

    fun onPlayCompletion()

    fun onProgressUpdate(current: Long, duration: Long)
}
