/*
 * Wraps one TTVideoEngine at a time behind IBaseVideoController and forwards engine events to a
 * weakly held IMediaUICallback. play or playLocalVideo releases any previous engine and sets up a
 * new one, startVideo then starts it, and releaseMedia drops it, after which every query returns
 * its default. Progress is polled on the main looper: entering the playing state, or finishing a
 * seek, posts MSG_UPDATE_PROGRESS. handleMsg then reposts that message every 500 ms while playback
 * continues, caches position and duration, and reports them to the callback. Pausing removes the
 * pending message, which ends the loop.
 */
package com.ss.android.evvidex.common.video.videoController

import android.os.Looper
import android.os.Message
import android.view.Surface
import com.bytedance.common.utility.collection.WeakHandler
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.common.video.TTVideoAPIParser
import com.ss.android.evvidex.common.video.model.PlayModel
import com.ss.android.evvidex.common.video.view.IMediaUICallback
import com.ss.ttvideoengine.DataSource
import com.ss.ttvideoengine.Resolution
import com.ss.ttvideoengine.SeekCompletionListener
import com.ss.ttvideoengine.TTVideoEngine
import com.ss.ttvideoengine.VideoEngineListener
import com.ss.ttvideoengine.VideoInfoListener
import com.ss.ttvideoengine.model.VideoModel
import com.ss.ttvideoengine.utils.TTVideoEngineLog
import java.lang.ref.WeakReference

/**
 * Acts as its own WeakHandler target and VideoInfoListener, so the progress messages and the
 * engine's info callback both arrive in methods of this object.
 */
open class BaseVideoController : IBaseVideoController, WeakHandler.IHandler, VideoInfoListener {
    private var mVideoEngine: TTVideoEngine? = null
    /**
     * Starts true, and play() applies this field rather than the PlayModel flag, so streamed
     * videos start muted until setIsMute(false) is called.
     */
    private var mIsMute: Boolean = true
    private val MSG_UPDATE_PROGRESS = 101
    private val apiParser = TTVideoAPIParser()

    var mSurface: Surface? = null
    /**
     * Set only by onCompletion and cleared only by startVideo, so a stop at the end of the stream
     * can be told apart from any other stop.
     */
    private var mIsComplete: Boolean = false

    /**
     * mCurrent and mDuration change only on progress ticks, so the duration getter reads 0 until
     * the first tick while the engine is playing.
     */
    protected var mCurrent: Long = 0
    protected var mDuration: Long = 0

    var mNoWifiPlay: Boolean = false

    /**
     * Bound to the main looper, so handleMsg always runs on the main thread, whichever thread
     * posted the message.
     */
    protected var mHandler: WeakHandler = WeakHandler(Looper.getMainLooper(), this)
    private val mSeekCompletionListener = SeekCompletionListener {
        onSeekComplete(it)
    }

    /**
     * Held weakly so the UI is not kept alive by the controller; once it is collected, every
     * forwarded event is silently dropped.
     */
    protected var mMediaUICallbackWeakRef: WeakReference<IMediaUICallback>? = null

    /**
     * Empty string until onFetchedVideoInfo has stored a model.
     */
    val videoId: String
        get() = mVideoModel?.videoRef?.mVideoId ?: ""

    private var mVideoModel: VideoModel? = null

    val videoModel: VideoModel?
        get() = mVideoModel

    /**
     * Applies the surface only to the engine that exists now; the engines created in play() and
     * playLocalVideo() are not given mSurface, so this must be called after them.
     */
    fun setSurface(surface: Surface) {
        mSurface = surface
        mVideoEngine?.let {
            it.setSurface(surface)
        }
    }

    protected var mCurPlayModel: PlayModel? = null

    /**
     * Stores the model only when it is non-null, and returns the callback's answer, or false when
     * the model is null or no callback is reachable.
     */
    override fun onFetchedVideoInfo(model: VideoModel?): Boolean {
        var ret = false
        model?.let {
            mVideoModel = it

            mMediaUICallbackWeakRef?.get()?.let {
                ret = it.onFetchedVideoInfo(model)
            }
        }
        return ret
    }

