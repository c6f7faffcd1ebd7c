/*
 * Abstract fragment that fits a VideoView inside a container at the video's aspect ratio and plays
 * a file through it, restarting the file on completion. setVideoLayout must be called first; it
 * stores the view and attaches a MediaController kept INVISIBLE. playVideo sets the URI and
 * listeners and posts a prepare message. That message posts a show message 100 ms later, which
 * starts the view and makes it opaque. The playing flag is cleared on pause, when hidden or on a
 * player error, and it decides whether a show or a completion restarts the video.
 */
package com.ss.android.evvidex.publish.controller

import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.MediaController
import android.widget.VideoView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bytedance.common.utility.collection.WeakHandler
import com.ss.android.evvidex.common.base.BaseFragment

abstract class BaseWaterColorVideoFragment : BaseFragment(),
    MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener,MediaPlayer.OnPreparedListener,
    WeakHandler.IHandler{

    private var videoView: VideoView? = null
    private var mediaController: MediaController? = null
    private var viewWidth : Int = 0
    private var viewHeight : Int = 0
    private val showMessageWhat: Int = 16567
    private val prepareMessageWhat: Int = 16567+1
    private val handler: Handler = WeakHandler(Looper.getMainLooper(), this)

    /**
     * This flag starts as true. While it is false, show messages do nothing and completion stops
     * the player.
     */
    private var playing = true

    override fun handleMsg(msg: Message?) {
        msg?.apply {
            if (!isActive) return
            when (what) {
                showMessageWhat -> {
                    handler.removeMessages(showMessageWhat)
                    videoView?.apply {
                        // start is skipped before the view exists or while playing is false.
                        if (isViewCreated && playing) {
                            start()
                            alpha = 1.0f;
                        }
                    }
                }
                prepareMessageWhat -> {
                   // Pending prepare messages are not removed here, so each playVideo call queues
                   // its own delayed show. The show branch then drops any remaining duplicates.
                   handler.sendEmptyMessageDelayed(showMessageWhat, 100)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            // If no activity is attached, mediaController stays null and setVideoLayout attaches
            // null.
            mediaController = MediaController(it)
            mediaController?.visibility = View.INVISIBLE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    open fun setVideoLayout(videoView: VideoView?, viewWidth:Int, viewHeight : Int, videoWidth: Int, videoHeight: Int) {
        this.videoView = videoView
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        videoView?.apply {
            // If either video dimension is zero or negative, the view keeps its current layout
            // params.
            if(videoWidth > 0 && videoHeight > 0){
                val layoutParams = getLayoutParams() as ConstraintLayout.LayoutParams
                //按视频宽高比缩放，使其完整放入容器
                var realWidth = viewWidth.toFloat()
                var realHeight = viewHeight.toFloat()
                val pendingRatio = videoWidth * 1.00f / videoHeight
                val videoRatio = viewWidth * 1.00f / viewHeight
                // Worked example: a 1920x1080 video in a 1080x1920 container has a ratio of 1.78,
                // above 0.5625, so width stays 1080 and height is 1080/1920*1080=607.5, cut to
                // 607. A 720x1280 video in a 1080x1080 container gets width 607 and height 1080.
                // Equal ratios keep the container size.
                if(pendingRatio < videoRatio){
                    realWidth = realHeight / videoHeight * videoWidth
                } else if (pendingRatio > videoRatio){
                    realHeight = realWidth / videoWidth * videoHeight
                }
                layoutParams.width = realWidth.toInt();
                layoutParams.height = realHeight.toInt();
                setLayoutParams(layoutParams)
            }
            setMediaController(mediaController)
        }
    }

    private fun setVideoUri(videoPath: String) {
        videoView?.apply {
            setVideoURI(Uri.parse(videoPath))
            setOnCompletionListener(this@BaseWaterColorVideoFragment)
            // The listeners are registered each time a URI is set, so callbacks always reach this
            // fragment.
            setOnPreparedListener(this@BaseWaterColorVideoFragment)
            setOnErrorListener(this@BaseWaterColorVideoFragment)
        }
    }

    fun playVideo(videoPath: String){
        if(videoPath.isNullOrBlank()){
            return
        }
        setVideoUri(videoPath)
        handler.sendEmptyMessage(prepareMessageWhat)
    }

    /**
     * The view stays transparent until a later show message sets alpha back to 1.
     */
    fun stopVideo(){
        videoView?.apply {
            stopPlayback()
        }
        videoView?.apply {
            alpha = 0f;
        }
    }

    /**
     * While playing, a delayed show calls start again on the same view, so the video repeats.
     * Otherwise the player is stopped.
     */
    override fun onCompletion(mp: MediaPlayer?) {
        if (playing) {
            handler.sendEmptyMessageDelayed(showMessageWhat, 100)
        } else {
            mp?.stop()
        }
    }

    override fun onPrepared(mp: MediaPlayer?) {
        mp?.apply {
            setVolume(2.0f,2.0f)
        }
    }

    /**
     * Clearing playing stops later completions and show messages from restarting. Returning false
     * marks the error as unhandled, so the completion callback follows and, with playing now
     * false, stops the player.
     */
    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        mp?.apply {
            stop()
        }
        playing = false;
        return false
    }

    /**
     * Clearing the flag and pending messages before stopVideo keeps a delayed show from restarting
     * the stopped view.
     */
    override fun onPause() {
        super.onPause()
        playing = false
        handler.removeMessages(showMessageWhat)
        handler.removeMessages(prepareMessageWhat)
        stopVideo()
    }

    /**
     * This method does not restart the stopped video; playVideo must be called again.
     */
    override fun onResume() {
        super.onResume()
        playing = true
        handler.removeMessages(showMessageWhat)
        handler.removeMessages(prepareMessageWhat)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Unregisters all three callbacks so the VideoView no longer calls into this fragment
        // after destroy.
        videoView?.apply {
            setOnCompletionListener(null)
            setOnPreparedListener(null)
            setOnErrorListener(null)
        }
    }

    /**
     * Visibility works like the lifecycle: shown re-enables playing, and hidden stops the video
     * and drops pending messages.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            playing = true;
        } else {
            playing = false;
            stopVideo();
            handler.removeMessages(showMessageWhat)
            handler.removeMessages(prepareMessageWhat)
        }
    }
}
