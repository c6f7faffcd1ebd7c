/*
 * Turns touch gestures into VideoGestureListener callbacks: a tap reports a single tap, each down
 * resets the scroll mode and reports a scroll start, and a mostly horizontal drag sets fast mode
 * and reports its horizontal offset. Vertical drags are sorted by half of the device width, but
 * they trigger nothing.
 */
package com.ss.android.evvidex.common.video.videoController

import android.content.Context
import android.util.DisplayMetrics
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.WindowManager

class ViewGestureListener(pContext: Context, pListener: VideoGestureListener) : GestureDetector.SimpleOnGestureListener() {

    private val listener = pListener
    private val context = pContext
    var MODE_NONE = 0
    var MODE_FAST = 1
    var mScrollMode = MODE_NONE

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        listener.onSingleTap()
        return true
    }

    override fun onDown(e: MotionEvent): Boolean {
        // The mode is reset on every down so that fast mode from the previous gesture does not
        // carry over.
        mScrollMode = MODE_NONE
        listener.onStartScroll()
        return super.onDown(e)
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        // Since API 33 the first event may be missing (a gesture started elsewhere); without it there is no drag start.
        if (e1 == null) return false
        // Offsets come from the down event in raw screen coordinates, so the reported value is
        // cumulative rather than the per-frame distanceX: down at rawX 100 and now at 160 reports
        // 60.
        val deltaX = e2.rawX - e1.rawX
        val deltaY = e2.rawY - e1.rawY

        // When the absolute offsets are equal, the drag counts as vertical.
        if (Math.abs(deltaX) > Math.abs(deltaY)) {
            mScrollMode = MODE_FAST
            listener.onHorizontalScroll(deltaX)
        } else if (e1.x < getDeviceWidth(context) * 1.0 / 2) {
            // vertical scrolls on the left half are not handled
        } else if (e1.x > getDeviceWidth(context) * 1.0 / 2) {
            // vertical scrolls on the right half are not handled
        }

        // Returning true marks every scroll with a start event as consumed, vertical ones
        // included.
        return true
    }


    fun getDeviceWidth(context: Context): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics.widthPixels
    }

    fun getDeviceHeight(context: Context): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics.heightPixels
    }
}
