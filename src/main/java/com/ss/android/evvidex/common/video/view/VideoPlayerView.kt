/*
 * Hosts the video surface and its overlay controls. Taps, seeks, mute, full-screen and clarity
 * choices go out to an IPlayerViewCallback, while the player reports playable, paused, stalled,
 * stopped and completed events back through the IMediaUICallback methods. Those events update the
 * cover view's status and are passed on to an IFaceViewCallback. The TextureView's surface
 * lifecycle goes to an IVideoViewCallback, which must be set before the surface becomes available
 * or that event is skipped. Play state, mute, position, video model and resolutions are all read
 * from the controller returned by VideoController.get().
 */
package com.ss.android.evvidex.common.video.view

import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar

import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.util.DateTimeUtils
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.common.util.ScreenUtil
import com.ss.android.evvidex.common.util.Utils
import com.ss.android.evvidex.common.video.model.PlayModel
import com.ss.android.evvidex.common.video.videoController.VideoController
import com.ss.android.evvidex.common.video.videoController.VideoGestureListener
import com.ss.android.evvidex.common.video.videoController.ViewGestureListener
import com.ss.ttvideoengine.Resolution
import com.ss.ttvideoengine.TTVideoEngine
import com.ss.ttvideoengine.model.VideoInfo
import com.ss.ttvideoengine.model.VideoModel

import platform.android.extension.findViewByIdCompat
import platform.android.extension.noDoubleClick
import platform.android.extension.setVisible
import platform.util.action.Action1

/**
 * Touch flow: the touch listener from setGestureListener feeds a GestureDetector driven by
 * ViewGestureListener, which calls back into onSingleTap and the scroll methods below. Progress
 * then reaches the cover view's seek bars.
 */
class VideoPlayerView : FrameLayout, VideoGestureListener, IMediaUICallback, IVideoView, VideoCoverView.CoverViewStatusCallback {

    // 播发器布局
    lateinit var mTextureView: TextureView

    private lateinit var mCoverView: VideoCoverView

    private lateinit var ivSilentSoundOut: ImageView

    private var mFaceViewCallback: IFaceViewCallback? = null

    private var mVideoViewCallback: IVideoViewCallback? = null

    private var mPlayerViewCallback: IPlayerViewCallback? = null

    /**
     * Read by most methods for play state, mute, position, video model and resolution list; this
     * class never reassigns it.
     */
    var mVideoController = VideoController.get()

    private var mGestureDetector: GestureDetector? = null

    private var mViewGestureListener: ViewGestureListener? = null

    //屏幕全屏后满屏显示视频大小
    var videoWidth = 0

    var videoHeight = 0

    // 是否在拖动进度
    private var mSeekBarTrackingTouch = false

    /**
     * Rebuilt on each tap of the definition view; when a resolution is picked, it forwards that
     * resolution and relabels the definition view.
     */
    var clarityCheckClickAction:Action1<Resolution>? = null

    /**
     * Changed only through setVideoFullScreen. It sets onTouchEvent's return value and decides
     * which screen side adjustAspectRatioZn treats as width.
     */
    var isFullScreen = false

    constructor(context: Context) : this(context,null,0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Inflation and view lookup run at once, but listener wiring needs the main thread. Off the
     * main thread, initView is posted to the main looper, so clicks and surface callbacks are not
     * attached until that post runs.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        System.currentTimeMillis()
        LayoutInflater.from(context).inflate(R.layout.widget_video_player_view, this)

        assignViews()

        if (Utils.isOnMainThread()) {
            initView()
        } else {
            Handler(Looper.getMainLooper()).post(object : Runnable {
                override fun run() {
                    initView()
                }
            })
        }
    }

    fun setFaceViewCallback(faceViewCallback: IFaceViewCallback?) {
        mFaceViewCallback = faceViewCallback
    }

    fun setPlayerViewCallback(playerViewCallback: IPlayerViewCallback?) {
        mPlayerViewCallback = playerViewCallback
    }

    override fun setVideoViewCallback(videoViewCallback: IVideoViewCallback) {
        this.mVideoViewCallback = videoViewCallback
    }

