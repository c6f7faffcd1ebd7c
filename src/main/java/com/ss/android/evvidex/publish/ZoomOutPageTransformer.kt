package com.ss.android.evvidex.publish

import android.view.View

import androidx.viewpager.widget.ViewPager

import kotlin.math.abs

class ZoomOutPageTransformer : ViewPager.PageTransformer {
    private var minScale = 0.8f
    private var maxScale = 1.0f

    override fun transformPage(view: View, position: Float) {
        val width = view.width
        val height = view.height
        val scale: Float
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            scale = minScale
            view.scaleX = scale
            view.scaleY = scale
        } else if (position <= 1) { // [-1,1]
            // Modify the default slide transition to shrink the page as well
            scale = minScale + (maxScale - minScale) * (1 - abs(position))
            view.scaleX = scale
            view.scaleY = scale

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            scale = minScale
            view.scaleX = scale
            view.scaleY = scale
        }
        // With width 1000, height 2000 and scale 0.8, this is 200 and the next value is 100.
        val horizontalMargin = (1 - scale) * height / 2
        val verticalMargin = (1 - scale) * width / 2
        // Pages left of centre are shifted right and pages right of centre are shifted left.
        if (position < 0) {
            view.translationX = verticalMargin - horizontalMargin / 2
        } else {
            view.translationX = -verticalMargin + horizontalMargin / 2
        }
    }
}
