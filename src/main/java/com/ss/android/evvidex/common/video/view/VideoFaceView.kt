/*
 * Overlays a video area with a 16:9 cover image, play button, loading bar, an end-of-play layer
 * with replay and share buttons, a next-video card with an autoplay countdown, and a no-WiFi
 * prompt. The constructors inflate the layout and bind the child views, but clicks are only wired
 * when the host calls initViewAction, which also resets the overlay to PLAY_NONE. The host
 * supplies cards through setVideoData and setNextVideoData and switches overlays with
 * setFaceViewStatus. User actions leave through the Action callbacks. On WiFi, setNextVideoData
 * starts an AutoPlayDownTimer whose finish posts a message to mHandler, and handleMsg then
 * switches to the next card unless cancelAutoPlay removed that message first.
 */
package com.ss.android.evvidex.common.video.view

import android.content.Context
import android.graphics.Typeface
import android.os.CountDownTimer
import android.os.Message
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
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
import com.ss.android.evvidex.common.model.bean.VideoCard
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.Utils
import com.ss.android.evvidex.comment.rich.CommentRichText.CenteredImageSpan
import com.ss.ttvideoengine.model.VideoModel

import platform.android.extension.findDrawable
import platform.android.extension.noDoubleClick
import platform.http.PageLifecycle
import platform.util.action.Action1
import platform.util.action.Action2
import platform.util.action.Action3

class VideoFaceView : FrameLayout, WeakHandler.IHandler {

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    /**
     * Receives the message that AutoPlayDownTimer.onFinish posts; any other message code is
     * ignored.
     */
    override fun handleMsg(msg: Message) {
        if (msg.what == MSG_WHAT_AUTO_PLAY_NEXT) {
            if (playNextVideo()) {
                // The tag marks this switch as automatic; the manual next-video clicks in
                // initViewAction call playNextVideo without setting it, and nothing here resets
                // it.
                tag = "auto_play"
                autoPlayDownTimer?.cancel()
            }
        }
    }

    lateinit var mFaceView: RelativeLayout               //显示view
    lateinit var ivFaceImageView: ImageView              //显示view
    lateinit var ivFaceBtnPlay: ImageView                //播放按钮
    lateinit var mFaceProgressBar: ProgressBar

    lateinit var vComplationLayout: RelativeLayout       //播放结束的提示图层
    lateinit var ivReplay: ImageView               //重新播放的按钮
    lateinit var ivShareWX: ImageView
    lateinit var ivSharePYQ: ImageView
    lateinit var ivShareQQ: ImageView

    lateinit var vNextVideoLayout: RelativeLayout
    lateinit var ivNextVideoImg: ImageView
    lateinit var tvNextVideoTitle: TextView
    lateinit var vNextVideoInfo: View
    lateinit var tvNextVideoTime: TextView
    lateinit var ivNextVideoClose: ImageView

    lateinit var mNoWifiView: RelativeLayout
    lateinit var mNoWifiTip: TextView
    lateinit var mNoWifiPlay: TextView

    var mPageName: String? = null
    var mVideoCard: VideoCard? = null
    var mNextVideoCard: VideoCard? = null
    /**
     * Message code shared by AutoPlayDownTimer.onFinish, handleMsg and cancelAutoPlay, which
     * removes any pending copy.
     */
    val MSG_WHAT_AUTO_PLAY_NEXT = 30012
    var mHandler: WeakHandler = WeakHandler(this)

    /**
     * Status codes compared by setFaceViewStatus; a value matching none of them leaves every
     * overlay as it was.
     */
    val PLAY_NONE = 0
    val PLAY_LOADING = 1
    val PLAY_PLAYING = 2
    val PALY_COMPLATION = 3
    val PLAY_NOWIFI = 4

    /**
     * Position labels passed as the second argument of playClickAction or the third of
     * shareClickAction, so the receiver can tell which button started the action.
     */
    var POSITION_PLAY = "play"
    var POSITION_REPLAY = "replay"
    var POSITION_FLOWPLAY = "flow_play"
    var POSITION_SHARE_PLAYED = "share_played"

    /**
     * Receives the current card and a POSITION_* label; if it is null, play and replay clicks do
     * nothing.
     */
    var playClickAction: Action2<VideoCard, String>? = null

