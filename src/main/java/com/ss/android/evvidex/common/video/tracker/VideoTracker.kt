package com.ss.android.evvidex.common.video.tracker

import android.content.Context
import android.view.View
import java.lang.ref.WeakReference

/**
 * Tracks the video view that plays in a list and the edge it left the screen by.
 */
class VideoTracker(trackView: View) : IViewTracker {

    val NONE_EDGE = 0
    val TOP_EDGE = 1
    val BOTTOM_EDGE = 2
    val LEFT_EDGE = 3
    val RIGHT_EDGE = 4

    private val mTrackView = WeakReference(trackView)

    override var edge: Int = NONE_EDGE

    override fun getContext(): Context? = mTrackView.get()?.context

    fun getTrackView(): View? = mTrackView.get()
}
