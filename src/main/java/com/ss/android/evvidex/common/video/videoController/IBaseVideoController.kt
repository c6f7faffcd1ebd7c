/*
 * Declares a video player's controls: loading a PlayModel, mute, resolution and volume, start,
 * pause, seek and release, plus read-only playback state and timing.
 */
package com.ss.android.evvidex.common.video.videoController

import com.ss.android.evvidex.common.video.model.PlayModel
import com.ss.ttvideoengine.Resolution

interface IBaseVideoController {

    fun play(playModel: PlayModel)

    fun setIsMute(isMute: Boolean)

    val isMute: Boolean

    fun setResolution(resolution: Resolution)

    fun releaseMedia()

    fun isVideoReleased(): Boolean;

    fun startVideo()

    /**
     * The target position is given in milliseconds.
     */
    fun seekTo(msec: Long)

    fun pauseVideo()

    val isVideoStarted: Boolean

    val isVideoPaused: Boolean

    val isVideoPlaying: Boolean

    val isVideoPlaybackCompleted: Boolean

    val duration: Long

    val playDuration: Long

    val currentPosition: Long

    var volume: Float
}
