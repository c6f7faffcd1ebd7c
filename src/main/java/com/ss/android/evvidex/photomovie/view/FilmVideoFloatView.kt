/*
 * Provides a floating percentage overlay that tracks the download of one content id through
 * ProgressChangeEvents received from EventBus while attached. show() selects the content, resets
 * the bar and text, and hides the close and back buttons. onEventMainThread advances progress,
 * reports success or real failure to the ProgressFinishListener, and removes the view on a fake
 * failure. Ten seconds after the timer start, any matching event reveals the close button, and the
 * back button if show requested it. Reaching 100 shows the completion text, then fades and
 * detaches the view after 600 ms.
 */
package com.ss.android.evvidex.photomovie.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.DecelerateInterpolator
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.eventbus.ProgressChangeEvent
import com.ss.android.evvidex.common.view.PercentageProgressView
import de.greenrobot.event.EventBus
import platform.util.action.Action0

class FilmVideoFloatView(context: Context) : PercentageProgressView(context) {

    interface ProgressFinishListener {
        fun onProgressFinish(isSuccess: Boolean)
    }

    init {
        // Making the overlay clickable makes it consume touches, so views beneath it do not
        // receive them.
        isClickable = true
        setBackgroundResource(R.color.sezhi_8_30)
        ibClose.setOnClickListener { onClickClose?.action() }
        tvBackStag.setOnClickListener { onClickBackStag?.action() }
    }

    private var progressFinishListener: ProgressFinishListener? = null
    fun setOnProgressFinishListener(listener: ProgressFinishListener) {
        this.progressFinishListener = listener
    }

    var onClickClose: Action0? = null
    var onClickBackStag: Action0? = null

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    private var backStagVisible = false
    // 开始显示的时间，用于超时判断
    private var showStartTime = System.currentTimeMillis()
    fun resetShowTime() {
        showStartTime = System.currentTimeMillis()
    }

    private var contentId = ""
    /**
     * The timeout is only checked when a matching event arrives. For example, an event 12 s after
     * showStartTime shows close, and back too if backStagVisible. An event at 5 s hides close.
     */
    fun onEventMainThread(event: ProgressChangeEvent) {
        if (contentId != event.contentId)
            return

        if (event.isFailure) {
            if (event.isFake) {
                setProgressVisible(false)
                removeFromParent()
            } else {
                // 下载失败！
                progressFinishListener?.onProgressFinish(false)
            }
        } else {
            // At 100 the listener hears success first. setProgress then runs if the bar was below
            // 100.
            if (event.Progress == 100) {
                progressFinishListener?.onProgressFinish(true)
            }
            if (event.Progress > mPercentageProgressBar.progress) {
                setProgress(event.Progress)
            }
        }

        // 超时关闭
        if (System.currentTimeMillis() - showStartTime > 10000) {
            setCloseVisible(true)
            if (backStagVisible) {
                setBackStagVisible(true)
            }
        } else {
            setCloseVisible(false)
        }
    }

    fun show(contentId: String, backStagVisible: Boolean, tipText: String = "") {
        if (contentId != this.contentId) {
            showStartTime = System.currentTimeMillis()
        }
        this.contentId = contentId
        this.backStagVisible = backStagVisible
        // Resetting the bar to 0 ensures that the higher-only check in onEventMainThread accepts
        // the new content's early values.
        mPercentageProgressBar.progress = 0
        if (tipText.isBlank()) {
            setStateText("正在下载视频...")
        } else {
            setStateText(tipText)
        }
        setCloseVisible(false)
        setBackStagVisible(false)
    }

    private fun setProgress(progress: Int) {
        mPercentageProgressBar.progress = progress
        // Completion updates the text and shows close immediately. The view is hidden and removed
        // from its parent 600 ms later.
        if (progress == 100) {
            setStateText("视频下载完成")
            setCloseVisible(true)
            postDelayed({
                setProgressVisible(false)
                removeFromParent()
            }, 600)
        }
    }

    fun setProgressVisible(visible: Boolean) {
        // Returning early skips the fade when the view is already in the requested state.
        // INVISIBLE matches neither check, so it always changes.
        if (visibility == View.VISIBLE && visible) return
        if (visibility == View.GONE && !visible) return
        val visibility = if (visible) View.VISIBLE else View.GONE
        this.visibility = visibility
        animateFade(visible)
    }

    private fun removeFromParent() {
        (parent as? ViewGroup)?.removeView(this)
    }

    private fun animateFade(visible: Boolean) {
        // The alpha goes 0→1 when showing and 1→0 when hiding, over 600 ms. With fillAfter off,
        // the view's alpha is not held at the final frame after the animation ends.
        val animation = AlphaAnimation((if (visible) 0f else 1f), if (visible) 1f else 0f)
        animation.interpolator = DecelerateInterpolator(3f)
        animation.duration = 600
        animation.fillAfter = false
        animation.fillBefore = false
        startAnimation(animation)
    }
}
