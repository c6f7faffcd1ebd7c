/*
 * Feeds every touch on container to a GestureDetector, which runs one action for a confirmed
 * single tap and another for a double tap. showHeartView takes a heart from recycleListener, or
 * builds one, and centres it on the touch. It grows the heart, then floats and fades it, then
 * removes it and hands it back. shownHearts lists the hearts in flight so clear() can stop them.
 */
package com.ss.android.evvidex.common.helper

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.ss.android.evvidex.R
import platform.util.action.Action1

/**
 * Tells single from double taps on container; showHeartView() pops a heart up where the finger
 * touched and lets it float away. Heart views come from and go back to recycleListener.
 */
class HeartShapeHelper(
        private val context: Context,
        private val container: ViewGroup,
        private val recycleListener: HeartShapeRecycleListener
) {
    private var singleClickAction: Action1<MotionEvent>? = null
    private var doubleClickAction: Action1<MotionEvent>? = null
    /**
     * This is 80 dp in pixels; at density 3 that is 240, so a touch at x 500 puts the heart's left
     * edge at 380.
     */
    private val heartSize = (context.resources.displayMetrics.density * 80).toInt()
    private val shownHearts = ArrayList<ImageView>()

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true claims the gesture from its down event; otherwise the down could go
        // unhandled and the rest of the gesture would not reach the detector.
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            singleClickAction?.action(e)
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            doubleClickAction?.action(e)
            return true
        }
    })

    init {
        container.setOnTouchListener { _, event -> detector.onTouchEvent(event) }
    }

    fun setOnSingleClickAction(action: Action1<MotionEvent>?) {
        singleClickAction = action
    }

    fun setOnDoubleClickAction(action: Action1<MotionEvent>?) {
        doubleClickAction = action
    }

    fun showHeartView(event: MotionEvent) {
        val heart = recycleListener.get() ?: ImageView(context).apply {
            setImageResource(R.drawable.heart_shape_like)
        }
        recycleListener.clearViewByRecycleKey()
        (heart.parent as? ViewGroup)?.removeView(heart)
        val params = FrameLayout.LayoutParams(heartSize, heartSize)
        container.addView(heart, params)
        shownHearts.add(heart)
        heart.x = event.x - heartSize / 2f
        heart.y = event.y - heartSize / 2f
        // A reused heart ends its previous run fully faded and at full size, so alpha and scale
        // are set again here.
        heart.alpha = 1f
        heart.scaleX = 0.6f
        heart.scaleY = 0.6f
        heart.animate().scaleX(1f).scaleY(1f).setDuration(150).withEndAction {
            heart.animate().translationYBy(-heartSize.toFloat()).alpha(0f).setDuration(400).withEndAction {
                container.removeView(heart)
                shownHearts.remove(heart)
                heart.translationY = 0f
                recycleListener.put(heart)
            }.start()
        }.start()
    }

    /** Stops the hearts on screen and drops the kept one. */
    fun clear() {
        shownHearts.forEach {
            // A cancelled animation skips its end action, so these hearts are not put back for
            // reuse.
            it.animate().cancel()
            container.removeView(it)
        }
        shownHearts.clear()
        recycleListener.clearViewByRecycleKey()
    }
}
