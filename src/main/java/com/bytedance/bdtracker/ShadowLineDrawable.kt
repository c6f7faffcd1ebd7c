/*
 * Draws a translucent background band across the screen width, with a thin shadowed line along its
 * top edge. The band starts 11 dp down, or at the top when enlargeHeight is set. The init block
 * resolves the density and colors once. draw() then places the rectangle and the line at offset ×
 * density.
 */
package com.bytedance.bdtracker

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import com.kedian.wei.R
import platform.android.extension.findColor
import platform.android.extension.getDensity

class ShadowLineDrawable(private val context: Context, colorRes: Int = R.color.white_transparent, lineColorRes: Int = R.color.sezhi_8_10, enlargeHeight: Boolean = false) : Drawable() {
    private val fillPaint = Paint()
    private val strokePaint = Paint()
    private val path = Path()
    private val enlargeHeight: Boolean
    private val density: Float
    /**
     * The 11f initializer runs first, but init overwrites it from enlargeHeight.
     */
    private var offset = 11f
    override fun draw(canvas: Canvas) {
        // The width comes from the display rather than getBounds(), so the band always spans the
        // full screen width.
        val width = context.resources.displayMetrics.widthPixels.toFloat()
        // Example: density 3 and offset 11 put the band's top and the line at y = 33 px. The band
        // runs to the canvas bottom.
        canvas.drawRect(0f, offset * density, width, canvas.height.toFloat(), fillPaint)
        canvas.drawLine(0f, offset * density, width, offset * density, strokePaint)
    }

    /**
     * Alpha and color filter apply only to the fill paint, so the line keeps its own color and
     * opacity.
     */
    override fun setAlpha(alpha: Int) {
        fillPaint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        fillPaint.colorFilter = colorFilter
        invalidateSelf()
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    init {
        this.enlargeHeight = enlargeHeight
        density = getDensity(context)
        offset = if (enlargeHeight) 0f else 11f
        val color = findColor(context, colorRes)
        fillPaint.style = Paint.Style.FILL
        fillPaint.isAntiAlias = true
        fillPaint.color = color
        strokePaint.style = Paint.Style.STROKE
        // A half-dp stroke: at density 3 the line is 1.5 px wide. The shadow's negative dy casts
        // it upward by the same amount.
        strokePaint.strokeWidth = density * 0.5f
        strokePaint.isAntiAlias = true
        strokePaint.color = findColor(context, lineColorRes)
        strokePaint.setShadowLayer(density * 0.5f, 0f, -density * 0.5f, strokePaint.color)
    }
}
