/*
 * Draws the playback controls over a video: a cover layer with title, play/pause button, loading
 * spinner, seek bar, mute and full-screen buttons, plus a gesture layer for seek feedback, a
 * quality picker and a timed no-Wi-Fi tip. Callers push player state in through setVideoViewStatus
 * and switchCoverViewHideOrShow, and changes to the cover layer's visibility are reported to
 * mViewStatusCallback. All timers run on one WeakHandler: a 2000 ms hide message is cancelled and
 * re-sent whenever the cover is shown or touched, and handleMsg carries out the hide, the two-step
 * quality picker reveal and the tip dismissal. setVideoPlayModel must be called before
 * addVideoClarityView.
 */
package com.ss.android.evvidex.common.video.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Message
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.bytedance.common.utility.collection.WeakHandler
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.util.DateTimeUtils
import com.ss.android.evvidex.common.video.model.PlayModel
import com.ss.android.evvidex.common.video.videoController.VideoController
import com.ss.ttvideoengine.Resolution
import com.ss.ttvideoengine.model.VideoModel

import java.lang.ref.WeakReference

import platform.util.action.Action1

class VideoCoverView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), WeakHandler.IHandler {

    lateinit var mRootCoverView: RelativeLayout
    lateinit var titleLayout: View
    lateinit var tvTitle: TextView
    lateinit var progressBar: ProgressBar
    lateinit var ivBtnPlayVideo: ImageView

    lateinit var viewBottomLayout: RelativeLayout
    lateinit var ivBackBtn: ImageView
    lateinit var ivVideoMute: ImageView
    lateinit var ivFullScreen: ImageView
    lateinit var mSeekBar: VideoSeekeBar
    lateinit var tvPositonTime: TextView
    lateinit var tvDurationTime: TextView

    lateinit var mRootGestureView: View
    lateinit var mFastView: View
    lateinit var ivFastBtn: ImageView
    lateinit var tvFastTime: TextView
    lateinit var mFastSeekBar: VideoSeekeBar

    lateinit var mVideoDefinition: TextView

    lateinit var mNoWifiTipLayout: View
    lateinit var tvNoWifiTip: TextView

    /**
     * Every delayed message goes through this one handler, so removeMessages with a given code
     * cancels any pending timer of that kind before a new one is posted.
     */
    var mHandler: WeakHandler = WeakHandler(this)
    /**
     * The four message codes only need to be distinct from each other, because handleMsg compares
     * msg.what against them.
     */
    val MSG_HIDE_COVERVIEW = 20001
    val MSG_POSTION_CLARITYVIEW = 20002
    val MSG_SHOW_CLARITYVIEW = 20003
    val MSG_HIDE_NOWIFI_TIPVIEW = 20004
    private val HIDE_DELAYED_TIME = 2000L
    /**
     * When false, the cover stays visible until it is hidden explicitly; autoHideCoverView sets
     * it, and the PAUSE branch of switchCoverViewHideOrShow clears it.
     */
    private var autoHide = true
    /**
     * Base position for gesture seeking; setGustureSeekProgress reads it but never changes it, so
     * each call measures deltaX from the same starting point.
     */
    var oldProgress: Long = 0
    var mViewStatusCallback: CoverViewStatusCallback? = null
    var mClarityView: VideoClarityView? = null
    var titleSwitch = false
    var mPlayModel: PlayModel? = null

    fun setCoverViewStatusCallback(pCallBack: CoverViewStatusCallback) {
        mViewStatusCallback = pCallBack
    }

    interface CoverViewStatusCallback {
        fun onCoverViewStatus(isShow: Boolean)
    }

    init {
        System.currentTimeMillis()
        // The three layouts are attached in this order, so the FrameLayout draws the no-Wi-Fi tip
        // first, the cover above it and the gesture layer on top.
        LayoutInflater.from(context).inflate(R.layout.widget_video_nowifi_tip, this)
        LayoutInflater.from(context).inflate(R.layout.widget_video_cover_view, this)
        LayoutInflater.from(context).inflate(R.layout.widget_video_gesture_view, this)
        // Must run after inflation, because the ids it looks up only exist once the three layouts
        // are attached.
        assignViews()
    }