    private fun assignViews() {
        // With !!, an id missing from the layout fails here at construction rather than at first
        // use.
        mTextureView = findViewById(R.id.video_textureview)!!
        mCoverView = findViewById(R.id.videocoverview)!!
        ivSilentSoundOut = findViewById(R.id.video_silent_sound_out)!!
    }

    fun getRootPlayView(): View {
        return findViewByIdCompat(R.id.view_layout) as View
    }

    fun initView() {
        mCoverView.setCoverViewStatusCallback(this)
        mTextureView.setSurfaceTextureListener(mSurfaceTextureListener)

        // Each control handler only forwards to mPlayerViewCallback and does nothing when none is
        // set. The back button reuses the full-screen action, and both mute controls share one
        // action.
        mCoverView.ivBtnPlayVideo.noDoubleClick(object : rx.functions.Action1<Void> {
            override fun call(t: Void?) {
                if (mPlayerViewCallback != null) {
                    mPlayerViewCallback!!.playClickAction()
                }
            }
        })

        mCoverView.ivVideoMute.noDoubleClick(object : rx.functions.Action1<Void> {
            override fun call(t: Void?) {
                if (mPlayerViewCallback != null) {
                    mPlayerViewCallback!!.muteClickAction()
                }
            }
        })

        mCoverView.ivFullScreen.noDoubleClick(object : rx.functions.Action1<Void> {
            override fun call(t: Void?) {
                if (mPlayerViewCallback != null) {
                    mPlayerViewCallback!!.fullScreenClickAction()
                }
            }
        })

        mCoverView.ivBackBtn.noDoubleClick(object : rx.functions.Action1<Void> {
            override fun call(t: Void?) {
                if (mPlayerViewCallback != null) {
                    mPlayerViewCallback!!.fullScreenClickAction()
                }
            }
        })

        ivSilentSoundOut.noDoubleClick(object : rx.functions.Action1<Void> {
            override fun call(t: Void?) {
                if (mPlayerViewCallback != null) {
                    mPlayerViewCallback!!.muteClickAction()
                }
            }
        })

        // mSeekBarTrackingTouch is true from the start to the end of a drag. While it is set,
        // onProgressUpdate and onHorizontalScroll do nothing, so player updates cannot pull the
        // thumb away from the user's finger.
        mCoverView.mSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (seekBar != null) {
                    if (mPlayerViewCallback != null) {
                        mPlayerViewCallback!!.seekProgressAction(seekBar.progress, "progress_bar")
                    }
                    mSeekBarTrackingTouch = false
                    // The hide timer restarts only while playing, so a paused cover stays on
                    // screen after a drag.
                    if (mVideoController.isVideoPlaying) {
                        mCoverView.sendMessageDelayedHideView()
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                mSeekBarTrackingTouch = true
                mCoverView.removeAllMessageForHideView()
            }

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Runs for both user drags and the progress set in onProgressUpdate, so the
                // position label always matches the thumb.
                mCoverView.tvPositonTime.text = DateTimeUtils.parseTimeDuration(progress.toLong())
            }
        })

        mCoverView.mVideoDefinition.noDoubleClick(object : rx.functions.Action1<Void> {
            override fun call(t: Void?) {
                val supportedResolutionList = mVideoController.supportedResolutionList
                val videoModel = mVideoController.videoModel
                // With a null or empty resolution list the tap does nothing; otherwise the cover
                // view shows the list for the current video model.
                if (supportedResolutionList != null && !supportedResolutionList.isEmpty()) {
                    clarityCheckClickAction = object : Action1<Resolution> {
                        override fun action(it: Resolution) {
                            if (mPlayerViewCallback != null) {
                                mPlayerViewCallback!!.clarityCheckAction(it)
                            }
                            mCoverView.mVideoDefinition.setText(VideoController.getDefinitionText(it))
                        }
                    }
                    mCoverView.addVideoClarityView(supportedResolutionList,videoModel,clarityCheckClickAction)
                }
            }
        })

        setGestureListener()
    }

    /**
     * The standalone mute indicator is hidden while the cover is shown, because the cover has its
     * own mute button. Once the cover hides, the indicator appears only when muted.
     */
    override fun onCoverViewStatus(isShow: Boolean) {
        var isMute: Boolean = mVideoController.isMute
        setSilentSoundOutImage(isMute)

        if (isShow) {
            ivSilentSoundOut.setVisible(false)
        }else{
            ivSilentSoundOut.setVisible(isMute)
        }
    }

    fun setVideoPlayModel(playModel: PlayModel) {
        mCoverView.setVideoPlayModel(playModel)
    }

    /**
     * 视频标题是否可见
     */
    fun setVideoTitleVisible(open:Boolean){
        mCoverView.titleSwitch = open
    }

    /**
     * Returns the texture's current surface, or null before one exists.
     */
    fun getTextureView(): SurfaceTexture? {
        return if (mTextureView.surfaceTexture != null) {
            mTextureView.surfaceTexture
        } else null
    }

    fun setTextureView(surface: SurfaceTexture) {
        mTextureView.setSurfaceTexture(surface)
    }

    fun setAutoHideCoverView(auto: Boolean) {
        mCoverView.autoHideCoverView(auto)
    }

    fun switchCoverViewStatus() {
        // When the controller reports neither playing nor paused, 0 is passed on unchanged.
        var status = 0
        if (mVideoController.isVideoPlaying) {
            status = VideoPlayStatus.PLAYING
        } else if (mVideoController.isVideoPaused) {
            status = VideoPlayStatus.PAUSE
        }
        mCoverView.switchCoverViewHideOrShow(status)
    }

    fun setVideoViewStatus(status: Int) {
        mCoverView.setVideoViewStatus(status)
    }

    fun setMuteStatus(isMute:Boolean){
        mCoverView.setVideoMute(isMute)
        setSilentSoundOutImage(isMute)
    }

    fun setVideoFullScreen(isFullScreen: Boolean){
        mCoverView.setVideoFullScreenIcon(isFullScreen)

        this.isFullScreen = isFullScreen
    }

    private fun setSilentSoundOutImage(isMute:Boolean){
        if (isMute) {
            ivSilentSoundOut.setImageResource(R.drawable.ic_video_mute)
        } else {
            ivSilentSoundOut.setImageResource(R.drawable.ic_video_sound)
        }
    }

    /**
     * Skipped entirely while the user drags the seek bar.
     */
    override fun onProgressUpdate(current: Long, duration: Long) {
        if (!mSeekBarTrackingTouch) {
            //如果进度超过1000，并且总时长等于seekbar最大值，不再更新总时长
            if (!(current >= 1000 && duration.toInt() == mCoverView.mSeekBar.max)) {
                mCoverView.mSeekBar.max = duration.toInt()
                mCoverView.mFastSeekBar.max = duration.toInt()
                mCoverView.tvDurationTime.text = DateTimeUtils.parseTimeDuration(duration)
            }
            mCoverView.mSeekBar.progress = current.toInt()
            mCoverView.tvPositonTime.text = DateTimeUtils.parseTimeDuration(current)
        }
    }

    fun playStart() {
        // Alpha 0 keeps the surface and mute indicator invisible until onPlayable restores alpha
        // 1, without removing them from layout.
        mTextureView.setAlpha(0f)
        ivSilentSoundOut.setAlpha(0f)
        setVideoViewStatus(VideoPlayStatus.UNKNOW)
    }

    var mSurfaceTextureListener: TextureView.SurfaceTextureListener = object : TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
            mVideoViewCallback?.textureViewCreated(surface)
        }

        override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        }

        // Returning false tells TextureView not to release the SurfaceTexture itself, which leaves
        // the callback side to handle it.
        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
            mVideoViewCallback?.textureViewDestroyed(surface)
            return false
        }

        override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {

        }
    }

    override fun onPlayCompletion() {
        mPlayerViewCallback?.onPlayCompletion()
        mFaceViewCallback?.onPlayCompletion()
        setVideoViewStatus(VideoPlayStatus.UNKNOW)
    }

    override fun onRenderStart() {

    }

    /**
     * Returns true only when off Wi-Fi without permission to play on mobile data. In that case the
     * face callback shows its no-Wi-Fi prompt.
     */
    override fun onFetchedVideoInfo(videoModel: VideoModel): Boolean {
        val isWifi: Boolean = Utils.isWIFI(EvviDexApplication.instance())
        logVideoModelInfo(videoModel)

        // On Wi-Fi, neither branch runs and false is returned without any prompt.
        if (!isWifi && !mVideoController.mNoWifiPlay) {
            mFaceViewCallback?.onPlayNoWifiShow(videoModel)
            return true
        } else if (!isWifi && mVideoController.mNoWifiPlay) {
            var videoInfo:VideoInfo? = null
            // Uses the first entry whose size is positive. With none, the tip shows a size of 0.
            val items = videoModel.videoRef.mVideoList.iterator()
            while (items.hasNext()) {
                val item = items.next()
                if (item != null && item.mSize > 0) {
                    videoInfo = item
                    break
                }
            }
            var videoSize: Double = if (videoInfo != null) videoInfo.mSize.toDouble() else 0.0
            // Bytes to megabytes, rounded up: 5,500,000 bytes gives 5.245, then ceil gives "6".
            val mb = videoSize / 1024.0 / 1024

            mCoverView.showNoWifiTipView(Math.ceil(mb).toInt().toString())
            return false
        }
        return false
    }

    /**
     * Returns false only when off Wi-Fi, not allowed to play on mobile data, and a video model
     * exists. Without a model it returns true even off Wi-Fi.
     */
    fun getContinuePlayStatus(): Boolean {
        val isWifi: Boolean = Utils.isWIFI(EvviDexApplication.instance())
        if (!isWifi && !mVideoController.mNoWifiPlay) {
            var videoModel:VideoModel? = mVideoController.videoModel
            if (videoModel != null) {
                mFaceViewCallback?.onPlayNoWifiShow(videoModel)
                return false
            }
        }
        return true
    }

    override fun onVideoSizeChanged(engine: TTVideoEngine?, width: Int, height: Int) {
        videoWidth = width
        videoHeight = height
        // Sizes are stored even while the fit flag leaves the layout alone, so isLandscapeVideo
        // still works.
        adjustAspectRatioZn(videoWidth, videoHeight)
    }

    override fun onPrepared() {
    }

    override fun onPlayable() {
        // Reverses both playStart and onPlayStop: the view becomes visible again and the alpha
        // goes back to 1.
        this.setVisibility(VISIBLE)
        mTextureView.setAlpha(1f)
        ivSilentSoundOut.setAlpha(1f)
        mFaceViewCallback?.onPlayable()
        // Auto-hide is turned back on here after onPlayPause turned it off.
        setAutoHideCoverView(true)
        setVideoViewStatus(VideoPlayStatus.UNKNOW)
    }

    override fun onStalled() {
        mFaceViewCallback?.onStalled()
        setVideoViewStatus(VideoPlayStatus.STALLED)
    }

    override fun onPlayPause() {
        mFaceViewCallback?.onPlayPause()
        // Auto-hide is turned off so the controls stay up while paused.
        setAutoHideCoverView(false)
        setVideoViewStatus(VideoPlayStatus.PAUSE)
    }

    override fun onPlayStop() {
        // INVISIBLE keeps this view's space in the layout while hiding it.
        this.setVisibility(INVISIBLE)
        setVideoViewStatus(VideoPlayStatus.UNKNOW)
        mFaceViewCallback?.onPlayStop()
    }

    private fun adjustAspectRatioZn(videoWidht: Int, videoHeight: Int) {
        // While needTextureViewSizeFitVideo is false, this returns at once and the surface keeps
        // its layout size.
        if (!needTextureViewSizeFitVideo) return
        try {
            val params: ViewGroup.LayoutParams = mTextureView.getLayoutParams()
            val videoScreenWidth = if (isFullScreen) ScreenUtil.getScreen_Height() else ScreenUtil.getScreen_width()
            // The box is the screen's long side by its short side in full screen, otherwise screen
            // width by a 16:9 height. Example: width 1080 gives a height of 607. A 720x1280 video
            // gives ratios 1.5 and 0.474, so the first branch sets height 607 and width
            // 720*607/1280=341.
            val videoScreenHeight = if (isFullScreen) ScreenUtil.getScreen_width() else videoScreenWidth * 9 / 16
            val widthRatio = videoScreenWidth.toFloat() / videoWidht.toFloat()
            val heightRatio = videoScreenHeight.toFloat() / videoHeight.toFloat()

            // Fits by the smaller ratio, so the whole video stays inside the box; equal ratios
            // fill the box exactly.
            if (widthRatio > heightRatio) {
                params.height = videoScreenHeight
                params.width = videoWidht * videoScreenHeight / videoHeight
            } else if (widthRatio < heightRatio) {
                params.width = videoScreenWidth
                params.height = videoHeight * videoScreenWidth / videoWidht
            } else {
                params.width = videoScreenWidth
                params.height = videoScreenHeight
            }
            mTextureView.setLayoutParams(params)
        } catch (e: Throwable) {
            LogcatUtils.logException(e)
        }
    }

    fun setGestureListener() {
        mViewGestureListener = ViewGestureListener(
                context,
                this
        )
        mGestureDetector = GestureDetector(context, mViewGestureListener!!)
        // Long press is off, so holding a finger down does not produce a long-press event through
        // the listener.
        mGestureDetector?.setIsLongpressEnabled(false)
        this.setOnTouchListener(object : OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_UP) {
                    // Finger lift ends a fast seek before the detector sees the event, since the
                    // detector itself has no end-of-scroll callback.
                    onEndScroll()
                }
                return mGestureDetector?.onTouchEvent(event)?:false
            }
        })
    }

    // 仅在全屏时消费触摸事件
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Every event goes to the detector; consumption is decided by full-screen state, not by
        // the detector's result.
        if (event.action != MotionEvent.ACTION_UP) {
            mGestureDetector?.onTouchEvent(event)
        } else {
            mGestureDetector?.onTouchEvent(event)
        }
        return isFullScreen
    }

    // 单击事件切换cover状态
    override fun onSingleTap() {
        switchCoverViewStatus()
    }

    override fun onHorizontalScroll(deltaX: Float) {
        if (!mSeekBarTrackingTouch) {
            // Stops any swipe seek while the seek bar is being dragged.
            if (mVideoController == null) {
                return
            }
            mCoverView.setGustureSeekProgress(deltaX)
        }
    }

    override fun onStartScroll() {
        // Records the position the swipe starts from, so onEndScroll can tell a rightward seek
        // from a leftward one.
        mCoverView.oldProgress = mVideoController.currentPosition
    }

    override fun onEndScroll() {
        // Acts only in fast-seek mode. An equal start and end position is reported as
        // "slide_left".
        if (mViewGestureListener?.mScrollMode == mViewGestureListener?.MODE_FAST) {
            val newProgress = mCoverView.mFastSeekBar.progress.toLong()
            if (newProgress > mCoverView.oldProgress) {
                mPlayerViewCallback?.seekProgressAction(mCoverView.mFastSeekBar.progress, "slide_right")
            } else {
                mPlayerViewCallback?.seekProgressAction(mCoverView.mFastSeekBar.progress, "slide_left")
            }
            // The fast-seek overlay is hidden only after the seek has been reported.
            mCoverView.mFastView.visibility = GONE
        }
    }

    fun isLandscapeVideo(): Boolean {
        // Both sizes are 0 until the first size callback, so an unknown video counts as landscape.
        return videoWidth >= videoHeight
    }

    private fun logVideoModelInfo(videoModel: VideoModel) {
    }

    companion object {
        /**
         * Controls whether adjustAspectRatioZn resizes the TextureView at all.
         */
        @JvmField val needTextureViewSizeFitVideo = false
    }
}
