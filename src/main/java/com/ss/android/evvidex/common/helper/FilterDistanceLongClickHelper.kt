/*
 * Handles view's touch stream itself to separate taps from long presses, and drops both once the
 * finger strays beyond the touch slop. ACTION_DOWN records the start point and schedules
 * longPressRunnable. A move past the slop, a lift or a cancel unschedules it. On the lift,
 * singleClickAction runs only when the finger did not move and no long press was handled.
 */
package com.ss.android.evvidex.common.helper

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

/**
 * Tells a tap from a long press on view, ignoring both when the finger moved further than the
 * touch slop (a scroll): a tap runs the single-click action, a press held for the long-press
 * time runs the long-click listener.
 */
class FilterDistanceLongClickHelper(context: Context, private val view: View) {

    /**
     * Given in pixels for this screen; with a slop of 24, a drift of 30 on either axis marks the
     * touch as moved.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val longPressTimeout = ViewConfiguration.getLongPressTimeout().toLong()
    private var singleClickAction: rx.functions.Action1<Void>? = null
    private var longClickListener: View.OnLongClickListener? = null
    private var downX = 0f
    private var downY = 0f
    private var moved = false
    private var longPressed = false
    private val longPressRunnable = Runnable {
        if (!moved) {
            // Records whether the listener handled the press; if the listener returns false,
            // lifting the finger still runs the tap.
            longPressed = longClickListener?.onLongClick(view) ?: false
        }
    }

    init {
        view.setOnTouchListener { _, event -> onTouch(event) }
    }

    fun setSingleClickAction(action: rx.functions.Action1<Void>?) {
        singleClickAction = action
    }

    fun setLongClickListener(listener: View.OnLongClickListener?) {
        longClickListener = listener
    }

    private fun onTouch(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                moved = false
                longPressed = false
                view.postDelayed(longPressRunnable, longPressTimeout)
            }
            MotionEvent.ACTION_MOVE -> {
                if (Math.abs(event.x - downX) > touchSlop || Math.abs(event.y - downY) > touchSlop) {
                    moved = true
                    view.removeCallbacks(longPressRunnable)
                }
            }
            MotionEvent.ACTION_UP -> {
                view.removeCallbacks(longPressRunnable)
                if (!moved && !longPressed) {
                    singleClickAction?.call(null)
                }
            }
            MotionEvent.ACTION_CANCEL -> view.removeCallbacks(longPressRunnable)
        }
        // The event is always consumed, so the view keeps getting the whole gesture and its own
        // click handling does not run.
        return true
    }
}
