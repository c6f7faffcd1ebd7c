/*
 * Hosts a video texture, a placeholder image and a cover control overlay, and implements the
 * player-view interface so a playback controller can drive it. Cover events go out through the
 * public action fields or to playViewCallback. Engine events such as size, progress, status, data
 * warnings and the resolution list come in through the overridden methods and update the texture,
 * the video box size and the cover. The texture stays transparent until status PLAYING.
 * showCoverView gates cover updates in setPlayModel, onFullScreenChanged and onPlayStatusChanged,
 * but not progress, data tips or the resolution menu.
 */
package com.ss.android.evvidex.video.view

import android.content.Context
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.TextureView
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bytedance.bdtracker.IVideoPlayerView
import com.bytedance.bdtracker.PlayerControlListener
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.video.model.PlayModel
import com.ss.android.evvidex.common.video.view.VideoPlayStatus
import com.ss.android.evvidex.common.video.view.VideoPlayerView
import com.ss.ttvideoengine.Resolution
import com.ss.ttvideoengine.TTVideoEngine
import com.ss.ttvideoengine.model.VideoModel

import platform.http.PageLifecycle
import platform.util.action.Action0
import platform.util.action.Action1
import platform.util.action.Action2

class FullScreenVideoPlayerView : FrameLayout, IVideoPlayerView {
    /**
     * Receives mobile-data permission, resolution requests, mute toggles and restored surfaces;
     * while it is null those cover events are dropped.
     */
    var playViewCallback: PlayerControlListener? = null
    private lateinit var mVideoLayoutView: ConstraintLayout
    private lateinit var mTextureView: TextureView
    private lateinit var ivVideoImageView: ImageView
    private lateinit var mCoverView: FullScreenVideoCoverView
    private var playModel: PlayModel? = null
    private var surfaceTexture: SurfaceTexture? = null
    /**
     * Visible bounds from setVideoVisibleSize; if either is zero or less, fitVideoLayout uses the
     * display size instead.
     */
    private var videoVisibleWidth = 0
    private var videoVisibleHeight = 0
    private var fullScreen = false
    /**
     * When false, the cover is not given the play model, the full-screen state or status changes.
     */
    private var showCoverView = true
    var pageViewClickAction: Action0? = null
    var fullScreenClickAction: Action0? = null
    var onPlayCompletion: Action0? = null
    var seekBarChangedAction: Action2<Long, String>? = null
    var faceViewVisibleAction: Action1<Boolean>? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        // Inflates with attachToRoot true so bindViews can find the children; the layout must
        // contain every id looked up there.
        LayoutInflater.from(context).inflate(R.layout.widget_fullscreen_video_play_view, this, true)
        // Runs in each constructor after the FrameLayout super call, so the lateinit views are set
        // before any other method can run.
        bindViews()
    }

    private fun bindViews() {
        mVideoLayoutView = this.findViewById(R.id.fl_video_view)
        ivVideoImageView = this.findViewById(R.id.iv_video_image)
        mCoverView = this.findViewById(R.id.video_cover_view)
        // Each wrapper reads the outer action field when the event fires, so actions assigned
        // after construction still take effect.
        mCoverView.pageViewClickAction = object : Action1<Boolean> {
            override fun action(continuePlay: Boolean) {
                if (continuePlay) {
                    // Playing on in spite of the no-wifi warning first allows mobile-data playback,
                    // then runs the page click action.
                    playViewCallback?.setMobilePlayAllowed(true)
                }
                pageViewClickAction?.action()
            }
        }
        mCoverView.seekBarChangedAction = object : Action2<Long, String> {
            override fun action(progress: Long, position: String) {
                seekBarChangedAction?.action(progress, position)
            }
        }
        mCoverView.fullScreenClickAction = object : Action0 {
            override fun action() {
                fullScreenClickAction?.action()
            }
        }
        mCoverView.definitionClickAction = object : Action0 {
            override fun action() {
                playViewCallback?.onResolutionRequested()
            }
        }

        mCoverView.faceViewVisibleAction = object : Action1<Boolean> {
            override fun action(isVisible: Boolean) {
                faceViewVisibleAction?.action(isVisible)
            }
        }
        mCoverView.muteClickAction = object : Action0 {
            override fun action() {
                // Hands the cover's icon setter to the controller, which reports the new mute
                // state back through it.
                playViewCallback?.toggleMute(mCoverView::setSilentSoundImage)
            }
        }

        mTextureView = this.findViewById(R.id.texture_view)
        // Kept invisible until onPlayStatusChanged sees PLAYING, so no empty or stale frame shows
        // over the image.
        mTextureView.alpha = 0f
        mTextureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                // Caches the new surface and passes it to the controller so playback can be
                // attached to it.
                surfaceTexture = surface
                playViewCallback?.onSurfaceTextureRestored(surfaceTexture)
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {

            }

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                // Returning false means the TextureView does not release the SurfaceTexture
                // itself; whoever holds it must release it.
                return false
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {

            }
        }
    }


    /**
     * 设置视频可见的最大尺寸，默认全屏尺寸
     *
     * @param videoVisibleWidth  视频可见的宽度
     * @param videoVisibleHeight 视频可见的高度
     * @param showCoverView      是否需要显示封面控制视图，默认true
     */
    fun setVideoVisibleSize(videoVisibleWidth: Int, videoVisibleHeight: Int, showCoverView: Boolean = true) {
        // Only stores the values; they apply on the next call to fitVideoLayout.
        this.videoVisibleWidth = videoVisibleWidth
        this.videoVisibleHeight = videoVisibleHeight
        this.showCoverView = showCoverView
    }

    /**
     * 设置图片
     *
     * @param pageLifecycle 页面lifecycle
     * @param imageUrl      图片地址
     * @param vWidth        视频宽度
     * @param vHeight       视频高度
     */
    fun setFaceImage(pageLifecycle: PageLifecycle, imageUrl: String?, vWidth: Int, vHeight: Int) {
        // The box is sized before the image loads into it.
        fitVideoLayout(vWidth, vHeight) //适配父视图尺寸
        imageUrl?.let {
            ImageLoaderUtils.displayImage(pageLifecycle, it, ivVideoImageView)
        }
    }

    /**
     * 适配父视图尺寸
     */
    private fun fitVideoLayout(vWidth: Int, vHeight: Int) {
        // A zero or negative video dimension leaves the layout params unchanged.
        if (vWidth > 0 && vHeight > 0) {
            var fitWidth = videoVisibleWidth
            var fitHeight = videoVisibleHeight
            if (fitWidth <= 0 || fitHeight <= 0) {  //视频可见边界为空，使用全屏边界
                val metrics = resources.displayMetrics
                fitWidth = metrics?.widthPixels ?: 0
                fitHeight = metrics?.heightPixels ?: 0
            }

            //设置高度
            val width = fitWidth
            // Fits to the width first, e.g. a 1280x720 video in 1080x1920 bounds gives
            // 720*1080/1280 = 607.5, truncated to 607, with width 1080.
            val height = (vHeight * fitWidth / vWidth.toDouble()).toInt()

            //视频高度大于父视图可见高度，重新设置宽高
            var pWidth = width
            var pHeight = height
            // If the height overflows, it fits to the height instead, e.g. a 720x1600 video in
            // 1080x1920 first gives height 2400, then 1920 high and 720/1600*1920 = 864 wide.
            if (pHeight > fitHeight) {
                pHeight = fitHeight
                pWidth = (vWidth / vHeight.toDouble() * fitHeight).toInt()
            }

            //重置宽高
            val params = mVideoLayoutView.layoutParams
            params.width = pWidth
            params.height = pHeight
            // Assigning the params back is what makes the view apply the new size.
            mVideoLayoutView.layoutParams = params
        }
    }

    override fun onVideoSizeChanged(engine: TTVideoEngine?, vwidth: Int, vheight: Int) {
        // Refitting happens only when the shared VideoPlayerView flag allows it and both
        // dimensions are positive.
        if (VideoPlayerView.needTextureViewSizeFitVideo && vwidth > 0 && vheight > 0) {
            //视频尺寸相同则不处理，否则记录新尺寸并重新适配
            if (playModel != null && playModel!!.videoWidth == vwidth && playModel!!.videoHeight == vheight) {
                return
            }
            playModel?.videoWidth = vwidth
            playModel?.videoHeight = vheight
            fitVideoLayout(vwidth, vheight)
        }
    }

    override fun setPlayModel(playModel: PlayModel) {
        this.playModel = playModel
        if (showCoverView) {
            // Falls back to the muted icon when the mute state is null.
            mCoverView.setSilentSoundImage(this.playModel?.isMute ?: true)
            mCoverView.setPlayModel(playModel)
        }
    }

    override fun onFullScreenChanged(isFullScreen: Boolean) {
        if (playModel != null) {
            // Without a play model the flag is not stored and nothing is refitted; otherwise the
            // box is refitted from the model's stored size.
            fullScreen = isFullScreen
            fitVideoLayout(playModel!!.videoWidth, playModel!!.videoHeight)
            if (showCoverView) {
                mCoverView.setFullScreen(fullScreen)
            }
        }
    }

    override fun onProgressChanged(mProgressLong: Long, mDurationLong: Long) {
        mCoverView.updateProgress(mProgressLong, mDurationLong)
    }

    override fun showDataUsage(usage: Int) {
        // The cover takes the figure as text.
        mCoverView.showNoWifiTip(usage.toString() + "")
    }

    override fun showDataWarning(warning: Int) {
        mCoverView.showNoWifiLayout(warning.toString() + "")
    }

    override fun getTextureView(): SurfaceTexture? {
        return mTextureView.surfaceTexture
    }

    override fun setTextureView(surfaceTexture: SurfaceTexture?) {
        // Only assigns when the texture differs from the one already attached.
        if (mTextureView.surfaceTexture != surfaceTexture) {
            mTextureView.surfaceTexture = surfaceTexture
        }
    }

    override fun onPlayStatusChanged(status: Int) {
        // PREPARED and STOP hide the texture and PLAYING shows it; COMPLETION leaves alpha
        // unchanged and fires onPlayCompletion, and other statuses only reach the cover.
        if (status == VideoPlayStatus.PREPARED) {
            mTextureView.alpha = 0f
        } else if (status == VideoPlayStatus.PLAYING) {
            mTextureView.alpha = 1f
        } else if (status == VideoPlayStatus.STOP) {
            mTextureView.alpha = 0f
        } else if (status == VideoPlayStatus.COMPLETION) {
            onPlayCompletion?.action()
        }
        if (showCoverView) {
            mCoverView.setVideoPlayStatus(status)
        }
    }

    override fun showResolutionPicker(
        playModel: PlayModel,
        resolutionTypes: ArrayList<Resolution>,
        model: VideoModel?,
        callback: (Resolution) -> Unit
    ) {
        // With an empty list no menu opens and the callback is never invoked.
        if (!resolutionTypes.isEmpty()) {
            mCoverView.showClarityMenu(playModel, resolutionTypes, model, callback)
        }
    }
}
