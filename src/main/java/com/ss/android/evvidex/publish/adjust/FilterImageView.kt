package com.ss.android.evvidex.publish.adjust

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.OverScroller

import kotlin.math.floor

/**
 * 处理缩放、手势等用户操作
 */
class FilterImageView : View {

    /**
     * Size of the image fitted inside the view at scale 1, set in onMeasure.
     */
    private var contentDrawable: BitmapDrawable? = null
    private var contentWidth = 0f
    private var contentHeight = 0f
    private var scaling = false
    private var longPressing = false

    private lateinit var gestureDetector: GestureDetector
    private lateinit var scaleGestureDetector: ScaleGestureDetector
    private var longPressReleaseListener: LongPressReleaseListener? = null

    private val minScale = 1f
    private val maxScale = 3f
    /**
     * zoomAt keeps this within [minScale, maxScale], but the setter and reset do not clamp. Any
     * change remeasures and redraws.
     */
    var scale = 1f
        set(value) {
            field = value
            requestLayout()
            postInvalidate()
        }

    constructor(context: Context) : super(context) {
        initDetectors()
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        initDetectors()
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        initDetectors()
    }

    fun getOnLongPressReleaseListener(): LongPressReleaseListener? {
        return longPressReleaseListener
    }

    fun setOnLongPressReleaseListener(listener: LongPressReleaseListener?) {
        this.longPressReleaseListener = listener
    }

    /**
     * Every constructor calls this. scroller is lateinit and must exist before computeScroll runs.
     */
    private fun initDetectors() {
        gestureDetector = GestureDetector(context, GestureListener())
        scaleGestureDetector = ScaleGestureDetector(context, ScaleListener())
        isFocusable = true
        scroller = OverScroller(context)
    }

    /**
     * A null or recycled bitmap keeps the previous drawable; setEmpty is the way to clear it.
     */
    fun setImageBitmap(bitmap: Bitmap?) {
        if (bitmap != null && !bitmap.isRecycled) {
            contentDrawable = BitmapDrawable(resources, bitmap)
        }
        requestLayout()
        postInvalidate()
    }

    fun setEmpty() {
        contentDrawable = null
        invalidate()
    }


    /**
     * Fit-center: for a 1000x500 view (ratio 2) and a 4000x1000 bitmap (ratio 4), the content is
     * 1000x250.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (contentDrawable != null) {
            val bitmap = contentDrawable!!.bitmap ?: return
            if (bitmap.isRecycled) {
                return
            }
            val viewWidth = measuredWidth
            val viewHeight = measuredHeight
            val bmpWidth = bitmap.width
            val bmpHeight = bitmap.height

            // Avoids division by zero. On this early return, contentWidth and contentHeight keep
            // their previous values.
            if (viewWidth == 0 || viewHeight == 0 || bmpWidth == 0 || bmpHeight == 0) {
                return
            }
            val viewRatio = viewWidth.toFloat() / viewHeight.toFloat()
            val bmpRatio = bmpWidth.toFloat() / bmpHeight.toFloat()
            if (bmpRatio > viewRatio) {
                // 左右取满
                contentWidth = viewWidth.toFloat()
                contentHeight = contentWidth / bmpRatio
            } else {
                // 上下取满
                contentHeight = viewHeight.toFloat()
                contentWidth = contentHeight * bmpRatio
            }
        }
    }

    /**
     * Both detectors see every event. A release is reported only after a long press that was not
     * part of a pinch. Returning true keeps this view receiving the rest of the gesture.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        scaleGestureDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        if (!scaling && (event?.action == MotionEvent.ACTION_UP || event?.action == MotionEvent.ACTION_CANCEL) && longPressing) {
            longPressing = false
            longPressReleaseListener?.onRelease()
        }
        return true
    }

    override fun onDraw(canvas: Canvas?) {
        if (canvas != null) {
            if (contentDrawable != null) {
                val bitmap = contentDrawable!!.bitmap
                if (bitmap == null || bitmap.isRecycled)
                    return
                // Centres the scaled content. A 1000 px wide view with 1500 px of scaled content
                // gives left = -250. The scroll offset is applied by the canvas, not here.
                val left = ((measuredWidth - scaledContentWidth) / 2f).toInt()
                val top = ((measuredHeight - scaledContentHeight) / 2f).toInt()
                contentDrawable!!.setBounds(left, top, left + scaledContentWidth.toInt(), top + scaledContentHeight.toInt())
                contentDrawable?.draw(canvas)
            }
        }
    }

    val scaledContentWidth: Float
        get() = contentWidth * scale

    val scaledContentHeight: Float
        get() = contentHeight * scale


    override fun canScrollHorizontally(direction: Int): Boolean {
        // The 5 px margin makes this report false just before the edge. With 1500 px of scaled
        // content in a 1000 px view, the limit is 245. When the content fits, the limit is
        // negative and both directions report false.
        val limit = (scaledContentWidth - measuredWidth).toDouble() / 2.0 - 5.0
        return if (direction > 0) {
            scrollX < limit
        } else {
            scrollX > -limit
        }
    }

    override fun canScrollVertically(direction: Int): Boolean {
        val limit = floor((scaledContentHeight - measuredHeight).toDouble() / 2.0) - 5.0
        return if (direction > 0) {
            scrollY < limit
        } else {
            scrollY > -limit
        }
    }

    /**
     * Offsets stay within ±half the overflow, so the image edges never move inside the view. With
     * 1500 px of content in a 1000 px view, x stays in [-250, 250]. Content that fits stays pinned
     * at 0.
     */
    fun scrollByDelta(dx: Float, dy: Float) {
        val targetX = scrollX + dx
        val scaledWidth = scaledContentWidth
        val targetXLimit = when {
            scaledWidth <= measuredWidth -> 0f
            targetX < -((scaledWidth - measuredWidth) / 2f) -> -((scaledWidth - measuredWidth) / 2f)
            targetX > (scaledWidth - measuredWidth) / 2f -> (scaledWidth - measuredWidth) / 2f
            else -> targetX
        }
        val targetY = scrollY + dy
        val scaledHeight = scaledContentHeight
        val targetYLimit = when {
            scaledHeight <= measuredHeight -> 0f
            targetY < -((scaledHeight - measuredHeight) / 2f) -> -((scaledHeight - measuredHeight) / 2f)
            targetY > (scaledHeight - measuredHeight) / 2f -> (scaledHeight - measuredHeight) / 2f
            else -> targetY
        }
        scrollTo(targetXLimit.toInt(), targetYLimit.toInt())
    }

