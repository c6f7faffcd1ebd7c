/*
 * Moves a view frame by frame by writing each animated Int value into its bottom margin.
 */
package com.ss.android.evvidex.publish.controller

import android.animation.ValueAnimator
import android.view.View
import android.widget.FrameLayout

/**
 * @功能:随动画更新视图的底部边距
 */
class BottomMarginFrameListener(
        private val params: FrameLayout.LayoutParams,
        private val view: View)
    : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator?) {
        val margin = animation?.animatedValue as Int

        params.bottomMargin = margin
        // Reassigning the params requests a new layout, so each frame's margin change takes
        // effect.
        view.layoutParams = params
    }
}
