/*
 * Wraps one shared MediaPlayer that streams looping audio from a URL, keyed by a caller tag. A
 * call to play resets the player and prepares it asynchronously, and sound starts only when the
 * caller later calls playContinue or tryStartMediaPlayer. Each call on the player catches
 * Throwable and logs it. After release the player is null: play and playContinue create a new one,
 * and the other methods do nothing.
 */
package com.ss.android.evvidex.common.music

import android.media.AudioManager
import android.media.MediaPlayer
import com.ss.android.evvidex.common.util.LogcatUtils

class MediaPlayerController private constructor() {

    companion object {
        /**
         * Created eagerly when the companion is first loaded; the private constructor stops anyone
         * making a second instance.
         */
        val instance: MediaPlayerController = MediaPlayerController()
    }

    private var mMediaPlayer: MediaPlayer? = null
    /**
     * Remembers the last tag passed to play, so a repeat request for the same track can be
     * skipped.
     */
    var mTag: String? = null

    private fun initMediaPlayer() {
        mMediaPlayer = MediaPlayer()
    }

    /**
     * False when there is no player or when the call throws in an illegal state.
     */
    val isPlaying: Boolean
        get() =  try { mMediaPlayer?.isPlaying ?: false } catch (e: Throwable) {
            LogcatUtils.logException(e)
            false
        }

    init {
        initMediaPlayer()
    }

    fun play(tag: String, netUrl: String, onPreparedListener: MediaPlayer.OnPreparedListener, onCompletionListener: MediaPlayer.OnCompletionListener?) {
        // The same tag while it is playing is ignored. The same tag while paused or still
        // preparing falls through and restarts from the beginning.
        if (mTag == tag && isPlaying) {
            return
        }
        mTag = tag
        if (mMediaPlayer == null) {
            initMediaPlayer()
        }

        try {
            // reset puts the player back in the idle state, so setDataSource is legal even after
            // an earlier track.
            mMediaPlayer?.reset()
            mMediaPlayer?.setDataSource(netUrl)
            mMediaPlayer?.prepareAsync()
            mMediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
            mMediaPlayer?.setOnPreparedListener(onPreparedListener)
            mMediaPlayer?.setOnCompletionListener(onCompletionListener)
            // After stopping, returning false makes MediaPlayer also call the completion listener.
            mMediaPlayer?.setOnErrorListener { mp, what, extra ->
                stop()
                false
            }
            // While looping, the completion listener does not fire when playback reaches the end.
            mMediaPlayer?.setLooping(true)
        } catch (e: Throwable) {
            LogcatUtils.logException(e)
        }
    }

    /**
     * Unlike tryStartMediaPlayer, this recreates the player after release.
     */
    fun playContinue() {
        if (mMediaPlayer == null) {
            initMediaPlayer()
        }
        LogcatUtils.v("start playing:" + isPlaying)
        try {
            mMediaPlayer?.start()
        } catch (e: Throwable) {
            LogcatUtils.logException(e)
        }
    }

    fun tryStartMediaPlayer() {
        try {
            mMediaPlayer?.start()
        } catch (e: Throwable) {
            LogcatUtils.logException(e)
        }
    }

    fun stop() {
        LogcatUtils.v("stop " + isPlaying)
        try {
            mMediaPlayer?.stop()
            mMediaPlayer?.reset()
            // mTag is kept, but isPlaying is now false, so a later play with the same tag will
            // reload the track.
            mMediaPlayer?.setOnPreparedListener(null)

        } catch (e: Throwable) {
            LogcatUtils.logException(e)
        }
    }

    fun pause() {
        LogcatUtils.v("pause " + isPlaying)
        // Pausing is skipped unless the player is playing, since pause is illegal in some states.
        if (isPlaying) {
            try {
                mMediaPlayer?.pause()
            } catch (e: Throwable) {
                LogcatUtils.logException(e)
            }
        }
    }

    fun release() {
        try {
            // Stop and reset happen only while playing, because release is allowed from any state.
            if (isPlaying) {
                mMediaPlayer?.stop()
                mMediaPlayer?.reset()
            }
            mMediaPlayer?.release()
            mMediaPlayer = null
        } catch (e: Throwable) {
            LogcatUtils.logException(e)
        }

    }

    /**
     * Returns 0 after release; unlike the other calls, this one is not wrapped in a try.
     */
    fun getCurMilliseconds(): Int = mMediaPlayer?.currentPosition ?: 0

    /**
     * The position is in milliseconds, the same unit that getCurMilliseconds returns.
     */
    fun seekTo(position: Int) {
        try {
            mMediaPlayer?.seekTo(position)
        } catch (e: Throwable) {
            LogcatUtils.logException(e)
        }
    }
}
