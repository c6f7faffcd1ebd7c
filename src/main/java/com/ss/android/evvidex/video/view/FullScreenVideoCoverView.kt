/*
 * Draws the overlay controls over a video player and turns user input into callbacks for the host.
 * These controls are the play button, loading indicator, no-Wi-Fi prompt, and a status bar with
 * seek bar, mute, fullscreen and definition buttons. The host pushes state in through
 * setVideoPlayStatus, updateProgress and setFullScreen. Every visibility choice depends on the
 * stored videoPlayStatus and the fullScreen flag, and setFullScreen and onStopTrackingTouch
 * re-apply the stored status. In fullscreen, taps toggle the controls and a WeakHandler message
 * hides them after a delay. Horizontal swipes drive a second seek bar whose final position is
 * reported through seekBarChangedAction, and the two bars share max and progress so a swipe starts
 * from the current playback position.
 */
package com.ss.android.evvidex.video.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Message
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bytedance.common.utility.collection.WeakHandler
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.util.DateTimeUtils
import com.ss.android.evvidex.common.video.model.PlayModel
import com.ss.android.evvidex.common.video.videoController.VideoController
import com.ss.android.evvidex.common.video.videoController.VideoGestureListener
import com.ss.android.evvidex.common.video.videoController.ViewGestureListener
import com.ss.android.evvidex.common.video.view.VideoClarityView
import com.ss.android.evvidex.common.video.view.VideoPlayStatus
import com.ss.android.evvidex.common.video.view.VideoSeekeBar
import com.ss.ttvideoengine.Resolution
import com.ss.ttvideoengine.model.VideoModel

import java.lang.ref.WeakReference

import platform.android.extension.noDoubleClick
import platform.util.action.Action0
import platform.util.action.Action1
import platform.util.action.Action2

/**
 * Serves as its own WeakHandler callback, so delayed hide messages arrive in handleMsg. It is also
 * the VideoGestureListener handed to ViewGestureListener, which reports taps and scrolls back
 * here.
 */
class FullScreenVideoCoverView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), WeakHandler.IHandler, VideoGestureListener {
    // variables
    private var coverLayout: RelativeLayout
    private var faceLayout: ConstraintLayout
    private var videoLoading: View
    private var playButton: ImageView
    private var noWifiLayout: RelativeLayout
    private var statusLayout: ConstraintLayout
    private var muteImage: ImageView
    private var fullScreenImage: ImageView
    private var seekBar: VideoSeekeBar
    private var definitionText: TextView
    private var noWifiTipLayout: View
    private var noWifiText: TextView
    private var tvNoWifiPlay: TextView
    private var tvNoWifiTip: TextView


    /////////////// 手势前进后退屏   ///////////////

    private lateinit var gestureLayout: RelativeLayout // 触摸滑动布局
    private lateinit var fastView: RelativeLayout  // 快进视图
    private lateinit var fastImage: ImageView // 快进图标
    private lateinit var fastSeekBar: VideoSeekeBar // 快进进度条
    private lateinit var fastTimeText: TextView // 快进时间
    /**
     * Read only by setFullScreen, to label the definition button with the model's resolution.
     */
    private var playModel: PlayModel? = null
    var mViewGestureListener: ViewGestureListener? = null
    var mGestureDetector: GestureDetector? = null
    /**
     * fastSeekBar progress captured at the start of a swipe; onHorizontalScroll adds offsets to it
     * and onEndScroll compares against it to choose the seek label.
     */
    var oldProgress = 0
    ////////////////////////////////////////////////////////////////////////////////////


    private var seeking = false
    /**
     * Gates the auto-hide, the gesture handling in onTouchEvent and what a tap does.
     */
    private var fullScreen = false
    /**
     * Holds the rotated rewind icon weakly, so it may be collected and is then rebuilt by
     * fastBitmap.
     */
    var mWeakReference: WeakReference<Bitmap>? = null
    private var clarityView: VideoClarityView? = null //清晰度