    /**
     * Same setup as play() but with a local path and no data source, taking mute from
     * playModel.isMute; it does not start playback.
     */
    fun playLocalVideo(playModel: PlayModel) {
        mCurPlayModel = playModel
        // Releases the previous engine before replacing the reference, so the old instance is not
        // left running unreferenced.
        mVideoEngine?.releaseAsync()
        mVideoEngine = TTVideoEngine(EvviDexApplication.instance(), 0)
        mVideoEngine?.setPlayAPIVersion(0, "")
        mVideoEngine?.setListener(mVideoEngineListener)
        mVideoEngine?.setVideoInfoListener(this)
        mVideoEngine?.setLocalURL(playModel.localVideoPath)
        mVideoEngine?.setIntOption(6, 1)
        mVideoEngine?.setIsMute(playModel.isMute)
        mVideoEngine?.setStartTime(0)
    }

    /**
     * Only configures a new engine; startVideo() is still needed to begin playback.
     */
    override fun play(playModel: PlayModel) {
        mCurPlayModel = playModel
        TTVideoEngine.setHTTPDNSFirst(false)
        mVideoEngine?.releaseAsync()
        mVideoEngine = TTVideoEngine(EvviDexApplication.instance(), 0)
        mVideoEngine?.setPlayAPIVersion(0, "")
        mVideoEngine?.setListener(mVideoEngineListener)
        mVideoEngine?.setVideoInfoListener(this)
        val mDataSource: DataSource = object : DataSource {
            // Uses param and apiVersion only for logging; the URL always comes from apiParser for
            // this model's ttVid.
            override fun apiForFetcher(param: MutableMap<String, String>?, apiVersion: Int): String? {
                param?.let {
                    LogcatUtils.e("$apiVersion $it")
                }
                return apiParser.getURL(playModel.ttVid)
            }
        }
        mVideoEngine?.setDataSource(mDataSource)
        mVideoEngine?.let {
            it.setVideoID(playModel.ttVid)
            it.setIntOption(6, 1)
            it.setIsMute(mIsMute)
            it.setCacheControlEnabled(true)
            // Only positive positions set a start time, so 0 or a negative value leaves the
            // engine's default; toInt() keeps only the low 32 bits.
            if (playModel.currentPosition.toInt() > 0) {
                it.setStartTime(playModel.currentPosition.toInt())
            }
        }
    }

    /**
     * Clears the completion flag, so that a later stop is not reported as completed until
     * onCompletion fires again.
     */
    override fun startVideo() {
        TTVideoEngineLog.turnOn(1, 1)
        mIsComplete = false
        mVideoEngine?.play()
    }

    override fun pauseVideo() {
        mVideoEngine?.let {
            it.pause()
        }
    }

    override fun setResolution(resolution: Resolution) {
        mVideoEngine?.let {
            it.configResolution(resolution)
        }
    }

    override fun seekTo(msec: Long) {
        mVideoEngine?.let {
            // msec.toInt() keeps the low 32 bits, so values above Int.MAX_VALUE wrap instead of
            // clamping.
            it.seekTo(msec.toInt(), mSeekCompletionListener)
        }
    }


    /**
     * Reads 1.0f when there is no engine; the setter writes the same value to both channels and
     * does nothing without an engine.
     */
    override var volume: Float
        get() {
            var ret = 1.0f
            mVideoEngine?.let {
                ret = it.volume
            }
            return ret
        }
        set(volume) {
            mVideoEngine?.let {
                it.setVolume(volume, volume)
            }
        }

    override val isMute: Boolean
        get() = mIsMute

    /**
     * When unmuting, the engine's current volume is read and written back to both channels before
     * mute is cleared; with no engine the getter yields 1.0f and the setter writes nothing.
     */
    override fun setIsMute(isMute: Boolean) {
        this.mIsMute = isMute
        if (!isMute) {
            volume = volume
        }
        mVideoEngine?.let {
            it.setIsMute(isMute)
        }
    }

    /**
     * Afterwards isVideoReleased() is true and all getters return defaults until the next play()
     * or playLocalVideo().
     */
    override fun releaseMedia() {
        LogcatUtils.e("releaseMedia")
        mVideoEngine?.releaseAsync()
        mVideoEngine = null
    }

