/*
 * Abstract fragment that sizes a FullScreenVideoPlayerView to a 9:16 frame and plays a local file
 * through a VideoPlayerPresenter, replaying it on completion. bindPlayerView must run first to
 * store the view and set its layout. playLocalVideo builds a PlayModel and posts the hide message.
 * That message posts the show message 100 ms later, and the show message starts playback and makes
 * the view opaque. The resumed flag is cleared on pause or when the fragment is hidden, and it
 * decides whether a pending show message actually plays.
 */
package com.ss.android.evvidex.publish.controller

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.bytedance.bdtracker.VideoPlayerPresenter
import com.bytedance.bdtracker.IVideoPlayerView
import com.bytedance.common.utility.collection.WeakHandler
import com.ss.android.evvidex.common.base.BaseFragment
import com.ss.android.evvidex.common.video.model.PlayModel
import com.ss.android.evvidex.video.view.FullScreenVideoPlayerView
import platform.util.action.Action0

abstract class BasePlayerVideoFragment : BaseFragment(),
    WeakHandler.IHandler{

    private var playerView: FullScreenVideoPlayerView? = null
    private var videoWidth : Int = 0
    private var videoHeight : Int = 0
    private var videoHelper : VideoPlayerPresenter? = null
    private var playModel: PlayModel? = null
    /**
     * These are the handler's message codes: show starts playback, and hide only schedules a
     * delayed show.
     */
    private val showMessageWhat: Int = 16567
    private val hideMessageWhat: Int = 16567+1;
    /**
     * Bound to the main looper, so handleMsg runs on the UI thread.
     */
    private val handler: Handler = WeakHandler(Looper.getMainLooper(), this)

    /**
     * A show message plays only while this is true. It starts as true, so playback can begin
     * before the first onResume.
     */
    private var resumed = true

    override fun handleMsg(msg: Message?) {
        msg?.apply {
            // When isActive is false, messages are dropped without effect.
            if (!isActive) return
            when (what) {
                showMessageWhat -> {
                    // Removing other queued show messages means several close triggers start
                    // playback only once.
                    handler.removeMessages(showMessageWhat)
                    playerView?.apply {
                        val helper = videoHelper
                        val model = playModel
                        // Nothing plays if bindPlayerView gave no view, if onCreate had no
                        // activity for the presenter, or if no video was set.
                        if (resumed && helper != null && model != null) {
                            helper.playLocalVideo(model,this as IVideoPlayerView)
                            alpha = 1.0f
                        }
                    }
                }
                hideMessageWhat -> {
                    handler.removeMessages(hideMessageWhat)
                    // Playback therefore starts 100 ms after the request, not at once.
                    handler.sendEmptyMessageDelayed(showMessageWhat,100)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            // If no activity is attached, videoHelper stays null and every later show message does
            // nothing.
            videoHelper = VideoPlayerPresenter(it,getPageName());
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    open fun bindPlayerView(playerView: FullScreenVideoPlayerView?, videoWidth:Int,videoHeight : Int) {
        this.playerView = playerView
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        playerView?.apply {
            val layoutParams = layoutParams as ConstraintLayout.LayoutParams
            //按 9:16 铺满容器，超出的部分用负边距居中裁掉
            val pendingRatio = this@BasePlayerVideoFragment.videoWidth * 1.00f / this@BasePlayerVideoFragment.videoHeight
            val videoRatio = 9f/16
            // For a 1080x1800 container the ratio is 0.6, which is above 0.5625. The frame becomes
            // 1080x1920, and the 120 px excess gives -60 margins top and bottom. For 1080x2340 the
            // else branch gives 1316x2340 with -118 side margins. An exact 9:16 container gets no
            // margins.
            if(pendingRatio > videoRatio){
                layoutParams.width = this@BasePlayerVideoFragment.videoWidth
                layoutParams.height = (16f * this@BasePlayerVideoFragment.videoWidth / 9).toInt()
                if(layoutParams.height > this@BasePlayerVideoFragment.videoHeight){
                    val marginSize = -((layoutParams.height - this@BasePlayerVideoFragment.videoHeight)/2f).toInt()
                    layoutParams.setMargins(0, marginSize, 0, marginSize)
                }
            }else{
                layoutParams.height = this@BasePlayerVideoFragment.videoHeight
                layoutParams.width = (9f * this@BasePlayerVideoFragment.videoHeight/16).toInt()
                if(layoutParams.width > this@BasePlayerVideoFragment.videoWidth){
                    val marginSize = -((layoutParams.width - this@BasePlayerVideoFragment.videoWidth)/2f).toInt()
                    layoutParams.setMargins(marginSize, 0, marginSize, 0)
                }
            }
            // The player view gets the computed frame size before the params are applied.
            setVideoVisibleSize(layoutParams.width, layoutParams.height, false)
            setFaceImage(this@BasePlayerVideoFragment,"", layoutParams.width, layoutParams.height)
            setLayoutParams(layoutParams)
            // Each completion posts a show message that replays the same PlayModel, so the video
            // repeats while resumed stays true.
            onPlayCompletion = object : Action0 {
                override fun action() {
                    handler.sendEmptyMessage(showMessageWhat)
                }
            }
        }
    }

    /**
     * Blank paths are ignored. Otherwise playModel is replaced with a new unmuted model for this
     * file, and the hide-then-show sequence is queued.
     */
    fun playLocalVideo(videoPath: String){
        if(videoPath.isNullOrBlank()){
            return
        }
        playModel = PlayModel("","","",0)
        playModel?.run {
            localVideoPath = videoPath
            isMute = false
            handler.sendEmptyMessage(hideMessageWhat)
        }
    }

    /**
     * The view is made transparent and the presenter's video is released. playModel is kept, so a
     * later show message plays the same file again.
     */
    fun hidePlayer(){
        playerView?.apply {
            alpha = 0f;
        }
        videoHelper?.releaseVideo()
    }

    /**
     * Clearing resumed and both message types before hidePlayer keeps a queued show from
     * restarting the video after release.
     */
    override fun onPause() {
        super.onPause()
        resumed = false
        handler.removeMessages(showMessageWhat)
        handler.removeMessages(hideMessageWhat)
        hidePlayer()
    }

    /**
     * This method does not start playback itself; only a later playLocalVideo call or completion
     * message does.
     */
    override fun onResume() {
        super.onResume()
        resumed = true
        handler.removeMessages(showMessageWhat)
        handler.removeMessages(hideMessageWhat)
    }

    /**
     * Becoming visible re-enables playback like onResume. Becoming hidden stops the player and
     * drops pending messages like onPause.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            resumed = true;
        } else {
            resumed = false;
            handler.removeMessages(showMessageWhat)
            handler.removeMessages(hideMessageWhat)
            hidePlayer()
        }
    }
}
