/*
 * Turns ExoPlayer events into one callback, passing true when the player reports the ready state
 * and false on any player error. All other events are ignored.
 */
package com.bytedance.bdtracker

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray

class PlayStateListener(private val onPlayStartOrError: (isPlaying: Boolean) -> Unit) : Player.EventListener {

    override fun onPlayerError(error: ExoPlaybackException?) {
        onPlayStartOrError(false)
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // ExoPlayer also calls this when only playWhenReady changes while already ready, so true
        // can arrive more than once and means ready, not necessarily playing.
        if (playbackState == Player.STATE_READY) onPlayStartOrError(true)
    }

    override fun onLoadingChanged(isLoading: Boolean) = Unit

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters?) = Unit

    override fun onPositionDiscontinuity(reason: Int) = Unit

    override fun onRepeatModeChanged(repeatMode: Int) = Unit

    override fun onSeekProcessed() = Unit

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) = Unit

    override fun onTimelineChanged(timeline: Timeline?, manifest: Any?, reason: Int) = Unit

    override fun onTracksChanged(trackGroups: TrackGroupArray?, trackSelections: TrackSelectionArray?) = Unit
}
