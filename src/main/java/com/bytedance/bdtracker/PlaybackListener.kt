/*
 * Turns video engine events into one callback: the first frame rendered reports success with an
 * empty description, and an error reports failure with the engine's description, which can be
 * null. It also counts completions since the last prepare, and it ignores all other events.
 */
package com.bytedance.bdtracker

import com.ss.ttvideoengine.TTVideoEngine
import com.ss.ttvideoengine.VideoEngineListener
import com.ss.ttvideoengine.utils.Error

class PlaybackListener(private val mOnPlayStartOrError: (success: Boolean, errorDesc: String?) -> Unit) : VideoEngineListener {

    /**
     * This holds completions plus one since the last prepare. For example, it is 1 after
     * onPrepared and 3 after two completions.
     */
    var completionCount = 1
        private set

    override fun onRenderStart(engine: TTVideoEngine?) {
        mOnPlayStartOrError(true, "")
    }

    override fun onPrepared(engine: TTVideoEngine?) {
        completionCount = 1
    }

    override fun onError(error: Error?) {
        mOnPlayStartOrError(false, error?.description)
    }

    override fun onCompletion(engine: TTVideoEngine?) {
        completionCount++
    }

    override fun onBufferingUpdate(engine: TTVideoEngine?, percent: Int) {
    }

    override fun onPrepare(engine: TTVideoEngine?) {
    }

    override fun onLoadStateChanged(engine: TTVideoEngine?, loadState: Int) {
    }

    override fun onStreamChanged(engine: TTVideoEngine?, type: Int) {
    }

    override fun onPlaybackStateChanged(engine: TTVideoEngine?, playbackState: Int) {
    }

    override fun onVideoSizeChanged(engine: TTVideoEngine?, width: Int, height: Int) {
    }

    override fun onVideoStatusException(status: Int) {
    }
}
