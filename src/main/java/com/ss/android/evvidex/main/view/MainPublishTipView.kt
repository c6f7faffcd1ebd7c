/*
 * Shows a centered floating tip with two text lines that bobs up and down and then removes itself.
 * show() first saves showMainPublishTip = false, so the tip counts as seen. It then attaches this
 * view to the given parent, starts the bounce and makes the parent visible. A tap runs
 * clickAction, if set, and then hide(); when hideOnEnd is true, hide() also runs when the
 * animation ends. hide() detaches the view and also hides the former parent, so that parent serves
 * as a dedicated overlay for the tip.
 */
package com.ss.android.evvidex.main.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AppSettingManager

import platform.android.extension.noDoubleClick
import platform.android.extension.visible
import platform.util.action.Action0

import rx.functions.Action1

class MainPublishTipView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
)
    : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var tipLayout: RelativeLayout
    private lateinit var tipTextFirst: TextView
    private lateinit var tipTextSecond: TextView
    /**
     * Optional callback run on a tap before the tip hides; when it is null, a tap only hides the
     * tip.
     */
    var clickAction: Action0? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_main_publish_tip_view, this)
        bindViews()
        noDoubleClick(Action1 {
            clickAction?.run { action() }
            hide()
        })
    }

    private fun bindViews() {
        tipLayout = findViewById<RelativeLayout>(R.id.rl_publish_tip)
        tipTextFirst = findViewById<TextView>(R.id.tv_publish_tip_1)
        tipTextSecond = findViewById<TextView>(R.id.tv_publish_tip_2)
    }

    fun setText(text1: String, text2: String) {
        tipTextFirst.text = text1
        tipTextSecond.text = text2
    }

    /**
     * The seen flag is saved before anything is drawn, so it is recorded even if the user never
     * taps the tip.
     */
    fun show(parentLayout: FrameLayout, hideOnEnd: Boolean = true) {
        val info = AppSettingManager.instance().appTipInfo
        info.showMainPublishTip = false
        AppSettingManager.instance().modifyAppTip(info)

        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.CENTER
        parentLayout.addView(this, params)
        startAnimation(hideOnEnd)
        parentLayout.visible = true
    }

    fun hide() {
        // parent is null when the tip was never shown or is already hidden, so hide() then does
        // nothing. After removeView, the receiver still refers to the old parent, and that parent
        // is the one made invisible.
        parent?.run {
            if (this is ViewGroup) {
                removeView(this@MainPublishTipView)
            }
            (this as View).visible = false
        }
    }

    private fun startAnimation(hideOnEnd: Boolean) {
        // The 10 dp offset is converted to pixels; on a density-3.0 screen the tip moves 30 px
        // down and back.
        val translateUp = TranslateAnimation(0f, 0f, 0f, 10 * resources.displayMetrics.density)
        with(translateUp) {
            duration = 1000
            // repeatCount 5 gives 6 passes of 1000 ms each, and REVERSE alternates the direction,
            // so onAnimationEnd comes about 6 s after the start.
            repeatCount = 5
            repeatMode = Animation.REVERSE
            if (hideOnEnd) {
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation?) {}

                    override fun onAnimationEnd(animation: Animation?) {
                        hide()
                    }

                    override fun onAnimationRepeat(animation: Animation?) {}

                })
            }
        }
        // Assigning the animation and then calling startNow makes it begin from the current time
        // once the view is drawn.
        animation = translateUp
        translateUp.startNow()
    }
}