    var autoPlayDownTimer: AutoPlayDownTimer? = null   //自动播放下一个视频的timer
    var autoPlayCallBackAction: Action1<VideoCard>? = null
    var nextPlayClickAction: Action1<VideoCard>? = null
    /**
     * Receives the current card, a share channel string and POSITION_SHARE_PLAYED.
     */
    var shareClickAction: Action3<VideoCard, String, String>? = null

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.widget_video_face_view, this)

        assignViews()
    }

    private fun assignViews() {
        mFaceView = findViewById(R.id.video_face_view)!!
        //处理封面高度
        val width = resources.displayMetrics.widthPixels
        // Height is always 9/16 of the screen width, not of this view's width, with integer
        // division: a 1080 px wide screen gives 9720 / 16 = 607 px.
        val height = resources.displayMetrics.widthPixels * 9 / 16
        val params = FrameLayout.LayoutParams(width, height)
        mFaceView.layoutParams = params

        ivFaceImageView = findViewById(R.id.video_cover_image)!!
        ivFaceBtnPlay = findViewById(R.id.btn_play_video)!!
        mFaceProgressBar = findViewById(R.id.video_loading)!!

        vComplationLayout = findViewById(R.id.video_completion_layout)!!
        ivReplay = findViewById(R.id.video_replay)!!
        ivShareWX = findViewById(R.id.video_share_wx)!!
        ivSharePYQ = findViewById(R.id.video_share_pyq)!!
        ivShareQQ = findViewById(R.id.video_share_qq)!!

        vNextVideoLayout = findViewById(R.id.next_video_layout)!!
        ivNextVideoImg = findViewById(R.id.next_video_imagview)!!
        vNextVideoInfo = findViewById(R.id.next_video_info)!!
        tvNextVideoTime = findViewById(R.id.next_video_auto_tip)!!
        tvNextVideoTitle = findViewById(R.id.next_video_title)!!
        ivNextVideoClose = findViewById(R.id.next_video_close)!!

        mNoWifiView = findViewById(R.id.video_wifi_layout)!!
        mNoWifiTip = findViewById(R.id.tv_no_wifi_text)!!
        mNoWifiPlay = findViewById(R.id.no_wifi_play)!!
    }

    fun initViewAction() {
        // Tapping anywhere on the view that no clickable child consumes starts playback of the
        // current card; nothing happens while mVideoCard is null.
        noDoubleClick(this, rx.functions.Action1<Void> {
            // 点击后播放视频
            mVideoCard?.let {
                if (this.playClickAction != null) {
                    this.playClickAction!!.action(it, POSITION_PLAY)
                }
            }
        })

        noDoubleClick(ivReplay, rx.functions.Action1<Void> {
            // 点击后重新播放视频
            cancelAutoPlay()
            mVideoCard?.let {
                if (this.playClickAction != null) {
                    this.playClickAction!!.action(it, POSITION_REPLAY)
                }
            }
        })

        // Each share button first stops the autoplay countdown so the next card cannot replace the
        // one being shared.
        noDoubleClick(ivShareWX, rx.functions.Action1<Void> {
            cancelAutoPlay()

            mVideoCard?.let {
                if (this.shareClickAction != null) {
                    this.shareClickAction!!.action(it, "weixinfriend", POSITION_SHARE_PLAYED)
                }
            }
        })

        noDoubleClick(ivShareQQ, rx.functions.Action1<Void> {
            cancelAutoPlay()

            mVideoCard?.let {
                if (this.shareClickAction != null) {
                    this.shareClickAction!!.action(it, "qq", POSITION_SHARE_PLAYED)
                }
            }
        })

        noDoubleClick(ivSharePYQ, rx.functions.Action1<Void> {
            cancelAutoPlay()

            mVideoCard?.let {
                if (this.shareClickAction != null) {
                    this.shareClickAction!!.action(it, "weixin", POSITION_SHARE_PLAYED)
                }
            }
        })

        noDoubleClick(ivNextVideoClose, rx.functions.Action1<Void> {
            // 点击关闭下一个视频的浮层
            cancelAutoPlay()
            // INVISIBLE rather than GONE keeps the card's space in the layout; setNextVideoData
            // makes it visible again.
            vNextVideoLayout.visibility = View.INVISIBLE
        })
        noDoubleClick(ivNextVideoImg, rx.functions.Action1<Void> {
            // 点击后播放下一个视频
            cancelAutoPlay()
            playNextVideo()
        })
        noDoubleClick(vNextVideoInfo, rx.functions.Action1<Void> {
            // 点击后播放下一个视频
            cancelAutoPlay()
            playNextVideo()
        })

        // Plays the current card despite the missing WiFi, using POSITION_FLOWPLAY.
        noDoubleClick(mNoWifiPlay, rx.functions.Action1<Void> {
            // 点击后播放视频
            mVideoCard?.let {
                if (this.playClickAction != null) {
                    this.playClickAction!!.action(it, POSITION_FLOWPLAY)
                }
                //直接设置状态为loding
                setFaceViewStatus(VideoPlayStatus.STALLED)
            }
        })

        // Runs after the listeners are attached, so a freshly wired view shows only the play
        // button.
        setFaceViewStatus(PLAY_NONE)
    }

    fun showNoWifiView(videoModel: VideoModel) {
        setFaceViewStatus(PLAY_NOWIFI)
        // A clickable prompt consumes its own touches, so taps on it do not reach the whole-view
        // play listener; only mNoWifiPlay starts playback.
        mNoWifiView.isClickable = true

        val videoRef = videoModel.videoRef
        // Uses the size of the first non-null entry with a positive size; when there is none the
        // size falls back to 0.
        val info = videoRef.mVideoList.find { it != null && it.mSize > 0 }
        // Bytes become whole megabytes by truncating division: 5,500,000 bytes gives 5,500,000 /
        // 1024 / 1024 = 5.
        val size = (info?.mSize ?: 0L) / 1024 / 1024


        val text = resources.getText(R.string.video_no_wifi_tip).toString()
        val markString = String.format(text, size.toString())
        val spannableString = SpannableString(markString)
        // The highlight is d + 3 characters long, where d is the number of digits, and ends three
        // characters before the text end; with a 20-character text and size "5" it covers indices
        // 13 to 17. The template resource must fit this layout, and the text must be at least 6 +
        // d characters long or setSpan throws.
        val indexStart = markString.length - 6 - size.toString().length
        spannableString.setSpan(ForegroundColorSpan(resources.getColor(R.color.theme_1)), indexStart, markString.length - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        mNoWifiTip.text = spannableString
    }

    fun setVideoData(pageLifecycle: PageLifecycle?, videoCard: VideoCard?, pageTag: String) {

        // A null card is ignored and the previous card and cover stay shown.
        videoCard ?: return

        this.mPageName = pageTag
        this.mVideoCard = videoCard

        // Cards of type "new_film" show the whole cover inside the 16:9 box, and all others are
        // cropped to fill it.
        if (videoCard.type == "new_film") {
            ivFaceImageView.scaleType = ImageView.ScaleType.FIT_CENTER
        } else {
            ivFaceImageView.scaleType = ImageView.ScaleType.CENTER_CROP
        }

        ImageLoaderUtils.displayImage(pageLifecycle, videoCard.cover, ivFaceImageView) //显示封面
    }

    fun setNextVideoData(pageLifecycle: PageLifecycle, videoCard: VideoCard?, callBack: Action1<VideoCard>?) {

        // A null card leaves the previous next-video card, callback and countdown unchanged.
        videoCard ?: return

        this.autoPlayCallBackAction = callBack
        this.mNextVideoCard = videoCard
        vNextVideoLayout.visibility = View.VISIBLE
        ImageLoaderUtils.displayImage(pageLifecycle, videoCard.cover, ivNextVideoImg) //显示

        // The three leading spaces leave room for the quotation image, which replaces the first
        // character, and bold applies to the whole title.
        val builder = SpannableStringBuilder("   " + videoCard.title)
        builder.setSpan(StyleSpan(Typeface.BOLD), 0, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val drawable = findDrawable(R.drawable.ic_quotation_mark)
        val proportion: Float = drawable.intrinsicWidth * 1.0f / drawable.intrinsicHeight
        // The mark is 0.8 of the text size high and keeps its aspect ratio: with a 40 px text size
        // and a 30 x 20 drawable, proportion 1.5 gives bounds of 48 x 32.
        drawable.setBounds(0, 0, (tvNextVideoTitle.textSize * proportion * 0.8f).toInt(), (tvNextVideoTitle.textSize * 0.8f).toInt())
        val imageSpan = CenteredImageSpan(drawable)
        builder.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        tvNextVideoTitle.text = builder

        // Stops any earlier countdown and removes its pending message so it cannot fire for the
        // old card before the new timer starts.
        cancelAutoPlay()
        // 开始自动播放的倒计时
        if (Utils.isWIFI(context)) {
            // Without WiFi no timer is started, and the card waits for a manual tap.
            autoPlayDownTimer = AutoPlayDownTimer()
            autoPlayDownTimer?.start()
        }
    }

    /**
     * 设置faceView的播放状态
     */
    fun setFaceViewStatus(status: Int?) {
        // Each branch makes at most one of the play button, loading bar, completion layer and
        // no-WiFi prompt visible and hides the rest; PLAY_PLAYING hides all four. The next-video
        // card is never touched here.
        status?.let {
            if (status == PLAY_NONE) { //开始播放前的显示状态
                ivFaceBtnPlay.visibility = View.VISIBLE
                mFaceProgressBar.visibility = View.GONE
                vComplationLayout.visibility = View.GONE
                mNoWifiView.visibility = View.GONE
            } else if (status == PLAY_LOADING) { //正在loding状态
                mFaceProgressBar.visibility = View.VISIBLE
                ivFaceBtnPlay.visibility = View.GONE
                vComplationLayout.visibility = View.GONE
                mNoWifiView.visibility = View.GONE
            } else if (status == PLAY_PLAYING) { //正在播放状态
                mFaceProgressBar.visibility = View.GONE
                ivFaceBtnPlay.visibility = View.GONE
                vComplationLayout.visibility = View.GONE
                mNoWifiView.visibility = View.GONE
            } else if (status == PALY_COMPLATION) { //播放完成后的状态
                vComplationLayout.visibility = View.VISIBLE
                mFaceProgressBar.visibility = View.GONE
                ivFaceBtnPlay.visibility = View.GONE
                mNoWifiView.visibility = View.GONE
            } else if (status == PLAY_NOWIFI) {
                mNoWifiView.visibility = View.VISIBLE
                mFaceProgressBar.visibility = View.GONE
                ivFaceBtnPlay.visibility = View.GONE
                vComplationLayout.visibility = View.GONE
            }
        }
    }

    /**
     * 播放下一个视频
     */
    private fun playNextVideo(): Boolean {
        // Returns false and changes nothing when there is no next card; handleMsg uses the result
        // to decide whether to mark and stop the countdown.
        mNextVideoCard?.let {
            // mNextVideoCard is not cleared, so calling this again loads the same card again.
            mVideoCard = mNextVideoCard
            autoPlayCallBackAction?.let {
                it.action(mVideoCard!!)
            }
            // Passes a null lifecycle to the image loader and keeps the current page name, or an
            // empty one if none was set.
            this.setVideoData(null, mVideoCard, mPageName ?: "")
            setFaceViewStatus(VideoPlayStatus.STALLED)
            // Both callbacks receive the new current card: autoPlayCallBackAction comes from
            // setNextVideoData, and nextPlayClickAction is assigned by the host.
            nextPlayClickAction?.let { it.action(mVideoCard!!) }
            return true
        }
        return false
    }

    /**
     * Acts only if a timer was ever created, and the field is not set back to null, so later calls
     * still reset the label.
     */
    fun cancelAutoPlay() {
        if (autoPlayDownTimer != null) {
            // Removing the message covers the case where the timer has already finished but
            // handleMsg has not run yet.
            mHandler.removeMessages(MSG_WHAT_AUTO_PLAY_NEXT)
            autoPlayDownTimer?.cancel()
            val downText = String.format("下一个视频")
            tvNextVideoTime.text = downText
        }
    }

    /**
     * 自动播放下一个视频的timer
     */
    inner class AutoPlayDownTimer : CountDownTimer(4500, 1000) {

        /**
         * Posts to mHandler instead of switching directly, so cancelAutoPlay can still stop a
         * switch that has not been handled yet.
         */
        override fun onFinish() {
            mHandler.sendEmptyMessage(MSG_WHAT_AUTO_PLAY_NEXT)
        }

        override fun onTick(millisUntilFinished: Long) {
            // Ticks come every 1000 ms of a 4500 ms countdown, and truncating division shows 4, 3,
            // 2 and 1; the last 500 ms run without a tick before onFinish.
            val downText = String.format("%d 秒后自动播放", millisUntilFinished / 1000)
            tvNextVideoTime.text = downText
        }
    }


}
