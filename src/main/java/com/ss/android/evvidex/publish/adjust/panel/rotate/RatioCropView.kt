/*
 * Draws and edits a crop frame (lightRect) inside a bounding area (darkRect): it shades the area
 * outside the frame, then draws a rule-of-thirds grid, a border and four corner marks. A touch
 * that starts on one of the four corner squares resizes the frame from that corner. Any other
 * touch moves the whole frame. When keepRatio is set, resizing keeps the frame's current
 * width-to-height ratio. Every frame change goes through setLightRectInner, which updates the
 * ratio and minimum size, clips the frame to darkRect, refreshes the corner squares and redraws.
 * Callers can also set or read the frame as fractions of darkRect.
 */
package com.ss.android.evvidex.publish.adjust.panel.rotate

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * 比例裁剪视图
 */
class RatioCropView : View {

    /**
     * Shared by both drawing passes; each pass resets it first, so settings from one pass do not
     * carry into the next.
     */
    private lateinit var mPaint: Paint
    /**
     * Position of the previous touch event; each move applies only the offset since this point,
     * not the offset since the finger went down.
     */
    private var lastTouchX: Float = 0F
    private var lastTouchY: Float = 0F
    private var downX: Float = 0F
    private var downY: Float = 0F
    /**
     * Width divided by height of the rect last given to setLightRectInner, taken before clipping;
     * falls back to 1 when that rect has zero width or height.
     */
    private var aspectRatio: Float = 1f

    /**
     * Smallest frame size allowed while dragging a corner; setLightRectInner recomputes both
     * values so the shorter side equals mCornerSize.
     */
    private var minWidth: Float = 0F
    private var minHeight: Float = 0F

    /**
     * 是否锁定比例
     */
    var keepRatio = false

    /**
     * 核心矩形
     */
    private var lightRect: RectF = RectF(200F, 200F, 800F, 1000F)
    /**
     * Outer bounds: the frame is clipped to this rect, and the shaded overlay fills the part of it
     * outside the frame.
     */
    private var darkRect: RectF = RectF(100F, 100F, 900F, 1100F)
    /**
     * Corner hit areas in the order top-left, top-right, bottom-left, bottom-right; these indices
     * are the activeHandle values used throughout.
     */
    private var cornerRects: Array<RectF> = arrayOf(RectF(lightRect), RectF(lightRect), RectF(lightRect), RectF(lightRect))
    /**
     * Index of the corner picked on touch-down, or -1, meaning the whole frame is being moved.
     */
    private var activeHandle = -1
    /**
     * Scratch rect used by both the overlay drawing and the corner dragging; its contents are
     * overwritten on every use.
     */
    private var dragRect = RectF(darkRect)

    private val overlayColor = 0x66000000.toInt()
    private val gridColor = 0x7FD0D0D0
    /**
     * These literals do not fit in Int, so Kotlin types them as Long; that is why they are
     * converted with toInt() where they are used.
     */
    private val borderColor = 0xFFFFFFFF
    private val cornerColor = 0xFFFF2567

