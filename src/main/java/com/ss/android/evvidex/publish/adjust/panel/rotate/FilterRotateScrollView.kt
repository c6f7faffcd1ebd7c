/*
 * Draws a horizontal dial made of a center line and evenly spaced ticks, and turns horizontal
 * drags into a progress value. The gesture detector feeds scroll distances into offset, which is
 * clamped to plus or minus half the measured width and mapped to progress from -100 to 100. A
 * double tap resets the offset to zero. Each time the offset reaches or crosses zero, a short
 * vibration runs off the main thread. setProgress maps in the other direction and depends on the
 * view already having a measured width.
 */
package com.ss.android.evvidex.publish.adjust.panel.rotate

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.AsyncTask
import android.os.Vibrator
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.bytedance.common.utility.UIUtils

class FilterRotateScrollView : View {

    private val lineWidth by lazy {
        UIUtils.dip2Px(context, 1.0F)
    }
    private val primaryColor = 0xff979797.toInt()
    private val secondaryColor = 0xffd0d0d0.toInt()
    private val tickCount = 6
    private lateinit var paint: Paint
    private var offset = 0.0F
    private var gestureDetector: GestureDetector? = null
    private var vibrator: Vibrator? = null
    var onProgressChanged: ((Int) -> Unit)? = null

    private val vibrateTask = VibrateTask()

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        paint = Paint().apply {
            strokeWidth = lineWidth
        }
        gestureDetector = GestureDetector(context, GestureListener())
        vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    }

    public override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        canvas?.let {
            paint.color = secondaryColor
            paint.alpha = (0xff * 0.5f).toInt()

            val width = measuredWidth.toFloat()
            val height = measuredHeight.toFloat()

            val pivotX = width / 2.0f
            val pivotY = height / 2.0f

            paint.color = primaryColor
            paint.alpha = 0xff

            // The offset is subtracted, so a drag that reports a positive distance moves the
            // center line to the left.
            val centerX = pivotX - offset
            // The tick spacing fits tickCount gaps across the width after allowing for the line
            // widths; for example, width 600 with a line width of 3 gives (600 - 18) / 6 = 97.
            val spaceX = (width - tickCount * lineWidth).div(tickCount)

            it.drawLine(centerX, 0.0f, centerX, height, paint)

            paint.color = secondaryColor
            paint.alpha = (0xff * 0.5f).toInt()

            var startX = centerX
            while (startX >= 0) {
                // The position moves before each draw, so the loops start one gap from the center
                // and stop with one tick just past the edge.
                startX -= spaceX
                it.drawLine(startX, 0.0f, startX, height, paint)
            }

            var endX = centerX
            while (endX <= width) {
                endX += spaceX
                it.drawLine(endX, 0.0f, endX, height, paint)
            }

            // The horizontal bar spans tickCount gaps centered on the pivot and is trimmed by a
            // line width at each end; with a pivot of 300 and spacing 97, it runs from 12 to 588.
            var left = Math.ceil((pivotX - tickCount * spaceX.div(2.0f) + lineWidth).toDouble()).toFloat()
            var right = Math.floor((pivotX + tickCount * spaceX.div(2.0f) - lineWidth).toDouble()).toFloat()
            it.drawLine(left, pivotY, right, pivotY, paint)
        }
    }

    public override fun onTouchEvent(event: MotionEvent?): Boolean {
        return gestureDetector?.onTouchEvent(event) ?: false
    }

    private inner class VibrateTask : Runnable {
        override fun run() {
            vibrator?.vibrate(100)
        }
    }

    inner class GestureListener : GestureDetector.SimpleOnGestureListener() {

        override fun onDown(e: MotionEvent?): Boolean {
            // Returning true on down lets the detector receive the rest of the gesture, so scrolls
            // and double taps are recognized.
            return true
        }

        override fun onDoubleTap(e: MotionEvent?): Boolean {
            applyScroll(0.0f, true)
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
            applyScroll(distanceX, false)
            return true
        }
    }

    fun setProgress(progress: Int, needCallback: Boolean = false) {
        offset = progressToOffset(progress = progress)
        postInvalidate()
        if (needCallback) {
            onProgressChanged?.invoke(progress)
        }
    }

    private fun progressToOffset(progress: Int): Float {
        // The half width uses integer division, so with progress 50 and width 600 the offset is 50
        // / 100 × 300 = 150.
        return progress.div(100.0f) * (measuredWidth / 2)
    }

    private fun offsetToProgress(): Int {
        // The result is truncated toward zero; an offset of 150 on width 600 gives 50.
        return (offset / (measuredWidth / 2)).times(100).toInt()
    }

    private fun applyScroll(distance: Float, reset: Boolean) {
        val old = offset
        offset = if (reset) 0.0f else offset + distance

        if (offset >= measuredWidth / 2) {
            offset = measuredWidth.toFloat() / 2
        }
        if (offset <= -measuredWidth / 2) {
            offset = -measuredWidth.toFloat() / 2
        }

        // Vibrate when the offset reaches or crosses the center
        if (old * offset <= 0) {
            AsyncTask.execute(vibrateTask)
        }
        postInvalidate()
        // The callback fires on every scroll event, even when clamping leaves the offset
        // unchanged.
        onProgressChanged?.invoke(offsetToProgress())
    }
}