    override val isVideoPaused: Boolean get() {
        var ret = false
        mVideoEngine?.let {
            ret = (it != null && it.playbackState == TTVideoEngine.PLAYBACK_STATE_PAUSED)
        }
        return ret
    }

    override val isVideoStarted: Boolean get() {
        return mVideoEngine != null && mVideoEngine!!.isStarted
    }

    /**
     * Both conditions are required: for example, a STOPPED state reached after an error, with
     * mIsComplete still false, yields false.
     */
    override val isVideoPlaybackCompleted: Boolean get() {
        var ret = false
        mVideoEngine?.let {
            if (it.playbackState == TTVideoEngine.PLAYBACK_STATE_STOPPED) {
                if (mIsComplete) {
                    ret = true
                }
            }

        }
        return ret
    }

    fun getVideoEnginePlayBackState(): Int {
        // -1 is the value returned when no engine exists.
        var ret = -1
        mVideoEngine?.let {
            ret = it.playbackState
        }
        return ret
    }

    /**
     * Unlike isVideoPlaybackCompleted, this is true for any stop, completed or not.
     */
    fun isVideoPlaybackStoped(): Boolean {
        var ret = false
        mVideoEngine?.let {
            if (it.playbackState == TTVideoEngine.PLAYBACK_STATE_STOPPED) {
                ret = true
            }
        }
        return ret
    }

    override val isVideoPlaying: Boolean get() {
        var ret = false
        mVideoEngine?.let {
            ret = (it != null && it.playbackState == TTVideoEngine.PLAYBACK_STATE_PLAYING)
        }
        return ret
    }

    override fun isVideoReleased(): Boolean {
        return mVideoEngine == null
    }

    override val currentPosition: Long get() {
        var ret = 0L
        mVideoEngine?.let {
            ret = it.currentPlaybackTime.toLong()
        }
        return ret
    }

    override val duration: Long get() {
        return mDuration
    }

    override val playDuration: Long get() {
        var ret = 0L
        mVideoEngine?.let {
            ret = it.watchedDuration.toLong()
        }
        return ret
    }

    protected val supportedResolutionTypes: Array<Resolution>? get() {
        var ret: Array<Resolution>? = null
        mVideoEngine?.let {
            ret = it.supportedResolutionTypes()
        }
        return ret
    }

    /**
     * The success flag is ignored; ticking restarts either way.
     */
    protected fun onSeekComplete(success: Boolean) {
        resumeProgressUpdate()
    }