    // callback methods
    var pageViewClickAction: Action1<Boolean>? = null
    /**
     * Receives the target progress and a source label: "progress_bar", "slide_right" or
     * "slide_left".
     */
    var seekBarChangedAction: Action2<Long, String>? = null
    var fullScreenClickAction: Action0? = null
    var definitionClickAction: Action0? = null
    var faceViewVisibleAction: Action1<Boolean>? = null
    var muteClickAction: Action0? = null

    /**
     * Delay passed to sendEmptyMessageDelayed, so the controls stay up 3000 ms after being shown
     * during playback.
     */
    private val messageDelay: Long = 3000
    private val hideMessageId = 30001
    /**
     * Bound to this view as its IHandler. setVideoPlayStatus and togglePlayback remove any pending
     * hide message before queuing a new one.
     */
    var mHandler: WeakHandler = WeakHandler(this)

    /**
     * Last status given to setVideoPlayStatus, starting at UNKNOW; togglePlayback reads it, and it
     * is re-applied on mode switches and at seek end.
     */
    private var videoPlayStatus = VideoPlayStatus.UNKNOW

    /**
     * Acts only on hideMessageId and only in fullscreen, so a hide that arrives after leaving
     * fullscreen changes nothing.
     */
    override fun handleMsg(msg: Message?) {
        val messageCode: Int? = msg?.what
        if (messageCode == hideMessageId) {
            if (fullScreen) {
                faceLayout.visibility = View.GONE
                statusLayout.visibility = View.GONE
                clarityView?.showView(false, false)
                faceViewVisibleAction?.action(false)
            }
        }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_fullscreen_video_cover_view, this, true)
        coverLayout = findViewById(R.id.rl_cover_view)
        faceLayout = findViewById(R.id.cl_face_Layout)
        faceLayout = findViewById(R.id.cl_face_Layout)
        videoLoading = findViewById(R.id.video_loading)
        playButton = findViewById(R.id.btn_play_video)
        noWifiLayout = findViewById(R.id.video_wifi_layout)
        statusLayout = findViewById(R.id.cl_status_Layout)
        muteImage = findViewById(R.id.iv_silent_sound)
        fullScreenImage = findViewById(R.id.iv_full_screen)
        seekBar = findViewById(R.id.sb_seek_bar)
        definitionText = findViewById(R.id.tv_definition)
        noWifiTipLayout = findViewById(R.id.video_wifi_layout)
        noWifiText = findViewById(R.id.tv_no_wifi_text)
        tvNoWifiPlay = findViewById(R.id.no_wifi_play)
        tvNoWifiTip = findViewById(R.id.tv_no_wifi_tip)
        gestureLayout = findViewById(R.id.video_gesture_Layout) //手势滑动
        fastView = findViewById(R.id.video_fast_layout) //手势滑动背景
        fastImage = findViewById(R.id.play_video_fast_image) //手势滑动图标
        fastSeekBar = findViewById(R.id.video_fast_seek_bar) //手势滑动进度条
        fastTimeText = findViewById(R.id.video_time_text) //手势滑动时间