    fun assignViews() {
        // Each !! throws at construction time if a layout lacks the id, so every id used here must
        // stay in one of the three inflated layouts.
        mRootCoverView = findViewById<RelativeLayout>(R.id.video_cover_view)!!
        titleLayout = findViewById(R.id.title_layout)!!
        tvTitle = findViewById<TextView>(R.id.title)!!
        progressBar = findViewById<ProgressBar>(R.id.video_loading)!!
        ivBtnPlayVideo = findViewById<ImageView>(R.id.btn_play_video)!!
        viewBottomLayout = findViewById<RelativeLayout>(R.id.video_view_bottom)!!
        ivBackBtn = findViewById<ImageView>(R.id.title_back_btn)!!
        ivVideoMute = findViewById<ImageView>(R.id.video_silent_sound)!!
        ivFullScreen = findViewById<ImageView>(R.id.video_full_screen)!!
        mSeekBar = findViewById<VideoSeekeBar>(R.id.video_seek_bar)!!
        // getRootView() is this view itself while it is still being constructed and unattached, so
        // the search still covers only the inflated children.
        tvPositonTime = getRootView().findViewById<TextView>(R.id.playing_time)!!
        tvDurationTime = getRootView().findViewById<TextView>(R.id.video_all_time)!!
        mRootGestureView = findViewById(R.id.video_gesture_Layout)!!
        mFastView = findViewById(R.id.video_fast_layout)!!
        ivFastBtn = findViewById<ImageView>(R.id.play_video_fast_image)!!
        tvFastTime = findViewById<TextView>(R.id.video_time_text)!!
        mFastSeekBar = findViewById<VideoSeekeBar>(R.id.video_fast_seek_bar)!!
        mVideoDefinition = findViewById<TextView>(R.id.video_definition)!!
        mNoWifiTipLayout = findViewById(R.id.video_no_wifi_layout)!!
        tvNoWifiTip = findViewById<TextView>(R.id.video_no_wifi_tip)!!
    }

    fun addVideoClarityView(resolutionTypes: ArrayList<Resolution>, videoModel: VideoModel?, resolutionAction: Action1<Resolution>?) {
        // Cancels the pending auto-hide so the cover does not vanish while the quality picker is
        // opening.
        mHandler.removeMessages(MSG_HIDE_COVERVIEW)
        // The picker is built only once, and only the first call's resolutions are used; it is
        // removed and nulled when full screen is left, so the next call rebuilds it. mPlayModel!!
        // throws if no play model has been set.
        if (mClarityView == null) {
            mClarityView = VideoClarityView(context)
            mClarityView!!.addVideoClarityItem(resolutionTypes, videoModel, mPlayModel!!.resolution)
            this.addView(mClarityView)
        }
        mClarityView?.clarityCheckClickAction = resolutionAction
        // Starts a two-step reveal: after 100 ms handleMsg positions the picker against
        // mVideoDefinition, and 100 ms after that it shows the picker.
        mHandler.sendEmptyMessageDelayed(MSG_POSTION_CLARITYVIEW, 100)
    }

    fun setVideoPlayModel(playModel: PlayModel) {
        mPlayModel = playModel
        setVideoTitle(mPlayModel!!.title)
    }

    /**
     * 设置标题
     */
    fun setVideoTitle(title: String) {
        if (title.isEmpty()) {
            titleLayout.setVisibility(View.GONE)
            tvTitle.setText("")
        } else {
            // titleSwitch hides the title bar even when a title exists.
            titleLayout.setVisibility(if (titleSwitch) View.GONE else View.VISIBLE)
            tvTitle.setText(title)
        }
    }