    protected fun resumeProgressUpdate() {
        // An empty message has a null obj, so handleMsg treats this tick as not seeking.
        mHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS)
    }

    protected fun pauseProgressUpdate() {
        // Removing the pending tick ends the self-rescheduling chain in handleMsg.
        mHandler.removeMessages(MSG_UPDATE_PROGRESS)
    }

    fun setMediaUICallback(callback: IMediaUICallback) {
        this.mMediaUICallbackWeakRef = WeakReference(callback)
    }

    private val mVideoEngineListener = object : VideoEngineListener {
        override fun onStreamChanged(engine: TTVideoEngine?, type: Int) {
            LogcatUtils.e("onStreamChanged " + type)
        }

        // Nothing is forwarded once mVideoEngine is null; states 0 and 3 both map to onPlayStop, 1
        // to onPlayable, 2 to onStalled, and others are ignored.
        override fun onLoadStateChanged(engine: TTVideoEngine?, loadState: Int) {
            mVideoEngine?.let {
                when (loadState) {
                    0 -> {
                        mMediaUICallbackWeakRef?.get()?.let {
                            it.onPlayStop()
                        }
                    }

                    2 -> {
                        mMediaUICallbackWeakRef?.get()?.let {
                            it.onStalled()
                        }
                    }

                    1 -> {
                        mMediaUICallbackWeakRef?.get()?.let {
                            it.onPlayable()
                        }
                    }

                    3 ->
                        mMediaUICallbackWeakRef?.get()?.let {
                            it.onPlayStop()
                        }

                    else -> Unit
                }
            }
        }

        // PLAYING starts ticks and PAUSED stops them; STOPPED and ERROR do not remove ticks, but
        // the loop ends because isVideoPlaying is false at the next tick.
        override fun onPlaybackStateChanged(engine: TTVideoEngine?, playbackState: Int) {
            when (playbackState) {
                TTVideoEngine.PLAYBACK_STATE_STOPPED ->
                    mMediaUICallbackWeakRef?.get()?.let {
                        it.onPlayStop()
                    }
                TTVideoEngine.PLAYBACK_STATE_PLAYING -> {
                    resumeProgressUpdate()
                }
                TTVideoEngine.PLAYBACK_STATE_PAUSED -> {
                    pauseProgressUpdate()
                    mMediaUICallbackWeakRef?.get()?.let {
                        it.onPlayPause()
                    }
                }
                TTVideoEngine.PLAYBACK_STATE_ERROR ->
                    mMediaUICallbackWeakRef?.get()?.let {
                        it.onPlayStop()
                    }
            }
        }

        override fun onBufferingUpdate(engine: TTVideoEngine?, percent: Int) {
        }

        override fun onPrepare(engine: TTVideoEngine?) {
        }

        override fun onVideoSizeChanged(engine: TTVideoEngine?, w: Int, h: Int) {
            LogcatUtils.i("onVideoSizeChanged $w $h")
            mMediaUICallbackWeakRef?.get()?.let {
                it.onVideoSizeChanged(engine, w, h)
            }
        }

        override fun onPrepared(engine: TTVideoEngine?) {
            LogcatUtils.i("onPrepared")
            mMediaUICallbackWeakRef?.get()?.let {
                it.onPrepared()
            }
        }

        override fun onRenderStart(engine: TTVideoEngine?) {
            LogcatUtils.i("onRenderStart")
            mMediaUICallbackWeakRef?.get()?.let {
                it.onRenderStart()
            }
        }

        override fun onCompletion(engine: TTVideoEngine?) {
            LogcatUtils.i("onCompletion")
            // Set before notifying, so the flag is already in place when the callback runs.
            mIsComplete = true
            mMediaUICallbackWeakRef?.get()?.let {
                it.onPlayCompletion()
            }
        }

        override fun onError(error: com.ss.ttvideoengine.utils.Error?) {
            mMediaUICallbackWeakRef?.get()?.let {
                it.onPlayStop()
            }
        }

        override fun onVideoStatusException(status: Int) {

            // render failures: drop the engine
            when (status) {
                3, 4, 20, 30, 40, 1000, 1002 -> releaseMedia()
            }
        }
    }

    override fun handleMsg(msg: Message) {
        when (msg.what) {
            MSG_UPDATE_PROGRESS -> {
                mVideoEngine.let {
                    if (mVideoEngine != null && isVideoPlaying) {
                        // Messages posted by this class carry a null obj, so isSeeking is false
                        // for them.
                        var isSeeking = (msg.obj != null && msg.obj as Boolean)
                        val currentPosition = currentPosition
                        var totalPosition = mVideoEngine!!.duration
                        mCurrent = currentPosition
                        mDuration = totalPosition.toLong()
                        // Example: with a duration of 60000 and isSeeking true, position 300 is
                        // reported but 1200 is skipped; a duration of 0 skips the callback, though
                        // mDuration is still set to 0.
                        if (totalPosition > 0 && (!isSeeking || currentPosition < 500)) {
                            onProgressAndTimeUpdate(currentPosition, totalPosition.toLong())
                        }
                    }
                }

                // Reposts only while playing and not completed; otherwise the chain stops until
                // resumeProgressUpdate is called again.
                if (!isVideoPlaybackCompleted && isVideoPlaying) {
                    val pendingMsg = mHandler.obtainMessage(MSG_UPDATE_PROGRESS)
                    mHandler.sendMessageDelayed(pendingMsg, 500)
                }
            }
        }
    }

    protected fun onProgressAndTimeUpdate(currentPosition: Long, totalPosition: Long) {
        mMediaUICallbackWeakRef?.get()?.let {
            it.onProgressUpdate(currentPosition, totalPosition)
        }


    }

    /**
     * Int form of playDuration, and 0 when no engine exists.
     */
    val watchedDuration: Int get() {
        var ret = 0
        mVideoEngine?.let {
            ret = it.watchedDuration
        }
        return ret
    }

}