        // Runs last in init, once every view field is bound.
        initListener()
    }

    fun initListener() {
        /**
         * 点击播放按钮
         */
        playButton.noDoubleClick {
            pageViewClickAction?.action(false)
        }

        /**
         * 进度条改变监听
         */
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                seekBar?.progress = progress
                // Keeps fastSeekBar in step with the visible bar while no swipe is shown. onStartScroll
                // reads its progress as the starting point of a swipe.
                if (fastView.visibility != View.VISIBLE) {
                    fastSeekBar.progress = progress; // 手势滑动进度条
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // 记录用户拖动的状态，拖动时不更新进度条
                seeking = true
                // Cancels any pending hide so the controls stay on screen while the user drags.
                if (fullScreen) {
                    mHandler.removeMessages(hideMessageId)
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (seekBar != null) {
                    seeking = false
                    // After reporting, re-applying the stored status in fullscreen re-arms the
                    // hide timer when PLAYING, since drag start cancelled it.
                    seekBarChangedAction?.action(seekBar.progress.toLong(), "progress_bar")
                    if (fullScreen) {
                        setVideoPlayStatus(videoPlayStatus);
                    }
                }
            }

        })
        //清晰度
        definitionText.noDoubleClick {
            definitionClickAction?.action()
        }
        //全屏
        fullScreenImage.noDoubleClick {
            fullScreenClickAction?.action()
        }
        //静音
        muteImage.noDoubleClick {
            muteClickAction?.action()
        }

        // 无 WIFI 播放
        tvNoWifiPlay.noDoubleClick {
            pageViewClickAction?.action(true)
        }

        // 点击整个视图
        this.noDoubleClick {
            // In fullscreen a click toggles the controls. Otherwise it reports false to the host,
            // like the play button; only the no-Wi-Fi play button passes true.
            if (fullScreen) {
                togglePlayback()
            } else {
                pageViewClickAction?.action(false)
            }
        }

        // 手势
        setGestureListener()
    }

    fun updateProgress(position: Long, duration: Long) {
        if (!seeking) {
            // Max is reset when the position is below 1000 or the duration differs from the
            // current max. For example, duration 65000 against max 0 sets both bars to 65000, so
            // swipe clamping uses the same range as the visible bar.
            if (position < 1000 || duration.toInt() != seekBar.max) {
                seekBar.max = duration.toInt()
                fastSeekBar.max = duration.toInt()
            }
            // Skipped while seeking so playback updates don't overwrite the user's drag.
            seekBar.progress = position.toInt()
        }
    }

    fun setSilentSoundImage(isMute: Boolean) {
        if (isMute) {
            muteImage.setImageResource(R.drawable.ic_video_mute)
        } else {
            muteImage.setImageResource(R.drawable.ic_video_sound)
        }
    }

    /**
     * 显示非wifi状态提示
     */
    fun showNoWifiTip(videoSize: String) {
        val noWifiTipFormat = resources.getText(R.string.video_no_wifi_tip).toString()
        val noWifiTip = String.format(noWifiTipFormat, videoSize)
        val style = SpannableString(noWifiTip)
        val flag = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        // Example: a formatted tip of 30 characters with videoSize "12M" gives start 21 and end
        // 27. That colors 6 characters ending 3 before the string's end; the span is always
        // videoSize.length + 3 long.
        val startIndex = noWifiTip.length - 6 - videoSize.length
        val endIndex = noWifiTip.length - 3
        style.setSpan(ForegroundColorSpan(resources.getColor(R.color.theme_1)), startIndex, endIndex, flag)
        tvNoWifiTip.text = style
        tvNoWifiTip.visibility = View.VISIBLE
        // The tip hides itself 2000 ms later through a runnable posted on tvNoWifiTip.
        tvNoWifiTip.postDelayed({ tvNoWifiTip.visibility = View.GONE }, 2000)
    }

    /**
     * 显示非wifi布局
     */
    fun showNoWifiLayout(videoSize: String?) {
        // A null size leaves every view unchanged.
        if (videoSize != null) {

            faceLayout.visibility = View.VISIBLE
            videoLoading.visibility = View.GONE
            playButton.visibility = View.GONE
            noWifiLayout.visibility = View.VISIBLE
            statusLayout.visibility = View.GONE
            val noWifiTipFormat = resources.getText(R.string.video_no_wifi_tip).toString()
            val noWifiTip = String.format(noWifiTipFormat, videoSize)
            val style = SpannableString(noWifiTip)
            val flag = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            // Same span arithmetic as showNoWifiTip.
            val startIndex = noWifiTip.length - 6 - videoSize.length
            val endIndex = noWifiTip.length - 3
            style.setSpan(ForegroundColorSpan(resources.getColor(R.color.theme_1)), startIndex, endIndex, flag)
            noWifiTipLayout.visibility = View.VISIBLE
            noWifiText.text = style
        }
    }

    fun setPlayModel(playModel: PlayModel?) {
        this.playModel = playModel
    }
    fun setFullScreen(pIsFullScreen: Boolean) {
        fullScreen = pIsFullScreen
        if (fullScreen) {
            definitionText.visibility = View.VISIBLE
            gestureLayout.visibility = View.VISIBLE
            // coverLayout is passed to clarityView only if the menu already exists. The definition
            // label is left as it is when no playModel was set.
            clarityView?.addView(coverLayout)
            playModel?.let {
                definitionText.text = VideoController.getDefinitionText(it.resolution)
            }
        } else {
            definitionText.visibility = View.GONE
            gestureLayout.visibility = View.GONE
            faceViewVisibleAction?.action(true); // 通知已经显示responseView
            clarityView?.removeView(coverLayout)
            // Leaving fullscreen cancels a pending hide so the inline controls don't vanish.
            mHandler.removeMessages(hideMessageId)
        }
        // Re-applies the stored status so visibility fits the new mode. PLAYING inline hides the
        // face layout, while PLAYING in fullscreen shows it and schedules a hide.
        setVideoPlayStatus(videoPlayStatus);
    }

    fun showClarityMenu(playModel: PlayModel, resolutionTypes: ArrayList<Resolution>, videoModel: VideoModel?, callback: (Resolution) -> Unit) {
        // The menu is built once, so only the first call's resolution list and current resolution
        // fill it; later calls reuse those items.
        if (clarityView == null) {
            clarityView = VideoClarityView(context)
            clarityView!!.addVideoClarityItem(resolutionTypes, videoModel, playModel.resolution)
            clarityView?.addView(coverLayout)
        }
        // Waits 100 ms before placing the menu next to definitionText and showing it.
        clarityView!!.postDelayed(Runnable {
            clarityView!!.setViewLoactionLeft(definitionText)
            clarityView!!.showView(true, true)
        }, 100)
        // The listener is replaced on each call, so only the latest callback receives a choice.
        // Picking an item closes the menu, relabels the button and forwards the resolution.
        clarityView?.clarityCheckClickAction = object : Action1<Resolution> {
            override fun action(model: Resolution) {
                clarityView?.showView(false, true)
                definitionText.text = VideoController.getDefinitionText(model)
                callback.invoke(model)
            }
        }
    }

    //全屏视频适配
    fun setVideoPlayStatus(status: Int) {
        // Branches cover UNKNOW, STALLED/PREPARED, PAUSE, PLAYING and STOP. Any other value
        // changes no view but is still stored at the end.
        if (status == VideoPlayStatus.UNKNOW) {
            faceLayout.visibility = View.VISIBLE
            videoLoading.visibility = View.GONE
            playButton.visibility = View.VISIBLE
            playButton.setImageResource(R.drawable.ic_video_play) //播放按钮
            noWifiLayout.visibility = View.GONE
            statusLayout.visibility = View.VISIBLE
            seekBar.progress = 0
            faceViewVisibleAction?.action(true); // 通知已经显示responseView
        } else if (status == VideoPlayStatus.STALLED || status == VideoPlayStatus.PREPARED) {
            /**
             * 视频等待状态
             */
            faceLayout.visibility = View.VISIBLE
            videoLoading.visibility = View.VISIBLE
            playButton.visibility = View.GONE
            noWifiLayout.visibility = View.GONE
            statusLayout.visibility = View.GONE
            // During loading, the host is told the controls are hidden only in fullscreen.
            if (fullScreen) {
                faceViewVisibleAction?.action(false); // 通知已经隐藏responseView
            }
        } else if (status == VideoPlayStatus.PAUSE) {
            /**
             * 视频暂停状态
             */
            faceLayout.visibility = View.VISIBLE
            videoLoading.visibility = View.GONE
            noWifiLayout.visibility = View.GONE
            playButton.visibility = View.VISIBLE
            playButton.setImageResource(R.drawable.ic_video_play) //播放按钮
            statusLayout.visibility = View.VISIBLE
            // Pausing cancels the hide timer so paused controls stay visible.
            if (fullScreen) {
                mHandler.removeMessages(hideMessageId)
                faceViewVisibleAction?.action(true); // 通知已经显示responseView
            }
        } else if (status == VideoPlayStatus.PLAYING) {
            /**
             * 视频播放状态
             */
            if (fullScreen) {
                faceLayout.visibility = View.VISIBLE
                videoLoading.visibility = View.GONE
                noWifiLayout.visibility = View.GONE
                playButton.visibility = View.VISIBLE
                playButton.setImageResource(R.drawable.ic_video_pause) //暂停按钮
                faceViewVisibleAction?.action(true); // 通知已经显示responseView
                // Removing before sending keeps a single hide pending and restarts the 3000 ms
                // countdown each time PLAYING is applied.
                mHandler.removeMessages(hideMessageId)
                mHandler.sendEmptyMessageDelayed(hideMessageId, messageDelay)
            } else {
                // Inline playback hides the centre face layout but keeps the status bar visible.
                faceLayout.visibility = View.GONE
                faceViewVisibleAction?.action(true); // 通知已经显示responseView
            }
            statusLayout.visibility = View.VISIBLE
        } else if (status == VideoPlayStatus.STOP) {
            faceLayout.visibility = View.VISIBLE
            videoLoading.visibility = View.GONE
            playButton.visibility = View.VISIBLE
            playButton.setImageResource(R.drawable.ic_video_play) //播放按钮
            noWifiLayout.visibility = View.GONE
            seekBar.progress = 0
            statusLayout.visibility = View.VISIBLE
            faceViewVisibleAction?.action(true); // 通知已经显示responseView
        }
        // Stored for togglePlayback and for later re-applies from setFullScreen and
        // onStopTrackingTouch.
        videoPlayStatus = status
    }

    /**
     * 视频控制
     */
    private fun togglePlayback() {
        //播放状态
        if (videoPlayStatus == VideoPlayStatus.PLAYING) {
            // Only PLAYING and PAUSE toggle anything. Controls count as shown only when neither
            // the face layout nor the status bar is GONE; otherwise they are shown again.
            if (faceLayout.visibility != View.GONE && statusLayout.visibility != View.GONE) {
                //显示 第二次点击时
                faceLayout.visibility = View.GONE
                statusLayout.visibility = View.GONE
                clarityView?.showView(false, false)
                faceViewVisibleAction?.action(false); // 通知已经隐藏responseView
            } else {
                faceLayout.visibility = View.VISIBLE
                videoLoading.visibility = View.GONE
                noWifiLayout.visibility = View.GONE
                playButton.visibility = View.VISIBLE
                playButton.setImageResource(R.drawable.ic_video_pause)  //暂停按钮
                statusLayout.visibility = View.VISIBLE
                faceViewVisibleAction?.action(true); // 通知已经显示responseView
                mHandler.removeMessages(hideMessageId)
                // Showing the controls during playback arms the auto-hide again.
                mHandler.sendEmptyMessageDelayed(hideMessageId, messageDelay)
            }
        } else if (videoPlayStatus == VideoPlayStatus.PAUSE) {
            // Same toggle when paused, but showing cancels the timer so the controls stay until
            // the next tap.
            if (faceLayout.visibility != View.GONE && statusLayout.visibility != View.GONE) {
                faceLayout.visibility = View.GONE
                statusLayout.visibility = View.GONE
                faceViewVisibleAction?.action(false); // 通知已经隐藏responseView
                clarityView?.showView(false, false)
            } else {
                faceLayout.visibility = View.VISIBLE
                videoLoading.visibility = View.GONE
                noWifiLayout.visibility = View.GONE
                playButton.visibility = View.VISIBLE
                playButton.setImageResource(R.drawable.ic_video_play)
                statusLayout.visibility = View.VISIBLE
                faceViewVisibleAction?.action(true); // 通知已经显示responseView
                mHandler.removeMessages(hideMessageId)
            }
        }
    }

    /***
     * --------------  监听器 -------------------------
     */

    /**
     * 手势监听
     */
    fun setGestureListener() {
        // 视频播放页面触控监听器
        mViewGestureListener = ViewGestureListener(context, this)
        // Long press is disabled, so a held finger is left to the scroll callbacks.
        mGestureDetector = GestureDetector(context, mViewGestureListener)//用户自定义手势只用监听这个就行
        mGestureDetector?.setIsLongpressEnabled(false)
    }

    /**
     * In fullscreen every event is consumed and fed to the detector. super.onTouchEvent is
     * skipped, so the view's standard click dispatch does not run from touches there. ACTION_UP
     * calls onEndScroll before the detector sees it, so each finger lift can finish a swipe.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (fullScreen) {
            // 手指离开屏幕时发送END消息
            if (MotionEvent.ACTION_UP == event.action) {
                onEndScroll()
            }
            mGestureDetector?.onTouchEvent(event)
            return true
        }
        return super.onTouchEvent(event)
    }

    /**************************************
     * 滑动触控监听
     */
    override fun onSingleTap() {
        // Mirrors the whole-view click: toggles controls in fullscreen, otherwise reports false to
        // the host.
        if (fullScreen) {
            togglePlayback()
        } else {
            pageViewClickAction?.action(false)
        }
    }

    override fun onHorizontalScroll(deltaX: Float) {
        if (!seeking) {
            // Queues an immediate hide, which hides the controls in fullscreen as soon as the
            // swipe moves.
            mHandler.sendEmptyMessage(hideMessageId)
            fastView.visibility = View.VISIBLE // 显示
            // A full screen width moves 120000 progress units. For example, width 1080,
            // oldProgress 10000 and deltaX 270 give 10000 + 270/1080·120000 = 40000.
            var value = oldProgress + deltaX / context.resources.displayMetrics.widthPixels * 120000
            if (deltaX >= 0) {
                fastImage.setImageResource(R.drawable.ic_video_play_fast) // 快进
            } else {
                fastImage.setImageBitmap(fastBitmap) // 快退
            }
            // Clamps to the range 0 to fastSeekBar.max; for example, -5000 becomes 0 and anything
            // above max becomes max.
            if (value <= 0) {
                value = 0f
            } else if (value >= fastSeekBar.max) {
                value = fastSeekBar.max.toFloat()
            }

            /** 设置当前视频显示到TextView  */
            fastSeekBar.progress = value.toInt()
            // Shows "current/total", both formatted by DateTimeUtils.parseTimeDuration.
            val time = DateTimeUtils.parseTimeDuration(value.toLong()) + "/" + DateTimeUtils.parseTimeDuration(fastSeekBar.max.toLong())
            fastTimeText.text = time
        }
    }

    override fun onStartScroll() {
        // fastSeekBar mirrors the main bar while fastView is hidden, so this is the playback
        // position when the swipe begins.
        oldProgress = fastSeekBar.progress
    }

    override fun onEndScroll() {
        val mMode = mViewGestureListener?.mScrollMode
        // Acts only when the gesture listener is in fast-seek mode. An unchanged position is
        // labelled "slide_left", because only a strictly larger progress counts as right.
        if (mMode == mViewGestureListener?.MODE_FAST) {
            val seekAction = if ((fastSeekBar.progress > oldProgress)) {
                "slide_right"
            } else {
                "slide_left"
            }
            seekBarChangedAction?.action(fastSeekBar.progress.toLong(), seekAction)
            fastView.visibility = View.GONE
        }
    }

    /**
     * The rewind icon is the fast-forward drawable rotated 180 degrees. It is built on first use,
     * or again after the weak reference was cleared. The local variable holds a strong reference,
     * so the value returned is non-null.
     */
    private val fastBitmap: Bitmap
        get() {
            var fastBitmap = mWeakReference?.get()
            if (fastBitmap == null) {
                var bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.ic_video_play_fast)
                val matrix = Matrix()
                matrix.postRotate(180f)
                fastBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                this.mWeakReference = WeakReference(fastBitmap)
            }
            return fastBitmap!!
        }
}