    /**
     * Same bounds as scrollByDelta, used as the fling limits.
     */
    private fun getScrollXRange(): Pair<Float, Float> {
        val scaledWidth = scaledContentWidth
        return when {
            scaledWidth <= measuredWidth -> Pair(0f, 0f)
            else -> {
                val limit = (scaledWidth - measuredWidth) / 2f
                Pair(-limit, limit)
            }
        }
    }

    private fun getScrollYRange(): Pair<Float, Float> {
        val scaledHeight = scaledContentHeight
        return when {
            scaledHeight <= measuredHeight -> Pair(0f, 0f)
            else -> {
                val limit = (scaledHeight - measuredHeight) / 2f
                Pair(-limit, limit)
            }
        }
    }

    /**
     * A point at distance d from the view centre moves to d * target / scale, so scrolling by d *
     * (target / scale - 1) keeps it under the focus. For example, d = 100 going from scale 1 to 2
     * scrolls by 100.
     */
    fun zoomAt(f: Float, focusX: Float, focusY: Float) {
        var target = when {
            f < minScale -> minScale
            f > maxScale -> maxScale
            else -> f
        }
        // This clamps against the bounds of the current scale, because scale is assigned only
        // afterwards.
        scrollByDelta((focusX - measuredWidth / 2f) * (target / scale - 1f), (focusY - measuredHeight / 2f) * (target / scale - 1f))
        scale = target
    }

    fun animateScale(from: Float, to: Float, centerX: Float, centerY: Float) {
        ValueAnimator.ofFloat(from, to).apply {
            // Each frame zooms to the absolute animated value, so focus compensation is applied
            // step by step.
            addUpdateListener {
                zoomAt(it.animatedValue as Float, centerX, centerY)
            }
        }.also {
            it.start()
        }
    }

    fun reset() {
        scale = 1f
        scrollTo(0, 0)
    }

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
            scrollByDelta(distanceX, distanceY)
            return true
        }

        /**
         * The fling start is recorded so that computeScroll can apply per-frame deltas.
         */
        override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
            if (e2 != null) {
                flingStartX = scrollX
                flingStartY = scrollY
                val rangeX = getScrollXRange()
                val rangeY = getScrollYRange()
                scroller.fling(scrollX, scrollY, velocityX.toInt(), velocityY.toInt(), rangeX.first.toInt(), rangeX.second.toInt(), rangeY.first.toInt(), rangeY.second.toInt())
            }
            return super.onFling(e1, e2, velocityX, velocityY)
        }

        override fun onDown(e: MotionEvent?): Boolean {
            return true
        }

        /**
         * Any zoom other than 1 animates back to 1; at 1, it zooms to maxScale around the tap
         * point.
         */
        override fun onDoubleTap(e: MotionEvent?): Boolean {
            e?.let {
                with(this@FilterImageView) {
                    if (scale != 1f) {
                        animateScale(scale, 1f, e.x, e.y)
                    } else {
                        animateScale(scale, maxScale, e.x, e.y)
                    }
                }
            }
            return true
        }

        /**
         * A long press during a pinch is ignored. longPressing is set so that the matching release
         * can be reported.
         */
        override fun onLongPress(e: MotionEvent?) {
            if (scaling)
                return
            else {
                longPressing = true
                longPressReleaseListener?.onLongPress()
            }
        }
    }

    private inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {

        override fun onScale(detector: ScaleGestureDetector?): Boolean {
            detector?.let {
                zoomAt(scale * detector.scaleFactor, detector.focusX, detector.focusY)
            }
            return true
        }

        /**
         * scaling stays true from scale begin to scale end, which suppresses long-press handling.
         */
        override fun onScaleBegin(detector: ScaleGestureDetector?): Boolean {
            scaling = true
            return true
        }

        override fun onScaleEnd(detector: ScaleGestureDetector?) {
            scaling = false
        }
    }

    private lateinit var scroller: OverScroller
    private var flingStartX = 0
    private var flingStartY = 0

    /**
     * The fling velocity follows the finger, while scroll offsets move opposite to it. That is why
     * the delta is the previous minus the current position.
     */
    override fun computeScroll() {
        if (scroller.computeScrollOffset()) {
            val deltaX = flingStartX - scroller.currX
            val deltaY = flingStartY - scroller.currY
            flingStartX = scroller.currX
            flingStartY = scroller.currY
            scrollByDelta(deltaX.toFloat(), deltaY.toFloat())
            invalidate()
        }
    }

    interface LongPressReleaseListener {
        fun onLongPress()
        fun onRelease()
    }
}
