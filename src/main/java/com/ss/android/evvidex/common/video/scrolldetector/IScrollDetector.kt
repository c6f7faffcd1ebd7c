/*
 * Describes a detector that owns a scrolling view, takes a tracker and reacts to scroll-state
 * changes.
 */
package com.ss.android.evvidex.common.video.scrolldetector

import android.view.View

import com.ss.android.evvidex.common.video.tracker.IViewTracker

interface IScrollDetector {

    /**
     * Implementers map platform scroll states onto these codes: 0, 1 and 2.
     */
    val SCROLL_STATE_IDLE: Int
        get() = 0

    val SCROLL_STATE_TOUCH_SCROLL: Int
        get() = 1


    val SCROLL_STATE_FLING: Int
        get() = 2

    fun getView(): View

    fun setTracker(tracker: IViewTracker)


    fun onScrollStateChanged(scrollState: Int)

}
