/*
 * Gives the slideshow a ViewPager whose page changes run for a fixed 300 ms with an accelerating
 * curve. Both constructors use reflection to swap ViewPager's private mScroller field for a
 * FixedDurationScroller. The pager also reports that it can never scroll horizontally.
 */
package com.ss.android.evvidex.photomovie.view

import android.content.Context
import android.util.AttributeSet
import android.view.animation.AccelerateInterpolator

import androidx.viewpager.widget.ViewPager

import com.bytedance.bdtracker.FixedDurationScroller
import com.ss.android.evvidex.common.view.ViewPagerFixed

class MusicAlbumViewPager : ViewPagerFixed {

    constructor(context: Context) : super(context) {
        // Replace ViewPager's scroller with one using a fixed 300 ms duration
        try {
            // mScroller is a private field of ViewPager, so it is made accessible by reflection.
            // If the lookup or the set fails, the error is printed and the default scroller stays
            // in place.
            val mScroller = ViewPager::class.java.getDeclaredField("mScroller")
            mScroller.setAccessible(true)
            val scroller = FixedDurationScroller(this.getContext(), AccelerateInterpolator())
            // With 300 ms, every programmatic page change takes the same time whatever the
            // distance, and AccelerateInterpolator starts it slowly and ends it fast.
            scroller.setScrollDuration(300)
            mScroller.set(this, scroller)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The inflation constructor repeats the same scroller swap, so the fixed duration also applies
     * to pagers declared in XML.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        try {
            val mScroller = ViewPager::class.java.getDeclaredField("mScroller")
            mScroller.setAccessible(true)
            val scroller = FixedDurationScroller(this.getContext(), AccelerateInterpolator())
            scroller.setScrollDuration(300)
            mScroller.set(this, scroller)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    companion object {

    }

    /**
     * Returning false for both directions tells any caller checking horizontal scrollability, such
     * as a parent deciding on a swipe, that this pager has nothing to scroll.
     */
    override fun canScrollHorizontally(direction: Int): Boolean {
        return false
    }
}