    fun sendMessageDelayedHideView() {
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_COVERVIEW, HIDE_DELAYED_TIME)
    }

    fun removeAllMessageForHideView() {
        mHandler.removeMessages(MSG_HIDE_COVERVIEW)
    }

    /**
     * Acts as a tap toggle. PAUSE turns auto-hide off and PLAYING turns it on, while any other
     * status returns before anything changes. If the cover is hidden it is shown and a new hide
     * timer starts; if it is visible it is hidden together with the quality picker.
     */
    fun switchCoverViewHideOrShow(status: Int) {
        when (status) {
            VideoPlayStatus.PAUSE -> {
                autoHideCoverView(false)
                ivBtnPlayVideo.setVisibility(View.VISIBLE)
                ivBtnPlayVideo.setImageResource(R.drawable.ic_video_play)
                progressBar.setVisibility(View.GONE)
            }
            VideoPlayStatus.PLAYING -> {
                autoHideCoverView(true)
                viewBottomLayout.setVisibility(View.VISIBLE)
                ivBtnPlayVideo.setVisibility(View.VISIBLE)
                ivBtnPlayVideo.setImageResource(R.drawable.ic_video_pause)
                progressBar.setVisibility(View.GONE)
            }
            else -> return
        }
        if (mRootCoverView.getVisibility() != View.VISIBLE) {
            mRootCoverView.visibility = View.VISIBLE
            if (mViewStatusCallback != null) {
                mViewStatusCallback!!.onCoverViewStatus(true)
            }
            // Restarts the timer so the cover gets a full 2000 ms from the moment it appears.
            mHandler.removeMessages(MSG_HIDE_COVERVIEW)
            if (autoHide) {
                mHandler.sendEmptyMessageDelayed(MSG_HIDE_COVERVIEW, HIDE_DELAYED_TIME)
            }
        } else {
            mRootCoverView.visibility = View.GONE
            if (mViewStatusCallback != null) {
                mViewStatusCallback!!.onCoverViewStatus(false)
            }
            mClarityView?.showView(false, false)
        }
    }

    fun autoHideCoverView(pAutoHide: Boolean) {
        autoHide = pAutoHide
        if (!autoHide) {
            // Turning auto-hide off also cancels a pending hide; turning it on schedules nothing
            // until the next show.
            mHandler.removeMessages(MSG_HIDE_COVERVIEW)
        }
    }

    // 设置状态根据视频播放的状态来
    fun setVideoViewStatus(status: Int) {
        // Status values other than these four leave the views unchanged.
        if (status == VideoPlayStatus.UNKNOW) {
            // 初始状态设置
            mRootCoverView.setVisibility(View.GONE)
            viewBottomLayout.setVisibility(View.GONE)
            ivBtnPlayVideo.setVisibility(View.GONE)
            ivBtnPlayVideo.setImageResource(R.drawable.ic_video_pause)
            progressBar.setVisibility(View.GONE)
            mSeekBar.setProgress(0)
            if (mViewStatusCallback != null) {
                mViewStatusCallback!!.onCoverViewStatus(false)
            }
        } else if (status == VideoPlayStatus.STALLED) {
            // 视频缓冲中
            mRootCoverView.setVisibility(View.VISIBLE)
            progressBar.setVisibility(View.VISIBLE)
            viewBottomLayout.setVisibility(View.GONE)
            ivBtnPlayVideo.setVisibility(View.GONE)
            ivBtnPlayVideo.setImageResource(R.drawable.ic_video_pause)
            if (mViewStatusCallback != null) {
                mViewStatusCallback!!.onCoverViewStatus(true)
            }
        } else if (status == VideoPlayStatus.PAUSE) {
            // 视频暂停播放
            mRootCoverView.setVisibility(View.VISIBLE)
            viewBottomLayout.setVisibility(View.VISIBLE)
            ivBtnPlayVideo.setVisibility(View.VISIBLE)
            ivBtnPlayVideo.setImageResource(R.drawable.ic_video_play)
            progressBar.setVisibility(View.GONE)
            // Uses the current autoHide without changing it, unlike the PAUSE branch of
            // switchCoverViewHideOrShow.
            mHandler.removeMessages(MSG_HIDE_COVERVIEW)
            if (autoHide) {
                mHandler.sendEmptyMessageDelayed(MSG_HIDE_COVERVIEW, HIDE_DELAYED_TIME)
            }
            if (mViewStatusCallback != null) {
                mViewStatusCallback!!.onCoverViewStatus(true)
            }
        } else if (status == VideoPlayStatus.PLAYING) {
            // 视频播放中
            mRootCoverView.setVisibility(View.VISIBLE)
            viewBottomLayout.setVisibility(View.VISIBLE)
            ivBtnPlayVideo.setVisibility(View.VISIBLE)
            ivBtnPlayVideo.setImageResource(R.drawable.ic_video_pause)
            progressBar.setVisibility(View.GONE)
            mHandler.removeMessages(MSG_HIDE_COVERVIEW)
            if (autoHide) {
                mHandler.sendEmptyMessageDelayed(MSG_HIDE_COVERVIEW, HIDE_DELAYED_TIME)
            }
            if (mViewStatusCallback != null) {
                mViewStatusCallback!!.onCoverViewStatus(true)
            }
        }
    }

    fun setVideoMute(isMute: Boolean) {
        if (isMute) {
            ivVideoMute.setImageResource(R.drawable.ic_video_mute)
        } else {
            ivVideoMute.setImageResource(R.drawable.ic_video_sound)
        }
        // Pressing mute restarts the hide countdown, so the cover stays 2000 ms after the last
        // tap.
        mHandler.removeMessages(MSG_HIDE_COVERVIEW)
        if (autoHide) {
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_COVERVIEW, HIDE_DELAYED_TIME)
        }
    }

    fun setVideoFullScreenIcon(isFullScreen: Boolean) {
        // In full screen a non-empty title is shown even when titleSwitch is set; leaving full
        // screen hides it again if titleSwitch is set or the title is empty.
        if (isFullScreen) {
            val title = tvTitle.getText().toString()
            if (title.isNotEmpty()) {
                titleLayout.setVisibility(View.VISIBLE)
            }
            ivFullScreen.setImageResource(R.drawable.ic_full_screen_cancle)
            mRootGestureView.setVisibility(View.VISIBLE)
            mVideoDefinition.setVisibility(View.VISIBLE)
            if (mPlayModel != null) {
                // The label is shown even without a play model; its text is filled only when
                // mPlayModel is set.
                mVideoDefinition.setText(VideoController.getDefinitionText(mPlayModel!!.resolution))
            }
            ivBackBtn.setVisibility(View.VISIBLE)
        } else {
            if (titleSwitch || tvTitle.getText().toString().isEmpty())
                titleLayout.setVisibility(View.GONE)
            ivFullScreen.setImageResource(R.drawable.ic_full_screen)
            mRootGestureView.setVisibility(View.GONE)
            mVideoDefinition.setVisibility(View.GONE)
            // Dropping the picker here means addVideoClarityView builds a fresh one with current
            // resolutions next time.
            if (mClarityView != null) {
                removeView(mClarityView)
                mClarityView = null;
            }
            ivBackBtn.setVisibility(View.GONE)
        }
    }

    override fun handleMsg(msg: Message) {
        if (msg.what == MSG_HIDE_COVERVIEW) {
            mRootCoverView.setVisibility(View.GONE)
            mClarityView?.showView(false, false)
            if (mViewStatusCallback != null) {
                mViewStatusCallback!!.onCoverViewStatus(false)
            }
        } else if (msg.what == MSG_POSTION_CLARITYVIEW) {
            // Only acts if the picker still exists, since leaving full screen may have removed it
            // during the 100 ms delay.
            mClarityView?.setViewLoaction(mVideoDefinition)
            mHandler.sendEmptyMessageDelayed(MSG_SHOW_CLARITYVIEW, 100)
        } else if (msg.what == MSG_SHOW_CLARITYVIEW) {
            mClarityView?.showView(true, true)
        } else if (msg.what == MSG_HIDE_NOWIFI_TIPVIEW) {
            mNoWifiTipLayout.setVisibility(View.GONE)
        }
    }

    fun setGustureSeekProgress(deltaX: Float) {
        // Hides the control cover and shows the fast-seek overlay instead for as long as the
        // gesture lasts.
        mRootCoverView.setVisibility(View.GONE)
        mClarityView?.showView(false, false)
        if (mViewStatusCallback != null) {
            mViewStatusCallback!!.onCoverViewStatus(false)
        }
        mFastView.setVisibility(View.VISIBLE)
        // 一个屏幕宽度的滑动对应 120 秒
        var progress = (oldProgress + deltaX / getContext().resources.displayMetrics.widthPixels * 120000).toFloat()
        // A forward or zero drag uses the stock icon; a backward drag uses the same icon turned
        // 180 degrees.
        if (deltaX >= 0) {
            ivFastBtn.setImageResource(R.drawable.ic_video_play_fast)
        } else {
            ivFastBtn.setImageBitmap(getFastBitmap())
        }
        // Clamps to 0..max, so a drag past either end pins the bar; with max 60000 the 70000 above
        // becomes 60000.
        if (progress <= 0) {
            progress = 0f
        } else {
            if (progress >= mFastSeekBar.max) {
                progress = mFastSeekBar.max.toFloat()
            }
        }
        mFastSeekBar.setProgress(progress.toInt())

        // Shows the clamped target and the bar's max, both formatted by
        // DateTimeUtils.parseTimeDuration.
        var durationTime = "" + DateTimeUtils.parseTimeDuration(progress.toLong()) + "/" + DateTimeUtils.parseTimeDuration(mFastSeekBar.max.toLong())
        tvFastTime.setText(durationTime)
    }

    /**
     * Weakly cached turned icon; if the garbage collector drops it, getFastBitmap decodes and
     * turns it again.
     */
    var mWeakReference: WeakReference<Bitmap>? = null;

    private fun getFastBitmap(): Bitmap? {
        var fastRewindbitmap = mWeakReference?.get();
        if (fastRewindbitmap == null) {
            fastRewindbitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_video_play_fast);
            val matrix = Matrix()
            matrix.postRotate(180f)
            // Rotating by 180 degrees about the whole bitmap flips the forward arrow to face
            // backward; filter=true smooths the resampling.
            fastRewindbitmap = Bitmap.createBitmap(fastRewindbitmap, 0, 0, fastRewindbitmap.getWidth(), fastRewindbitmap.getHeight(), matrix, true)
            mWeakReference = WeakReference<Bitmap>(fastRewindbitmap)
            // The local variable still holds the new bitmap strongly here, so get() returns it
            // rather than null.
            fastRewindbitmap = mWeakReference!!.get()
        }
        return fastRewindbitmap;
    }

    fun showNoWifiTipView(videoSize: String?) {
        // A null size shows no tip and leaves any tip already on screen with its existing timer.
        if (videoSize != null) {
            val tipContent:String = String.format(getResources().getText(R.string.video_no_wifi_tip).toString(), videoSize)
            val word: SpannableString = SpannableString(tipContent)
            // The colored span runs from length − 6 − size length up to length − 3; for a
            // 40-character text and a 4-character size it covers indices 30 through 36.
            val paramStart = tipContent.length - 6 - videoSize.length
            word.setSpan(ForegroundColorSpan(getResources().getColor(R.color.theme_1)), paramStart, tipContent.length - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            mNoWifiTipLayout.setVisibility(View.VISIBLE)
            tvNoWifiTip.setText(word)
            // A repeated call restarts the countdown, so the tip stays 2000 ms after the latest
            // call.
            mHandler.removeMessages(MSG_HIDE_NOWIFI_TIPVIEW)
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_NOWIFI_TIPVIEW, 2000L)
        }
    }

}
