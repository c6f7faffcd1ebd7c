package com.ss.android.evvidex.common.video.tracker

import android.content.Context

/**
 * Follows a view while its list scrolls; edge tells which edge of the list the view last left
 * by.
 */
interface IViewTracker {
    val edge: Int

    fun getContext(): Context?
}
