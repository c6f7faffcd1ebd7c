/*
 * Does the same per-frame bottom-margin update for a LinearLayout; the animator must produce Int
 * values or the cast fails.
 */
package com.ss.android.evvidex.publish.controller

import android.animation.ValueAnimator
import android.widget.FrameLayout
import android.widget.LinearLayout

/**
 * @功能:随动画更新布局的底部边距
 */
class BottomMarginLinearListener(
        private val params: FrameLayout.LayoutParams,
        private val layout: LinearLayout)
    :ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val margin = animation.animatedValue as Int

        params.bottomMargin = margin
        // Reassigning the params triggers a layout pass so the new margin shows on this frame.
        layout.layoutParams = params
    }
}
