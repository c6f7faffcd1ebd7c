package com.bytedance.bdtracker

import android.content.Context
import android.view.animation.Interpolator
import android.widget.Scroller

/**
 * Scroller whose scrolls always take the duration set by [setScrollDuration], whatever the
 * distance; used to slow down a ViewPager's page changes.
 */
class FixedDurationScroller(context: Context, interpolator: Interpolator?) : Scroller(context, interpolator) {
    private var scrollDuration = 250

    fun setScrollDuration(duration: Int) {
        scrollDuration = duration
    }

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        super.startScroll(startX, startY, dx, dy, scrollDuration)
    }

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int) {
        super.startScroll(startX, startY, dx, dy, scrollDuration)
    }
}