    /**
     * Stroke and corner sizes are given in dp and converted to pixels for the current display
     * density when first used.
     */
    private val mWideStroke: Float by lazy {
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0f, context.resources.displayMetrics)
    }
    private val mNarrowStroke: Float by lazy {
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, context.resources.displayMetrics)
    }
    private val mCornerSize: Float by lazy {
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9.0f, context.resources.displayMetrics)
    }

    /**
     * Truncated to whole pixels; the corner drawing uses it to extend the horizontal corner lines.
     */
    private val halfWideStroke = (mWideStroke / 2).toInt()

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * Runs after the property initializers, so the default lightRect already has its corner
     * squares, ratio and minimum size before the first draw.
     */
    private fun init() {
        mPaint = Paint()
        updateCornerRects()
        setLightRectInner(lightRect)
    }

    override fun onDraw(canvas: Canvas?) {
        if (canvas == null) {
            return
        }
        // The overlay is drawn first so that the grid, border and corners are painted on top of
        // it.
        drawOverlay(canvas)
        drawCropGuides(canvas)
    }

    /**
     * Each corner square starts as a copy of lightRect and is then cut to mCornerSize at its own
     * corner; this must run after every change to lightRect, or hit-testing will use stale
     * corners.
     */
    private fun updateCornerRects() {
        cornerRects.forEach {
            it.set(lightRect)
        }
        cornerRects[0].right = lightRect.left + mCornerSize
        cornerRects[0].bottom = lightRect.top + mCornerSize
        cornerRects[1].left = lightRect.right - mCornerSize
        cornerRects[1].bottom = lightRect.top + mCornerSize
        cornerRects[2].top = lightRect.bottom - mCornerSize
        cornerRects[2].right = lightRect.left + mCornerSize
        cornerRects[3].left = lightRect.right - mCornerSize
        cornerRects[3].top = lightRect.bottom - mCornerSize
    }

    /**
     * Shades darkRect outside the frame with four strips arranged like a pinwheel: left, top,
     * right, bottom. Each strip stops where the next begins, so no area is shaded twice. With the
     * default rects, the left strip is (100,100)-(200,1000).
     */
    private fun drawOverlay(canvas: Canvas) {
        mPaint.reset()
        mPaint.color = overlayColor
        dragRect.set(darkRect)
        dragRect.right = lightRect.left
        dragRect.bottom = lightRect.bottom
        drawRectIfValid(canvas, dragRect)

        dragRect.set(darkRect)
        dragRect.left = lightRect.left
        dragRect.bottom = lightRect.top
        drawRectIfValid(canvas, dragRect)

        dragRect.set(darkRect)
        dragRect.top = lightRect.top
        dragRect.left = lightRect.right
        drawRectIfValid(canvas, dragRect)

        dragRect.set(darkRect)
        dragRect.top = lightRect.bottom
        dragRect.right = lightRect.right
        drawRectIfValid(canvas, dragRect)
    }

    /**
     * Skips strips that are empty or inverted, such as when the frame touches a side of darkRect
     * or extends past it.
     */
    private fun drawRectIfValid(canvas: Canvas, rect: RectF) {
        if (rect.width() > 0F && rect.height() > 0F) {
            canvas.drawRect(rect, mPaint)
        }
    }

    private fun drawCropGuides(canvas: Canvas) {
        mPaint.reset()
        mPaint.color = gridColor
        mPaint.strokeWidth = mNarrowStroke

        val left = lightRect.left
        val right = lightRect.right
        val top = lightRect.top
        val bottom = lightRect.bottom
        val rectWidth = lightRect.width()
        val rectHeight = lightRect.height()
        // Thirds of the frame, so the lines land at one and two thirds of each side; for a
        // 600-wide frame that starts at 200, the vertical lines are at x=400 and x=600.
        var xSize = rectWidth / 3f
        var ySize = rectHeight / 3f
        // 绘制井字
        canvas.drawLine(left + xSize, top, left + xSize, bottom, mPaint)
        canvas.drawLine(left + xSize * 2, top, left + xSize * 2, bottom, mPaint)
        canvas.drawLine(left, top + ySize, right, top + ySize, mPaint)
        canvas.drawLine(left, top + ySize * 2, right, top + ySize * 2, mPaint)

        mPaint.color = borderColor.toInt()
        mPaint.strokeWidth = mWideStroke
        mPaint.style = Paint.Style.STROKE
        canvas.drawRect(lightRect, mPaint)
        // Each corner mark is two lines along the outer edges of its corner square, drawn with the
        // wide stroke.
        mPaint.color = cornerColor.toInt()
        // 左上角
        canvas.drawLine(cornerRects[0].left, cornerRects[0].top, cornerRects[0].left, cornerRects[0].bottom, mPaint)
        // The horizontal line is extended outward by half the stroke width so that it covers the
        // outer corner where it meets the vertical line.
        canvas.drawLine(cornerRects[0].left - halfWideStroke, cornerRects[0].top, cornerRects[0].right, cornerRects[0].top, mPaint)
        // 右上角
        canvas.drawLine(cornerRects[1].left, cornerRects[1].top, cornerRects[1].right + halfWideStroke, cornerRects[1].top, mPaint)
        canvas.drawLine(cornerRects[1].right, cornerRects[1].top, cornerRects[1].right, cornerRects[1].bottom, mPaint)
        // 左下角
        canvas.drawLine(cornerRects[2].left, cornerRects[2].top, cornerRects[2].left, cornerRects[2].bottom, mPaint)
        canvas.drawLine(cornerRects[2].left - halfWideStroke, cornerRects[2].bottom, cornerRects[2].right, cornerRects[2].bottom, mPaint)
        // 右下角
        canvas.drawLine(cornerRects[3].left, cornerRects[3].bottom, cornerRects[3].right + halfWideStroke, cornerRects[3].bottom, mPaint)
        canvas.drawLine(cornerRects[3].right, cornerRects[3].top, cornerRects[3].right, cornerRects[3].bottom, mPaint)
    }

    /**
     * Only single-finger gestures are handled here; null or multi-finger events go to the default
     * View handling.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null || event.pointerCount != 1) {
            return super.onTouchEvent(event)
        }

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchX = event.x
                lastTouchY = event.y
                downX = lastTouchX
                downY = lastTouchY
                // Returns -1 when the touch hits no corner square, and that includes touches
                // outside the frame; a drag then moves the whole frame.
                activeHandle = cornerRects.indexOfFirst { it.contains(downX, downY) }
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                // Sends the offset since the previous event, then stores the current position as
                // the new baseline.
                dragActiveHandle(event.x - lastTouchX, event.y - lastTouchY)
                lastTouchX = event.x
                lastTouchY = event.y
                return true
            }
        }
        // Other actions, such as up or cancel, are still consumed; activeHandle keeps its value
        // until the next touch-down.
        return true
    }

    // region publish private

    private fun computeAspectDelta(dx: Float, dy: Float, activeHandle: Int = -1): Pair<Float, Float> {
        // 接近于0则不允许操作
        if (dx.snapToZero() == 0F || dy.snapToZero() == 0F || aspectRatio == 0F) {
            // A drag with almost no movement on either axis (under 0.1 px) produces no change,
            // which also avoids dividing by zero when computing the signs.
            return Pair(0F, 0F)
        }

        // The larger ratio-matched move decides the result: if |dx| is below aspectRatio*|dy|, the
        // horizontal drag is kept; otherwise the width change becomes aspectRatio*|dy|. The height
        // change is always the width change divided by aspectRatio. For example, with ratio 0.75,
        // dx=3, dy=-8 and handle 0: limitX is 6, 3<6, so the result is (3, 4).
        var changeX = abs(dx)
        val changeY = abs(dy)
        val limitX = aspectRatio * changeY
        var signX = dx / changeX
        var signY = dy / changeY

        // 根据长宽比例判定以哪个方向的拖动量为准
        if (changeX < limitX) {
            // 以横向拖动量为准，纵向方向根据active带修正
            signY = if (activeHandle == 0 || activeHandle == 3) {
                signX
            } else {
                -1 * signX
            }
        } else {
            // 以纵向拖动量为准，横向拖动量按比例换算，方向根据active带修正
            signX = if (activeHandle == 0 || activeHandle == 3) {
                signY
            } else {
                -1 * signY
            }
            changeX = limitX
        }
        val resultY = changeX / aspectRatio

        // Without a handle, only magnitudes are returned; the boundary checks in
        // resizeKeepingRatio use these as room available.
        return if (activeHandle != -1) {
            Pair((changeX * signX).snapToZero(), (resultY * signY).snapToZero())
        } else {
            Pair(changeX.snapToZero(), resultY.snapToZero())
        }
    }

    /**
     * Moves the active corner of dragRect along the frame's diagonal. The move is capped by the
     * room left to darkRect when growing, or by the room left above the minimum size when
     * shrinking. dragRect must already hold lightRect.
     */
    private fun resizeKeepingRatio(dx: Float, dy: Float, activeHandle: Int): Pair<Float, Float> {
        // 接近于0则不允许操作
        if (dx.snapToZero() == 0F || dy.snapToZero() == 0F || aspectRatio == 0F) {
            return Pair(0F, 0F)
        }

        // 按比例换算出的拖动量
        val (changeXFirst, changeYFirst) = computeAspectDelta(dx, dy, activeHandle)
        // Both stay 0 when there is no room on either axis, so the corner does not move.
        var changeX: Float = 0F
        var changeY: Float = 0F

        // 裁剪区域当前尺寸
        val rectCurrentWidth: Float = lightRect.right - lightRect.left
        val rectCurrentHeight: Float = lightRect.bottom - lightRect.top
        // 裁剪区域当前与尺寸限制的差值
        val diffWidth: Float = rectCurrentWidth - minWidth
        // Room left before reaching the minimum size; a negative or near-zero value blocks
        // shrinking.
        val diffHeight: Float = rectCurrentHeight - minHeight

        when (activeHandle) {
            0 -> {
                // The sign of the ratio-matched width change tells whether the corner is moving
                // outward, to grow the frame, or inward, to shrink it.
                if (changeXFirst < 0F) {
                    // 向左上
                    val (downChangeX, downChangeY) = computeAspectDelta(darkRect.left - lightRect.left,
                            darkRect.top - lightRect.top)
                    if (downChangeX != 0F && downChangeY != 0F) {
                        // Only the width change is compared with the room; if the drag fits, it is
                        // used as is; otherwise the corner stops exactly at the limit, with the
                        // height derived from the ratio.
                        if (abs(changeXFirst) < downChangeX) {
                            changeX = changeXFirst
                            changeY = changeYFirst
                        } else {
                            changeX = -1 * downChangeX
                            changeY = -1 * downChangeX / aspectRatio
                        }
                    }
                } else {
                    // 向右下
                    val (diffChangeX, diffChangeY) = computeAspectDelta(diffWidth, diffHeight)
                    if (diffChangeX != 0F && diffChangeY != 0F) {
                        if (abs(changeXFirst) < diffChangeX) {
                            changeX = changeXFirst
                            changeY = changeYFirst
                        } else {
                            changeX = diffChangeX
                            changeY = diffChangeX / aspectRatio
                        }
                    }
                }

                // Top-left corner: the left and top edges move. The other handles change only the
                // edges that belong to their own corner.
                dragRect.left += changeX
                dragRect.top += changeY
            }
            1 -> {
                if (changeXFirst > 0F) {
                    // 向右上
                    val (downChangeX, downChangeY) = computeAspectDelta(darkRect.right - lightRect.right,
                            darkRect.top - lightRect.top)
                    if (downChangeX != 0F && downChangeY != 0F) {
                        if (abs(changeXFirst) < downChangeX) {
                            changeX = changeXFirst
                            changeY = changeYFirst
                        } else {
                            changeX = downChangeX
                            changeY = -1 * downChangeX / aspectRatio
                        }
                    }
                } else {
                    // 向左下
                    val (diffChangeX, diffChangeY) = computeAspectDelta(diffWidth, diffHeight)
                    if (diffChangeX != 0F && diffChangeY != 0F) {
                        if (abs(changeXFirst) < diffChangeX) {
                            changeX = changeXFirst
                            changeY = changeYFirst
                        } else {
                            changeX = -1 * diffChangeX
                            changeY = diffChangeX / aspectRatio
                        }
                    }
                }

                dragRect.right += changeX
                dragRect.top += changeY
            }
            2 -> {
                if (changeXFirst < 0F) {
                    // 向左下
                    val (downChangeX, downChangeY) = computeAspectDelta(darkRect.left - lightRect.left,
                            darkRect.bottom - lightRect.bottom)
                    if (downChangeX != 0F && downChangeY != 0F) {
                        if (abs(changeXFirst) < downChangeX) {
                            changeX = changeXFirst
                            changeY = changeYFirst
                        } else {
                            changeX = -1 * downChangeX
                            changeY = downChangeX / aspectRatio
                        }
                    }
                } else {
                    // 向右上
                    val (diffChangeX, diffChangeY) = computeAspectDelta(diffWidth, diffHeight)
                    if (diffChangeX != 0F && diffChangeY != 0F) {
                        if (abs(changeXFirst) < diffChangeX) {
                            changeX = changeXFirst
                            changeY = changeYFirst
                        } else {
                            changeX = diffChangeX
                            changeY = -1 * diffChangeX / aspectRatio
                        }
                    }
                }

                dragRect.left += changeX
                dragRect.bottom += changeY
            }
            3 -> {
                if (changeXFirst > 0F) {
                    // 向右下
                    val (downChangeX, downChangeY) = computeAspectDelta(darkRect.right - lightRect.right,
                            darkRect.bottom - lightRect.bottom)
                    if (downChangeX != 0F && downChangeY != 0F) {
                        if (abs(changeXFirst) < downChangeX) {
                            changeX = changeXFirst
                            changeY = changeYFirst
                        } else {
                            changeX = downChangeX
                            changeY = downChangeX / aspectRatio
                        }
                    }
                } else {
                    // 向左上
                    val (diffChangeX, diffChangeY) = computeAspectDelta(diffWidth, diffHeight)
                    if (diffChangeX != 0F && diffChangeY != 0F) {
                        if (abs(changeXFirst) < diffChangeX) {
                            changeX = changeXFirst
                            changeY = changeYFirst
                        } else {
                            changeX = -1 * diffChangeX
                            changeY = -1 * diffChangeX / aspectRatio
                        }
                    }
                }

                dragRect.right += changeX
                dragRect.bottom += changeY
            }
        }

        // Returns the offset actually applied to the corner edges.
        return Pair(changeX, changeY)
    }

    /**
     * Applies one move step. For a corner handle, it edits a copy of lightRect and commits it
     * through setLightRectInner. For no handle, it shifts lightRect itself, so the frame does not
     * cross darkRect.
     */
    private fun dragActiveHandle(dx: Float, dy: Float) {
        if (lightRect.height() == 0F || lightRect.width() == 0F || aspectRatio == 0F) {
            return
        }

        when (activeHandle) {
            0 -> {
                // Starts from the current frame so that the edges not being dragged stay in place.
                dragRect.set(lightRect)

                if (keepRatio) {
                    resizeKeepingRatio(dx, dy, activeHandle)
                } else {
                    dragRect.left += dx
                    dragRect.top += dy
                    // Free resize only stops the frame from going below the minimum size;
                    // overshoot past darkRect is clipped later in setLightRectInner.
                    dragRect.left = minOf(dragRect.left, dragRect.right - minWidth)
                    dragRect.top = minOf(dragRect.top, dragRect.bottom - minHeight)
                }

                // In free mode the rect's new proportions become the new aspectRatio, so switching
                // keepRatio on afterwards keeps whatever shape the frame has at that moment.
                setLightRectInner(dragRect)
            }
            1 -> {
                dragRect.set(lightRect)

                if (keepRatio) {
                    resizeKeepingRatio(dx, dy, activeHandle)
                } else {
                    dragRect.right += dx
                    dragRect.top += dy
                    dragRect.right = maxOf(dragRect.right, dragRect.left + minWidth)
                    dragRect.top = minOf(dragRect.top, dragRect.bottom - minHeight)
                }

                setLightRectInner(dragRect)
            }
            2 -> {
                dragRect.set(lightRect)

                if (keepRatio) {
                    resizeKeepingRatio(dx, dy, activeHandle)
                } else {
                    dragRect.left += dx
                    dragRect.bottom += dy
                    dragRect.left = minOf(dragRect.left, dragRect.right - minWidth)
                    dragRect.bottom = maxOf(dragRect.bottom, dragRect.top + minHeight)
                }

                setLightRectInner(dragRect)
            }
            3 -> {
                dragRect.set(lightRect)

                if (keepRatio) {
                    resizeKeepingRatio(dx, dy, activeHandle)
                } else {
                    dragRect.right += dx
                    dragRect.bottom += dy
                    dragRect.right = maxOf(dragRect.right, dragRect.left + minWidth)
                    dragRect.bottom = maxOf(dragRect.bottom, dragRect.top + minHeight)
                }

                setLightRectInner(dragRect)
            }
            else -> {
                // Caps the move at the room to darkRect on each side. For example, with
                // lightRect.left=200, darkRect.left=100 and dx=-150, the room is -100, so the
                // frame moves by -100.
                var delta = if (dx < 0F && dx < darkRect.left - lightRect.left) darkRect.left - lightRect.left
                else if (dx > 0F && dx > darkRect.right - lightRect.right) darkRect.right - lightRect.right
                else dx
                lightRect.left += delta
                lightRect.right += delta

                delta = if (dy < 0F && dy < darkRect.top - lightRect.top) darkRect.top - lightRect.top
                else if (dy > 0F && dy > darkRect.bottom - lightRect.bottom) darkRect.bottom - lightRect.bottom
                else dy
                lightRect.top += delta
                lightRect.bottom += delta

                // 全部移动，宽高上如果超界需要缩小
                setLightRectInner(RectF(lightRect.left, lightRect.top, lightRect.right, lightRect.bottom))
            }
        }
    }

    // endregion

    // region public
    fun setDarkRect(rect: RectF) {
        // The current frame is not clipped to the new bounds here; that happens on the next call
        // to setLightRectInner.
        darkRect.set(rect)
        invalidate()
    }

    /**
     * The single path for committing a frame change. The order matters: the ratio and minimum size
     * come from the unclipped rect, then the frame is clipped, and only then are the corner
     * squares rebuilt from the final frame.
     */
    private fun setLightRectInner(newRect: RectF) {
        lightRect.set(newRect)

        aspectRatio = if (newRect.height() == 0F || newRect.width() == 0F) {
            1F
        } else {
            newRect.width() / newRect.height()
        }

        // The shorter side gets mCornerSize as its minimum. For example, an 800x400 rect has ratio
        // 2, so minHeight=mCornerSize and minWidth=2*mCornerSize.
        if (aspectRatio > 1) {
            minHeight = mCornerSize
            minWidth = minHeight * aspectRatio
        } else {
            minWidth = mCornerSize
            minHeight = minWidth / aspectRatio
        }

        // If the frame and darkRect do not overlap, the frame keeps the rect it was just given.
        clipLightRect(darkRect)
        updateCornerRects()
        invalidate()
    }

    /**
     * 设置裁剪框坐标
     */
    fun setLightRect(rect: RectF) {
        setLightRectInner(rect)
    }

    /**
     * 基于自身所在darkRect的基础上，设置占比
     */
    fun setLightRateRect(rect: RectF) {
        // Converts fractions into coordinates. For example, darkRect (100,100,900,1100) and
        // fractions (0.25,0,0.75,0.5) give the frame (300,100,700,600).
        val left = rect.left * darkRect.width() + darkRect.left
        val right = rect.right * darkRect.width() + darkRect.left
        val top = rect.top * darkRect.height() + darkRect.top
        val bottom = rect.bottom * darkRect.height() + darkRect.top
        setLightRectInner(RectF(left, top, right, bottom))
    }

    fun getLightRect(): RectF {
        // Returns a new RectF, so changes made by the caller do not affect the view.
        return RectF(lightRect)
    }

    fun getCropRateRect(): RectF {
        // The reverse of setLightRateRect. If darkRect has zero width or height, the float
        // division yields infinite or NaN values.
        return RectF((lightRect.left - darkRect.left) / darkRect.width(),
                (lightRect.top - darkRect.top) / darkRect.height(),
                (lightRect.right - darkRect.left) / darkRect.width(),
                (lightRect.bottom - darkRect.top) / darkRect.height())
    }

    // endregion

    // region final private
    private fun clipLightRect(target: RectF): Boolean {
        // RectF.setIntersect replaces lightRect with the overlap and returns true; if the two
        // rects do not overlap, it leaves lightRect unchanged and returns false.
        return lightRect.setIntersect(lightRect, target)
    }

    private fun Float.snapToZero(): Float {
        // Treats values within ±0.1 px as no movement, to filter out small touch jitter.
        return if (this < 0.1F && this > -0.1F) {
            0F
        } else {
            this
        }
    }
    // endregion
}
