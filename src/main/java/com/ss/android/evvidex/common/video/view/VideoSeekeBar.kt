/*
 * A seek bar that, on touch down, climbs its parent chain to the first ViewPager and tells it not
 * to intercept touches, so dragging the thumb does not swipe pages. On touch up it lifts that
 * request and forgets the pager.
 */
package com.ss.android.evvidex.common.video.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.viewpager.widget.ViewPager

class VideoSeekeBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatSeekBar(context, attrs, defStyleAttr) {
    var mParentView: ViewPager? = null
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // The SeekBar handles the event first and its result is ignored; returning true keeps the
        // rest of the gesture coming here.
        super.dispatchTouchEvent(event)
        val action = event.action
         when(action){
            MotionEvent.ACTION_DOWN -> {
                var parent = this.parent
                while (true) {
                    if (parent is ViewPager) {
                        mParentView = parent
                        parent.requestDisallowInterceptTouchEvent(true)
                        return true
                    }
                    // Stops once the chain runs out without finding a ViewPager.
                    parent = parent!!.parent
                    if (parent == null)
                        break
                }
                return true
            }
            MotionEvent.ACTION_UP -> {
                mParentView?.requestDisallowInterceptTouchEvent(false)
                mParentView = null
            }
        }
        return true
    }
}
