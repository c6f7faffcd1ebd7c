/*
 * Draws one color swatch as a filled circle inside a square cell, and adds an outer ring when
 * ovalSelected is true. Attributes read at construction set the padding, cell count, side margin
 * and color. onMeasure turns the screen width, margin and count into cellSize, and onDraw derives
 * both radii from cellSize. Each public property redraws the view through its observable delegate
 * when it changes.
 */
package com.ss.android.evvidex.publish.adjust.panel

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.ss.android.evvidex.R
import kotlin.properties.Delegates

class AdjustPanelColorOvalView : View {

    constructor(context: Context) : super(context) {
        loadAttributes(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        loadAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        loadAttributes(attrs)
    }

    var ovalPadding by Delegates.observable(20) { _, oldValue, newValue ->
        invalidate()
    }

    /**
     * Changing ovalCount or discount only invalidates the view; cellSize is recomputed on the next
     * measure pass, not here.
     */
    var ovalCount by Delegates.observable(8) { _, oldValue, newValue ->
        invalidate()
    }

    var discount by Delegates.observable(20) { _, oldValue, newValue ->
        invalidate()
    }

    private val paint = Paint()

    private val strokeWidth: Float = 5f

    private val ringGap: Float = 5f

    var ovalColor: Int by Delegates.observable(0) { _, oldValue, newValue ->
        invalidate()
    }

    var ovalSelected: Boolean by Delegates.observable(false) { _, oldValue, newValue ->
        invalidate()
    }

    private var cellSize: Int = 0


    private fun loadAttributes(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.AdjustPanelColorOvalView)
        ovalPadding = typedArray.getDimensionPixelSize(2, 20)
        ovalCount = typedArray.getInt(0, 8)
        discount = typedArray.getDimensionPixelOffset(1, 45)
        ovalColor = typedArray.getColor(3, context.resources.getColor(R.color.red))
        typedArray.recycle()
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Example: a 1080 px wide screen with discount 45 and ovalCount 8 gives (1080 - 90) / 8 =
        // 123.75, truncated to cellSize 123; the parent's specs play no part in this size.
        val widthSize = (context.resources.displayMetrics.widthPixels - discount * 2) / ovalCount.toFloat()
        cellSize = widthSize.toInt()
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY))
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val drawCellSize = cellSize.toFloat() / 2
        paint.isAntiAlias = true
        paint.color = ovalColor
        // Style is reset to FILL on every draw because the shared paint is left in STROKE mode
        // after a selected ring is drawn.
        paint.style = Paint.Style.FILL
        // With cellSize 123 and padding 20 the fill radius is 61.5 - 20 - 5 - 5 = 31.5 and the
        // ring sits at 41.5; the centered 5 px stroke reaches in to 39, which leaves a 7.5 px gap.
        canvas?.drawCircle(drawCellSize, drawCellSize, drawCellSize - ovalPadding - strokeWidth - ringGap, paint)
        if (ovalSelected) {
            paint.strokeWidth = strokeWidth
            paint.style = Paint.Style.STROKE
            canvas?.drawCircle(drawCellSize, drawCellSize, drawCellSize - ovalPadding, paint)
        }

    }


}
